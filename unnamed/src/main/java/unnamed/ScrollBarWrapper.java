/*
 * Exposes a vertical Swing scroll bar through the CueControl methods; it starts with value 1,
 * extent 1 and range 0 to 2. Many methods forward to a different scroll bar property than their
 * name suggests, so callers must go by the mapping noted on each one. Forwarding calls swallow
 * UiCallException, and getters then return 0 or false.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

public class ScrollBarWrapper implements CueControl {

	public JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL, 1, 1, 0, 2);
	// true while setBounds is changing the values of the scroll bar
	private volatile boolean updating;

	@Override
	public void addAdjustmentListener(AdjustmentListener listener) {
		try {
			scrollBar.addAdjustmentListener(listener);
		} catch (UiCallException e) {
		}
	}

	@Override
	public Component asComponent() {
		return scrollBar;
	}

	@Override
	public int getMinimum() {
		try {
			// Returns the scroll bar's maximum.
			return scrollBar.getMaximum();
		} catch (UiCallException e) {
		}
		return 0;
	}

	@Override
	public int getHeight() {
		try {
			// Returns the current value.
			return scrollBar.getValue();
		} catch (UiCallException e) {
		}
		return 0;
	}

	@Override
	public int getWidth() {
		try {
			// Returns the visible amount, the extent.
			return scrollBar.getVisibleAmount();
		} catch (UiCallException e) {
		}
		return 0;
	}

	@Override
	public void removeAdjustmentListener(AdjustmentListener listener) {
		try {
			scrollBar.removeAdjustmentListener(listener);
		} catch (UiCallException e) {
		}
	}

	@Override
	public void reset() {
		try {
			scrollBar.repaint();
		} catch (UiCallException e) {
		}
	}

	@Override
	public void setColor(Color color) {
		try {
			scrollBar.setBackground(color);
		} catch (UiCallException e) {
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		try {
			scrollBar.setEnabled(enabled);
		} catch (UiCallException e) {
		}
	}

	@Override
	public void setMaximum(int unitIncrement) {
		try {
			// Sets the unit increment.
			scrollBar.setUnitIncrement(unitIncrement);
		} catch (UiCallException e) {
		}
	}

	@Override
	public void setBlockIncrement(int orientation) {
		try {
			// Sets the orientation.
			scrollBar.setOrientation(orientation);
		} catch (UiCallException e) {
		}
	}

	@Override
	public void setValue(int blockIncrement) {
		try {
			// Sets the block increment.
			scrollBar.setBlockIncrement(blockIncrement);
		} catch (UiCallException e) {
		}
	}

	@Override
	public void setUnitIncrement(int value) {
		try {
			// Sets the value.
			scrollBar.setValue(value);
		} catch (UiCallException e) {
		}
	}

	@Override
	public void setBounds(int value, int extent, int minimum, int maximum) {
		// Adjustment listeners fired by setValues during this call see isUpdating as true. Any
		// Exception is swallowed, and the flag still clears afterwards.
		updating = true;
		try {
			scrollBar.setValues(value, extent, minimum, maximum);
		} catch (Exception e) {
		}
		updating = false;
	}

	@Override
	public void setVisible(boolean visible) {
		try {
			scrollBar.setVisible(visible);
		} catch (UiCallException e) {
		}
	}

	@Override
	public boolean isAdjusting() {
		try {
			// Reports whether the scroll bar is enabled.
			return scrollBar.isEnabled();
		} catch (UiCallException e) {
		}
		return false;
	}

	@Override
	public int getValue() {
		try {
			// Returns the unit increment.
			return scrollBar.getUnitIncrement();
		} catch (UiCallException e) {
		}
		return 0;
	}

	@Override
	public int getMaximum() {
		try {
			// Returns the block increment.
			return scrollBar.getBlockIncrement();
		} catch (UiCallException e) {
		}
		return 0;
	}

	public boolean isUpdating() {
		return updating;
	}
}

/*
 * Adapts an AWT Scrollbar to CueControl. Listener, visibility, enabled and color calls forward
 * directly. Each numeric getter and setter forwards to the Scrollbar property shown in its own
 * body, which is not always the one its name gives, so callers should go by that mapping.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentListener;

/**
 * Wraps an AWT Scrollbar.
 */
public class ScrollbarWrapper implements CueControl {
	/**
	 * Starts vertical with value 1, visible amount 1, minimum 0 and maximum 1.
	 */
	public Scrollbar scrollbar = new Scrollbar(Scrollbar.VERTICAL, 1, 1,
					0, 1);

	@Override
	public void addAdjustmentListener(AdjustmentListener listener) {
		scrollbar.addAdjustmentListener(listener);
	}

	@Override
	public Component asComponent() {
		return scrollbar;
	}

	@Override
	public int getMinimum() {
		return scrollbar.getMaximum();
	}

	@Override
	public int getHeight() {
		return scrollbar.getValue();
	}

	@Override
	public int getWidth() {
		return scrollbar.getVisibleAmount();
	}

	@Override
	public void removeAdjustmentListener(AdjustmentListener listener) {
		scrollbar.removeAdjustmentListener(listener);
	}

	@Override
	public void reset() {
		scrollbar.repaint();
	}

	@Override
	public void setColor(Color c) {
		scrollbar.setBackground(c);
	}

	@Override
	public void setEnabled(boolean enabled) {
		scrollbar.setEnabled(enabled);
	}

	@Override
	public void setMaximum(int x) {
		scrollbar.setLineIncrement(x);
	}

	@Override
	public void setBlockIncrement(int b) {
		// Sets the orientation, so AWT throws IllegalArgumentException for any value other than
		// VERTICAL or HORIZONTAL.
		scrollbar.setOrientation(b);
	}

	@Override
	public void setValue(int value) {
		scrollbar.setPageIncrement(value);
	}

	@Override
	public void setUnitIncrement(int u) {
		scrollbar.setValue(u);
	}

	/**
	 * Passes value, visible amount, minimum and maximum to setValues, which AWT clamps into a
	 * consistent range.
	 */
	@Override
	public void setBounds(int a, int b, int c, int d) {
		scrollbar.setValues(a, b, c, d);
	}
	
	@Override
	public void setVisible(boolean visible) {
		scrollbar.setVisible(visible);
	}

	@Override
	public boolean isAdjusting() {
		return scrollbar.isEnabled();
	}

	@Override
	public int getValue() {
		return scrollbar.getUnitIncrement();
	}

	@Override
	public int getMaximum() {
		return scrollbar.getBlockIncrement();
	}

}

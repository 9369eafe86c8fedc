package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Turns each notch of the mouse wheel into an up or down arrow key press for a target, a key
 * listener or a component.
 */
public class WheelToKeyAdapter implements MouseWheelListener {
	private final Object target;

	public WheelToKeyAdapter(Object target) {
		this.target = target;
	}

	/** Adds an adapter for the target to the wheel listeners of the component. */
	public static void install(Component component, Object target) {
		component.addMouseWheelListener(new WheelToKeyAdapter(target));
	}

	public Object getTarget() {
		return target;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		int notches = e.getWheelRotation();
		int code = notches < 0 ? KeyEvent.VK_UP : KeyEvent.VK_DOWN;
		// Each notch sends one press, so a rotation of -3 sends three VK_UP presses and 0 sends
		// none.
		for (int i = Math.abs(notches); i > 0; i--) {
			KeyEvent key = new KeyEvent(e.getComponent(), KeyEvent.KEY_PRESSED, e.getWhen(), 0, code, KeyEvent.CHAR_UNDEFINED);
			// A target that is neither a KeyListener nor a Component receives nothing.
			if (target instanceof KeyListener) {
				((KeyListener) target).keyPressed(key);
			} else if (target instanceof Component) {
				((Component) target).dispatchEvent(key);
			}
		}
	}
}

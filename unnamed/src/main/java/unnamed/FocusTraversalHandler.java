package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves the focus through the sprites of an editor group with Tab (Shift+Tab backwards), in the
 * order they were given; rows added later follow the row they were made from. The focus change
 * goes to the focus listener as the action "setFocus:" + sprite name.
 */
public class FocusTraversalHandler extends KeyAdapter {

	private final List<Sprite> order;
	private final SpriteCanvas canvas;
	private ActionListener focusListener;

	public FocusTraversalHandler(List<Sprite> sprites, SpriteCanvas canvas) {
		this.order = new ArrayList<>(sprites);
		this.canvas = canvas;
	}

	public void setFocusListener(ActionListener focusListener) {
		this.focusListener = focusListener;
	}

	/**
	 * Inserts the non-null sprites of added directly after after, keeping their order. If after is
	 * not in the order, they go at the end.
	 */
	public synchronized void updateFocusOrder(Sprite after, Sprite[] added) {
		int at = order.indexOf(after) + 1;
		if (at == 0) {
			at = order.size();
		}
		for (Sprite sprite : added) {
			if (sprite != null) {
				order.add(at++, sprite);
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() != KeyEvent.VK_TAB) {
			return;
		}
		Sprite next;
		synchronized (this) {
			int n = order.size();
			if (n == 0) {
				return;
			}
			int current = -1;
			for (int i = 0; i < n; i++) {
				if (canvas.hasFocus(order.get(i))) {
					current = i;
				}
			}
			// When no sprite has focus, Tab goes to the first sprite in either direction. Shift
			// adds n - 1, which is -1 modulo n: from index 0 of 4 it goes to 3. If several sprites
			// report focus, the last one counts.
			next = order.get(current < 0 ? 0 : (current + (e.isShiftDown() ? n - 1 : 1)) % n);
		}
		e.consume();
		// This runs outside the lock. setFocusListener must have been called before the first Tab.
		focusListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "setFocus:" + next.getName()));
	}
}

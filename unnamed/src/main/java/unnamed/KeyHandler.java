/*
 * Single-method callback that takes a KeyEvent and returns a boolean.
 */
package unnamed;

import java.awt.event.KeyEvent;

public interface KeyHandler {
	public boolean handleKey(KeyEvent e);
}

/*
 * Drives a completion popup from the keyboard through a shared EditorBindings. While the renderer
 * is hidden, a plain Enter opens it. While it is shown, navigation keys are consumed in all three
 * callbacks, Escape hides, Enter or Tab commits, and arrow or page keys move the selected index.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class CompletionKeyListener implements KeyListener {
	public CompletionKeyListener(final EditorBindings bindings) {
		this.bindings = bindings;
	}

	/**
	 * Only these seven keys are consumed; any other key stays unconsumed.
	 */
	private final void consumeIfNavigation(final KeyEvent event) {
		final int keyCode;
		if (
			((keyCode = event.getKeyCode()) == KeyEvent.VK_ENTER) ||
			(keyCode == KeyEvent.VK_TAB) ||
			(keyCode == KeyEvent.VK_DOWN) ||
			(keyCode == KeyEvent.VK_UP) ||
			(keyCode == KeyEvent.VK_PAGE_UP) ||
			(keyCode == KeyEvent.VK_PAGE_DOWN) ||
			(keyCode == KeyEvent.VK_ESCAPE)
			) {
			event.consume();
		}
	}

	@Override
	public void keyTyped(final KeyEvent event) {
		// A PopupException thrown inside the try ends the call without consuming; keyPressed has
		// no such guard.
		try {
			if (!EditorBindings.getRenderer(bindings).isVisible()) {
				return;
			}
			consumeIfNavigation(event);
		} catch (PopupException ignored) {
			return;
		}
	}

	@Override
	public void keyReleased(final KeyEvent event) {
		try {
			if (!EditorBindings.getRenderer(bindings).isVisible()) {
				return;
			}
			consumeIfNavigation(event);
		} catch (PopupException ignored) {
			return;
		}
	}

	@Override
	public void keyPressed(final KeyEvent event) {
		final int keyCode = event.getKeyCode();
		if (!(EditorBindings.getRenderer(bindings).isVisible())) {
			// With the popup hidden, Shift+Enter and every other key pass through untouched.
			if ((keyCode == KeyEvent.VK_ENTER) && !event.isShiftDown()) {
				EditorBindings.open(bindings);
			}
			return;
		}
		consumeIfNavigation(event);
		if (keyCode == KeyEvent.VK_ESCAPE) {
			bindings.hide();
			return;
		}
		final EditorBindings target;
		final int step;
		if ((keyCode == KeyEvent.VK_ENTER) || (keyCode == KeyEvent.VK_TAB)) {
			bindings.commit();
		} else {
			final boolean isDown;
			final boolean isVertical;
			if ((isVertical = ((isDown = (((keyCode == KeyEvent.VK_DOWN) || (keyCode == KeyEvent.VK_PAGE_DOWN)))) || (((keyCode == KeyEvent.VK_UP) || (keyCode == KeyEvent.VK_PAGE_UP)))))) {
				target = bindings;
				step = ((keyCode == KeyEvent.VK_PAGE_DOWN) || (keyCode == KeyEvent.VK_PAGE_UP)) ? 3 : 1;
				// setCurrent receives the index as it stands before the move, just as the hover
				// listener passes the old index.
				target.setCurrent(EditorBindings.getIndex(target));
				if (isDown) {
					// Example with five entries: from 3, Page Down gives 6, which is not below 4,
					// so the index clamps to 4; from 4, Down skips to the modulo branch and wraps
					// to 0.
					if (EditorBindings.getIndex(
							bindings
							) < (EditorBindings.getCount(
								bindings
								) - 1)) {
						if (!
							((EditorBindings.getIndex(
								bindings
								) + step) >= (
								EditorBindings.getCount(
									bindings
									) -
								1)
							)
							) {
							EditorBindings.setIndex(
								bindings, EditorBindings.getIndex(bindings) + step
							);
						} else {
							// Stop at the last entry instead of wrapping
							EditorBindings.setIndex(
								bindings, EditorBindings.getCount(bindings) - 1
							);
						}
					} else {
						EditorBindings.setIndex(
							bindings, (EditorBindings.getIndex(bindings) + step) % EditorBindings.getCount(bindings)
						);
					}
				} else {
					int offset = -step;
					// With five entries: Up from 0 gives (0-1+5)%5 = 4, Up from 4 gives 3, while
					// Page Up from 2 reaches -1 and so lands on 0.
					if ((EditorBindings.getIndex(bindings) <= 0) ||
						((EditorBindings.getIndex(bindings) + offset) > 0)) {
						// Wrap around to the end of the list
						EditorBindings.setIndex(
							bindings, (EditorBindings.getIndex(bindings) + (-step) + EditorBindings.getCount(bindings)) % EditorBindings.getCount(bindings)
						);
					} else {
						EditorBindings.setIndex(bindings, 0);
					}
				}
				// Keyboard moves scroll with true, whereas the hover listener passes false.
				target.scrollTo(EditorBindings.getIndex(bindings), true);
				EditorBindings.getPanel(bindings).repaint();
			}
		}
	}

	public final EditorBindings bindings;
}

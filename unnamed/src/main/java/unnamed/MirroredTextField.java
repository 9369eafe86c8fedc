package unnamed;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field shown on a sprite canvas: it is part of the canvas while linked. A handler, if
 * set, gets the text after every change.
 */
public class MirroredTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	private final SpriteCanvas canvas;
	private TextCallback styleHandler;

	public MirroredTextField(String text, SpriteCanvas canvas) {
		super(text);
		this.canvas = canvas;
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				changed();
			}
		});
	}

	private void changed() {
		// Read once so the check and the call use the same handler if it is swapped meanwhile.
		TextCallback handler = styleHandler;
		if (handler != null) {
			handler.onFirst(getText());
		}
	}

	public void setStyleHandler(TextCallback handler) {
		styleHandler = handler;
	}

	public void linkMirror() {
		// Skip when already a child, so repeated links leave the canvas as is.
		if (getParent() != canvas) {
			canvas.add(this);
		}
	}

	public void unlinkMirror() {
		// Unlinking when not on the canvas does nothing.
		if (getParent() == canvas) {
			canvas.remove(this);
		}
	}
}

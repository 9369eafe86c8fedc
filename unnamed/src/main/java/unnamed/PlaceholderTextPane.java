/*
 * Text pane that draws a placeholder string over itself while its text is empty. setHintText
 * stores the placeholder and repaints, and paint reads it back, remembering what it last drew so a
 * stale placeholder can be wiped on non-Mac platforms. Most TextInput methods do nothing or return
 * fixed answers.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Text pane that shows placeholder text while it is empty and has the text context menu installed.
 */
public class PlaceholderTextPane extends JTextPane implements TextInput {
	private static final long serialVersionUID = 2828563055125518062L;

	@Override
	public Component getInputComponent() {
		return this;
	}

	@Override
	public JTextComponent getTextComponent() {
		return this;
	}

	private String placeholder;
	private String paintedPlaceholder;
	private Color placeholderColor = Color.LIGHT_GRAY;

	private final boolean enabled;

	public PlaceholderTextPane() {
		this.enabled = true;

		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		// Together with the next line, Tab neither moves focus nor keeps its default focused-map
		// binding.
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), "none");
		setFocusTraversalKeysEnabled(false);

		TextContextMenu.install(this);
	}

	@Override
	public void setMarked(boolean wrap) {
	}

	/** The pane takes no input pattern. */
	@Override
	public void setPromptText(String pattern) {
	}

	@Override
	public int getInputWidth() {
		return getWidth();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		String oldPlaceholder = paintedPlaceholder;
		// The placeholder applies only to exactly empty text, so even a single space hides it.
		String newPlaceholder = "".equals(getText()) ? placeholder : null;
		if (!AppletUtils.isMac) {
			// The wipe happens only if a placeholder was drawn last time, differs from the one to
			// draw now, and the text is still empty, as when setHintText changes the string on an
			// empty pane.
			if (oldPlaceholder != null && !oldPlaceholder.equals(newPlaceholder)) {
				if ("".equals(getText())) {
					// Clear the previously painted placeholder text.
					g.setColor(getBackground());
					g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
				}
			}
		}
		paintedPlaceholder = newPlaceholder;
		if (newPlaceholder != null) {
			g.setColor(placeholderColor);
			// The position is fixed at x 6 and baseline 17, whatever the font or insets.
			g.drawString(newPlaceholder, 6, 17);
		}
	}

	public void insertText(String typedText) {

	}

	@Override
	public void setMaskChar(char k) {

	}

	@Override
	public char getMaskChar() {
		return 0;
	}

	@Override
	public void clearInput() {

	}

	@Override
	public boolean isMarked() {
		// Always true, since setMarked ignores its argument.
		return true;
	}

	@Override
	public TextCallback getTextCallback() {
		return null;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	@Override
	public void setHintText(String placeholder) {
		try {
			this.placeholder = placeholder;
			repaint();
		} catch (ComponentFailure e) {
		}
	}

	public Color getPlaceholderColor() {
		return placeholderColor;
	}

	public void setPlaceholderColor(Color placeholderColor) {
		try {
			this.placeholderColor = placeholderColor;
		} catch (ComponentFailure e) {
		}
	}
}

/*
 * Presents an embedded view as a `TextInput` by forwarding text edits to that view as JSON
 * commands. Most setters do nothing and most getters return zero, null or fixed values. The
 * callback from `getTextCallback` is the only path for edits. `isShowing` and `clearInput` consult
 * the holder's state.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyListener;

import javax.swing.text.JTextComponent;

import org.json.simple.JSONObject;

public class EmbeddedTextField implements TextInput {

	private final ComponentHolder view;
	/**
	 * Holds the marked state that `setMarked` writes and `isMarked` reads; it starts out true.
	 */
	private boolean enabled = true;

	public EmbeddedTextField(ComponentHolder view) {
		this.view = view;
	}

	@Override
	public Component getInputComponent() {
		try {
			return view.getComponent();
		} catch (EndOfDataException unused) {
			return null;
		}
	}

	@Override
	public int getCaretPosition() {
		return 0;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public int getSelectionEnd() {
		return 0;
	}

	@Override
	public void setText(String text) {
	}

	@Override
	public void setPromptText(String placeholder) {
	}

	@Override
	public JTextComponent getTextComponent() {
		return null;
	}

	@Override
	public void setEditable(boolean editable) {
	}

	@Override
	public String getText() {
		return null;
	}

	@Override
	public TextCallback getTextCallback() {
		try {
			// Each callback method wraps its text as a one-key object, so "ab" is sent as
			// {"text":"ab"}, and the three methods differ only in command name.
			return new TextCallback() {
				@Override
				public void onFirst(String text) {
					JSONObject json = new JSONObject();
					json.put("text", text);
					// Goes through the static accessor to reach the enclosing instance's view.
					getView(EmbeddedTextField.this).sendCommand("replaceSelectedText", json.toJSONString());
				}

				@Override
				public void onSecond(String text) {
					JSONObject json = new JSONObject();
					json.put("text", text);
					getView(EmbeddedTextField.this).sendCommand("insertTextAtCaret", json.toJSONString());
				}

				@Override
				public void onThird(String text) {
					JSONObject json = new JSONObject();
					json.put("text", text);
					getView(EmbeddedTextField.this).sendCommand("replaceText", json.toJSONString());
				}
			};
		} catch (EndOfDataException unused) {
			return null;
		}
	}

	@Override
	public void setHintText(String title) {
	}

	@Override
	public void requestFocus() {
	}

	@Override
	public void setMaskChar(char ch) {
	}

	@Override
	public void setMarked(boolean b) {
		try {
			this.enabled = b;
		} catch (EndOfDataException unused) {
		}
	}

	@Override
	public void setSize(int width, int height) {
	}

	@Override
	public void setBackground(Color color) {
	}

	@Override
	public void setAlignmentX(float x) {
	}

	@Override
	public void selectAll() {
	}

	@Override
	public void paint(Graphics g) {
	}

	@Override
	public void clearInput() {
		// Brings the component forward when it is on screen, otherwise its container.
		if (this.view.getComponent().isShowing()) {
			AppletUtils.bringToFront(this.view.getComponent());
		} else {
			AppletUtils.bringToFront(this.view.getContainer());
		}
	}

	@Override
	public void setFont(Font f) {
	}

	/**
	 * Exposes the view so the anonymous callback can send commands through it.
	 */
	public static ComponentHolder getView(EmbeddedTextField field) {
		return field.view;
	}

	@Override
	public void select(int selectionStart, int selectionEnd) {
	}

	@Override
	public void moveCaretPosition(int pos) {
	}

	@Override
	public boolean isMarked() {
		return this.enabled;
	}

	@Override
	public int getSelectionStart() {
		return 0;
	}

	@Override
	public void setForeground(Color color) {
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public void setCaretPosition(int position) {
	}

	@Override
	public void addKeyListener(KeyListener listener) {
	}

	@Override
	public boolean isShowing() {
		try {
			// Counts as showing only when the view is active and not hidden.
			return this.view.isActive() && !this.view.isHidden();
		} catch (EndOfDataException unused) {
			return false;
		}
	}

	@Override
	public Color getForeground() {
		return null;
	}

	@Override
	public Font getFont() {
		return null;
	}

	@Override
	public char getMaskChar() {
		return '\0';
	}

	@Override
	public int getInputWidth() {
		return 0;
	}

	@Override
	public void removeKeyListener(KeyListener listener) {
	}
}

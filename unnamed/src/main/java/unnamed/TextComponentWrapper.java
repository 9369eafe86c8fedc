/*
 * Adapts a Swing text component to the TextInput interface. Most methods forward directly to the
 * component, and if a TextException is thrown they return 0, false or null or do nothing. Hint,
 * prompt, label, mask and alignment calls have no effect. The marked flag is kept here rather than
 * on the component, and visibility can depend on an optional parent component.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyListener;

import javax.swing.text.JTextComponent;

public class TextComponentWrapper implements TextInput {
	
	private final JTextComponent textComponent;
	/**
	 * Backs isMarked and setMarked only; it starts true and is never passed to the text component.
	 */
	private boolean enabledState = true;
	/**
	 * May be null; when set, isShowing checks it instead of the text component's own showing
	 * state.
	 */
	private Component parentComponent;
	
	public TextComponentWrapper( final JTextComponent textComponent,
			final Component parentComponent) {
		// A null component is rejected here so every forwarding method can use the field without
		// checks.
		if ( textComponent == null ) {
			throw new NullPointerException();
		}

		this.textComponent = textComponent;
		this.parentComponent = parentComponent;
	}
	
	public Component getInputComponent() {
		return textComponent;
	}
	
	public JTextComponent getTextComponent() {
		return textComponent;
	}
	
	public int getCaretPosition() {
		try {
			return textComponent.getCaretPosition();
		} catch ( TextException exc ) {
			return 0;
		}
	}
	
	public int getSelectionStart() {
		try {
			return textComponent.getSelectionStart();
		} catch ( TextException exc ) {
			return 0;
		}
	}
	
	public int getSelectionEnd() {
		try {
			return textComponent.getSelectionEnd();
		} catch ( TextException exc ) {
			return 0;
		}
	}
	
	public String getText() {
		try {
			return textComponent.getText();
		} catch ( TextException exc ) {
			return null;
		}
	}
	
	public void setText( final String text ) {
		try {
			textComponent.setText( text );
		} catch ( TextException exc ) {
			return;
		}
	}
	
	public void setHintText( final String text ) {
		return;
	}
	
	public void setCaretPosition( final int index ) {
		try {
			textComponent.setCaretPosition( index );
		} catch ( TextException exc ) {
			return;
		}
	}
	
	/**
	 * Moves only the caret, keeping the mark as the anchor.
	 */
	public void moveCaretPosition( final int index ) {
		try {
			textComponent.moveCaretPosition(index);
		} catch ( TextException exc ) {
			return;
		}
	}
	
	public boolean isEditable() {
		try {
			return textComponent.isEditable();
		} catch ( TextException exc ) {
			return false;
		}
	}
	
	public void setEditable( final boolean editable ) {
		try {
			textComponent.setEditable(editable);
		} catch ( TextException exc ) {
			return;
		}
	}
	
	public void setBackground( final Color color ) {
		try {
			textComponent.setBackground(color);
		} catch ( TextException exc ) {
			return;
		}
	}
	
	public void requestFocus() {
		try {
			// Focus goes through AppletUtils.requestFocusOnce rather than the component's own
			// requestFocus.
			AppletUtils.requestFocusOnce(textComponent);
		} catch ( TextException exc ) {
			return;
		}
	}
	
	public void selectAll() {
		try {
			textComponent.selectAll();
		} catch ( TextException exc ) {
			return;
		}
	}
	
	public void select(final int start, final int end ) {
		try {
			textComponent.select(start, end);
		} catch ( TextException exc ) {
			return;
		}
	}
	
	public void setAlignmentX(float AlignmentX) {
		
	}
	
	public void setForeground(final Color foreground) {
		try {
			textComponent.setForeground(foreground);
		} catch ( TextException exc ) {
			return;
		}
	}
	
	public void setLabel( final Component label ) {
		
	}
	
	public void setPromptText( final String tooltip ) {
		
	}
	
	public void setMaskChar( final char echoChar ) {
		
	}
	
	/**
	 * Char 0 is returned because no mask character is ever stored; setMaskChar ignores its
	 * argument.
	 */
	public char getMaskChar() {
		return (char)0;
	}
	
	public void setFont(final Font font ) {
		try {
			textComponent.setFont(font);
		} catch ( TextException exc ) {
			return;
		}
	}
	
	public void addKeyListener( final KeyListener listener ) {
		try {
			textComponent.addKeyListener(listener);
		} catch ( TextException exc ) {
			return;
		}
	}
	
	public void removeKeyListener( final KeyListener listener ) {
		try {
			textComponent.removeKeyListener(listener);
		} catch ( TextException exc ) {
			return;
		}
	}
	
	public int getHeight() {
		try {
			return textComponent.getHeight();
		} catch ( TextException exc ) {
			return 0;
		}
	}
	
	public Color getForeground() {
		try {
			return textComponent.getForeground();
		} catch ( TextException exc ) {
			return null;
		}
	}
	
	public void paint(final Graphics graphics ) {
		try {
			textComponent.paint(graphics);
		} catch ( TextException exc ) {
			return;
		}
	}
	
	/**
	 * Reports the component's current width, not a preferred or column-based width.
	 */
	public int getInputWidth() {
		try {
			return textComponent.getWidth();
		} catch ( TextException exc ) {
			return 0;
		}
	}
	
	public void setSize(int width, int height ) {
		try {
			textComponent.setSize(width, height);
		} catch ( TextException exc ) {
			return;
		}
	}
	
	public Font getFont() {
		try {
			return textComponent.getFont();
		} catch ( TextException exc ) {
			return null;
		}
	}
	
	/**
	 * Leaves the text unchanged; it only passes the component to AppletUtils.bringToFront.
	 */
	public void clearInput() {
		try {
			AppletUtils.bringToFront(textComponent);
		} catch ( TextException exc ) {
			return;
		}
	}
	
	/**
	 * No callback is ever attached, so callers get null.
	 */
	public TextCallback getTextCallback() {
		return null;
	}
	
	public boolean isMarked() {
		return enabledState;
	}
	
	public void setMarked(boolean enabledState) {
		try {
			this.enabledState = enabledState;
		} catch ( TextException exc ) {
			return;
		}
	}
	
	/**
	 * With a parent, this is true when the parent is showing and the field's visible flag is set,
	 * even if the field itself is not in a showing hierarchy; without one, Swing's isShowing
	 * decides.
	 */
	public boolean isShowing() {
		try {
			return parentComponent != null
			? (parentComponent.isShowing() && textComponent.isVisible())
			: (textComponent.isShowing());
		} catch ( TextException exc ) {
			return false;
		}
	}
}

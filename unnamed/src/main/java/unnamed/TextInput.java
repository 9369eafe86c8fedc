/*
 * Describes a text input component. The default editing methods work in one of two ways. When
 * getTextComponent returns a component, they edit its Document directly. When it returns null,
 * they rebuild the whole string with getText and setText and move the caret themselves. An
 * exception in insertText or removeText is caught and printed, and the text stays unchanged.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyListener;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;

public interface TextInput
{
	/**
	 * Gets the component, which is technical beneath the interface.
	 * @return never null
	 */
	@Nonnull
	Component getInputComponent();

	/**
	 * A null result makes the default edit methods use the string-rebuilding path.
	 */
	@Nullable
	JTextComponent getTextComponent();

	int getCaretPosition();

	int getSelectionStart();

	int getSelectionEnd();

	String getText();

	/**
	 * Still used by the default methods when there is no text component.
	 */
	@Deprecated
	void setText(String text);

	/**
	 * Inserts at the caret, not at the end. For example, "abc" with the caret at 1 becomes "aXbc"
	 * when "X" is added.
	 */
	default void appendText(final String text)
	{
		try
		{
			insertText(getCaretPosition(), text);
		}
		catch(TextInputException ignored)
		{}
	}

	default void insertText(final int offset, final String text)
	{
		try
		{
			JTextComponent textComponent = getTextComponent();
			if(textComponent != null)
			{
				// An invalid offset throws BadLocationException, which the catch below prints. The
				// component handles its own caret.
				textComponent.getDocument().insertString(offset, text, SimpleAttributeSet.EMPTY);
			}
			else
			{
				String oldText = getText();
				// An offset at or past the end appends. For example, "abc" with offset 5 and "X"
				// becomes "abcX", with the caret at 4.
				if(offset >= oldText.length())
				{
					setText(new StringBuilder().append(oldText).append(text).toString());
					setCaretPosition(oldText.length() + text.length());
				}
				else
				{
					// For example, "abc" with offset 1 and "X" becomes "aXbc", with the caret at
					// 2. A negative offset makes substring throw, and the catch prints the error.
					String newText = new StringBuilder().append(oldText.substring(0, offset)).append(text).append(oldText.substring(offset)).toString();
					setText(newText);
					setCaretPosition(offset + text.length());
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	default void removeText(final int offset, final int length)
	{
		try
		{
			JTextComponent textComponent = getTextComponent();
			if(textComponent != null)
			{
				textComponent.getDocument().remove(offset, length);
			}
			else
			{
				String oldText = getText();
				// Nothing happens when the offset is at or past the end. The end of the cut is
				// capped at the length, so "abcdef" with offset 2 and length 10 becomes "ab". The
				// caret is not moved on this path.
				if(offset < oldText.length())
				{
					String newText = new StringBuilder().append(oldText.substring(0, offset)).append(oldText.substring(Math.min(oldText.length(), offset + length))).toString();
					setText(newText);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	void setCaretPosition(int pos);

	void moveCaretPosition(int pos);

	boolean isEditable();

	void setEditable(boolean editable);

	void setBackground(Color white);

	void requestFocus();

	void selectAll();

	void select(int startOffset, int endOffset);

	void setForeground(Color foreground2);

	void setHintText(String placeholder);

	void setAlignmentX(float alignmentX);

	void setMaskChar(char echoChar);

	char getMaskChar();

	void setFont(Font f);

	void addKeyListener(KeyListener l);

	void removeKeyListener(KeyListener l);

	int getHeight();

	Color getForeground();

	void paint(Graphics g);

	int getInputWidth();

	void setSize(int width, int height);

	Font getFont();

	void clearInput();

	TextCallback getTextCallback();

	boolean isMarked();

	void setMarked(boolean b);

	boolean isShowing();

	void setPromptText(String pattern);
}

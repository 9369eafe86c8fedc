/*
 * Opens a window where chat markup is written in a source area, the line under the caret is shown
 * expanded in a preview area, and the preview is rendered by a TextLabel2 below them. In the
 * source, a '#' stands for a line break, so one source line can hold several preview lines. A
 * thread started by the constructor polls every half second. Source edits and caret moves refresh
 * the preview, preview edits are folded back into that source line, and each change re-renders.
 * The latest source text is kept in a static field, so a reopened window starts with it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class KCodeDesigner extends AppFrame implements Runnable
{
	private static final long serialVersionUID = -3867607808552927705L;

	public TextLabel2 editor;
	private final boolean escapeMarkup;
	private final Pattern variablePattern = Pattern.compile("\\$([A-Z_]*[A-Z])");

	private final JTextArea previewArea;
	private final JTextArea sourceArea;

	/**
	 * Shared by all instances. It is loaded into the source area when run starts and replaced on
	 * every source change.
	 */
	private static String sharedText = "";

	private ImageLoader owner;

	private static KCodeDesigner instance;

	/**
	 * Reuses the window only while it is visible. A closed or never-created window is replaced by
	 * a new one, always without markup escaping.
	 */
	public static void show(final ImageLoader owner)
	{
		if (KCodeDesigner.instance == null || !KCodeDesigner.instance.isVisible())
		{
			KCodeDesigner.instance = new KCodeDesigner(owner, false);
		}
		else
		{
			AppletUtils.showFrame(KCodeDesigner.instance);
		}
	}

	public KCodeDesigner(final ImageLoader owner, final boolean escapeMarkup)
	{
		this.owner = owner;

		setTitle("Chatroom KCode Designer");
		setLayout(new BorderLayout());

		final Container previewEditors = new Container();
		previewEditors.setLayout(new BorderLayout());

		final Component editor = createEditor();

		this.previewArea = new JTextArea("", 10, 50);
		this.previewArea.setLineWrap(true);
		this.previewArea.setWrapStyleWord(true);

		this.sourceArea = new JTextArea("", 10, 50);
		this.sourceArea.setEditable(true);
		this.sourceArea.setLineWrap(false);
		this.sourceArea.setWrapStyleWord(false);

		previewEditors.add(BorderLayout.NORTH, new JScrollPane(this.sourceArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
		previewEditors.add(BorderLayout.CENTER, new JScrollPane(this.previewArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));

		add(BorderLayout.NORTH, previewEditors);
		add(BorderLayout.CENTER, editor);

		pack();
		setVisible(true);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		FrameLocator.trackFrame(this);

		new Thread(this).start();

		this.escapeMarkup = escapeMarkup;
	}

	public final Component createEditor()
	{
		final TextLabel2 t = new TextLabel2(this.owner, 1000, 10000, true, true, false);

		this.editor = t;
		this.editor.setBackgroundColor(Color.WHITE);
		this.editor.fontSize = 16;
		this.editor.setTextColor(Color.black);
		this.editor.setViewSize(800, 400);
		return this.editor;
	}

	public final void setRenderedText(String newText)
	{
		// The scroll position is saved before clear and restored after setText, so re-rendering on
		// each edit does not jump the view.
		final int position = this.editor.scroller.getValue();
		this.editor.clear();

		if (this.escapeMarkup)
		{
			// convert kcommands
			newText = newText.replaceAll("(^|\\n)(\\/[A-Z_]+)", "§°%00°$1°20A°_$2_°r°");
			// The second pass also accepts digits in the command name. Lines wrapped by the first
			// pass no longer start with a slash after their break, so they are not matched again.
			newText = newText.replaceAll("(^|\\n)(\\/[A-Z_0-9]+)", "§°%00°$1°20A°_$2_°r°");

			// escape $variables
			Matcher matcher = this.variablePattern.matcher(newText);
			StringBuffer sb = new StringBuffer();
			while (matcher.find())
			{
				// Doubles underscores and turns each $ into \$, so appendReplacement writes it
				// literally instead of reading a group reference. For example, $USER_NAME is
				// appended as $USER__NAME.
				matcher.appendReplacement(sb, matcher.group().replaceAll("_", "__").replaceAll("\\$", "\\\\\\$"));
			}
			matcher.appendTail(sb);
			newText = sb.toString();
		}

		this.editor.setText(newText);
		this.editor.scroller.setValue(position);
	}

	@Override
	public void run()
	{
		// text is read before the shared text is loaded, so a non-empty shared text shows up as a
		// change on the first poll.
		String lastText = "";
		String text = this.sourceArea.getText();
		int lastCaretPosition = this.sourceArea.getCaretPosition();

		String tmpText;
		if ((tmpText = getSharedText()) != null)
		{
			this.sourceArea.setText(tmpText);
		}

		// The loop, and so the thread, ends once the window is hidden or disposed. An exception in
		// one pass is printed and polling carries on.
		while (isVisible())
		{
			boolean update = false;
			try
			{
				Thread.sleep(500);
				String inText = this.sourceArea.getText();

				// Carriage returns are stripped and written back, so the line arithmetic only sees
				// \n.
				if (!inText.equals(inText.replaceAll("\r", "")))
				{
					inText = inText.replaceAll("\r", "");
					this.sourceArea.setText(inText);
				}

				if (!inText.equals(text))
				{
					// lastText records what the program put into the preview, so later polls can
					// tell a user edit from that update.
					lastText = convertHashes(currentLine(this.sourceArea.getCaretPosition(), inText));
					update = true;
					lastCaretPosition = this.sourceArea.getCaretPosition();
					text = inText;

					setSharedText(inText);
				}
				else if (this.sourceArea.getCaretPosition() != lastCaretPosition)
				{
					lastText = convertHashes(currentLine(this.sourceArea.getCaretPosition(), inText));
					update = true;
					lastCaretPosition = this.sourceArea.getCaretPosition();
				}
				else
				{
					// Neither the source nor the caret moved, so a differing preview means the
					// user edited it. A typed '#' becomes a break, then the preview replaces the
					// line found at the last caret position.
					final String t = this.previewArea.getText();

					if (!t.equals(lastText))
					{
						lastText = previewIfHashed(t);
						text = replaceCurrentLine(t, text, lastCaretPosition);
						tmpText = text;

						update = true;

						setSharedText(tmpText);
					}
				}
				if (update)
				{
					// Renders only the preview's content, not the whole source.
					setRenderedText(this.previewArea.getText());
				}
			}
			catch (final Exception t)
			{
				t.printStackTrace();
			}
		}
	}

	private final String getSharedText()
	{
		return KCodeDesigner.sharedText;
	}

	private final void setSharedText(final String text)
	{
		KCodeDesigner.sharedText = text;
	}

	private final String currentLine(final int pos, final String text)
	{
		try
		{
			// Example: text "ab\ncd" with pos 4 gives start 3 and end 5, so the line is "cd".
			return (!text.isEmpty() ? text.substring(lineStart(text, pos), lineEnd(text, pos)) : "");
		}
		catch (final ParseException8 e)
		{
			return null;
		}
	}

	private final int lineEnd(final String text, final int afterPos)
	{
		final int pos = text.indexOf('\n', afterPos);
		return pos == -1 ? text.length() : pos;
	}

	/**
	 * Scans back from the character before beforePos to the nearest newline and returns the index
	 * after it. Reaching index 0, or a beforePos of 0, returns 0.
	 */
	private final int lineStart(final String text, final int beforePos)
	{
		int pos;
		for (pos = Math.min(beforePos - 1, text.length() - 1); pos > 0 && text.charAt(pos) != '\n'; pos--)
		{
		}

		return ((pos <= 0 ? 0 : Math.max(pos + 1, 0)));
	}

	private final String convertHashes(final String text)
	{
		// Keeps the preview caret, clamped to the new length, and returns the converted text for
		// run to store as lastText.
		final String newText = text.replace('#', '\n');
		final int pos = this.previewArea.getCaretPosition();
		this.previewArea.setText(newText);
		this.previewArea.setCaretPosition(Math.min(pos, this.previewArea.getDocument().getLength()));
		return newText;
	}

	private final String previewIfHashed(final String text)
	{
		try
		{
			if (text.contains("#"))
			{
				return convertHashes(text);
			}
			return text;
		}
		catch (final ParseException8 e)
		{
			return null;
		}
	}

	private final String replaceCurrentLine(final String beforeText, final String text, final int caretPosition)
	{
		// The source caret is saved and then restored after setText, clamped in case the text got
		// shorter.
		final int dot = this.sourceArea.getCaretPosition();

		String result;

		if (!text.isEmpty())
		{
			// Keeps the text before and after the line at caretPosition and inserts the preview
			// with breaks written as '#'. For example, "a\nb\nc" with the caret on b and preview
			// "x\ny" becomes "a\nx#y\nc".
			result =
					new StringBuilder()
							.append(text.substring(0, lineStart(text, caretPosition)))
							.append(beforeText.replaceAll("\n", "#").replaceAll("\r", "")).append(text.substring(lineEnd(text, caretPosition)))
							.toString();
		}
		else
		{
			result = beforeText;
		}

		this.sourceArea.setText(result);
		this.sourceArea.setCaretPosition(Math.min(dot, this.sourceArea.getDocument().getLength()));
		return result;
	}
}

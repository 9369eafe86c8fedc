package unnamed;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Word completion popup of an editor: the words of the lines entered before are offered for the
 * word at the caret in a list of labels under it; keys ({@link CompletionKeyListener}) and the mouse
 * ({@link CompletionHoverListener}) move the selection, Enter, Tab or a click puts the selected word in.
 */
public class EditorBindings {
	private static final Color SELECTED_COLOR = new Color(200, 215, 240);

	private final JTextComponent text;
	private final JPanel panel = new JPanel();
	private final JPopupMenu renderer = new JPopupMenu();
	/**
	 * A set, so each word is offered once, kept in the order it was first entered.
	 */
	private final Set<String> words = new LinkedHashSet<String>();
	private final List<String> entries = new ArrayList<String>();
	/**
	 * -1 while no entry is selected.
	 */
	private int index = -1;
	/**
	 * The label painted as selected, so the next scrollTo can paint it white again.
	 */
	private int previous = -1;

	public EditorBindings(JTextComponent text) {
		this.text = text;
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBackground(Color.WHITE);
		// Not focusable, so the text keeps the keyboard focus and its key listener keeps receiving
		// keys.
		renderer.setFocusable(false);
		renderer.add(panel);
		text.addKeyListener(new CompletionKeyListener(this));
		// changedUpdate reports attribute changes only, which leave the words unchanged.
		text.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				// Deferred to the event queue, so refresh runs after the edit and the listeners
				// notified of it have finished.
				refreshLater();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				refreshLater();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	public static JPopupMenu getRenderer(EditorBindings b) {
		return b.renderer;
	}

	public static JPanel getPanel(EditorBindings b) {
		return b.panel;
	}

	public static int getIndex(EditorBindings b) {
		return b.index;
	}

	public static void setIndex(EditorBindings b, int index) {
		b.index = index;
	}

	public static int getCount(EditorBindings b) {
		return b.entries.size();
	}

	/** Enter with the popup hidden: the line is being entered, so its words are remembered. */
	public static void open(EditorBindings b) {
		// The whole text is split on whitespace, commas and colons; one-letter words are never
		// remembered.
		for (String word : b.text.getText().split("[\\s,:]+")) {
			if (word.length() > 1) {
				b.words.add(word);
			}
		}
	}

	/** Index of the entry shown as selected until {@link #scrollTo} repaints it. */
	public void setCurrent(int previous) {
		this.previous = previous;
	}

	/** Marks the entry at {@code index} as selected and brings it into view. */
	public void scrollTo(int index, boolean keyboard) {
		// Unpainting before painting keeps the entry selected when index equals previous.
		paintLabel(previous, false);
		paintLabel(index, true);
		// Only keyboard moves scroll; an entry under the mouse is already in view.
		if (keyboard && index >= 0 && index < panel.getComponentCount()) {
			panel.scrollRectToVisible(panel.getComponent(index).getBounds());
		}
	}

	public void hide() {
		renderer.setVisible(false);
	}

	/** Replaces the word at the caret by the selected entry. */
	public void commit() {
		if (index >= 0 && index < entries.size()) {
			String content = text.getText();
			// Clamped so substring never runs past the end of the text.
			int caret = Math.min(text.getCaretPosition(), content.length());
			int start = TabCompleteKeyListener.wordStart(content, caret);
			String word = entries.get(index);
			// Replaces only from the word start to the caret; text after the caret stays. With
			// start 4 and caret 6 in "x = pr", "print" gives "x = print" with the caret at 9.
			text.setText(content.substring(0, start) + word + content.substring(caret));
			text.setCaretPosition(start + word.length());
		}
		hide();
	}

	private void paintLabel(int i, boolean selected) {
		if (i >= 0 && i < panel.getComponentCount()) {
			panel.getComponent(i).setBackground(selected ? SELECTED_COLOR : Color.WHITE);
		}
	}

	private void refreshLater() {
		SwingUtilities.invokeLater(this::refresh);
	}

	/** Shows the remembered words that begin with the word at the caret, or hides the popup. */
	private void refresh() {
		String content = text.getText();
		int caret = Math.min(text.getCaretPosition(), content.length());
		String prefix = content.substring(TabCompleteKeyListener.wordStart(content, caret), caret);
		entries.clear();
		// A prefix of fewer than two characters offers nothing.
		if (prefix.length() > 1) {
			for (String word : TabCompleteKeyListener.completions(prefix, words.toArray(new String[0]))) {
				// The word already typed is left out, as choosing it would change nothing.
				if (!word.equals(prefix)) {
					entries.add(word);
				}
			}
		}
		// show needs the text's screen location, which exists only while it is showing.
		if (entries.isEmpty() || !text.isShowing()) {
			hide();
			return;
		}
		panel.removeAll();
		for (final String entry : entries) {
			final JLabel label = new JLabel(entry);
			label.setOpaque(true);
			label.setBackground(Color.WHITE);
			label.addMouseListener(new CompletionHoverListener(this, panel, label));
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					commit();
				}
			});
			panel.add(label);
		}
		// The old labels were removed, so no previous one is left to unpaint.
		index = 0;
		previous = -1;
		scrollTo(0, true);
		try {
			Rectangle2D at = text.modelToView2D(caret);
			// With no view rectangle the popup opens at the text's top left corner.
			Rectangle r = at == null ? new Rectangle() : at.getBounds();
			renderer.pack();
			// Opens just below the caret's line.
			renderer.show(text, r.x, r.y + r.height);
		} catch (BadLocationException e) {
			hide();
		}
	}
}

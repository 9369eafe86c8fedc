/*
 * Wraps a line-wrapping text area in a scroll pane that takes key and mouse events itself and
 * routes them by hand. Mouse events go to whichever scroll bar holds the point, or else to the
 * text area shifted by the viewport's view offset. Key and other events go into the area, followed
 * by relayout and repaint. After each key event the whole text is matched against a compiled
 * pattern and rolled back to the last matching text if it fails. When an active editor is set,
 * selection and caret calls go to it, and getText copies the area's text and caret into it.
 * Repaints go to the owning canvas, which is also notified after each paint.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Caret;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import ui.paint.PaintScheduler;

public class FilteredTextScrollPane extends JScrollPane
		implements
		TextInput, EventProcessor {
	/**
	 * Component that keeps getting mouse events while a drag goes on; set by updateDragTarget and
	 * cleared by the first forwarded event that is not a drag.
	 */
	public JComponent dragTarget = null;

	private static final long serialVersionUID = 1L;
	/**
	 * The area inside the viewport, which always holds the text that getText returns.
	 */
	private final KeyForwardingTextArea textArea;
	private JComponent baseEditor;
	/**
	 * When non-null, selection and caret reads go here instead of textArea; useInnerArea sets it
	 * to textArea and resetEditor clears it.
	 */
	private JTextComponent activeEditor;
	/**
	 * Pattern the whole text must match; null accepts any text.
	 */
	private Pattern validator;
	/**
	 * Text that validateText restores when a key event leaves non-matching text.
	 */
	private String lastValidText = "";
	private float alignmentX = 0;
	private char echoChar = 0;
	private boolean editable = true;

	/**
	 * Receives repaints and after-paint notices, and supplies the screen location and showing
	 * state.
	 */
	private final SpriteCanvas owner;
	private Component forwardTarget;

	public FilteredTextScrollPane(String text, SpriteCanvas owner) {
		// The area is built before any field exists, so it is passed to super and fetched back
		// below as the viewport's first child.
		super(new KeyForwardingTextArea());
		setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
		textArea = (KeyForwardingTextArea) getViewport().getComponent(0);
		textArea.setLineWrap(true);
		// Pane and viewport take the area's background so no other colour shows around it.
		super.setBackground(textArea.getBackground());
		getViewport().setBackground(textArea.getBackground());
		this.owner = owner;
		// The validator is still null here, so this text always becomes lastValidText.
		setText(text);
		baseEditor = owner;
		for (JComponent component : new JComponent[] { this, textArea,
				(JComponent) getViewport() }) {
			component.setEnabled(true);
			component.setVisible(true);
			component.setOpaque(true);
		}

		textArea.setFont(this.getFont());
		textArea.getCaret().setSelectionVisible(true);
		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		// Enabling these masks delivers key and mouse events to processEvent even with no
		// listeners added.
		enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK
				| AWTEvent.MOUSE_WHEEL_EVENT_MASK);
		enableInputMethods(true);
	}

	@Override
	public void setFont(Font f) {
		super.setFont(f);
		// The null check covers calls made before textArea is assigned, such as during the
		// superclass constructor.
		if (textArea != null)
			textArea.setFont(f);
	}

	@Override
	public void setForeground(Color c) {
		super.setForeground(c);
		if (textArea != null)
			textArea.setSelectedTextColor(c);
	}

	@Override
	public void setBackground(Color c) {
		super.setBackground(c);
		if (textArea != null)
			textArea.setBackground(c);
	}

	private final Caret getTextCaret() {
		try {
			return textArea.getCaret();
		} catch (SwallowedException excc) {
			return null;
		}
	}

	@Override
	public void setPromptText(String regex) {
		try {
			validator = Pattern.compile(regex);
		} catch (SwallowedException excc) {
		}
	}

	public void setForwardTarget(Component target) {
		try {
			forwardTarget = target;

		} catch (SwallowedException excc) {
		}
	}

	@Override
	public void processEvent(AWTEvent event) {
		if (event instanceof MouseEvent) {
			// While a drag target is set, the event is converted to its coordinates and sent only
			// there.
			if (dragTarget != null) {
				event = SwingUtilities.convertMouseEvent(this,
						(MouseEvent) event, dragTarget);
				dragTarget.dispatchEvent(event);
				if (event.getID() != MouseEvent.MOUSE_DRAGGED) {
					dragTarget = null;
				}
				return;
			}
			// Wheel events use the scroll pane's own wheel scrolling, with the pane as source.
			if (event instanceof MouseWheelEvent) {
				event.setSource(this);
				super.processEvent(event);
			} else {
				MouseEvent mouseEvent = (MouseEvent) event, mouseEvent2;
				JScrollBar scrollBar = getVerticalScrollBar();
				JScrollBar hScrollBar = getHorizontalScrollBar();
				// Coordinates are shifted into the bar's own space by subtracting its origin, e.g.
				// a bar at x=180 gets a click at x=185 as x=5.
				if (scrollBar != null && scrollBar.isVisible()
						&& scrollBar.getBounds().contains(mouseEvent.getPoint())) {
					Rectangle rectangle = scrollBar.getBounds();
					mouseEvent2 = new MouseEvent(
							textArea,
							mouseEvent.getID(),
							mouseEvent.getWhen(),
							mouseEvent.getModifiers(),
							mouseEvent.getX() - rectangle.x,
							mouseEvent.getY() - rectangle.y,
							mouseEvent.getClickCount(),
							mouseEvent.isPopupTrigger(),
							mouseEvent.getButton());
					event = mouseEvent2;
					scrollBar.dispatchEvent(event);
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					updateDragTarget(mouseEvent, scrollBar);
				} else if (hScrollBar != null && hScrollBar.isVisible()
						&& hScrollBar.getBounds().contains(mouseEvent.getPoint())) {
					Rectangle rectangle = hScrollBar.getBounds();
					mouseEvent2 = new MouseEvent(
							textArea,
							mouseEvent.getID(),
							mouseEvent.getWhen(),
							mouseEvent.getModifiers(),
							mouseEvent.getX() - rectangle.x,
							mouseEvent.getY() - rectangle.y,
							mouseEvent.getClickCount(),
							mouseEvent.isPopupTrigger(),
							mouseEvent.getButton());
					event = mouseEvent2;
					hScrollBar.dispatchEvent(event);
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					updateDragTarget(mouseEvent, hScrollBar);
				} else {
					// The view rect origin is added because the area scrolls inside the viewport,
					// e.g. with the view 40 px down a click at y=10 reaches the area at y=50.
					setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
					Rectangle rectangle = getViewport().getViewRect();
					mouseEvent2 = new MouseEvent(
							textArea,
							mouseEvent.getID(),
							mouseEvent.getWhen(),
							mouseEvent.getModifiers(),
							mouseEvent.getX() + rectangle.x,
							mouseEvent.getY() + rectangle.y,
							mouseEvent.getClickCount(),
							mouseEvent.isPopupTrigger(),
							mouseEvent.getButton());
					event = mouseEvent2;
					event.setSource(textArea);
					textArea.dispatchEvent(event);
					updateDragTarget(mouseEvent, textArea);
				}
			}
			repaint();
		} else {
			// Keys go through forwardKey so they reach the area's protected processKeyEvent
			// directly rather than through dispatch.
			event.setSource(textArea);
			if (event instanceof KeyEvent) {
				KeyForwardingTextArea.forwardKey(textArea,
						(KeyEvent) event);
			} else {
				textArea.dispatchEvent(event);
			}
			// Relayout follows each event since typing can change the text height and show or hide
			// the vertical bar.
			getViewport().doLayout();
			doLayout();
			JScrollBar vBar = getVerticalScrollBar(), hBar = getHorizontalScrollBar();
			if (vBar != null)
				vBar.doLayout();
			if (hBar != null)
				hBar.doLayout();
			repaint();
		}

		// For mouse events this gets the translated copy, since event was reassigned above;
		// drag-target events returned earlier and never reach here.
		if (forwardTarget != null) {
			forwardTarget.dispatchEvent(event);
		}

		if (event instanceof KeyEvent) {
			KeyEvent keyEvent = (KeyEvent) event;
			// a plain dead circumflex key press is inserted as a literal caret
			if (keyEvent.getKeyCode() == KeyEvent.VK_DEAD_CIRCUMFLEX
					&& keyEvent.getID() == KeyEvent.KEY_PRESSED
					&& !keyEvent.isShiftDown() && !keyEvent.isAltDown()
					&& !keyEvent.isControlDown()) {
				insertAtCaret("^");
			}
			// Runs after every key event, including releases, so a rejected character is undone
			// right after it lands.
			validateText();
		}
	}

	/**
	 * Only a release or drag makes the part the capture target; presses and clicks leave
	 * dragTarget as it is.
	 */
	private final void updateDragTarget(MouseEvent event, JComponent target) {
		if (event.getID() == MouseEvent.MOUSE_RELEASED
				|| event.getID() == MouseEvent.MOUSE_DRAGGED) {
			dragTarget = target;
		}
	}

	/**
	 * The selection is removed first so the string replaces it, e.g. text "abc", caret 1,
	 * inserting "^" gives "a^bc" with caret 2.
	 */
	public void insertAtCaret(String s) {
		deleteSelection();
		String oldText = getText();
		int caret = getCaretPosition();
		setText(new StringBuilder().append(oldText.substring(0, caret))
				.append(s).append(oldText.substring(caret)).toString());
		setCaretPosition(caret + s.length());
	}

	/**
	 * Negative positions fall back to the caret; the range from start to end is cut and the caret
	 * put at start, e.g. "hello" selecting 1 to 3 becomes "hlo", caret 1.
	 */
	private final void deleteSelection() {
		String text = getText();
		int caret = getCaretPosition(), start = getSelectionStart(), end = getSelectionEnd();
		if (caret < 0)
			caret = 0;
		if (start < 0)
			start = caret;
		if (end < 0)
			end = caret;
		if (start != end) {
			setText(new StringBuilder().append(text.substring(0, start))
					.append(text.substring(end)).toString());
			setCaretPosition(start);
		}
	}

	@Override
	public void paint(Graphics g) {
		// Called for its side effect of bringing the active editor in step with the area before
		// painting.
		getText();
		textArea.getCaret().setSelectionVisible(true);
		super.paint(g);
		PaintScheduler.afterPaint(owner);
	}

	/**
	 * Like the other selection accessors, reads from activeEditor when set, otherwise from
	 * textArea.
	 */
	@Override
	public int getSelectionEnd() {
		try {
			if (activeEditor != null)
				return activeEditor.getSelectionEnd();
			else
				return textArea.getSelectionEnd();
		} catch (SwallowedException excc) {
			return 0;
		}
	}

	public void setSelectionEnd(int selectionEnd) {
		try {
			if (activeEditor != null)
				activeEditor.setSelectionEnd(selectionEnd);
			else
				textArea.setSelectionEnd(selectionEnd);
		} catch (SwallowedException excc) {
		}
	}

	@Override
	public int getSelectionStart() {
		try {
			if (activeEditor != null)
				return activeEditor.getSelectionStart();
			else
				return textArea.getSelectionStart();
		} catch (SwallowedException excc) {
			return 0;
		}
	}

	public void setSelectionStart(int selectionStart) {
		try {
			if (activeEditor != null)
				activeEditor.setSelectionStart(selectionStart);
			else
				textArea.setSelectionStart(selectionStart);
		} catch (SwallowedException excc) {
		}
	}

	@Override
	public void setText(String text) {
		try {
			// Stored as the last valid text only when it passes the validator.
			if (validator == null || text == null
					|| validator.matcher(text).matches())
				lastValidText = text;
			// Both branches write the area; with an active editor, getText then copies text and
			// selection into it.
			if (activeEditor == null) {
				textArea.setText(text);
			} else {
				textArea.setText(text);
				getText();
			}
		} catch (SwallowedException excc) {
		}
	}

	public void setHighlighter(Highlighter hL) {
		try {
			textArea.setHighlighter(hL);
		} catch (SwallowedException excc) {
		}
	}

	@Override
	public String getText() {
		if (activeEditor != null) {
			String atext = activeEditor.getText(), btext = textArea.getText();
			if (!atext.equals(btext)) {
				activeEditor.setText(btext);
				Caret oldCaret = getTextCaret();
				Caret newCaret = activeEditor.getCaret();
				newCaret.setDot(oldCaret.getMark());
				newCaret.moveDot(oldCaret.getDot());
			}
			return btext;
		} else {
			return textArea.getText();
		}
	}

	/**
	 * Returns the accepted text; e.g. with pattern "\d*", text "12a" fails and is replaced by the
	 * last match "12".
	 */
	private final String validateText() {
		try {
			String text = getText();
			if (validator == null) {
			} else if (!validator.matcher(text).matches()) {
				setText(lastValidText);
				return lastValidText;
			}
			lastValidText = text;
			return lastValidText;
		} catch (SwallowedException excc) {
			return null;
		}
	}

	@Override
	public void setCaretPosition(int position) {
		textArea.setCaretPosition(position);
		if (activeEditor != null)
			activeEditor.setCaretPosition(position);
	}

	@Override
	public void moveCaretPosition(int position) {
		textArea.moveCaretPosition(position);
		if (activeEditor != null)
			activeEditor.moveCaretPosition(position);
	}

	@Override
	public int getCaretPosition() {
		try {
			if (activeEditor != null)
				return activeEditor.getCaretPosition();
			else
				return textArea.getCaretPosition();
		} catch (SwallowedException excc) {
			return 0;
		}
	}

	/**
	 * With an owner, any repaint request, including a plain repaint(), becomes a full repaint of
	 * the owner.
	 */
	@Override
	public void repaint(long tm, int x, int y,
			int width, int height) {
		if (owner == null) {
			super.repaint(tm, x, y, width, height);
		} else
			owner.repaint();
	}

	@Override
	public Component getInputComponent() {
		return this;
	}

	@Override
	public JTextComponent getTextComponent() {
		return activeEditor;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void select(int start, int end) {
		try {
			if (activeEditor != null)
				activeEditor.select(start, end);
			else
				textArea.select(start, end);
		} catch (SwallowedException excc) {
		}
	}

	@Override
	public void selectAll() {
		try {
			if (activeEditor != null)
				activeEditor.selectAll();
			else
				textArea.selectAll();
		} catch (SwallowedException excc) {
		}
	}

	@Override
	public float getAlignmentX() {
		return alignmentX;
	}

	@Override
	public void setAlignmentX(float alignment) {
		try {
			alignmentX = alignment;
		} catch (SwallowedException excc) {
		}
	}

	@Override
	public void setEditable(boolean b) {
		textArea.setEditable(b);
		if (activeEditor != null)
			activeEditor.setEditable(b);
	}

	/**
	 * Accessors fall back to textArea and the caret is hidden.
	 */
	public void resetEditor() {
		try {
			activeEditor = null;
			getTextCaret().setVisible(false);
		} catch (SwallowedException excc) {
		}
	}

	/**
	 * Makes the area its own active editor and shows its caret.
	 */
	public void useInnerArea() {
		this.activeEditor = this.textArea;
		getTextCaret().setVisible(true);
	}

	@Override
	public void setMaskChar(char c) {
		try {
			this.echoChar = c;
		} catch (SwallowedException excc) {
		}
	}

	@Override
	public char getMaskChar() {
		return this.echoChar;
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		// Lays out at once so the viewport and bars match the new size.
		super.setBounds(x, y, width, height);
		doLayout();
		getViewport().doLayout();
	}

	@Override
	public void setBounds(Rectangle bounds) {
		try {
			super.setBounds(bounds);
			doLayout();
			getViewport().doLayout();
		} catch (SwallowedException excc) {
		}
	}

	@Override
	public void setSize(int x, int y) {
		try {
			super.setSize(x, y);
		} catch (SwallowedException excc) {

		}
	}

	@Override
	public void setSize(Dimension bounds) {
		try {
			super.setSize(bounds);
		} catch (SwallowedException excc) {

		}
	}

	@Override
	public void clearInput() {
		try {
			AppletUtils.bringToFront(owner);
		} catch (SwallowedException excc) {

		}
	}

	@Override
	public TextCallback getTextCallback() {
		return null;
	}

	@Override
	public int getInputWidth() {
		return getWidth();
	}

	@Override
	public boolean isMarked() {
		return this.editable;
	}

	@Override
	public void setMarked(boolean b) {
		try {
			this.editable = b;
		} catch (SwallowedException excc) {

		}
	}

	@Override
	public void setHintText(String s) {

	}

	/**
	 * Counts as showing when either the owner or the pane itself is showing.
	 */
	@Override
	public boolean isShowing() {
		try {
			return (owner != null && owner.isShowing())
					|| super.isShowing();
		} catch (SwallowedException excc) {
			return false;
		}
	}

	@Override
	public Point getLocationOnScreen() {
		// Uses the owner's screen location rather than the pane's own.
		try {
			return owner != null ? owner.getLocationOnScreen()
					: super.getLocationOnScreen();
		} catch (SwallowedException excc) {
			return null;
		}
	}

	/**
	 * Exposes the protected processKeyEvent through a static helper so the enclosing pane can feed
	 * key events straight into the area's key handling.
	 */
	public static class KeyForwardingTextArea extends JTextArea {

		private static final long serialVersionUID = -5305572015931300025L;

		private final void processKey(KeyEvent e) {
			try {
				processKeyEvent(e);
			} catch (SwallowedException excc) {
			}
		}

		static public void forwardKey(KeyForwardingTextArea area,
				KeyEvent e) {
			try {
				area.processKey(e);
			} catch (SwallowedException excc) {
			}
		}
	}

}

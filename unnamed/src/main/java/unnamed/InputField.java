package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.paint.PaintScheduler;
import javax.swing.text.JTextComponent;

/**
 * Implements basic text field behavior.
 * The field is drawn into a host SpriteCanvas, which is repainted in its place.
 */
public class InputField extends Component implements TextInput, EventProcessor {
    // serial
    private static final long serialVersionUID = 1L;

    // The host component
    private final SpriteCanvas host;

    // The pattern
    private Pattern pattern;

    // The committed version
    private String committedText = "";

    // The text component
    private JTextComponent textComponent;

    // A text component for suspension/replacement
    private JTextComponent defaultTextComponent;

    // The horizontal alignment
    private float alignmentX = 0.0f;

    // The text kept while no text component is attached
    private String fallbackText;

    // The caret position
    private int caretPosition;

    // The selection start
    private int selectionStart;

    // The selection end
    private int selectionEnd;

    // The editable state
    private boolean editable = true;

    // The echo character
    private char echoChar = 0;

    // The highlight color
    private static final Color highlightColor;

    // The x0 and y0
    private int offsetX, offsetY;

    // The x value for the scroll
    private float scrollOffset = 0.0f;

    // Whether it is enabled
    private boolean enabled = true;

    // Where do events go
    private Component eventTarget;

    /**
     * Creates the input field
     * @param text the initial text
     * @param host the host
     */
    public InputField(String text, SpriteCanvas host) {
        // Until a text component is attached, text, caret and selection live in the fields of this
        // object.
        fallbackText = text;
        this.host = host;
        // attach() installs this text component; it holds the text state while the field is attached.
        defaultTextComponent = new javax.swing.JTextField();
        // Enabling these masks lets processEvent receive key and mouse events even when no
        // listeners are registered.
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        enableInputMethods(true);
    }

    // Pattern
    @Override
    public void setPromptText(String str) {
        try {
            pattern = Pattern.compile(str);
        }
        catch (GuardException gex) {
            return;
        }
    }

    // Set event target
    public void setEventTarget(Component target) {
        try {
            eventTarget = target;
        }
        catch (GuardException gex) {
            return;
        }
    }

    // Process the event
    @Override
    public void processEvent(AWTEvent event) {
        // Every event is handled here first, then forwarded unchanged to the event target if one
        // is set.
        super.processEvent(event);
        if (eventTarget != null)
            eventTarget.dispatchEvent(event);
        // Keys typed into the field go on to the attached text component, whose text they edit; the
        // caret keys move its caret here, since it is never shown and cannot place a caret by its view.
        if (textComponent != null && event instanceof KeyEvent && !moveCaret((KeyEvent) event))
            textComponent.dispatchEvent(event);
        if (textComponent != null)
            repaint();
    }

    // Left, Right, Home and End move the caret, with Shift its end of the selection; with Ctrl they
    // go on to the text component, whose word keys need no view
    private boolean moveCaret(KeyEvent key) {
        int code = key.getKeyCode(), length = getText().length(), caret = getCaretPosition();
        int to = code == KeyEvent.VK_LEFT ? Math.max(0, caret - 1) : code == KeyEvent.VK_RIGHT ? Math.min(length, caret + 1)
                : code == KeyEvent.VK_HOME ? 0 : code == KeyEvent.VK_END ? length : -1;
        if (key.getID() != KeyEvent.KEY_PRESSED || to < 0 || key.isControlDown())
            return false;
        if (key.isShiftDown())
            moveCaretPosition(to);
        else
            setCaretPosition(to);
        return true;
    }

    // Inserts text at the caret.
    public void insert(String text) {
        // The selection is removed first so the caret read next already points into the shortened
        // text. For example, "abcdef" with 1..3 selected becomes "adef" with the caret at 1, and
        // inserting "XY" gives "aXYdef" with the caret at 3.
        deleteSelection();
        String old      = getText();
        int position    = getCaretPosition();
        StringBuilder b = new StringBuilder();
        this.setText(b.append(old.substring(0, position)).append(text).append(old.substring(position)).toString());
        this.setCaretPosition(position + text.length());
    }

    // Delete the selection
    private final void deleteSelection() {
        String text    = getText();
        int position   = getCaretPosition();
        int startMin   = getSelectionStart();
        int endMax     = getSelectionEnd();
        // Negative positions are treated as "no selection" and collapse onto the caret, which is
        // itself clamped to 0.
        if (position < 0) position = 0;
        if (startMin < 0) startMin = position;
        if (endMax < 0) endMax = position;
        // The text is only rebuilt when the selection is non-empty. Start must not exceed end and
        // both must lie within the text, or substring throws.
        if (startMin != endMax) {
            StringBuilder b = new StringBuilder();
            this.setText(b.append(text.substring(0, startMin)).append(text.substring(endMax)).toString());
            this.setCaretPosition(startMin);
        }
    }

    // Paint
    @Override
    public void paint(Graphics graphics) {

        // The graphics2d
        Graphics2D g2d = (Graphics2D)graphics;

        // Find the Transform
        AffineTransform transform = g2d.getTransform();

        // The offsetX
        this.offsetX = (int) transform.getTranslateX();

        // The offsetY
        this.offsetY = (int) transform.getTranslateY();

        // Set the font
        graphics.setFont(getFont());

        // Filter the text
        String text = filterText();
        if (text == null) text = "";

        // The caret position
        int cp = getCaretPosition();

        // The selection start
        int ss = getSelectionStart();

        // The selection end
        int se = getSelectionEnd();

        // Mask the text with the echo char
        if (echoChar != 0) {
            // The mask has the same length as the text, so the caret and selection offsets still
            // index into it correctly.
            char[] ech = new char[text.length()];
            Arrays.fill(ech, echoChar);
            text = new String(ech);
        }

        // Normalize the selection
        if (cp < 0) cp = 0;
        // The same normalization as deleteSelection. The substrings below need 0 <= start <= end
        // <= text length.
        if (ss < 0) ss = cp;
        if (se < 0) se = cp;

        // Test if caret is the same as the selection cursor
        boolean caretEqualsSelectionStart = cp == ss;

        // Get the text before
        String before = text.substring(0, ss);

        // The text during
        String during = text.substring(ss, se);

        // The text after
        String after = text.substring(se, text.length());

        // The font metrics
        FontMetrics fm = graphics.getFontMetrics();

        // The bounds for the text
        Rectangle2D bBefore = fm.getStringBounds(before, (Graphics2D) graphics),
                    bDuring = fm.getStringBounds(during, (Graphics2D) graphics),
                    bAfter = fm.getStringBounds(after, (Graphics2D) graphics);

        // The width of the text up to the caret
        float width = (float) (bBefore.getWidth() + (caretEqualsSelectionStart ? 0.0d : bDuring.getWidth()));

        // The visible size and the total text width
        Dimension dim = getSize();
        // Paint records the transform's translation in offsetX and offsetY for
        // getLocationOnScreen. The filter can revert the text through setText. The caret is at the
        // end of the selection unless it equals the start. Right alignment applies when the text
        // plus a 2px margin fits and alignmentX is above 0.99. With width 100 and text 60, the
        // text starts at x = 38. The baseline is at 2 + max ascent. While attached, each paint
        // schedules another host repaint so the caret blink is redrawn. The highlight uses the
        // string bounds' x and y relative to the baseline. Selected text is drawn in white over
        // it.
        float totalWidth = (float) (bBefore.getWidth() + bDuring.getWidth() + bAfter.getWidth());

        // The new scroll offset
        this.scrollOffset = computeScroll(scrollOffset, width, totalWidth, dim.width);

        // Compute the height
        int height = 2 + fm.getMaxAscent();

        // The starting x
        float startX = -scrollOffset;

        // The cursor pos
        float cursorPos = startX;

        // Right-align the text when it fits and the alignment asks for it
        if (totalWidth + 2 < dim.width &&
                getAlignmentX() > 0.99f)
            cursorPos = startX + ((dim.width - totalWidth) - 2);

        // While a text component is attached
        if (textComponent != null) {

            // Draw the caret while it blinks on
            if (ConfigTextField.isCaretBlinkOn()) {

                // The caret location
                int xLocation = (int) (width + cursorPos);

                // Set the foreground color
                graphics.setColor(getForeground());

                // Draw the line
                graphics.drawLine(xLocation, 3, xLocation, 2 + height);
            }

            // Schedule a repaint
            PaintScheduler.scheduleRepaint(host);
        }

        // Use the foreground color
        graphics.setColor(getForeground());

        // Draw the string before
        g2d.drawString(before, cursorPos, height);

        // The drawn position
        float drawnPosition = (float) (cursorPos + bBefore.getWidth());

        // Use the highlight color
        graphics.setColor(highlightColor);

        // Fill the highlighted space
        Rectangle2D.Double highlight = new Rectangle2D.Double(drawnPosition + bDuring.getX(), height + bDuring.getY(), bDuring.getWidth(), bDuring.getHeight());

        // Draw the highlight
        g2d.fill(highlight);

        // Selected text is drawn in white
        graphics.setColor(Color.white);

        // Draw the selected text
        g2d.drawString(during, drawnPosition, height);

        // Move past the selected text
        drawnPosition = (float) (drawnPosition + bDuring.getWidth());

        // Restore the standard style
        graphics.setColor(getForeground());

        // Draw the text after
        g2d.drawString(after, drawnPosition, height);

    }

    // The end
    @Override
    public int getSelectionEnd() {
        try {
            return textComponent != null ? textComponent.getSelectionEnd() : selectionEnd;
        }
        catch (GuardException gex) {
            return 0;
        }
    }

    /**
     * Sets the end of the selection
     * @param selectionEnd the selection end
     */
    public void setSelectionEnd(int selectionEnd) {
        if (textComponent != null)
            textComponent.setSelectionEnd(selectionEnd);
        else
            this.selectionEnd = selectionEnd;
    }


    /**
     * The start position in the text.
     * @see #setSelectionStart(int)
     *
     * @return the beginning position
     */
    @Override
    public int getSelectionStart() {
        try {
            return textComponent != null ? textComponent.getSelectionStart() : selectionStart;
        }
        catch (GuardException gex) {
            return 0;
        }
    }

    /**
     * Sets the start position of the selection
     * @param selectionStart the start
     */
    public void setSelectionStart(int selectionStart) {
        if (textComponent != null)
            textComponent.setSelectionStart(selectionStart);
        else
            this.selectionStart = selectionStart;
    }

    /**
     * Sets the text
     * @param text the text to set
     */
    @Override
    public void setText(String text) {
        // This also becomes the accepted text that filterText falls back to. Null is allowed here
        // and leaves the selection at 0.
        committedText = text;
        fallbackText = text;
        // Setting text moves the selection to the end of the new text. The caretPosition field is
        // left unchanged.
        selectionStart = text != null ? text.length() : 0;
        selectionEnd = text != null ? text.length() : 0;
        if (textComponent != null) {
            textComponent.setText(text);
            textComponent.setSelectionStart(selectionStart);
            textComponent.setSelectionEnd(selectionEnd);
        }
    }

    // Grab the text component
    @Override
    public JTextComponent getTextComponent() {
        return textComponent;
    }

    /**
     * Grabs the text
     * @return the text
     */
    @Override
    public String getText() {
        try {
            return textComponent != null ? textComponent.getText() : fallbackText;
        }
        catch (GuardException gex) {
            return null;
        }
    }

    // Filter the text, and return the original text
    // if it doesn't pass the filter
    private final String filterText() {
        // The pattern has to match the whole text because matches() is used. On a mismatch, the
        // last accepted text is restored and returned. This also moves the selection to its end.
        try {

            // The text
            String text = getText();
            if (text == null) text = "";

            // See if a pattern exists
            if (pattern != null) {

                // The new match
                Matcher matcher = pattern.matcher(text);

                // Matches
                boolean matches = matcher.matches();

                // Does not match
                if (!matches) {

                    // Set the text to the old text
                    setText(committedText);

                    // Return the old text
                    return committedText;
                }
            }

            // So we update the old text
            committedText = text;

            // Return the text
            return text;
        }
        catch (GuardException gex) {
            return null;
        }
    }

    /**
     * Computes the scroll so the component offsets
     * @param oldOffset the old offset
     * @param caretX the width of the text up to the caret
     * @param totalWidth the total width
     * @param visibleWidth the visible width
     * @return the new scroll offset
     */
    private final float computeScroll(float oldOffset, float caretX, float totalWidth, int visibleWidth) {
        try {
            // The caret is kept at least 2px inside the visible area, and the view never scrolls
            // past the text's end plus 2px or below 0. With a caret at 150, a visible width of
            // 100, a total width of 200 and an old offset of 0, the scroll becomes 52. Moving the
            // caret back to 40 then gives 38.
            float scroll = oldOffset;

            // To correct the offset
            if (oldOffset > caretX - 2)
                scroll = caretX - 2;
            else if (caretX > scroll + visibleWidth - 2)
                scroll = caretX + 2 - visibleWidth;

            // To correct for the width
            if (scroll + visibleWidth > totalWidth + 2)
                scroll = totalWidth + 2 - visibleWidth;

            // Now make sure it isn't less than zero
            if (scroll < 0) scroll = 0;

            // Return the scroll
            return scroll;
        }
        catch (GuardException gex) {
            return 0;
        }
    }

    // Set the caret position
    @Override
    public void setCaretPosition(int caretPosition) {
        this.caretPosition = caretPosition;
        if (textComponent != null)
            textComponent.setCaretPosition(caretPosition);
    }

    // Sets the caret position
    @Override
    public void moveCaretPosition(int position) {
        this.caretPosition = position;
        if (textComponent != null)
            textComponent.moveCaretPosition(position);
    }

    // The caret position
    @Override
    public int getCaretPosition() {
        try {
            return textComponent != null ? textComponent.getCaretPosition() : caretPosition;
        }
        catch (GuardException gex) {
            return 0;
        }
    }

    // Repaint the host
    @Override
    public void repaint(long time, int x, int y, int width, int height) {
        // The field is drawn inside the host, so any repaint request redraws the whole host
        // instead of this component.
        if (host == null)
            super.repaint(time, x, y, width, height);
        else
            host.repaint();
    }

    // The component itself
    @Override
    public Component getInputComponent() {
        return this;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void select(int selectionStart, int selectionEnd) {
        try {
            if (textComponent != null)
                textComponent.select(selectionStart, selectionEnd);
            else {
                // While detached, the caret follows the end of the selection, as it does with a
                // text component's select.
                this.selectionStart = selectionStart;
                this.selectionEnd = selectionEnd;
                this.caretPosition = selectionEnd;
            }
        }
        catch (GuardException gex) {
            return;
        }
    }

    @Override
    public void selectAll() {
        if (textComponent != null)
            textComponent.selectAll();
        else {
            // This reads fallbackText, so it expects detached text to be non-null.
            selectionStart = 0;
            selectionEnd = fallbackText.length();
            caretPosition = selectionEnd;
        }
    }

    // Gets the alignment x
    @Override
    public float getAlignmentX() {
        return alignmentX;
    }

    // Sets the alignment
    @Override
    public void setAlignmentX(float alignmentX) {
        try {
            this.alignmentX = alignmentX;
        }
        catch (GuardException gex) {
            return;
        }

    }

    /**
     * Sets the editable state
     * @param editable TRUE if it should be editable, FALSE otherwise
     */
    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (textComponent != null)
            textComponent.setEditable(editable);
    }

    /**
     * Detaches the text component, keeping its text, caret and selection in this field.
     */
    public void detach() {
        // The component's text, caret and selection are copied back so that a later attach() can
        // restore them. attach() sets the text before the selection and caret so their offsets
        // fall inside the new document.
        if (textComponent != null) {
            fallbackText = textComponent.getText();
            caretPosition = textComponent.getCaretPosition();
            selectionStart = textComponent.getSelectionStart();
            selectionEnd = textComponent.getSelectionEnd();
            textComponent = null;
        }
    }

    /**
     * Attaches the default text component and copies the state of this field into it.
     */
    public void attach() {

        // Set the text component
        textComponent = defaultTextComponent;

        // Set the font
        textComponent.setFont(getFont());

        // Set the text
        textComponent.setText(fallbackText);

        // Set the selection start
        textComponent.setSelectionStart(selectionStart);

        // The selection end
        textComponent.setSelectionEnd(selectionEnd);

        // The caret position
        textComponent.setCaretPosition(caretPosition == selectionStart ? selectionEnd : selectionStart);
        textComponent.moveCaretPosition(caretPosition);

        // The editability state
        textComponent.setEditable(editable);
    }

    // Set the echo character
    @Override
    public void setMaskChar(char ch) {
        try {
            this.echoChar = ch;
        }
        catch (GuardException gex) {
            return;
        }
    }

    // Get the echo character
    @Override
    public char getMaskChar() {
        return echoChar;
    }

    // Allow the host to be refreshed
    @Override
    public void clearInput() {
        try {
            AppletUtils.bringToFront(host);
        }
        catch (GuardException gex) {
            return;
        }
    }

    // Not implemented
    @Override
    public void setHintText(String str) {
        // nop
    }

    // Not implemented
    @Override
    public TextCallback getTextCallback() {
        return null;
    }

    // The width of the field itself
    @Override
    public int getInputWidth() {
        return getWidth();
    }

    // Get the enabled state
    @Override
    public boolean isMarked() {
        return enabled;
    }

    // Sets the enabled state
    @Override
    public void setMarked(boolean enabled) {
        try {
            this.enabled = enabled;
        }
        catch (GuardException gex) {
            return;
        }
    }

    // Is it displaying
    @Override
    public boolean isShowing() {
        try {
            return host.isShowing();
        }
        catch (GuardException gex) {
            return false;
        }
    }

    // Get the location on the screen
    @Override
    public Point getLocationOnScreen() {
        try {
            // The screen position is the host's position plus the translation recorded by the last
            // paint. It is the host position alone until the first paint.
            Point base = host.getLocationOnScreen();
            return new Point(base.x + offsetX, base.y + offsetY);
        }
        catch (GuardException gex) {
            return null;
        }
    }

    // Initialize
    static {
        highlightColor = new Color(128, 128, 255);
    }
}

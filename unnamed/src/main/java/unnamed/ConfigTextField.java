/*
 * Provides a single-line text field that is set up from a table of string attributes and whose
 * look is drawn by callers through paintContents onto a Graphics they supply. Key events from
 * elsewhere come in through the KeyListener methods. Each one is re-sourced to this field and run
 * through its own key handling, then both the field and its parent are repainted. paintContents
 * splits the text around the selection and finds the caret's x position. It updates the horizontal
 * scroll kept between calls, then draws the background, border, text, selection and blinking
 * caret. Enter in keyPressed also fires the registered action listener with the current text.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

public class ConfigTextField extends JTextField implements KeyListener {
    private static final long serialVersionUID = 1L;
    /**
     * Index of this field in its form; requestFocus passes it to the host's focus manager.
     */
    private final int formIndex;
    private final Component parentComponent;
    private Color borderColor;
    /**
     * Raw "onEnter" attribute, null when absent; it is only stored and handed out by getOnEnter.
     */
    private String onEnter;
    private ActionListener actionListener;
    private TextLabel2 context;

    /**
     * Pixels the text is shifted left so the caret stays visible; kept between paintContents
     * calls.
     */
    private float scrollOffset = 0f;

    public ConfigTextField(final int m, final String text, final int fontSize,
                           final Component parentComponent, final Hashtable tag,
                           final Color textColor, final TextLabel2 context) {
        super();
        this.formIndex = m;
        this.parentComponent = parentComponent;
        this.context = context;

        setText(text);
        setForeground(textColor);
        setFont(AppletUtils.getDefaultFont(false, false, fontSize));
        this.applyAttributes(tag);

        setEnabled(true);
        setVisible(true);
        getCaret().setVisible(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

        // Runs one paint pass into a throwaway 1x1 image; nothing drawn there is kept.
        super.paint(new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR).getGraphics());
    }

    private final void applyAttributes(final Hashtable tag) {
        this.setBackground(readColor(tag, "backgroundColor", Color.white));
        this.borderColor = readColor(tag, "borderColor", Color.black);

        // Throws ClassCastException if the attribute is present but not a String.
        this.onEnter = (String) tag.get("onEnter");

        String allowed = (String) tag.get("allowedChars");
        int m = readInt(tag, "maxLength", -1);
        // A length/character filter is installed only when maxLength is 0 or more or allowedChars
        // is present, and only if the document is an AbstractDocument; otherwise input is not
        // restricted.
        if (m > -1 || allowed != null) {
            Document d = this.getDocument();
            if (d instanceof AbstractDocument)
                ((AbstractDocument) d).setDocumentFilter(new LengthLimitFilter(m, allowed));
        }
        if ("right".equalsIgnoreCase((String) tag.get("align")))
            this.setHorizontalAlignment(JTextField.RIGHT);

        // Default size is 75 wide and font size plus 4 high, e.g. 16 for a 12-point font.
        Dimension dim = new Dimension(readInt(tag, "width", 75), readInt(tag, "height", getFont().getSize() + 4));
        setSize(dim);

        if ((readInt(tag, "select", 0)) == 1)
            this.selectAll();
    }

    /**
     * A missing key makes toString throw, and that is caught like any parse failure, so the
     * default colour is returned.
     */
    private final Color readColor(final Hashtable tag, final String fieldName, final Color defaultColor) {
        try {
            return AppletUtils.colorFromCode(tag.get(fieldName).toString());
        } catch (Exception ex) {
            return defaultColor;
        }
    }

    /**
     * Same fallback as readColor: a missing key or text such as "abc" yields defaultValue.
     */
    private final int readInt(final Hashtable tag, final String fieldName, final int defaultValue) {
        try {
            return Integer.parseInt(tag.get(fieldName).toString());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public void setActionListener(final ActionListener al) {
        try {
            actionListener = al;
        } catch (AppletException ex) {
        }
    }

    /**
     * Derived from wall-clock time, so every field blinks in step: at 1000 ms 1000/500 = 2 is even
     * (on), at 1500 ms the result is 3 (off).
     */
    public static boolean isCaretBlinkOn() {
        return (System.currentTimeMillis() / 500) % 2 == 0;
    }

    public int getFormIndex() {
        return formIndex;
    }

    public String getOnEnter() {
        return this.onEnter;
    }

    public void paintContents(final Graphics gContext, final boolean focused) {
        final Color textColor = getForeground();
        final FontMetrics fm = gContext.getFontMetrics();
        final int selectionStart = getSelectionStart();
        final int selectionEnd = getSelectionEnd();
        // True when the caret sits at the selection's start, so it is drawn on the selection's
        // left edge.
        final boolean caretAtLeft = selectionStart == getCaretPosition();

        String beforeText = "", selectedText, afterText, fullText = getText();

        if (selectionStart != -1 && selectionEnd != -1) {
            afterText = fullText.substring(selectionEnd);
            selectedText = fullText.substring(selectionStart, selectionEnd);
            beforeText = fullText.substring(0, selectionStart);
        } else if (selectionStart != -1) {
            afterText = fullText.substring(selectionEnd);
            beforeText = fullText.substring(0, selectionStart);
            selectedText = "";
        } else {
            afterText = "";
            selectedText = "";
            beforeText = fullText;
        }

        Rectangle2D fixedPart = fm.getStringBounds(beforeText, gContext); // pre-selection
        Rectangle2D selectionPart = fm.getStringBounds(selectedText, gContext); // Selection
        Rectangle2D trailingPart = fm.getStringBounds(afterText, gContext); // post-selection

        // Caret x in text coordinates, e.g. beforeText 40px and a selection 20px wide give 40 when the
        // caret is at the left and 60 otherwise.
        float textStartOffset = (float) (fixedPart.getWidth() + (caretAtLeft ? 0 : selectionPart.getWidth()));
        Dimension dimension = getSize();

        if (getBackground() != null) {
            gContext.setColor(getBackground());
            gContext.fillRect(0, 0, dimension.width, dimension.height);
        }
        if (borderColor != null) {
            gContext.setColor(borderColor);
            gContext.drawRect(0, 0, dimension.width - 1, dimension.height - 1);
        }
        // autoHOffset is the free width left after all the text; with width 100 and text 70 it is
        // 30, and right alignment shifts text and caret by 30 - 6 = 24.
        double w = getWidth();
        w -= fixedPart.getWidth();
        w -= selectionPart.getWidth();
        w -= trailingPart.getWidth();
        float autoHOffset = (float) w;
        if (getHorizontalAlignment() == JTextField.RIGHT)
            textStartOffset += (autoHOffset - 6);

        // The previous offset is passed in so the view moves only when the caret leaves the padded
        // visible band.
        scrollOffset = computeScrollOffset(
                scrollOffset,
                textStartOffset,
                (float) (fixedPart.getWidth() + selectionPart.getWidth() + trailingPart.getWidth()),
                dimension.width);

        final int textBaseline = fm.getMaxAscent() + 1;
        // 2 px left inset; the caret line below uses the same +2 so it lines up with the text.
        float currentX = -scrollOffset + 2;
        if (getHorizontalAlignment() == JTextField.RIGHT)
            currentX += (autoHOffset - 6);

        gContext.setColor(textColor);
        gContext.drawString(beforeText, (int) currentX, textBaseline);
        currentX += fixedPart.getWidth();

        gContext.setColor(Color.blue);
        // String bounds are relative to the baseline, so adding their y to textBaseline puts the
        // blue box over the glyphs of the selected text.
        Rectangle2D.Double backgroundRect = new Rectangle2D.Double(
                currentX + selectionPart.getX(),
                textBaseline + selectionPart.getY(),
                selectionPart.getWidth(),
                selectionPart.getHeight());
        gContext.fillRect((int) backgroundRect.x, (int) backgroundRect.y, (int) backgroundRect.width, (int) backgroundRect.height);
        gContext.setColor(Color.white);
        gContext.drawString(selectedText, (int) currentX, textBaseline);
        currentX += selectionPart.getWidth();
        gContext.setColor(textColor);

        gContext.drawString(afterText, (int) currentX, textBaseline);
        if (focused && isCaretBlinkOn()) {
            gContext.setColor(textColor);
            int lineBottom = textBaseline + 1;
            // Keeps the caret's bottom at least 3 px above the field's lower edge.
            if (lineBottom >= dimension.height - 3)
                lineBottom = dimension.height - 3;
            gContext.drawLine((int) (textStartOffset - scrollOffset + 2), 3, (int) (textStartOffset - scrollOffset + 2),
                    lineBottom);
        }
    }

    // Keeps the caret inside the visible area, never scrolling past the end of the text.
    private final float computeScrollOffset(final float oldOffset, final float caretPos,
                                            final float textWidth, final int width) {
        // Example: old offset 0, caret at 120, width 100: 120 > 0 + 100 - 5, so offset becomes 120
        // + 5 - 100 = 25. With text 120 wide, 25 + 100 is not above 125, so 25 stays. Moving the
        // caret to 10 then gives 25 > 10 - 5, so offset 5.
        try {
            int hPadding = 5;
            float offset = oldOffset;
            if (offset > caretPos - hPadding) {
                offset = caretPos - hPadding;
            } else {
                if (caretPos > oldOffset + width - hPadding)
                    offset = caretPos + hPadding - width;
            }
            // Stops scrolling past the end: the text's right edge plus padding is never left of
            // the field's right edge.
            if (offset + width > textWidth + hPadding)
                offset = textWidth + hPadding - width;
            // Short text or a caret near the start would give a negative offset; it is clamped to
            // 0.
            if (offset < 0)
                offset = 0;
            return offset;
        } catch (AppletException ex) {
            return 0f;
        }

    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Re-sourcing lets the field's own key handling edit its document and move its caret as
        // though the event had been delivered to it.
        e.setSource(this);
        processKeyEvent(e);
        // Runs after the key is processed, so the ActionEvent carries the text including this
        // key's effect as its command.
        if (e.getKeyChar() == '\n' && actionListener != null)
            actionListener.actionPerformed(new ActionEvent(this, 0,
                    getText(), e.getWhen(), e.getModifiers()));
        repaint();
    }

    @Override
    public void keyReleased(KeyEvent e) {
        try {
            e.setSource(this);
            processKeyEvent(e);
            repaint();
        } catch (AppletException ex) {
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        try {
            e.setSource(this);
            processKeyEvent(e);
            repaint();
        } catch (AppletException ex) {
        }
    }

    @Override
    public void processMouseEvent(MouseEvent e) {
        try {
            super.processMouseEvent(e);
        } catch (AppletException ex) {
        }
    }

    @Override
    public void processMouseMotionEvent(MouseEvent e) {
        try {
            super.processMouseMotionEvent(e);
        } catch (AppletException ex) {
        }
    }

    /**
     * The parent is repainted too, so whatever paints this field through paintContents shows the
     * change.
     */
    @Override
    public void repaint() {
        super.repaint();
        if (parentComponent != null)
            parentComponent.repaint();
    }

    /**
     * Drops the caret and the action listener, so Enter no longer fires any listener.
     */
    public void release() {
        try {
            setCaret(null);
            actionListener = null;
        } catch (AppletException ex) {
        }

    }

    @Override
    public void requestFocus() {
        try {
            context.host.getFocusManager().focusField(formIndex);
        } catch (AppletException ex) {
        }

    }
}

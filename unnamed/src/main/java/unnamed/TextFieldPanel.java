/*
 * A sprite that shows an editable text field: key events go to an InputField, and each refresh
 * redraws that field's text into a TextLabel2 editor for painting. refresh recomputes the layout,
 * escapes special characters and inserts selection and caret control sequences at the input
 * field's positions. Mouse presses and drags, and the arrow and page keys, are turned into text
 * indices by the editor and passed to moveCaret. paintSelf fills the background, draws the border,
 * clips and paints the editor content, and fires the change listener when the editor reports a
 * change. onInit attaches the field and listens on the parent canvas, and onDispose undoes this.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Set;

import javax.swing.event.ChangeEvent;

/**
 * Acts as its own key listener on both the input field and the parent canvas, so the keyboard
 * handlers below can run more than once for one key.
 */
public class TextFieldPanel extends Sprite implements KeyListener {

    /**
     * Encapsulated text label, used to render text.
     */
    private final TextLabel2 editor;

    /**
     * Used to receive user keyboard input.
     */
    private final InputField textField;

    /**
     * When false, the editor is resized to the scaled bounds so the text keeps its size.
     */
    private boolean fixedScale = true;

    /**
     * Extra horizontal space around the editor's clip area.
     */
    private int paddingX = 0;

    /**
     * Extra vertical space around the editor's clip area.
     */
    private int paddingY = 0;

    /**
     * The cursor of this panel.
     */
    private Cursor cursor;

    /**
     * Parallel arrays of regular expressions and replacement strings; escapeText applies entry ix
     * of one with entry ix of the other, up to the shorter length.
     */
    public String[] specialChars, escapedChars;

    /**
     * The width of the border to draw.
     */
    private int borderWidth = 1;

    /**
     * The color of the border.
     */
    private Color borderColor;

    /**
     * The color of the background
     */
    private Color backgroundColor;

    /**
     * For text fields that contain more characters than actually visible in
     * the window.
     */
    private ScaledComponentPane scrollBar;

    /**
     * Set by onInit and cleared by onDispose; applyText draws the caret only while this is true
     * and the parent canvas also reports this sprite as focused.
     */
    private boolean focused;

    /**
     * Gets each key event after this panel has handled it; null means no listener is notified.
     */
    private KeyListener delegateKeyListener = null;

    /**
     * Creates a new text field panel.
     */
    public TextFieldPanel(AppContext context, int layer, String name, SpriteCanvas canvas) {
        super(layer, name);
        // The context must also be an ImageLoader, or the cast throws ClassCastException.
        this.editor = new TextLabel2((ImageLoader) context, 200, 2000, true, true, true, false);
        this.editor.content.setCanvas(canvas);
        this.textField = new InputField("", canvas);
        // init painting stuff
        this.getEditor().setBounds(0, 0, getWidgetWidth(), getWidgetHeight());
        this.getEditor().lineSpacing = 12;
        this.getEditor().font = AppletUtils.getDefaultFont(false, false, 12);
        this.getEditor().content.attachTo(canvas);
        this.getEditor().content.setCanvas(canvas);
        this.getEditor().content.setInputField(this.textField);
        this.getEditor().configure(true, false);
        // The assignment inside the call stores white as the background field and also applies it
        // to the content.
        this.getEditor().content.setBackground(this.backgroundColor = Color.white);
        this.getEditor().setBackground(Color.white);
        this.borderColor = new Color(126, 143, 171);
        // Without this registration, key events from the input field would not reach keyPressed,
        // keyReleased or keyTyped.
        this.textField.addKeyListener(this);
        // These are regex patterns for String.replaceAll: the first matches one backslash, the
        // second the degree sign, and the pipe is escaped because it is a regex operator. The
        // backslash entry comes first, so backslashes added by later pairs are not doubled again.
        this.specialChars = new String[]{"\\\\", "[\u00b0]", "\u00a7", "\"", ">", "<", "\\|", "_", "#"};
        // In a replaceAll replacement a backslash must be doubled, so each entry yields one
        // backslash followed by the character; for example "a<b" becomes "a\<b" and one backslash
        // becomes two.
        this.escapedChars = new String[]{"\\\\\\\\", "\\\\\u00b0", "\\\\\u00a7", "\\\\\"", "\\\\>", "\\\\<", "\\\\|", "\\\\_", "\\\\#"};
    }

    /**
     * Creates the scroll bar only on the first call and returns the same instance after that. Its
     * height leaves out the top and bottom border, so a height of 100 with border 1 gives 98.
     */
    public Sprite getScrollBar(SpriteCanvas canvas) {
        if (this.scrollBar == null) {
            this.scrollBar = new ScaledComponentPane(getDepth(), canvas, getName() + "-scrollbar", 17, getWidgetHeight() - (borderWidth << 1), editor.scrollHolder.getComponent());
            this.scrollBar.setLookupName(getName());
            // Goes through the override below, which runs updateLayout when the superclass returns
            // true, so the new scroll bar can be positioned.
            hitTestBorder(getWidgetWidth(), -1);
        }
        return this.scrollBar;
    }

    public TextLabel2 getEditor() {
        return this.editor;
    }

    /**
     * True only after getScrollBar has created the scroll bar and the editor reports that its text
     * needs one; an IgnoredException counts as false.
     */
    public boolean isScrollable() {
        try {
            return this.scrollBar != null && this.editor != null && this.editor.needsScrollBar();
        } catch (IgnoredException e) {
            return false;
        }
    }

    @Override
    public void paintSelf(GraphicsContext ctx) {
        // store graphics matrix
        Graphics2D g = ctx.getGraphics();
        // Clip and transform are saved so the finally block can restore them after the editor
        // paints.
        Shape oldClip = g.getClip();
        AffineTransform oldMatrix = ctx.getTransform();

        // Stays at the unscaled size unless fixed scaling is off, when the scaled size replaces it
        // below.
        int edw = width, edh = height;
        double scaleX = oldMatrix.getScaleX();
        double scaleY = oldMatrix.getScaleY();
        TextLabel2 editor = getEditor();
        // erase old pixels
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, getWidgetWidth(), getWidgetHeight());

        // draw the border
        g.setColor(this.borderColor);
        // Draws borderWidth rectangles, the i-th starting at (i, i), so a width of 2 draws at
        // (0,0) and (1,1).
        for (int i = 0; i < this.borderWidth; i++) {
            g.drawRect(i , i, getWidgetWidth() - i, getWidgetHeight() - i);
        }
        // unless fixed scaling is enabled, resize the editor to the scaled bounds and draw it unscaled,
        // so the text keeps its size
        if (!this.fixedScale) {
            int locX = 0, locY = 0;
            if (oldMatrix != null) {
                // The current translation becomes the editor's location, because the editor is
                // drawn after the scale is undone.
                locX = (int) oldMatrix.getTranslateX();
                locY = (int) oldMatrix.getTranslateY();
            }
            // For example, a width of 200 at scaleX 1.5 gives an editor 300 pixels wide.
            int hw = (int) (this.width * scaleX);
            int hh = (int) (this.height * scaleY);
            edw = hw;
            edh = hh;
            final TextLabel2.EditorContent textLabel = editor.content;
            final Rectangle existingBounds = textLabel.getBounds();
            // The costly relayout happens only when the size changes; if it is unchanged the
            // editor is only moved.
            if (existingBounds.width == hw && existingBounds.height == hh) {
                editor.setLocation(locX, locY);
            } else {
                editor.content.setBounds(locX, locY, hw, hh);
                editor.relayout();
            }
            // Undoes the scale so the resized editor draws at device size; the finally block
            // applies the scale again.
            g.scale(1 / scaleX, 1 / scaleY);
        }
        try {
            // The clip reaches paddingX and paddingY past each side; paddingX 3 with width 200
            // gives x -3 and width 206.
            int ox = - this.paddingX;
            int oy = - this.paddingY;
            int w = edw + 2 * this.paddingX;
            int h = edh + 2 * this.paddingY;
            Rectangle newClip = new Rectangle(ox, oy, w, h);
            Rectangle currentClip = g.getClip() == null ? null : g.getClip().getBounds();
            if (currentClip != null) {
                // stay within the existing clip
                newClip = newClip.intersection(currentClip);
            }
            g.setClip(newClip);
            editor.content.paint(g);
        } finally {
            // Runs in finally so the scale and clip are restored even if painting the content
            // throws.
            if (!this.fixedScale) {
                // revert old scale
                g.scale(scaleX, scaleY);
            }

            g.setClip(oldClip);
            // The changed flag is cleared before the listener runs, so each change is reported
            // only once.
            if (editor.hasChanged() && this.changeListener != null) {
                editor.setChanged(false);
                this.changeListener.stateChanged(new ChangeEvent(this));
                editor.content.clearChanged();
            }
        }
        // The context cursor comes from the input field, not from this panel's own cursor field.
        if (isVisibleIn(ctx)) {
            ctx.setCursor(this.textField.getCursor());
        }
    }

    /**
     * Returns null when reading the field throws IgnoredException.
     */
    public String getText() {
        try {
            return this.textField.getText();
        } catch (IgnoredException e) {
            return null;
        }
    }

    /**
     * The layout is updated only when the superclass returns true.
     */
    @Override
    public boolean hitTestBorder(int w, int h) {
        boolean res = super.hitTestBorder(w, h);
        if (res) {
            updateLayout();
        }
        return res;
    }

    /**
     * Like hitTestBorder, this runs updateLayout only when the superclass returns true.
     */
    @Override
    public boolean containsRect(int newX, int newY, int newWidth, int newHeight) {
        boolean result = super.containsRect(newX, newY, newWidth, newHeight);
        if (result) {
            updateLayout();
        }
        return result;
    }

    /**
     * Called after the bounds change.
     */
    private final void updateLayout() {
        // update inner components
        if (this.scrollBar != null) {
            // Puts the scroll bar against the right border: width 200, bar width 17 and border 1
            // give x 182. Integer division makes the top offset 0 for a border of 1.
            int sLeftBorder = getWidgetWidth() - this.scrollBar.getWidgetWidth() - this.borderWidth;
            int sTopBorder = this.borderWidth / 2;
            if (this.scrollBar != null) {
                this.scrollBar.getComponent().repaint();
            }
            // Both branches add a keyframe at the same position; they differ only in the sixth
            // argument, -1 or TYPE_IDENTITY.
            if (this.isScrollable()) {
                this.scrollBar.addStep(new Keyframe(0, sLeftBorder, sTopBorder, 1.0f, 0.0f, -1, false));
            } else {
                this.scrollBar.addStep(new Keyframe(0, sLeftBorder, sTopBorder, 1.0f, 0.0f, AffineTransform.TYPE_IDENTITY, false));
            }
        }
        TextLabel2 ed = this.editor;
        int x, y, w, h;
        x = 0;
        y = 0;
        // leave room for the scroll bar
        w = getWidgetWidth() - (this.isScrollable() ? 18 : 0);
        h = getWidgetHeight();
        // The editor view loses 18 pixels of width when scrollable, so 200 becomes 182; editor and
        // content then get the same bounds.
        ed.setViewSize(w, h);
        h = getWidgetHeight();
        ed.setBounds(x, y, w, h);
        ed = this.editor;
        x = 0;
        y = 0;
        h = getWidgetHeight();
        ed.content.setBounds(x, y, w, h);
    }

    private final InputField getTextField() {
        return this.textField;
    }

    /**
     * The text field is final and set in the constructor, so this is true unless an
     * IgnoredException is thrown.
     */
    @Override
    public boolean isPickable() {
        try {
            return getTextField() != null;
        } catch (IgnoredException e) {
            return false;
        }
    }

    /**
     * Clears focused and refreshes, so the next render leaves out the caret marker.
     */
    @Override
    public void onDispose() {
        final InputField textField = getTextField();
        if (textField != null) {
            textField.detach();
        }
        SpriteCanvas canvas = getParent();
        if (canvas != null) {
            canvas.removeKeyListener(this);
        }
        this.focused = false;
        refresh();
    }

    /**
     * The parent canvas must be set by now: getParent is used without a null check, unlike in
     * onDispose.
     */
    @Override
    public void onInit() {
        final InputField textField = getTextField();
        if (textField != null) {
            textField.attach();
        }
        SpriteCanvas canvas = getParent();
        canvas.addKeyListener(this);
        this.focused = true;
        refresh();
    }

    @Override
    public void setCursor(Cursor c) {
        try {
            this.cursor = c;
        } catch (IgnoredException e) {
        }
    }

    @Override
    public Cursor getCursor() {
        return this.cursor;
    }

    @Override
    public void dispatchMouseEvent(MouseEvent e) {
        try {
            int m = e.getModifiers();
            boolean downShift = (m & InputEvent.SHIFT_MASK) != 0,
                    downAlt = (m & InputEvent.ALT_MASK) != 0,
                    downControl = (m & InputEvent.CTRL_MASK) != 0,
                    downLeftButton = (m & InputEvent.BUTTON1_MASK) != 0;
            Point2D point = new Point2D.Double(e.getX(), e.getY());
            // Turns the event position into this sprite's own coordinates before asking the editor
            // for a text index.
            inverseTransformPoint(point);
            if (e.getID() == java.awt.event.MouseEvent.MOUSE_DRAGGED) {
                int hit = this.editor.getIndexAt((int) point.getX(), (int) point.getY(), false);
                int txtLength = this.textField.getText().length();
                // Keeps the index inside the text: a hit of -1 becomes 0, and 50 in a 10-character
                // text becomes 10.
                int hitValue = Math.max(0, Math.min(hit, txtLength));
                e.consume();
                // Dragging with the left button passes moveOnly false, so moveCaretPosition
                // extends the selection; a drag with other buttons does not refresh.
                if (downLeftButton) {
                    final int hitValueTmp = hitValue;
                    moveCaret(hitValueTmp, false);
                    refresh();
                }
            } else if (e.getID() == java.awt.event.MouseEvent.MOUSE_PRESSED) {
                int hit = this.editor.getIndexAt((int) point.getX(), (int) point.getY(), false);
                int txtLength = this.textField.getText().length();
                int hitValue = Math.max(0, Math.min(hit, txtLength));
                final int hitValueTmp = hitValue;
                if (downLeftButton) {
                    // A left press places the caret with setCaretPosition; every press refreshes.
                    moveCaret(hitValueTmp, true);
                }
                refresh();
            }
        } catch (IgnoredException ex) {
        }
    }

    @Override
    public boolean hasValue() {
        return true;
    }

    public void setTextColor(Color textColor) {
        try {
            getEditor().setForeground(textColor);
        } catch (IgnoredException e) {
        }
    }

    /**
     * Sets the text of the input field and refreshes the display.
     * @param text The new text
     */
    public void setText(String text) {
        // Refreshes after setting so the editor shows the new text at once; failures are
        // swallowed.
        try {
            this.textField.setText(text);
            refresh();
        } catch (IgnoredException e) {
        }
    }

    /**
     * Updates the layout and renders the input field's text into the editor.
     */
    private final void refresh() {
        // Each step runs inside beginUpdate and endUpdate; an IgnoredException ends the refresh
        // early.
        try {
            updateLayout();
            TextLabel2 ed = getEditor();
            ed.beginUpdate();
            final TextLabel2.EditorContent ec = ed.content;
            // The content width is saved before resetContent and restored after the new text is
            // applied.
            int oldWidth = ec.getContentWidth();
            ed.resetContent();
            String existingText = this.textField.getText();

            applyText(existingText);

            ed.content.setContentWidth(oldWidth);
            ed.endUpdate();
            requestRepaint();
            ed.content.refreshLayout();
            if (this.scrollBar != null) {
                // keeps scrollbar in sync with text area
                this.scrollBar.requestRepaint();
            }
        } catch (IgnoredException e) {
            return;
        }
    }

    /**
     * Applies the given text to the sprite's editor.
     * @param text The text to apply to the sprite editor
     */
    private final void applyText(String text) {
        InputField field = textField;
        // Caret and selection positions are read from the input field and checked against the text
        // length below.
        int p = field.getCaretPosition();
        int mystart = field.getSelectionStart();
        int myend = field.getSelectionEnd();
        // remember modes
        boolean hasCaret = this.focused && (getParent() != null && getParent().isFocused(this))
                && p > -1 && p <= text.length();
        // A selection counts only if it is non-empty and lies inside the text.
        boolean hasSelection = -1 < mystart && mystart < myend && myend <= text.length();
        // Without caret or selection the text is only escaped, with no control sequences.
        if (!hasCaret && !hasSelection) {
            setPlainText(text);
            return;
        }
        if (!hasSelection) {
            // Without a selection both ends become -1, so the loop below skips them and only the
            // caret is marked.
            mystart = -1;
            myend = -1;
        }
        // Indices are visited as selection start, caret, selection end; each substring runs from
        // the last used index to the current one. For "hello" with selection 1..4 and caret 4 the
        // result is h, SELECTION_START, ell, SELECTION_END, CARET, o.
        int[] indexes = new int[3];
        indexes[0] = mystart;
        indexes[1] = p;
        indexes[2] = myend;
        int thisIndex = 0;
        // prevent double marking selection
        boolean selStartFound = false, selEndFound = false, curFound = false;
        // start running escape sequences
        StringBuilder buf = new StringBuilder();
        for (int ix = 0; ix < indexes.length; ix++) {
            int index = indexes[ix];
            if (index > -1) {
                buf.append(escapeText(text.substring(thisIndex, index)));
                if (index == mystart && !selStartFound) {
                    selStartFound = true;
                    // selection start
                    buf.append(TextLabel2.SELECTION_START);
                } else if (index == myend && !selEndFound) {
                    selEndFound = true;
                    // selection end
                    buf.append(TextLabel2.SELECTION_END);
                }else if (index == p) {
                    // control sequence for caret
                    if (!curFound) {
                        buf.append(TextLabel2.CARET);
                        curFound = true;
                    }
                } else {
                    buf.append("\u00b0>{wordbreak}<\u00b0");
                }
                thisIndex = index;
            }
        }
        buf.append(escapeText(text.substring(thisIndex)));
        // Only the text pieces are escaped; the markers go in unescaped so the editor reads them
        // as control sequences.
        getEditor().setContentText(buf.toString(), false, false);

        getEditor().content.refreshLayout();
    }

    private final void setPlainText(String text) {
        // Used when there is neither a caret nor a selection to mark.
        getEditor().setContentText(escapeText(text), false, false);
    }

    /**
     * Escape the special chars in the given text.
     * @param text The text to escape special chars for.
     * @return The text with its special chars escaped.
     */
    private final String escapeText(String text) {
        try {
            // Pairs are applied in array order; an IgnoredException makes the result null.
            for (int ix = 0; ix < Math.min(this.specialChars.length, this.escapedChars.length); ix++) {
                text = text.replaceAll(this.specialChars[ix], this.escapedChars[ix]);
            }
            return text;
        } catch (IgnoredException e) {
            return null;
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        try {
            int m = e.getModifiers();
            boolean downShift =
                (m & InputEvent.SHIFT_MASK) != 0, downAlt =
                (m & InputEvent.ALT_MASK) != 0, downControl =
                (m & InputEvent.CTRL_MASK) != 0;

            int hitValue = -1;
            if (e.getKeyCode() == java.awt.event.KeyEvent.VK_UP) {
                // handle up manually
                e.consume();
                // The editor gives a point on the line above the caret; with no such line (null)
                // the caret stays put.
                Point caretPoint = this.editor.getLinePointAbove();
                if (caretPoint != null) {
                    hitValue = this.editor.getIndexAt(caretPoint.x, caretPoint.y, true);
                    int newIndex = hitValue;
                    // Shift passes moveOnly false, which extends the selection instead of only
                    // moving the caret.
                    moveCaret(newIndex, !downShift);
                }
            } else if (e.getKeyCode() == java.awt.event.KeyEvent.VK_DOWN) {
                // handle down manually
                e.consume();
                Point caretPoint = this.editor.getLinePointBelow();
                if (caretPoint != null) {
                    hitValue = this.editor.getIndexAt(caretPoint.x, caretPoint.y, false);
                    int newIndex = hitValue;
                    moveCaret(newIndex, !downShift);
                }
            } else if (e.getKeyCode() == java.awt.event.KeyEvent.VK_PAGE_UP) {
                // handle page up manually
                e.consume();
                Point caretPoint = this.editor.getLinePointAbove();
                if (caretPoint != null) {
                    // Page up looks one editor height above the point on the line above; page down
                    // does the same below.
                    hitValue = this.editor.getIndexAt(caretPoint.x, caretPoint.y - this.editor.getHeight(), true);
                    int newIndex = hitValue;
                    moveCaret(newIndex, !downShift);
                }
            } else if (e.getKeyCode() == java.awt.event.KeyEvent.VK_PAGE_DOWN) {
                // handle page down manually
                e.consume();
                Point caretPoint = this.editor.getLinePointBelow();
                if (caretPoint != null) {
                    hitValue = this.editor.getIndexAt(caretPoint.x, caretPoint.y + this.editor.getHeight(), false);
                    int newIndex = hitValue;
                    moveCaret(newIndex, !downShift);
                }
            }
            refresh();
            // notify external listeners
            if (this.delegateKeyListener != null) {
                this.delegateKeyListener.keyPressed(e);
            }
        } catch (IgnoredException ex) {
        }
    }

    /**
     * Simplifies caret movements, since caret ops require special handling when
     * &lt;shift&gt; is pressed.
     * @param position The new caret position.
     * @param moveOnly Whether only to move the caret.
     */
    private final void moveCaret(int position, boolean moveOnly) {
        // A negative position, such as a missed lookup, puts the caret at 0 with setCaretPosition,
        // whatever moveOnly says.
        if (position > -1) {
            if (moveOnly) {
                this.textField.setCaretPosition(position);
            } else {
                this.textField.moveCaretPosition(position);
            }
        } else {
            this.textField.setCaretPosition(0);
        }
    }

    /**
     * Unlike keyPressed, the delegate is told before the refresh here.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        // notify external listeners
        if (this.delegateKeyListener != null) {
            this.delegateKeyListener.keyReleased(e);
        }
        refresh();
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // notify external listeners
        if (this.delegateKeyListener != null) {
            this.delegateKeyListener.keyTyped(e);
        }
    }

    @Override
    public void requestRepaint() {
        super.requestRepaint();
    }

    public void setLineSpacing(int lineSpacing) {
        try {
            this.getEditor().lineSpacing = lineSpacing;
        } catch (IgnoredException e) {
        }
    }

    @Override
    public void collectImages(Set dirty) {
    }

    /**
     * Replaces any earlier delegate; null stops forwarding.
     */
    public void setDelegateKeyListener(KeyListener delegateKeyListener) {
        try {
            this.delegateKeyListener = delegateKeyListener;
        } catch (IgnoredException e) {
        }
    }

    /**
     * Exposes the input field as this sprite's component.
     */
    @Override
    public Component getComponent() {
        return this.textField;
    }
}

/*
 * A text input with inline completion drawn from a string list. Each key event goes through
 * KeyHandler to refresh and then updateSuggestions, which keeps the items that start with the
 * typed text (ignoring case) and passes them to a TypeAheadListBox created on first use. paintSelf
 * draws the background, a border and a small cross that clears the field. It also draws the
 * unmatched tail of the selected suggestion in grey after the typed text, or the hint when the
 * field is empty. dispatchMouseEvent hit-tests the same cross geometry, and a pick from the popup
 * returns through actionPerformed, which copies the action command into the field.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

public class AutoCompleteField2 extends ScaledComponentPane implements ActionListener, ComponentListener {
    /**
     * Full candidate list; when null or empty, updateSuggestions clears the popup instead of
     * filtering.
     */
    private String[] items;

    private Color backgroundColor;
    private Color highlightColor;
    private Color errorColor;
    private Color menuColor;
    private Color linkColor;
    private Color suggestionColor;
    private int fontSize = 12;

    private TypeAheadListBox popup;

    private String hint = null;
    private Color hintColor;

    /**
     * When set, paintSelf fills with errorColor ahead of any focus colour; updateSuggestions and
     * the clear cross reset it.
     */
    private boolean invalid = false;

    public AutoCompleteField2(int width, String id, SpriteCanvas surf) {
        super(width, surf, id, 0, 0, new InputField("", surf));
        getInputField().setFont(AppletUtils.getDefaultFont(false, false, fontSize));
        getInputField().addKeyListener(new KeyHandler());
        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        setTextColor(Color.black);
        getInputField().setBackground(Color.black);
        this.backgroundColor = Color.white;
        // The highlight starts equal to the background, so focus shows no change until
        // setHighlightColor or resetHighlightColor is called.
        this.highlightColor = backgroundColor;
        this.errorColor = Color.red;
        this.menuColor = new Color(133, 150, 174);
        this.linkColor = new Color(0, 0, 255);
        this.suggestionColor = new Color(174, 174, 174);
        this.hintColor = suggestionColor;
    }

    /**
     * Creates the popup on demand; yields null if creation throws ComponentException.
     */
    public TypeAheadListBox getPopup() {
        try {
            ensurePopup();
            return popup;
        } catch (ComponentException ex) {
            return null;
        }
    }

    public void setTextColor(Color c) {
        try {
            getInputField().setForeground(c);
        } catch (ComponentException ex) {
        }
    }

    public void resetHighlightColor() {
        try {
            setHighlightColor(new Color(253, 255, 215));
        } catch (ComponentException ex) {
        }
    }

    public void setHighlightColor(Color c) {
        try {
            highlightColor = c;
        } catch (ComponentException ex) {
        }
    }

    @Override
    public void paintSelf(GraphicsContext ctx) {
        Graphics2D g = ctx.getGraphics();

        if (invalid) {
            g.setColor(errorColor);
        } else {
            if (getParent() != null && getParent().canFocus(this)) {
                g.setColor(highlightColor);
            } else {
                g.setColor(backgroundColor);
            }
        }
        g.fillRect(0, 0, getWidgetWidth(), getWidgetHeight());
        g.setColor(menuColor);
        g.drawRect(0, 0, getWidgetWidth(), getWidgetHeight());

        // clear button: a small cross near the right edge
        g.setColor(linkColor);
        // The cross is centred 9 px from the right edge and reaches 3 px each way: for width 100
        // and height 20, x spans 88..94 and y spans 7..13. dispatchMouseEvent repeats these
        // numbers, so the two must change together.
        int center = getWidgetWidth() - 9;
        int right = center + 3;
        int left = center - 3;
        int middle = getWidgetHeight() / 2;
        int bottom = middle + 3;
        int top = middle - 3;

        g.drawLine(right, bottom, left, top);
        g.drawLine(right, top, left, bottom);
        // The same diagonals shifted one pixel right, which thickens the strokes.
        g.drawLine(right + 1, bottom, left + 1, top);
        g.drawLine(right + 1, top, left + 1, bottom);

        // Moves later drawing on g 5 px right, as left padding for the ghost text and the hint.
        g.translate(5, 0);
        FontMetrics fm = g.getFontMetrics();

        if (popup != null) {
            if (popup.getSelectedItem() != null) {
                g.setColor(suggestionColor);
                String current = getInputField().getText();
                g.setFont(getInputField().getFont());
                String firstResult = (popup.getSelectedItem() == null) ? popup.getItems()[0] : popup.getSelectedItem();

                // Only the part of the suggestion past the typed length is drawn, starting at the
                // typed text's width. Typed "ap" with "apple" selected draws "ple" at
                // stringWidth("ap"). Truncating to width - 25 keeps it clear of the cross, and
                // Math.min guards against truncation leaving fewer characters than were typed.
                if (firstResult.length() > current.length()) {
                    String nickName = TextUtils.truncateText(firstResult, getWidgetWidth() - 25, g.getFont(), "");
                    nickName = nickName.substring(Math.min(current.length(), nickName.length()));
                    g.drawString(nickName, fm.stringWidth(current), fm.getAscent() + 2);
                }
            }
        }

        // The superclass paints the typed text; the hint shows only for an empty field with no
        // selected suggestion.
        if (getInputField().getText().length() > 0) {
            g.setColor(getInputField().getForeground());
            super.paintSelf(ctx);
        } else {
            if (getHint() != null) {
                if (popup == null || popup.getSelectedItem() == null) {
                    g.setColor(hintColor);
                    g.drawString(getHint(), 0, fm.getAscent() + 2);
                }
            }
        }
    }

    /**
     * Replaces the text without refreshing the suggestions.
     */
    public void setText(String key) {
        try {
            getInputField().setText(key);
        } catch (ComponentException ex) {
        }
    }

    public void setItems(String[] items) {
        try {
            this.items = items;
        } catch (ComponentException ex) {
        }
    }

    @Override
    public boolean hasValue() {
        return true;
    }

    @Override
    public void dispatchMouseEvent(MouseEvent evt) {
        int center = getWidgetWidth() - 9;
        int right = center + 3;
        int left = center - 3;
        int middle = getWidgetHeight() / 2;
        int bottom = middle + 3;
        int top = middle - 3;

        // Converts to local coordinates so the hit test uses the same frame as paintSelf.
        Point2D pt = toLocalPoint2D(evt.getX(), evt.getY());

        int x = (int) pt.getX();
        int y = (int) pt.getY();

        // The hit box reaches right + 1 to cover the thickened stroke. A press clears the text and
        // the invalid flag without refiltering, and hovering shows a hand cursor.
        if ((left <= x && x <= right + 1) && (top <= y && y <= bottom)) {
            if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
                getInputField().setText("");
                invalid = false;
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }
    }

    /**
     * Built once, with this component as its action listener and the field's current font size.
     */
    public void ensurePopup() {
        if (popup == null) {
            TypeAheadListBox popup = new TypeAheadListBox(this, null, items, this);
            this.popup = popup;
            popup.setFontSize(getInputField().getFont().getSize());
        }
    }

    private final void updateSuggestions() {
        ensurePopup();

        if (items != null && items.length != 0) {
            InputField field = getInputField();
            String current = field.getText().toLowerCase();
            // A trailing tab is dropped before matching.
            if (current.endsWith("\t")) {
                current = current.substring(0, current.length() - 1);
            }
            Vector vec = new Vector();

            // Case-insensitive prefix test that keeps the items' order and case, and empty text
            // matches every item. Items {"Apple","apricot","Banana"} with text "AP" give
            // {"Apple","apricot"}.
            for (int i = 0; i < items.length; i++) {
                if (items[i].toLowerCase().startsWith(current)) {
                    vec.add(items[i]);
                }
            }
            invalid = false;

            String[] filtered = new String[vec.size()];

            for (int i = 0; i < vec.size(); i++) {
                filtered[i] = vec.get(i).toString();
            }

            popup.setItems(null, filtered);
            // Receives the raw field text, in its original case and with any trailing tab.
            popup.filterPrefix = getInputField().getText();
            popup.updateVisibleRows();
        } else {
            popup.clearSelection();
            popup.setItems(null, null);
        }
    }

    public void asToggler() {
    }

    /**
     * A null command is ignored; any other command replaces the field text.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        try {
            String val = e.getActionCommand();

            if (val == null) {
                return;
            }
            getInputField().setText(val);
        } catch (ComponentException ex) {
        }
    }

    public void setHint(String s) {
        try {
            hint = s;
        } catch (ComponentException ex) {
        }
    }

    /**
     * Creates the popup if needed and reports its active flag.
     */
    @Override
    public boolean isFocusable() {
        try {
            ensurePopup();
            return getPopup().active;
        } catch (ComponentException ex) {
            return false;
        }
    }

    public String getHint() {
        return hint;
    }

    /**
     * Press, release and typed events all refilter the suggestions. The one exception is a Tab or
     * Enter release while the popup is active, which leaves its current list unchanged.
     */
    private class KeyHandler implements KeyListener {
        public void keyTyped(KeyEvent evt) {
            try {
                AutoCompleteField2.refresh(AutoCompleteField2.this);
            } catch (ComponentException ex) {
            }
        }

        public void keyReleased(KeyEvent evt) {
            if (evt.getKeyCode() == KeyEvent.VK_TAB || evt.getKeyCode() == KeyEvent.VK_ENTER) {
                if (getPopupOf(AutoCompleteField2.this) == null || !getPopupOf(AutoCompleteField2.this).active) {
                    keyTyped(evt);
                }
            } else {
                keyTyped(evt);
            }
        }

        public void keyPressed(KeyEvent evt) {
            try {
                keyTyped(evt);
            } catch (ComponentException ex) {
            }
        }
    }

    /**
     * Derives the new size from the field's current font and passes it on to the popup if one
     * exists.
     */
    public void setFontSize(int fontSize) {
        InputField field = getInputField();
        Font f = getInputField().getFont();
        f = f.deriveFont((float) fontSize);
        field.setFont(f);

        if (popup != null) {
            popup.setFontSize(fontSize);
        }
    }

    public void setActiveColor(Color c) {
        try {
            this.highlightColor = c;
        } catch (ComponentException ex) {
        }
    }

    /**
     * Makes the field 20 px narrower than the widget, leaving room for the clear cross.
     */
    public void componentResized(ComponentEvent e) {
        InputField field = getInputField();
        field.setSize(getWidgetWidth() - 20, getWidgetHeight());
    }

    /**
     * Unwraps the InputField passed to the superclass constructor, or returns null on
     * ComponentException.
     */
    private final InputField getInputField() {
        try {
            return (InputField) super.getComponent();
        } catch (ComponentException ex) {
            return null;
        }
    }

    /**
     * Used by KeyHandler to check whether the popup is active.
     */
    public static TypeAheadListBox getPopupOf(AutoCompleteField2 field) {
        return field.popup;
    }

    public static void refresh(AutoCompleteField2 field) {
        field.updateSuggestions();
    }
}

/*
 * A drop-down selector sprite that shows the selected string from an item array, with an optional
 * icon, and opens a TypeAheadListBox popup on a mouse release or a navigation key. The popup is
 * built lazily on first use and kept afterwards. actionPerformed maps an action command back to an
 * item index, refits the font, repaints and forwards a fresh event to the registered
 * ActionListeners. Keys reach handleKey only because setParent registers the component as a
 * KeyListener on its current canvas. The font and its measured height are computed lazily in
 * paintSelf and recomputed whenever the selection changes through actionPerformed or
 * setSelectedIndex.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.event.EventListenerList;

public class ActionComponent extends Sprite implements ActionListener, KeyListener {
    private final ClientContext theme;
    private EventListenerList listeners;
    /**
     * May be out of range: the constructor stores it unchecked, so paintSelf and getSelectedItem
     * range-check it before indexing.
     */
    private int selectedIndex;
    private String[] items;
    private int borderWidth;
    private Color borderColor;
    private Color background;
    private Color highlightColor;
    private Color foreground;
    /**
     * Four fill shades handed unchanged to SelectList.paintCell.
     */
    private Color[] shades;
    private Color disabledColor;
    private Color selectedTextColor;
    private Color textColor;
    private int fontSize;
    private int fontStyle;
    /**
     * Negative means not measured yet; paintSelf then calls updateFont before drawing.
     */
    private int ascent;
    private Font font;
    /**
     * Null until the first showPopup call and reused after that.
     */
    private TypeAheadListBox popup;
    private final String[] iconPaths;
    private boolean popupOpen;

    /**
     * Unlike setSelectedIndex, no bounds check is made here, and the item and icon arrays are
     * stored as given.
     */
    public ActionComponent(final String name, final int id, final int selectedIndex, final String[] items, final String[] iconPaths, final ClientContext theme) {
        super(id, name);
        this.fontSize = 12;
        this.fontStyle = 0;
        this.ascent = -1;
        this.popup = null;
        this.listeners = new EventListenerList();

        this.iconPaths = iconPaths;
        this.theme = theme;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.borderWidth = 1;
        this.borderColor = new Color(126, 143, 171);
        this.background = Color.white;
        this.foreground = Color.black;
        this.disabledColor = new Color(112, 112, 112);
        this.textColor = Color.black;
        this.selectedTextColor = Color.white;
        this.shades = new Color[] { new Color(242, 242, 242), new Color(235, 235, 235), new Color(219, 219, 219), new Color(207, 207, 207) };
    }

    @Override
    public boolean hasValue() {
        return true;
    }

    @Override
    public void dispatchMouseEvent(final MouseEvent event) {
        // 502 is MouseEvent.MOUSE_RELEASED, so the popup opens on release and every other mouse
        // event is ignored.
        if (event.getID() == 502) {
            this.showPopup(false);
        }
    }

    /**
     * The typeAhead flag is applied only when the popup is first created; later calls do not
     * change it, and popupOpen is not touched here.
     */
    private final void showPopup(final boolean typeAhead) {
        if (this.popup == null) {
            (this.popup = new TypeAheadListBox(this, this.iconPaths, this.items, this)).setTypeAheadBusy(typeAhead);
            this.popup.setFontSize(this.fontSize);
        }
        // An already active popup only has its selection cleared; otherwise it is synced to this
        // component's index and its visible rows are recomputed.
        if (this.popup.active) {
            this.popup.clearSelection();
        }
        else {
            this.popup.selectedIndex = this.selectedIndex;
            this.popup.updateVisibleRows();
        }
    }

    @Override
    public void paintSelf(final GraphicsContext context) {
        final Graphics2D graphics = context.getGraphics();
        // The highlight colour applies only when one was set and the parent canvas reports this
        // sprite as focused.
        if (this.highlightColor != null && this.getParent() != null && this.getParent().hasFocus(this)) {
            graphics.setColor(this.highlightColor);
        }
        else {
            graphics.setColor(this.background);
        }
        graphics.fillRect(0, 0, this.getSpriteWidth(), this.getSpriteHeight());
        graphics.setColor(this.borderColor);
        // Each pass draws a rectangle inset by one more pixel, so with borderWidth 2 the second
        // rectangle starts at (1,1).
        for (int i = 0; i < this.borderWidth; ++i) {
            graphics.drawRect(i, i, this.getSpriteWidth() - i, this.getSpriteHeight() - i);
        }
        // An out-of-range index paints an empty string rather than failing.
        final String text = (this.selectedIndex > -1 && this.selectedIndex < this.items.length) ? this.items[this.selectedIndex] : "";
        final StringBuilder sb = new StringBuilder();
        String iconPath;
        // The icon path is "pics/" plus the entry at the same index, so an icon name "a.gif"
        // becomes "pics/a.gif"; without a matching entry the placeholder "-" is passed to
        // loadImage.
        if (this.iconPaths != null && this.selectedIndex > -1 && this.selectedIndex < this.iconPaths.length) {
            final StringBuilder append = sb.append("pics/");
            final String[] iconPaths = this.iconPaths;
            final int selectedIndex = this.selectedIndex;
            iconPath = append.append(iconPaths[selectedIndex]).toString();
        }
        else {
            iconPath = "-";
        }
        final String path = iconPath;
        final AnimatedImage loadAnimatedImage = this.theme.loadImage(path);
        // Lazy measurement happens on the first paint, since the sprite width is needed to fit the
        // font.
        if (this.ascent < 0 || this.font == null) {
            this.updateFont(text);
        }
        SelectList.paintCell(graphics, this.getSpriteWidth(), this.getSpriteHeight(), loadAnimatedImage, this.getParent(), this.foreground, this.font, this.ascent, text, this.disabledColor, this.selectedTextColor, this.borderWidth, this.shades, this.textColor);
    }

    private final void updateFont(final String text) {
        // The font is fitted to the given text and the sprite width, so a different selected
        // string can yield a different size.
        final Font fitFont = TextSpan.fitFont(text, this.fontSize, this.fontStyle, this.getSpriteWidth(), null);
        final Font font = this.font = fitFont;
        final FontMetrics fontMetrics = TextUtils.getFontMetrics(font);
        // only the last assignment remains; the font height is what gets passed on
        this.ascent = fontMetrics.getAscent();
        this.ascent = this.getSpriteHeight();
        this.ascent = fontMetrics.getHeight();
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final String actionCommand = event.getActionCommand();
        if (actionCommand == null) {
            return;
        }
        // A linear search selects the first item equal to the command; if none matches, the
        // selection stays but listeners are still notified below.
        int i = 0;
        while (i < this.items.length) {
            if (this.items[i].equals(actionCommand)) {
                this.selectedIndex = i;
                this.updateFont(this.items[this.selectedIndex]);
                this.requestRepaint();
                break;
            }
            ++i;
        }
        final Object[] listenerList = this.listeners.getListenerList();
        // EventListenerList stores (class, listener) pairs, so the walk steps by two from the end
        // and the most recently added listener runs first; the event has id 1001
        // (ACTION_PERFORMED) and a null command, so listeners must query the selection themselves.
        for (int j = listenerList.length - 2; j >= 0; j -= 2) {
            if (listenerList[j] == ActionListener.class) {
                ((ActionListener)listenerList[j + 1]).actionPerformed(new ActionEvent(this, 1001, null));
            }
        }
    }

    /**
     * EventListenerList keeps duplicates, so adding the same listener twice makes it run twice per
     * action.
     */
    public void addActionListener(final ActionListener listener) {
        try {
            this.listeners.add(ActionListener.class, listener);
        }
        catch (CacheOverflow cacheOverflow) {
            return;
        }
    }

    /**
     * Adds to the same list as addActionListener, so both methods register the same way.
     */
    public void registerActionListener(final ActionListener listener) {
        try {
            this.listeners.add(ActionListener.class, listener);
        }
        catch (CacheOverflow cacheOverflow) {
            return;
        }
    }

    /**
     * Rejects indices outside the current items by throwing IllegalArgumentException instead of
     * clamping.
     */
    public void setSelectedIndex(final int index) {
        if (index >= 0 && index < this.items.length) {
            this.selectedIndex = index;
            this.updateFont(this.items[index]);
            this.requestRepaint();
            return;
        }
        throw new IllegalArgumentException("Selected index out of bounds");
    }

    /**
     * Resets the selection to 0, so an empty array throws from setSelectedIndex after the new
     * items are already stored and passed to the popup.
     */
    public void setItems(final String[] items) {
        this.items = items;
        if (this.popup != null) {
            this.popup.setItems(this.iconPaths, this.items);
        }
        this.setSelectedIndex(0);
    }

    /**
     * The stored font is not refitted here; the new size takes effect at the next updateFont call.
     */
    public void setFontSize(final int fontSize) {
        if (this.popup != null) {
            this.popup.setFontSize(this.fontSize = fontSize);
        }
        else {
            this.fontSize = fontSize;
        }
    }

    @Override
    public void collectImages(final Set states) {

    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public String getSelectedItem() {
        // Returns null for an out-of-range index or an empty item array.
        return (this.selectedIndex >= 0 && this.selectedIndex < this.items.length && this.items.length > 0) ? this.items[this.selectedIndex] : null;
    }

    public String[] getItems() {
        return this.items;
    }

    /** Whether the box's value is its selected item's text rather than the index. */
    public boolean textValue;

    public boolean usesTextValue() {
        return this.textValue;
    }

    public String getTextValue() {
        return this.getSelectedItem();
    }

    /** The value of the box is its selected index. */
    public int getValue() {
        return this.selectedIndex;
    }

    public void setValue(final int value) {
        // Throws IllegalArgumentException for values outside the item range, through
        // setSelectedIndex.
        this.setSelectedIndex(value);
    }

    public void setPopupOpen(final boolean popupOpen) {
        try {
            this.popupOpen = popupOpen;
        }
        catch (CacheOverflow cacheOverflow) {
            return;
        }
    }

    public boolean isPopupOpen() {
        return this.popupOpen;
    }

    @Override
    public void keyPressed(final KeyEvent event) {
        try {
            this.handleKey(event);
        }
        catch (CacheOverflow cacheOverflow) {
            return;
        }
    }

    @Override
    public void keyReleased(final KeyEvent event) {
        try {
            this.handleKey(event);
        }
        catch (CacheOverflow cacheOverflow) {
            return;
        }
    }

    @Override
    public void keyTyped(final KeyEvent event) {
        try {
            this.handleKey(event);
        }
        catch (CacheOverflow cacheOverflow) {
            return;
        }
    }

    /**
     * Runs for pressed, released and typed events; typed events carry key code VK_UNDEFINED (0),
     * so in practice a press opens the popup and the matching release finds it already active.
     */
    public void handleKey(final KeyEvent event) {
        // enter, arrow and page keys open the popup while this component has the focus
        if (this.getParent() != null && this.getParent().hasFocus(this)
                && (event.getKeyCode() == 10
                || event.getKeyCode() == 38 || event.getKeyCode() == 40
                || event.getKeyCode() == 37 || event.getKeyCode() == 39 || event.getKeyCode() == 34
                || event.getKeyCode() == 33)
                && (this.popup == null || !this.popup.active)) {
            this.showPopup(true);
        }
    }

    @Override
    public boolean isPickable() {
        // A box with zero or one item cannot be picked, since there is nothing to choose.
        return this.items != null && this.items.length > 1;
    }

    @Override
    public boolean isFocusable() {
        try {
            // The component counts as focusable only while its popup exists and is active.
            return this.popup != null && this.popup.active;
        }
        catch (CacheOverflow cacheOverflow) {
            return false;
        }
    }

    @Override
    public void setParent(final SpriteCanvas canvas) {
        // The key listener is moved from the old canvas to the new one, so keys come only from the
        // current parent; a null canvas just detaches it.
        if (this.getParent() != null) {
            this.getParent().removeKeyListener(this);
        }
        super.setParent(canvas);
        if (canvas != null) {
            canvas.addKeyListener(this);
        }
    }

    public void setHighlightColor(final Color highlightColor) {
        try {
            this.highlightColor = highlightColor;
        }
        catch (CacheOverflow cacheOverflow) {
            return;
        }
    }
}

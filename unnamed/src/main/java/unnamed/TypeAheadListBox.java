/*
 * Shows a drop-down list of text items with optional icons beneath a parent sprite and reports the
 * chosen item to an ActionListener. activate adds the box to the parent sprite's container,
 * registers its mouse and key listeners there and adds a Keyframe step; clearSelection undoes the
 * registration and adds a zero-height step. paintSelf works out how many rows fit in the clip,
 * keeps the scrollbar model in step and draws the rows with the typed prefix in a second font.
 * Mouse rows and key presses both move selectedIndex, and the shared needsRefresh flag tells the
 * next paint to scroll that row into view once.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.util.Set;
import java.util.Vector;

import javax.swing.JScrollBar;

/**
 * Also acts as a MouseListener on its container while active, so clicks that land elsewhere close
 * the list.
 */
public class TypeAheadListBox
        extends Sprite
        implements MouseListener {
    /**
     * May be null; getItems substitutes an empty array, but getItemsOf and the key handler read
     * this field directly.
     */
    private String[] items;
    public Sprite parentSprite;
    public Color borderColor;
    public Color backgroundColor;
    public Color highlightColor;
    /**
     * Absolute index into items, not a row relative to the scroll offset; -1 means nothing is
     * highlighted.
     */
    public int selectedIndex;
    public int fontSize;
    public int fontStyle;
    /**
     * When non-empty and a row starts with it (ignoring case), that many leading characters are
     * drawn in highlightFont.
     */
    public String filterPrefix;
    public ActionListener actionListener;
    public Color textColor;
    public Font font;
    public Font highlightFont;
    public int topInset;
    public int rowHeight;
    public int padding;
    public int leftInset;
    /**
     * True from activate until clearSelection; it gates picking, hasValue and key handling, and
     * stops activate from registering the listeners twice.
     */
    public boolean active = false;
    public int lastIndex = -1;
    public JScrollBar scrollBar;
    public TypeAheadKeyListener keyListener;
    /**
     * Set to the item count (or -1 for null items) by setItems, then recomputed on each paint; the
     * key handler uses it as the page size.
     */
    private int visibleRows;
    /**
     * While true, withinShape accepts every point and paintSelf widens its clip to the container.
     */
    public boolean hitTestOverride;
    /**
     * Set by activate and by key navigation; paintSelf clears it after scrolling the selected row
     * into view.
     */
    public boolean needsRefresh;
    private String[] iconNames;
    /**
     * While set, keyPressed ignores input and the next keyReleased only clears the flag.
     */
    private boolean typeAheadBusy;

    public TypeAheadListBox(Sprite parent, String[] itemIcons, String[] items, ActionListener actionListener) {
        super(Integer.MAX_VALUE - 100);
        this.parentSprite = parent;
        // parentSprite is assigned first because updateFontMetrics reads the width through
        // getWidgetWidth, which delegates to parentSprite.
        this.setItems(itemIcons, items);
        this.actionListener = actionListener;
        this.padding = 2;
        this.topInset = 0;
        this.leftInset = 4;
        this.backgroundColor = Color.white;
        this.borderColor = new Color(126, 143, 171);
        this.textColor = Color.black;
        this.fontSize = 12;
        this.fontStyle = 0;
        this.highlightColor = new Color(253, 255, 215);
        this.setLookupName(parent.getName());
        this.selectedIndex = -1;
        // Starts the box inactive and adds the same zero-height Keyframe step that later deselects
        // add.
        this.clearSelection();
        this.updateFontMetrics();
        this.scrollBar = new JScrollBar();
        // With unit and block increments of 1, the scrollbar value counts items: it is the index
        // of the first row shown.
        this.scrollBar.setUnitIncrement(1);
        this.scrollBar.setBlockIncrement(1);
        this.keyListener = new TypeAheadKeyListener();
        this.hitTestOverride = true;
        this.needsRefresh = true;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle= (fontStyle);
    }

    @Override
    public boolean withinShape(Point2D point2D) {
        if (this.hitTestOverride) {
            return true;
        }
        return super.withinShape(point2D);
    }

    @Override
    public void paintSelf(GraphicsContext paintContext) {
        Graphics2D graphics = paintContext.getGraphics();
        Rectangle clip = graphics.getClipBounds();
        if (this.hitTestOverride) {
            // widen the clip to the whole parent area so the list may draw outside its owner
            try {
                // The container's rectangle is mapped back through the inverse transform into
                // local coordinates; if the transform cannot be inverted, clip keeps the
                // untransformed parent rectangle and the graphics clip is left as it was.
                Rectangle parentBounds = new Rectangle(this.getParent().getSize());
                clip = parentBounds;
                clip = graphics.getTransform().createInverse().createTransformedShape(clip).getBounds();
                graphics.setClip(clip);
            } catch (Exception ignored) {
                // empty catch block
            }
        }
        // Used as-is only when there is no clip; otherwise it is replaced by the visible height.
        int height = this.getWidgetHeight();
        boolean scrolling = false;
        int scrollVal = 0;
        if (clip != null) {
            Rectangle drawRect = new Rectangle(0, 0, this.getWidgetWidth(), this.getWidgetHeight());
            drawRect = drawRect.intersection(clip);
            // One pixel is taken off so the bottom edge of the border stays inside the visible
            // area.
            height = drawRect.height - 1;
            int rows = this.getItems().length;
            // Example: 10 items, rowHeight 15, padding 2 need 170 pixels; with a visible height of
            // 100 the list scrolls.
            scrolling = rows * (this.rowHeight + this.padding) > height;
            int fitRows = height;
            fitRows-= 2 * this.padding;
            fitRows/= this.rowHeight + this.padding;
            // Rows that fit, counting a partly visible last row: (100 - 4) / 17 = 5, plus one
            // gives 6.
            this.visibleRows = ++fitRows;
            if (scrolling) {
                // When scrolling, the partial row is dropped and the height shrinks to whole rows:
                // 5 rows give 5 * 17 + 2 = 87, so the fill, border and scrollbar stop at the last
                // full row.
                this.visibleRows = height = this.visibleRows - 1;
                height*= this.rowHeight + this.padding;
                height+= this.padding;
                scrollVal = this.scrollBar.getValue();
                // Scrolls just enough to show the selection. Example: value 3, 5 visible rows,
                // selection 9 gives 9 >= 8, so the value becomes 9 - 5 + 1 = 5; a selection of 1
                // above value 3 gives min(1, items - 5).
                if (this.selectedIndex > -1 && this.needsRefresh) {
                    this.needsRefresh = false;
                    if (scrollVal > this.selectedIndex) {
                        scrollVal = Math.min(this.selectedIndex, this.items.length - this.visibleRows);
                        this.scrollBar.setValue(scrollVal);
                    } else if (this.selectedIndex >= scrollVal + this.visibleRows) {
                        scrollVal = Math.max(this.selectedIndex - this.visibleRows + 1, 0);
                        this.scrollBar.setValue(scrollVal);
                    }
                }
                // The model is reset on every paint because the item count and visible rows can
                // change; with maximum items.length and extent visibleRows, the largest value is
                // items.length - visibleRows.
                this.scrollBar.getModel().setMinimum(0);
                this.scrollBar.getModel().setExtent(this.visibleRows);
                this.scrollBar.getModel().setMaximum(this.items.length);
                this.scrollBar.setUnitIncrement(1);
                this.scrollBar.setBlockIncrement(1);
                Dimension scrollBarSize = new Dimension(17, height);
                this.scrollBar.setSize(scrollBarSize);
                this.scrollBar.setPreferredSize(scrollBarSize);
                this.scrollBar.setMaximumSize(scrollBarSize);
                this.scrollBar.setMinimumSize(scrollBarSize);
                // Docks the bar at the right edge; the width it ends up with is what paint and
                // dispatchMouseEvent use as the bar's left edge.
                this.scrollBar.setBounds(this.getWidgetWidth() - 19, 0, 19, height);
                this.scrollBar.doLayout();
            }
            // dispatchMouseEvent checks this visibility to decide whether to add the scroll value
            // to a clicked row.
            this.scrollBar.setVisible(scrolling);
        }
        // Fonts and rowHeight are recomputed each paint because the width comes from the parent
        // sprite and can change.
        this.updateFontMetrics();
        graphics.setColor(this.backgroundColor);
        graphics.fillRect(0, 0, this.getWidgetWidth(), height);
        graphics.setFont(this.font);
        graphics.setColor(this.textColor);
        // childTop is the text baseline; the first sits at rowHeight and each later row is
        // rowHeight + padding lower.
        int childTop = this.rowHeight;
        int i = 0;
        // Stops at the end of the items or after visibleRows rows, whichever comes first.
        while (i + scrollVal < this.getItems().length) {
            if (i >= this.visibleRows) break;
            if (this.selectedIndex == i + scrollVal) {
                graphics.setColor(this.highlightColor);
                // The band runs from just below the previous baseline and is rowHeight plus twice
                // the padding tall.
                graphics.fillRect(0, childTop - this.rowHeight + 1, this.getWidgetWidth(), this.rowHeight + this.padding + this.padding);
                graphics.setColor(this.textColor);
            }
            String childText = this.getItems()[i + scrollVal];
            String imageName = null;
            // Rows with no icon entry ask for "-"; when AnimatedImage.EMPTY comes back, no icon gap is
            // added before the text.
            imageName = this.iconNames == null || i + scrollVal >= this.iconNames.length ? "-" : "pics/" + this.iconNames[i + scrollVal];
            // The returned image is used without a null check, so loadImage must return an image,
            // at least AnimatedImage.EMPTY.
            AnimatedImage img = this.getParent().getEventSink().loadImage(imageName, this.getParent());
            int sx1 = 0;
            int sx1Fine = 0;
            // Icon top is childTop - rowHeight - rowHeight / 2 + imageHeight / 2 + 1; with
            // rowHeight 16, childTop 16 and a 16-pixel icon: 0 - 8 + 9 = 1.
            int imgBase = childTop - this.rowHeight;
            imgBase-= this.rowHeight / 2;
            imgBase+= img.getHeight(null) / 2 + 1;
            int iconY = imgBase;
            AnimatedImage icon = img;
            sx1 = this.leftInset;
            sx1Fine = this.leftInset;
            // Example: leftInset 4 and a 16-pixel icon put the text at x = 24.
            sx1Fine+= img == AnimatedImage.EMPTY ? 0 : img.getDisplayImage().getWidth(null) + 4;
            graphics.drawImage(icon.getDisplayImage(), sx1, iconY, null);
            if (this.filterPrefix != null && this.filterPrefix.length() > 0) {
                // The substring below cannot overrun because startsWith has already confirmed the
                // row is at least as long as the prefix.
                if (childText.toLowerCase().startsWith(this.filterPrefix.toLowerCase())) {
                    int sx2 = 0;
                    graphics.setFont(this.highlightFont);
                    String highlightedText = childText.substring(0, this.filterPrefix.length());
                    // Width budgets: with width 200 and text at 24, the prefix may use 200 - 48 =
                    // 152; if it measures 30, the rest may use 200 - (48 + 30) = 122.
                    highlightedText = TextUtils.truncateText(highlightedText, this.getWidgetWidth() - 2 * sx1Fine, graphics.getFont(), "...");
                    graphics.drawString(highlightedText, sx1Fine, childTop);
                    graphics.setFont(this.font);
                    // Measured with highlightFont so the rest of the text starts right after the
                    // drawn prefix.
                    FontMetrics hFM = AppletUtils.getToolkit().getFontMetrics(this.highlightFont);
                    sx2+= hFM.stringWidth(highlightedText);
                    String normalText = childText.substring(this.filterPrefix.length());
                    normalText = TextUtils.truncateText(normalText, this.getWidgetWidth() - (2 * sx1Fine + sx2), graphics.getFont(), "...");
                    graphics.drawString(normalText, sx1Fine + sx2, childTop);
                } else {
                    graphics.setFont(this.font);
                    childText = TextUtils.truncateText(childText, this.getWidgetWidth() - sx1Fine, graphics.getFont(), "...");
                    graphics.drawString(childText, sx1Fine, childTop);
                }
            } else {
                graphics.setFont(this.font);
                childText = TextUtils.truncateText(childText, this.getWidgetWidth() - sx1Fine, graphics.getFont(), "...");
                graphics.drawString(childText, sx1Fine, childTop);
            }
            ++i;
            childTop+= this.rowHeight + this.padding;
        }
        // The scrollbar paints from its own origin, so the graphics are shifted to its left edge
        // and shifted back before the border is drawn.
        if (scrolling) {
            graphics.translate(this.getWidgetWidth() - this.scrollBar.getWidth(), 0);
            this.scrollBar.paint(graphics);
            graphics.translate(-(this.getWidgetWidth() - this.scrollBar.getWidth()), 0);
        }
        graphics.setColor(this.borderColor);
        graphics.drawRect(0, 0, this.getWidgetWidth(), height);
        if (this.isVisibleIn(paintContext)) {
            // Cursor type 0 is Cursor.DEFAULT_CURSOR.
            paintContext.setCursor(Cursor.getPredefinedCursor(0));
        }
    }

    private final void updateFontMetrics() {
        // Both fonts are sized by TextSpan.fitFont from the sample "Tg" and the widget width.
        this.font = TextSpan.fitFont("Tg", this.fontSize, this.fontStyle, this.getWidgetWidth(), null);
        String heightTest = "Tg";
        int style = this.fontStyle;
        // Clearing bit 0 removes Font.BOLD: style 3 (bold italic) becomes 2 (italic), and style 0
        // stays plain.
        style&= -2;
        this.highlightFont = TextSpan.fitFont(heightTest, this.fontSize, style, this.getWidgetWidth(), null);
        FontMetrics metrics = AppletUtils.getToolkit().getFontMetrics(this.font);
        // rowHeight drives row spacing, the mouse hit test and getWidgetHeight.
        this.rowHeight = metrics.getHeight();
    }

    @Override
    public boolean hasValue() {
        return this.active && this.actionListener != null;
    }

    @Override
    public void dispatchMouseEvent(MouseEvent mouseEvent) {
        // 505 is MouseEvent.MOUSE_EXITED; it only drops the highlight, and the listeners stay
        // registered.
        if (mouseEvent.getID() == 505) {
            this.selectedIndex = -1;
            return;
        }
        Point2D pt = this.toLocalPoint2D(mouseEvent.getX(), mouseEvent.getY());
        // Points right of the scrollbar's left edge are passed to the scrollbar as a new event
        // with x relative to the bar.
        int scrAdj = this.getWidgetWidth() - this.scrollBar.getWidth();
        if (pt.getX() > (double)scrAdj) {
            MouseEvent sbEvt = new MouseEvent(this.scrollBar, mouseEvent.getID(), mouseEvent.getWhen(), mouseEvent.getModifiers(), (int)pt.getX() - scrAdj, (int)pt.getY(), mouseEvent.getClickCount(), mouseEvent.isPopupTrigger());
            this.scrollBar.dispatchEvent(sbEvt);
            return;
        }
        // Row under the pointer: y 40 with rowHeight 15 and padding 2 gives 2, plus scroll value 5
        // gives index 7; every non-exit event over the rows moves the highlight.
        this.selectedIndex = (int)(pt.getY() / (double)(this.rowHeight + this.padding)) + (this.scrollBar.isVisible() ? this.scrollBar.getValue() : 0);
        // 502 is MOUSE_RELEASED, which is also passed to a visible scrollbar.
        if (this.scrollBar.isVisible() && mouseEvent.getID() == 502) {
            MouseEvent sbEvt = new MouseEvent(this.scrollBar, mouseEvent.getID(), mouseEvent.getWhen(), mouseEvent.getModifiers(), (int)pt.getX() - scrAdj, (int)pt.getY(), mouseEvent.getClickCount(), mouseEvent.isPopupTrigger());
            this.scrollBar.dispatchEvent(sbEvt);
        } else if (this.scrollBar.isVisible() && mouseEvent.getID() == 507) {
            MouseWheelEvent e1 = (MouseWheelEvent)mouseEvent;
            int scrVal = this.scrollBar.getValue();
            this.scrollBar.setValue(scrVal + e1.getWheelRotation());
            this.requestRepaint();
        }
        // A release reports the item as ACTION_PERFORMED (1001), closes the list, then sends a
        // second event with a null command; a release past the last row only closes the list.
        if (mouseEvent.getID() == 502 && this.actionListener != null) {
            if (this.selectedIndex >= 0 && this.getItems().length > this.selectedIndex) {
                ActionEvent ae = new ActionEvent(this, 1001, this.getItems()[this.selectedIndex]);
                this.actionListener.actionPerformed(ae);
                this.clearSelection();
                ae = new ActionEvent(this, 1001, null);
                this.actionListener.actionPerformed(ae);
            } else {
                this.clearSelection();
            }
        }
    }

    private final KeyListener getKeyHandler() {
        return this.keyListener;
    }

    public String getSelectedItem() {
        if (this.items == null) {
            return null;
        }
        // Guards both ends so that -1 or an index left over from longer items yields null.
        return this.items.length > this.selectedIndex && this.selectedIndex >= 0 ? this.items[this.selectedIndex] : null;
    }

    @Override
    public int getWidgetHeight() {
        String[] items = this.getItems();
        // Full height whatever the clip: 10 items, rowHeight 15, padding 2 give 170 + 4 = 174.
        int height = items.length * (this.rowHeight + this.padding);
        height+= this.padding;
        height+= this.padding;
        return height;
    }

    @Override
    public int getWidgetWidth() {
        return this.parentSprite.getWidgetWidth();
    }

    public void clearSelection() {
        this.selectedIndex = -1;
        if (this.getParent() != null) {
            this.getParent().removeMouseListener(this);
            // Listeners are removed only while a container exists; active is cleared either way.
            this.getParent().removeKeyListener(this.getKeyHandler());
        }
        this.active = false;
        // Same step as activate, but with 0 in the place where activate passes its height.
        this.addStep(new Keyframe(0, 0, 0, 1.0f, 0.0f, 0, false));
    }

    @Override
    public boolean isPickable() {
        // Only an active list takes part in picking.
        return this.active;
    }

    public void updateVisibleRows() {
        // Passes 1 + half of this box's height + half of the owner's height: 174 and 20 give 1 +
        // 87 + 10 = 98.
        this.activate(1 + this.getWidgetHeight() / 2 + this.parentSprite.getWidgetHeight() / 2);
    }

    public void activate(int height) {
        // Moves the box into its owner's container when the two differ.
        if (this.parentSprite.getParent() != this.getParent() && this.parentSprite.getParent() != null) {
            this.parentSprite.getParent().addSprite(this);
        }
        // The !active check stops repeated activate calls from adding the same listeners again.
        if (!this.active && this.getParent() != null) {
            this.getParent().addMouseListener(this);
            this.getParent().addKeyListener(this.getKeyHandler());
        }
        this.active = true;
        // Lets the next paint scroll any preselected row into view.
        this.needsRefresh = true;
        this.addStep(new Keyframe(0, 0, height, 1.0f, 0.0f, -1, false));
        // Focus moves to this box only when the container can focus neither the owner nor the
        // sprite found under the owner's name.
        if (this.getParent() != null && !this.getParent().canFocus(this.parentSprite)) {
            if (!this.getParent().canFocus(this.getParent().getSprite(this.parentSprite.getName()))) {
                this.getParent().setFocusedPage(this, true);
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // Click, press and release all go through handleOutsideClick; enter and exit do nothing.
        this.handleOutsideClick(event);
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
        this.handleOutsideClick(event);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        this.handleOutsideClick(event);
    }

    /**
     * Event coordinates are used as given to look up sprites in the container; the list closes
     * only when neither it nor its owner is hit.
     */
    public void handleOutsideClick(MouseEvent event) {
        if (this.getParent() == null) {
            return;
        }
        Vector<Sprite> sprites = this.getParent().getSpritesAt(event.getX(), event.getY());
        if (this.active && !sprites.contains(this) && !sprites.contains(this.parentSprite)) {
            this.clearSelection();
        }
    }

    public void setItems(String[] itemIcons, String[] items) {
        // Icons are matched to items by index; a null or shorter icon array leaves the rest of the
        // rows without icons.
        this.iconNames = itemIcons;
        this.items = items;
        this.visibleRows = items == null ? -1 : items.length;
    }

    public String[] getItems() {
        // Never returns null, so callers can take length and loop safely.
        return this.items == null ? new String[0] : this.items;
    }

    public void selectItem(String text) {
        if (this.items == null) {
            this.selectedIndex = -1;
            return;
        }
        // Case-insensitive exact match where the first match wins; no match leaves -1, and
        // needsRefresh is left for the next activate or key step to set.
        String item = text.toLowerCase();
        int i = 0;
        while (i < this.items.length) {
            if (this.items[i].toLowerCase().equals(item)) {
                this.selectedIndex = i;
                return;
            }
            ++i;
        }
        this.selectedIndex = -1;
    }

    public void setFontSize(int fontSize) {
        this.fontSize= (fontSize);
    }

    @Override
    public void collectImages(Set dependentFrames) {
    }

    private final boolean startsWithChar(String line, char firstChar) {
        if (TextUtils.isNullOrEmpty(line)) {
            return false;
        }
        // Only the line's first character is lowercased, so callers must pass firstChar already in
        // lower case.
        return firstChar == Character.toLowerCase(line.charAt(0));
    }

    public void setTypeAheadBusy(boolean busy) {
        this.typeAheadBusy = busy;
    }

    /**
     * These static accessors give the inner key listener access to private state.
     */
    public static boolean isTypeAheadBusy(TypeAheadListBox listBox) {
        return listBox.typeAheadBusy;
    }

    public static String[] getItemsOf(TypeAheadListBox listBox) {
        return listBox.items;
    }

    public static boolean matchesFirstChar(TypeAheadListBox listBox, String line, char firstChar) {
        return listBox.startsWithChar(line, firstChar);
    }

    /**
     * Returns the value it was given.
     */
    public static boolean setTypeAheadBusyOf(TypeAheadListBox listBox, boolean busy) {
        listBox.typeAheadBusy = busy;
        return busy;
    }

    public static int getVisibleRows(TypeAheadListBox listBox) {
        return listBox.visibleRows;
    }

    /**
     * Registered on the container only between activate and clearSelection.
     */
    public class TypeAheadKeyListener implements KeyListener {
        @Override
        public void keyPressed(KeyEvent kEvt) {
            if (TypeAheadListBox.isTypeAheadBusy(TypeAheadListBox.this)) {
                return;
            }
            char c = kEvt.getKeyChar();
            if (Character.isLetter(c)) {
                char lowerChar = Character.toLowerCase(c);
                // look for the next item starting with the typed letter, wrapping around to the top
                int indexToCheck = TypeAheadListBox.this.selectedIndex + 1;
                // Searches from the row after the selection to the end, then wraps from 0 to just
                // before it. Example: Apple, Avocado, Banana with Avocado selected; 'a' finds
                // nothing after it and wraps to Apple. With -1 selected, the first loop covers all
                // items.
                while (indexToCheck < TypeAheadListBox.getItemsOf(TypeAheadListBox.this).length) {
                    if (TypeAheadListBox.matchesFirstChar(TypeAheadListBox.this, TypeAheadListBox.getItemsOf(TypeAheadListBox.this)[indexToCheck], lowerChar)) {
                        TypeAheadListBox.this.selectedIndex = indexToCheck;
                        TypeAheadListBox.this.needsRefresh = true;
                        return;
                    }
                    ++indexToCheck;
                }
                int index = 0;
                while (index < TypeAheadListBox.this.selectedIndex) {
                    if (TypeAheadListBox.matchesFirstChar(TypeAheadListBox.this, TypeAheadListBox.getItemsOf(TypeAheadListBox.this)[index], lowerChar)) {
                        TypeAheadListBox.this.selectedIndex = index;
                        TypeAheadListBox.this.needsRefresh = true;
                        return;
                    }
                    ++index;
                }
            }
            // Non-letters and letters with no other match reach the empty keyTyped.
            this.keyTyped(kEvt);
        }

        @Override
        public void keyReleased(KeyEvent kEvt) {
            if (!TypeAheadListBox.this.active) {
                return;
            }
            if (TypeAheadListBox.isTypeAheadBusy(TypeAheadListBox.this)) {
                TypeAheadListBox.setTypeAheadBusyOf(TypeAheadListBox.this, false);
                return;
            }
            // 9 is Tab and 10 is Enter; both report the selected item, but only Enter closes the
            // list and sends the follow-up null command.
            if (kEvt.getKeyCode() == 9 || kEvt.getKeyCode() == 10) {
                if (TypeAheadListBox.this.getSelectedItem() != null) {
                    ActionEvent evt = new ActionEvent(TypeAheadListBox.this, 1001, TypeAheadListBox.this.getSelectedItem());
                    TypeAheadListBox.this.actionListener.actionPerformed(evt);
                }
                if (kEvt.getKeyCode() == 10) {
                    TypeAheadListBox.this.clearSelection();
                    kEvt.consume();
                    ActionEvent evt = new ActionEvent(TypeAheadListBox.this, 1001, null);
                    TypeAheadListBox.this.actionListener.actionPerformed(evt);
                } else {
                    this.keyTyped(kEvt);
                }
            } else if (kEvt.getKeyCode() == 27) {
                TypeAheadListBox.this.clearSelection();
                kEvt.consume();
            } else if ((kEvt.getKeyCode() == 38 || kEvt.getKeyCode() == 33) && TypeAheadListBox.this.active) {
                int delta = 1;
                if (kEvt.getKeyCode() == 33) {
                    delta = TypeAheadListBox.getVisibleRows(TypeAheadListBox.this);
                }
                if ((delta = Math.max(delta, 1)) <= TypeAheadListBox.this.selectedIndex) {
                    TypeAheadListBox.this.selectedIndex-= delta;
                } else {
                    TypeAheadListBox.this.selectedIndex = 0;
                }
                TypeAheadListBox.this.needsRefresh = true;
            } else if ((kEvt.getKeyCode() == 40 || kEvt.getKeyCode() == 34) && TypeAheadListBox.this.active) {
                int delta = 1;
                if (kEvt.getKeyCode() == 34) {
                    delta = TypeAheadListBox.getVisibleRows(TypeAheadListBox.this);
                }
                delta = Math.max(delta, 1);
                if (TypeAheadListBox.this.selectedIndex < TypeAheadListBox.this.getItems().length - delta) {
                    TypeAheadListBox.this.selectedIndex+= delta;
                } else {
                    TypeAheadListBox.this.selectedIndex = TypeAheadListBox.this.getItems().length - 1;
                }
                TypeAheadListBox.this.needsRefresh = true;
            } else {
                this.keyTyped(kEvt);
            }
            // Every release that gets past the early returns asks for a repaint, so paint can
            // consume needsRefresh.
            TypeAheadListBox.this.requestRepaint();
        }

        @Override
        public void keyTyped(KeyEvent kEvt) {
        }
    }
}

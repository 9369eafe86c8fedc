/*
 * Paints a vertical list of equally tall rows, each with an icon, a label and an optional check
 * marker, and reports clicks to one ActionListener. Rows are five-slot arrays in a Vector: icon,
 * label, listener value, key, and checked flag. Mouse events set pressIndex from the pointer's
 * row, and a release on a row other than the selected one moves the selection and fires the
 * listener. paintSelf reads pressIndex, selectedIndex, the rows and the value set through setValue
 * to choose backgrounds, colours and markers.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Set;
import java.util.Vector;

public class ItemList extends Sprite {

    private SpriteCanvas owner;
    private ImageBox firstIcon;
    private ImageBox normalBg;
    private ImageBox lastIcon;
    private ImageBox firstSelIcon;
    private ImageBox selectedBg;
    private ImageBox lastSelIcon;
    /**
     * Row under the pointer, or -1 after the pointer leaves; paintSelf highlights it just like the
     * selected row.
     */
    private int pressIndex = -1;
    /**
     * Selected row; starts at the first row and becomes -1 when selectItem finds no matching key.
     */
    private int selectedIndex = 0;
    private int rowHeight;
    private int widgetWidth;
    // default font
    private int fontSize = 12;
    private int fontStyle = Font.BOLD;
    private Vector rows;
    private Color textColor;
    private Color selectedColor;
    private int centerX;
    private int iconOffset;
    private ActionListener listener = null;
    private String value;
    private Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    private int textX;
    private int textY;

    public ItemList(SpriteCanvas owner, int zIndex, String name
            , String backName
            , String firstIconName
            , String lastIconName
            , String backToggledName
            , String firstToggledIconName
            , String lastToggledIconName
            , Color textColor
            , Color selectedColor
            , int rowHeight
            , int widgetWidth
            , int centerX
            , int iconOffset
            , int textX
            , int textY
    ) {
        super(zIndex, name);
        this.owner = owner;
        this.rowHeight = rowHeight;
        this.widgetWidth = widgetWidth;
        rows = new Vector();
        this.textColor = textColor;
        this.selectedColor = selectedColor;
        // Optional images stay null when no name is given; only the plain background is always
        // loaded.
        this.firstIcon = firstIconName == null ? null : ImageBox.of(firstIconName);
        this.normalBg = ImageBox.of(backName);
        this.lastIcon = lastIconName == null ? null : ImageBox.of(lastIconName);
        this.firstSelIcon = firstToggledIconName == null ? null : ImageBox.of(firstToggledIconName);
        this.selectedBg = backToggledName == null ? null : ImageBox.of(backToggledName);
        this.lastSelIcon = lastToggledIconName == null ? null : ImageBox.of(lastToggledIconName);
        this.textX = textX;
        this.textY = textY;
        this.centerX = centerX;
        this.iconOffset = iconOffset;
    }

    @Override
    public boolean hasValue() {
        return true;
    }

    @Override
    public void dispatchMouseEvent(MouseEvent e) {
        // Leaving the widget clears the hover, so no row stays highlighted or keeps the hand
        // cursor.
        if (e.getID() == MouseEvent.MOUSE_EXITED) {
            pressIndex = -1;
            return;
        }
        Point2D locationOnScreen = toLocalPoint2D(e.getX(), e.getY());
        setPressIndexAt(locationOnScreen);
        if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            // The selection only moves when a listener is set, and a release on the already
            // selected row fires nothing.
            if (selectedIndex != pressIndex && listener != null) {
                if (pressIndex > -1 && pressIndex < rows.size()) {
                    Object[] row = (Object[]) rows.elementAt(pressIndex);
                    Object name = row[2];
                    selectedIndex = pressIndex;
                    // The event's command string is the row's listener value in slot 2, not its
                    // key.
                    listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(name)));
                }
            }
        }
    }

    public void selectItem(String item) {
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = (Object[]) rows.elementAt(i);
            // Returns at the first row whose key matches, so with duplicate keys the earliest row
            // is selected.
            boolean found = row[3].equals(item);
            if (found) {
                selectedIndex = i;
                return;
            }
        }
        selectedIndex = -1;
    }

    /**
     * @param item  the key of the row, used to select, check and remove it.
     * @param icon  the icon shown in the row.
     * @param label the text shown in the row.
     * @param name1 the value given to the listener when the row is chosen.
     */
    public void addItem(String item,
                        AnimatedImage icon, String label,
                        String name1) {
        Object[] row = new Object[5];
        row[0] = icon;
        row[1] = label;
        row[2] = name1;
        row[3] = item;
        row[4] = Boolean.FALSE;
        rows.add(row);
    }

    public void check(String row) {
        setChecked(row, Boolean.TRUE);
    }

    public void uncheck(String row) {
        setChecked(row, Boolean.FALSE);
    }

    public void setChecked(String row, Boolean toggle) {
        // A null key or flag is ignored; every row with the key is updated, not just the first.
        if (row != null && toggle != null) {
            for (int i = 0; i < rows.size(); i++) {
                if (row.equals(((Object[]) rows.elementAt(i))[3])) {
                    ((Object[]) rows.elementAt(i))[4] = toggle;
                }
            }
        }
    }

    public void removeItem(String item) {
        if (item == null) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (item.equals(((Object[]) rows.elementAt(i))[3])) {
                rows.remove(i);
                // Steps back after removing, because the Vector shifts the following row into
                // index i, which would otherwise be skipped.
                --i;
            }
        }
    }

    @Override
    public void paintSelf(GraphicsContext g) {

        // show the hand cursor while a row is hovered
        if (pressIndex >= 0 && handCursor != null) {
            g.setCursor(handCursor);
        }

        // paint row background
        for (int i = 0; i < rows.size(); i++) {

            ImageBox back = normalBg;

            // A row counts as selected when it is either hovered or chosen, so two rows can be
            // highlighted at once.
            boolean isSelectedRow = pressIndex == i || selectedIndex == i;
            boolean isFirstRow = (i == 0);
            boolean isLastRow = (i == rows.size() - 1);

            // Precedence: first-row images beat last-row images, which beat the plain selected
            // image, with normalBg as the fallback; a sole row is both first and last, so it gets
            // the first-row image.
            if (isFirstRow && isSelectedRow && firstSelIcon != null) {
                back = firstSelIcon;
            } else if (isFirstRow && firstIcon != null) {
                back = firstIcon;

            } else if (isLastRow && isSelectedRow && lastSelIcon != null) {
                back = lastSelIcon;
            } else if (isLastRow && lastIcon != null) {
                back = lastIcon;

            } else if (isSelectedRow && selectedBg != null) {
                back = selectedBg;
            }
            back.paint(g.getGraphics(), 0, i * rowHeight, getWidgetWidth(), rowHeight + 1
                    , g.getObserverHost(), getParent().getFocusOwner());
        }

        // default font
        Font font = AppletUtils.getDefaultFont((fontStyle & Font.BOLD) != 0, (fontStyle & Font.ITALIC) != 0, fontSize);

        // paint row labels
        AnimatedImage selectedItemIcon = getValue() == null ? AnimatedImage.EMPTY :
                owner.getEventSink().findIcon(getValue());
        // Without a value, the marker icon is AnimatedImage.EMPTY, which below selects the
        // asterisk marker instead of an icon.
        for (int i = 0; i < rows.size(); i++) {
            // The font is reset for each row because the asterisk branch switches to a larger
            // font.
            g.getGraphics().setFont(font);
            AnimatedImage iconToPaint;
            boolean isSelectedRow = (pressIndex == i || selectedIndex == i);
            final Object[] rowElem = (Object[]) rows.elementAt(i);
            iconToPaint = (AnimatedImage) rowElem[0];
            String name = (String) ((Object[]) rows.elementAt(i))[1];
            Image image = iconToPaint.getDisplayImage();
            if (isSelectedRow && selectedColor != null) {
                g.getGraphics().setColor(selectedColor);
            } else {
                g.getGraphics().setColor(textColor);
            }
            // Centres the icon on centerX and vertically within its row; for example, rowHeight
            // 30, a 16 px tall icon and row 2 give a top of 60 + 7 = 67.
            iconToPaint.drawAt(g.getGraphics(), centerX - image.getWidth(null) / 2,
                    rowHeight * i + (rowHeight - image.getHeight(null)) / 2,
                    null);
            g.getGraphics().drawString(name, textX, textY + i * rowHeight);
            boolean toggled = (Boolean) ((Object[]) rows.elementAt(i))[4];

            // mark checked rows with an asterisk, or with the icon of the current value
            if (toggled && selectedItemIcon == AnimatedImage.EMPTY) {
                // The label is measured before the font change, so the asterisk starts right after
                // the label as drawn.
                int widthOfText = g.getGraphics().getFontMetrics().stringWidth(name);
                // The marker size is (fontSize + 1) << 1, which is 26 for the default 12.
                Font fntWithStyle = AppletUtils.getDefaultFont((fontStyle & Font.BOLD) != 0
                        , (fontStyle & Font.ITALIC) != 0
                        , (fontSize + 1) << 1);
                g.getGraphics().setFont(fntWithStyle);
                String text = " * ";
                g.getGraphics().drawString(text, textX + widthOfText, (rowHeight / 2) + (i * rowHeight)
                        + g.getGraphics().getFontMetrics().getHeight() / 2);
            } else if (toggled) {
                image = selectedItemIcon.getDisplayImage();
                // The value's icon sits 5 px after the label, vertically centred in the row.
                g.getGraphics().drawImage(image, textX + 5 + g.getGraphics().getFontMetrics().stringWidth(name), i * rowHeight
                        + rowHeight / 2
                        - image.getHeight(null) / 2
                        , null);
            }
        }
    }

    @Override
    public int getWidgetHeight() {
        // Height grows with the row count and is zero for an empty list.
        return rowHeight * rows.size();
    }

    @Override
    public int getWidgetWidth() {
        return widgetWidth;
    }

    public void setPressIndexAt(Point2D locationOnScreen) {
        // The row index is the local y divided by rowHeight; for example, y 45 with rowHeight 20
        // gives row 2.
        pressIndex = (int) (locationOnScreen.getY() / rowHeight);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void collectImages(Set imageTasks) {
        // Hands all six background boxes to collectInto, including any the constructor left null.
        collectInto(imageTasks, firstIcon);
        collectInto(imageTasks, normalBg);
        collectInto(imageTasks, lastIcon);

        collectInto(imageTasks, firstSelIcon);
        collectInto(imageTasks, selectedBg);
        collectInto(imageTasks, lastSelIcon);
    }

    public String[] getItemNames() {
        String[] names = new String[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            names[i] = ((Object[]) rows.elementAt(i))[3].toString();
        }
        return names;
    }

    /**
     * This value, through owner.getEventSink().findIcon, picks the marker drawn beside checked
     * rows.
     */
    public void setValue(String name) {
        this.value = name;
    }

    public String getValue() {
        return value;
    }
}

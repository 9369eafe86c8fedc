/*
 * Records a rectangle, a flag and a preferred size for layout code that drives it through
 * ShapeTarget, and draws nothing. Each setter compares the new values with the stored ones,
 * returns false when nothing changed and true after storing a change. When a label is set, changes
 * are also printed to standard output. A preferred-size change calls revalidate on the
 * LayoutContainer passed to setModel, so setModel must come first for that notice to happen.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Shape;

public class Widget2 implements ShapeTarget {
    /**
     * Label for printed messages. When null, printing is off and toString shows the hash code
     * instead.
     */
    private String text;

    @Override
    public boolean containsPoint(int x, int y) {
        if (posX == x && posY == y) {
            return false;
        }
        posX = x;
        posY = y;
        if (text != null) {
            System.out.println(new StringBuilder().append(text).append(": setPosition(").append(x).append(", ").append(y).append(");").toString());
        }
        return true;
    }

    @Override
    public boolean hitTestBorder(int x, int y) {
        if (width == x && height == y) {
            return false;
        }
        width = x;
        height = y;
        if (text != null) {
            System.out.println(new StringBuilder().append(text).append(": setSize(").append(x).append(", ").append(y).append(");").toString());
        }
        return true;
    }

    private int height;

    @Override
    public boolean containsRect(int x, int y, int w, int h) {
        try {
            if (posX == x) {
                if (posY == y) {
                    if (width == w) {
                        if (height == h) {
                            return false;
                        }
                    }
                }
            }
            posX = x;
            posY = y;
            width = w;
            height = h;
            if (text != null) {
                System.out.println(this.toString());
            }
            return true;
        } catch (StateException7 exception) {
            return false;
        }
    }

    public Widget2(String text) {
        this.text = text;
    }

    @Override
    public int getWidgetWidth() {
        return width;
    }

    @Override
    public int getWidgetHeight() {
        return height;
    }

    public Widget2() {
    }

    @Override
    public void setSelected(boolean state) {
        try {
            visible = state;
        } catch (StateException7 exception) {
            return;
        }

    }

    private int width;

    @Override
    public boolean isHidden() {
        return visible;
    }

    private LayoutContainer listener;

    /**
     * Starts true, so isHidden returns true for a new widget.
     */
    private boolean visible = true;

    @Override
    public Dimension getPreferredSize() {
        return size;
    }

    /**
     * Allocates a new Dimension only when no size is stored or either component differs.
     */
    public void setDimension(int availableW, int availableH) {
        if (size == null || size.width != availableW || size.height != availableH) {
            applyDimension(new Dimension(availableW, availableH));
        }
    }

    public void applyDimension(Dimension availableH) {
        try {
            // The new object is stored either way; this result only decides whether the container
            // is told.
            boolean hasChanged = !AppletUtils.equalsNullSafe(size, availableH);
            size = availableH;
            // only notify the container when the preferred size actually changed
            if (hasChanged && listener != null) {
                listener.revalidate();
            }
        } catch (StateException7 exception) {
            return;
        }

    }

    @Override
    public String toString() {
        // Shows the label or hash code, position as x/y, size as width x height, and the preferred
        // size height first, or null when none is set.
        Dimension preferred = getPreferredSize();
        return new StringBuilder().append(getClass().getSimpleName())
                .append("[")
                .append(text == null ? (Object) hashCode() : (Object) text)
                .append(", ")
                .append(posX)
                .append("/")
                .append(posY)
                .append(", ")
                .append(width)
                .append("x")
                .append(height)
                .append(", pref: ")
                .append(preferred == null ? null : new StringBuilder().append((int) preferred.getHeight())
                .append("x")
                .append((int) preferred.getWidth())
                .toString())
                .append("]]")
                .toString();
    }

    @Override
    public void setClip(Shape shape) {
    }

    private int posX;

    private int posY;

    private Dimension size;

    @Override
    public void setModel(LayoutContainer container) {
        try {
            listener = container;
        } catch (StateException7 exception) {
            return;
        }

    }

    @Override
    public int getOffsetY() {
        return posY;
    }

    @Override
    public int getOffsetX() {
        // Returns the x value last stored by containsPoint or containsRect.
        return posX;
    }

}

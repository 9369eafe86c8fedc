/*
 * Contract for a drawable, hoverable element that reports its name, depth and size, paints plainly
 * or with effects, and can be disposed.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public interface Widget extends Countable {
    String getWidgetName();

    int getDepth();

    int getWidgetHeight();

    int getWidgetWidth();

    void setHovered(boolean hovered);

    boolean isHovered();

    boolean isEnabled();

    void paint(Graphics g, int x, int y, ImageObserver observer, Hashtable properties);

    boolean paintWithEffects(Graphics g, int x, int y, int width, int height, ImageObserver observer, Hashtable properties);

    boolean isFocusable();

    boolean isDisposed();

    void dispose();
}

/*
 * Abstract base for objects placed on a map. Name, type and index are fixed at construction, while
 * the enabled, destroyed, selected, hovered and active flags, size and offsets can be changed.
 * Subclasses supply the position, properties, descriptive text and drawing. getBounds combines the
 * subclass position with the offsets and size to build a screen rectangle, and containsPoint uses
 * that rectangle for hit testing.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public abstract class MapObject {

    public static final long NANOS_PER_MILLI = 1000000;
    public static final long MILLIS_PER_SECOND = 1000;
    /**
     * Works out to 1,000,000 * 1,000 = 1,000,000,000.
     */
    public static final long NANOS_PER_SECOND = NANOS_PER_MILLI * MILLIS_PER_SECOND;
    public final String name;
    public final String type;
    public final int index;
    public boolean enabled;
    public boolean destroyed = false;
    public boolean selected;
    public boolean hovered = false;
    /**
     * Size starts at zero, so a subclass must set it before hit testing can succeed.
     */
    public int width = 0, height = 0;
    /**
     * Offsets are added after the position is scaled, so they are not multiplied by the viewer
     * value.
     */
    public int offsetX = 0, offsetY = 0;
    public boolean active = true;

    public MapObject(String name, String type, int index, boolean enabled) {
        this.name = name;
        this.type = type;
        this.index = index;
        this.enabled = enabled;

    }

    /**
     * Returns whatever AppletUtils.nanoTime gives and applies no unit conversion of its own.
     */
    public static long currentTime() {
        return AppletUtils.nanoTime();
    }

    public void setActive(boolean a) {
        try {
            this.active = a;
        } catch (SceneException e) {
        }
    }

    public boolean isActive() {
        return active;
    }

    public String getName() {
        return this.name;
    }


    public abstract Hashtable getProperties();

    public String getType() {
        return this.type;
    }

    /**
     * The primitive index is boxed into an Integer.
     */
    public Integer getIndex() {
        try {
            return this.index;
        } catch (SceneException e) {
        }
        return null;
    }

    public abstract Position getPosition();


    public abstract void draw(Graphics g,
                              int reactorIndex,
                              int viewerIndex,
                              ImageObserver observer,
                              RenderContext context);

    public void destroy() {
        try {
            this.destroyed = true;
        } catch (SceneException e) {
        }
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Base objects report not fixed, and subclasses may override this.
     */
    public boolean isFixed() {
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public abstract String getDescription();

    public boolean isHovered() {

        return hovered;
    }

    public abstract String getCategory();

    public void setSelected(boolean selected) {
        try {
            this.selected = selected;
        } catch (SceneException e) {
        }

    }

    /**
     * Builds the bounds with the same viewer value used for drawing. A rectangle with zero width
     * or height contains no point, so an object with default size never matches.
     */
    public boolean containsPoint(int x, int y, int viewer) {
        try {
            return getBounds(viewer).contains(x, y);
        } catch (SceneException e) {
        }
        return false;
    }

    /**
     * The x position is scaled first and then truncated: viewer 2, posX 10.5 and offsetX 3 give
     * (int) 21.0 + 3 = 24. The y position is only truncated before offsetY is added.
     */
    public Rectangle getBounds(int viewer) {
        try {
            // the horizontal position is scaled by the viewer value
            return new Rectangle((int) (viewer * getPosition().posX) + offsetX, (int) getPosition().posY + offsetY, width, height);
        } catch (SceneException e) { }
        return null;
    }
}

/*
 * Sprite that draws copies of a unit's image at points laid out by its PathNode, the number of
 * copies being an override count or the node's computed maximum. Its image can be switched after a
 * delay based on a target tile's terrain: setTarget stores the tile and a deadline, and the next
 * paint at or after the deadline loads the matching image and clears the target. Images come from
 * the shared ClientContext under the pics/smileywars/ folder.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.ImageObserver;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UnitSprite extends Sprite {

    private final PathNode unit;
    private final NameGenerator spriteInfo;
    private final ClientContext imageLoader;
    private AnimatedImage image;
    private Tile target;
    private long expiryTime = 0;
    private Integer count;

    public UnitSprite(final int id, final String name, final PathNode unit, final ClientContext imageLoader) {
        super(id, name);
        this.unit = unit;
        this.imageLoader = imageLoader;
        this.spriteInfo = unit.getOwner();
        final String brand = spriteInfo.getBrand();
        // Hidden owners load from the shadows subfolder; all later reloads in loadImageFor use the
        // plain folder.
        image = imageLoader.loadImage((spriteInfo.isHidden() ? "pics/smileywars/_units/shadows/" : "pics/smileywars/")+brand);
    }

    @Override
    public void paintSelf(final GraphicsContext ctx) {
        // Runs before drawing so that a target whose delay has passed swaps the image in this same
        // paint.
        advanceTarget(ctx);
        if (image != null) {
            Integer count = this.count;
            if (count == null) {
                count = unit.computeMaxRows();
            }
            // A count of zero or less draws nothing.
            if (count.intValue() <= 0) {
                return;
            }
            final Graphics2D g2d = ctx.getGraphics();
            final Image image = this.image.getDisplayImage();
            final ImageObserver observer = ctx.getDrawableObserver(this.image);
            final List points = unit.layoutPoints(count);
            // Reversal makes the first layout point draw last, so it lies on top of the others.
            Collections.reverse(points);
            for (Iterator it = points.iterator(); it.hasNext();) {
                final Point point = (Point)it.next();
                // Each copy is centred on its point and raised 4 pixels; a 20x30 image at point
                // (100,50) is drawn at (90,31).
                g2d.drawImage(image, point.x - this.image.getWidth(observer)/2, point.y - this.image.getHeight(observer)/2 - 4, observer);
            }
        }
    }

    @Override
    public int getWidgetWidth() {
        return 75;
    }

    @Override
    public int getWidgetHeight() {
        return 65;
    }

    private final void advanceTarget(final GraphicsContext ctx) {
        if (target == null) {
            return;
        }
        // Until the deadline has passed, the context's markFinished is called and the image stays
        // unchanged.
        if (expiryTime <= System.currentTimeMillis()) {
            loadImageFor(target);
        } else {
            ctx.markFinished();
        }
    }

    public void setTarget(final Tile target, final long delay) {
        // The delay is in milliseconds from now; with a delay of 0, the switch happens on the next
        // paint.
        expiryTime = System.currentTimeMillis() + delay;
        this.target = target;
    }

    public void loadImageFor(final Tile target) {
        String brand = spriteInfo.getBrand();
        if (target != null) {
            final Terrain terrain = target.getTerrain();
            // Forest, water and plains each choose a different NameGenerator field; any other
            // terrain, or a null target, keeps the brand.
            if (terrain == Terrain.FOREST) {
                brand = spriteInfo.getKey();
            } else if (terrain == Terrain.WATER) {
                brand = spriteInfo.getHeader();
            } else if (terrain == Terrain.PLAINS) {
                brand = spriteInfo.getHost();
            }
        }
        // A null or empty name sets the image to null, and paintSelf then draws nothing.
        if (brand != null && !brand.equals("")) {
            this.image = imageLoader.loadImage("pics/smileywars/"+brand);
        } else {
            this.image = null;
        }
        // Clearing the target stops advanceTarget from reloading the image on every paint.
        this.target = null;
    }

    @Override
    public void collectImages(final Set needsLoad) {
        try {
            collectOne(needsLoad, image);
        } catch (final SpriteException e) {
        }
    }

    public PathNode getUnit() {
        return unit;
    }

    public NameGenerator getSpriteInfo() {
        return spriteInfo;
    }

    /**
     * Passing null returns the sprite to using the unit's computeMaxRows value.
     */
    public void setVisibleCount(final Integer count) {
        try {
            this.count = count;
        } catch (final SpriteException e) {
        }
    }

}

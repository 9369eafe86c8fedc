/*
 * Base for sprites that paint through a cached offscreen image. paintSelf asks renderImage for the
 * image and draws it. renderImage calls the subclass's drawContent again only when scale, size,
 * hit state, quality or the cached image size changed. Subclasses supply getScaleFactor and
 * drawContent.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public abstract class BaseShape extends Sprite {
    /**
     * Starts null, so the first renderImage call always draws.
     */
    private Image cache;
    private int cachedKey;
    private int cachedScale;
    private int cachedHash;

    public BaseShape(int id, String name) {
        super(id, name);
    }

    @Override
    public void paintSelf(GraphicsContext context) {
        // The negated comparison also skips a NaN alpha, not just zero or below.
        if (!(context.getAlpha() > 0.0F)) return;
        if (this.getWidgetWidth() <= 0 || this.getWidgetHeight() <= 0) return;
        Image image = renderImage(context);
        Graphics2D g2 = context.getGraphics();
        // The image has a 5-pixel margin on every side, so drawing it at -5,-5 puts its content at
        // the sprite origin.
        g2.drawImage(image, -5, -5, null);
    }

    // Redraws into a padded offscreen image only when the size or state key changed.
    private final Image renderImage(final GraphicsContext context) {
        int scale = this.getScaleFactor();
        int size = this.computeArea(this);
        int hash = this.stateHash(context);
        // The key is a product of hashes and can overflow or collide, so its parts and the cached
        // image size are also compared.
        int key = scale * size * hash;
        if (key != this.cachedKey || this.cache == null || scale != this.cachedScale || hash != this.cachedHash
                || this.cache.getWidth(null) != this.getWidgetWidth() + 10 || this.cache.getHeight(null) != this.getWidgetHeight() + 10) {
            BufferedImage image = new BufferedImage(this.getWidgetWidth() + 10, this.getWidgetHeight() + 10, 2);
            this.cache = image;

            Graphics2D g2 = ((Graphics2D) (this.cache.getGraphics()));

            // Moves drawing inside the margin, matching the -5 offset in paintSelf.
            g2.translate(5, 5);

            GraphicsContext ctx = new GraphicsContext
                    (g2, ((SpriteCanvas.ImageLoadObserver) (context.getObserverHost())), context.getOffsetX(), context.getOffsetY(), context.isHiQuality(), context.getStamp(), context.getDefaults(), context.isFastMode());

            // drawContent gets a context on the offscreen graphics that keeps every setting and
            // the items of the caller's context.
            ctx.setItems(context.getItems());

            this.drawContent(ctx);

            this.cachedKey = key;
            this.cachedScale = scale;
            this.cachedHash = hash;
        }

        return this.cache;
    }

    private final int computeArea(final BaseShape shape) {
        // Yields 961 * height * width; for example, 20 wide and 10 high gives 192200.
        int v = 31 * 1 * shape.getWidgetHeight();
        return 31 * v * shape.getWidgetWidth();
    }

    private final int stateHash(final GraphicsContext context) {
        // Both flags true give (31 + 1231) * 31 + 1231 = 40353; both false give 40545.
        int result = 31 * 1 + (this.hitTest(context.getOffsetX(), context.getOffsetY()) ? 1231 : 1237);
        return 31 * result + (context.isHiQuality() ? 1231 : 1237);
    }

    public abstract int getScaleFactor();

    public abstract void drawContent(GraphicsContext context);
}

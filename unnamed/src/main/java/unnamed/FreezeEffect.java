/*
 * Paints text in an icy style, with a looping background animation behind each named label. paint
 * draws a faint shadow outline and then styled text with white and blue outlines. paintShadow
 * keeps one timed entry per context.key, created on first use, and draws its animation 17 pixels
 * above the text origin. Once an entry is more than four seconds old it moves into a fallback map,
 * so the next call builds a fresh one. Every other hook returns false.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Map;

public class FreezeEffect implements Renderer

{

    /**
     * Used both to load the animation and as the image observer for every draw.
     */
    private HyperList world;

    private AnimatedImage backgroundFrame;

    /**
     * Per-name animations still within their four-second lifetime, keyed by context.key.
     */
    private Map<String, CacheEntry> entries = new HashMap<>();

    /**
     * Holds the last retired animation for each key, used only when the current entry's drawSafely
     * returns false; nothing removes these.
     */
    private Map<String, LayeredImage> sprites = new HashMap<>();

    public FreezeEffect(AppContext2 appContext, HyperList world)

    {

        this.world = world;

        backgroundFrame = appContext.loadAnimation("pics/features/einfrieren/einfrieren_nickeffect-bg-ani.gif", world);

    }

    @Override
    public void configure(Map<String, String> parameters)

    {

    }

    @Override
    public boolean paint(Graphics graphics, Renderer.RenderContext context)

    {

        Color white = new Color(255, 255, 255);

        // An alpha of 20 out of 255 keeps the shadow barely visible.
        Color shadow = new Color(0, 0, 0, 20);

        Color outline = new Color(42, 105, 148);

        Color small = new Color(130, 215, 255);

        graphics.setColor(small);

        // The shadow is drawn first and offset by (3, 1), so the styled text painted next covers
        // all but its lower-right edge.
        TextOutline.drawOutline(graphics, context.x + 3, context.y + 1,

                              context.text, 3, new Color[]{shadow});

        return TextDrawing.drawStyledText(graphics, context, small,

                                          true, 3, white, 1, outline, 1);

    }

    @Override
    public boolean shouldPaint(Graphics graphics, Renderer.RenderContext context)

    {

        return false;

    }

    @Override
    public boolean isDirty() {

        return false;

    }

    @Override
    public boolean paintOverlay(Graphics graphics, Renderer.RenderContext context)

    {

        return false;

    }

    @Override
    public boolean paintForeground(Graphics graphics, Renderer.RenderContext context) {

        return false;

    }

    @Override
    public boolean isInteractive() {

        return false;

    }

    @Override
    public boolean isBlocking() {

        return false;

    }

    @Override
    public boolean paintShadow(Graphics graphics, Renderer.RenderContext context)

    {

        long now = System.currentTimeMillis();

        String entityName = context.key;

        CacheEntry entry = entries.get(entityName);

        if (entry == null) {

            // A new entry is built on the first call for a key and on the first call after that
            // key's entry was retired, which restarts its four-second clock.
            AnimatedImage drawableImage = backgroundFrame;

            ImageObserver[] obs = new ImageObserver[1];

            obs[0] = world;

            drawableImage = drawableImage.copyIfAlwaysCopy(obs);

            entry = new CacheEntry(new LayeredImage(1, null, drawableImage));

            entries.put(entityName, entry);

        }

        int pixel = context.x;

        int originY = context.y;

        int offsetX = pixel;

        int y = originY - 17;

        // fall back to the last expired animation while the current one cannot be drawn

        if ((!entry.frame.drawSafely(graphics, offsetX, y, world)) && (sprites.containsKey(entityName))) {

            LayeredImage defaultDrawableImage = sprites.get(entityName);

            if (defaultDrawableImage != null) {

                defaultDrawableImage.drawSafely(graphics, offsetX, y, world);

            }

        }

        // entries older than four seconds are retired to the fallback map

        if (entry.createdAt + 4000L < now) {

            // The check runs after drawing, so a retiring frame is still drawn on this call; for
            // example, an entry created at 1000 ms is retired on the first paint after 5000 ms.
            entries.remove(entityName);

            sprites.put(entityName, entry.frame);

        }

        // Returns true whether or not either image could actually be drawn.
        return true;

    }

    /**
     * Pairs an animation with its construction time, which paintShadow uses to decide when to
     * retire it.
     */
    private static class CacheEntry {

        public LayeredImage frame;

        public long createdAt;

        public CacheEntry(LayeredImage frame) {

            this.frame = frame;

            createdAt = System.currentTimeMillis();

        }

    }

}

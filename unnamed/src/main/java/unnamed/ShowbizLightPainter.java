/*
 * Renderer that draws text in white with a translucent black outline shifted 5 pixels right as a
 * shadow, and draws an animated light image 17 pixels above each key's text. configure sets
 * per-key parameters; a key whose value is "blue" gets the blue animation. Each key's animation is
 * cached for about 4000 ms, then moved to lastFrames and rebuilt on the next paintShadow. If the
 * rebuilt image cannot be drawn yet, the previous one is drawn instead. configure must run before
 * paintShadow meets an uncached key, because isBlue reads parameters without a null check.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws text with a shadow and an animated showbiz light per key.
 */
public class ShowbizLightPainter implements Renderer {
    private static final String FONT_PATH = "fonts/FredokaOne-Regular.ttf";
    private AppContext2 factory;
    private HyperList hyperList;
    private AnimatedImage lightImage, blueLightImage;
    private Map<String, String> parameters;
    /**
     * Current light animation per key, with its creation time.
     */
    private Map<String, CacheEntry> imageCache = new HashMap<String, CacheEntry>();
    /**
     * Expired animation per key, drawn while a fresh one cannot be drawn yet.
     */
    private Map<String, LayeredImage> lastFrames = new HashMap<String, LayeredImage>();

    /**
     * @param factory
     * @param hyperList
     */
    public ShowbizLightPainter(AppContext2 factory, HyperList hyperList) {
        this.factory = factory;
        this.hyperList = hyperList;
        lightImage = factory.loadImage("pics/features/showbiz/showbiz_light-ani...alwayscopy.gif",
                hyperList);
        blueLightImage = factory.loadImage("pics/features/showbiz/showbiz_light-ani_blue...alwayscopy.gif",
                hyperList);
    }

    /**
     * Parameters tell, per key, whether the blue light is shown.
     */
    @Override
    public void configure(Map<String, String> params) {
        this.parameters = params;
    }

    private final boolean isBlue(String name) {
        // Only the exact value "blue" counts; a missing key or any other value selects the default
        // light.
        return "blue".equals(parameters.get(name));
    }

    @Override
    public boolean paint(Graphics g, RenderContext rc) {
        Font oldFont = g.getFont();

        // Loads the font at the current font's size, so only the typeface changes.
        Font font = factory.loadFont(FONT_PATH, false, false, oldFont.getSize());

        g.setFont(font);
        Color color = new Color(255, 255, 255, 255);
        g.setColor(color);
        // paint shadow
        TextOutline.drawOutline(g, rc.x + 5, rc.y, rc.text, 2, new Color[] { new Color(0, 0,
                0, 67) });
        // paint text
        boolean result = TextDrawing.drawOutlinedOffset(g, rc, color, false, 5);
        // Restores the caller's font so later drawing is not affected.
        g.setFont(oldFont);
        return result;
    }

    /**
     * Only paint and paintShadow draw anything; the remaining hooks just report false.
     */
    @Override
    public boolean paintForeground(Graphics g, RenderContext rc) {
        return false;
    }

    @Override
    public boolean paintOverlay(Graphics g, RenderContext rc) {
        return false;
    }

    @Override
    public boolean shouldPaint(Graphics g, RenderContext rc) {
        return false;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    /**
     * Draws the animated light, keeping one cached animation per key.
     * 
     * @param g
     *            Graphics
     * @param rc
     *            RenderContext
     */
    @Override
    public boolean paintShadow(Graphics g, RenderContext rc) {
        // Read once so the age check below uses the same moment as this paint.
        long now = System.currentTimeMillis();
        String key = rc.key;
        CacheEntry c = imageCache.get(key);
        if (c == null) {
            // create a cached image
            AnimatedImage image;
            if (isBlue(rc.key)) {
                // Each key gets its own image derived from the shared animation through
                // copyIfAlwaysCopy, with hyperList as observer.
                image = blueLightImage.copyIfAlwaysCopy(new ImageObserver[] { hyperList });
            } else {
                image = lightImage.copyIfAlwaysCopy(new ImageObserver[] { hyperList });
            }
            c = new CacheEntry(new LayeredImage(1, null, image));
            imageCache.put(key, c);
        }
        int x1 = rc.x;
        int y4 = rc.y - 17;
        // drawSafely returning false means nothing usable was drawn; the key's previous animation
        // then fills in at the same spot, if the key has one.
        if (!c.frame.drawSafely(g, x1, y4, hyperList) && lastFrames.containsKey(key)) {
            // current image is not yet ready, show previous one
            lastFrames.get(key).drawSafely(g, x1, y4, hyperList);
        }
        // An entry created at 1000 is still used at 5000 and dropped at 5001; its frame becomes
        // the fallback for the next paint.
        if (c.createdAt + 4000 < now) {
            // got too old, remove
            imageCache.remove(key);
            lastFrames.put(key, c.frame);
        }
        return true;
    }

    /**
     * Pairs a key's light image with the time it was built, for the 4000 ms expiry in paintShadow.
     */
    static private class CacheEntry {
        /** Cached frame */
        public LayeredImage frame;
        /** when created */
        public long createdAt;

        /**
         * Creates the CacheEntry.
         * 
         * @param frame
         *            LayeredImage
         */
        public CacheEntry(LayeredImage frame) {
            this.frame = frame;
            this.createdAt = System.currentTimeMillis();
        }
    }
}

/*
 * Keeps a process-wide map from string ids to ARGB images, each paired with its drawing context
 * and creation time. create allocates and registers an entry, get looks it up, and evictExpired
 * drops entries older than ten seconds. Only create sets a timestamp, so reading an entry never
 * extends its life.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImageCache3 {

    public static class CachedImage {
        public BufferedImage image;
        public Graphics graphics;
        public long timestamp;

        public CachedImage(BufferedImage image, Graphics graphics, long timestamp) {
            this.image = image;
            this.graphics = graphics;
            this.timestamp = timestamp;
        }

        public BufferedImage getImage() {
            return image;
        }

        public Graphics getGraphics() {
            return graphics;
        }
    }

    private static Map<String, CachedImage> cache = new HashMap<>();

    private static final long EXPIRY_MS = 10 * 1000;
    private static final long NANOS_PER_MILLI = 1000000;

    public static CachedImage create(String id, int w, int h) {
        final BufferedImage newImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        final Graphics newGraphics = newImage.getGraphics();

        CachedImage image = new CachedImage(newImage, newGraphics, nowMillis());
        // An existing entry with the same id is replaced.
        cache.put(id, image);

        return image;
    }

    public static CachedImage get(String id) {
        return cache.get(id);
    }

    public static void evictExpired() {
        Iterator<Map.Entry<String, CachedImage>> iter = cache.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, CachedImage> entry = iter.next();

            // Example: an entry made at 5000 ms survives a check at 15000 and is removed once the
            // clock passes 15000.
            if (entry.getValue().timestamp < nowMillis() - EXPIRY_MS) {
                iter.remove();
            }
        }
    }

    /**
     * Comes from the monotonic nanosecond clock, so values only compare with each other and are
     * not wall-clock time.
     */
    private static long nowMillis() {
        return System.nanoTime() / NANOS_PER_MILLI;
    }

}

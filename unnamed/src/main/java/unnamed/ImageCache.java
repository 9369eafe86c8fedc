/*
 * Wraps an image loader and caches only images whose name contains ".alwayscopy.", keeping a
 * separate copy per prefix under the key "prefix:name". Every other name is fetched from the
 * loader again on each call. The map has no locking or eviction, so entries stay for the cache's
 * lifetime.
 */
package unnamed;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

public class ImageCache {
    private final AppContext2 loader;
    private final Map<String, AnimatedImage> cache = new HashMap<>();

    public ImageCache(AppContext2 loader) {
        this.loader = loader;
    }

    public AnimatedImage getImage(String name, String prefix, Component component) {
        // A null name short-circuits to null without touching the loader.
        if (name == null) {
            return null;
        }
        else {
            AnimatedImage image = null;
            // Only images marked ".alwayscopy." are copied and cached per prefix
            boolean alwaysCopy = name.contains(".alwayscopy.");
            String key = null;
            if (alwaysCopy) {
                // For prefix "a" and name "x.alwayscopy.gif" the key is "a:x.alwayscopy.gif", so
                // another prefix gets its own copy.
                key = prefix + ":" + name;
                image = this.cache.get(key);
            }

            if (image == null) {
                image = this.loader.loadImage(name, component);
                if (alwaysCopy) {
                    image = image.copyIfAlwaysCopy(component);
                    this.cache.put(key, image);
                }
            }

            return image;
        }
    }
}

package unnamed;

import java.awt.Image;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers which class last asked for an image, for debugging image load notifications.
 */
public class ImageLogger {
    /**
     * Weak keys let an image drop out once nothing else holds it. A later register for the same
     * image overwrites the owner.
     */
    private static final Map<Image, String> owners = Collections.synchronizedMap(new WeakHashMap<>());

    public static void registerImage(Image image, String owner) {
        if (image != null) {
            owners.put(image, owner);
        }
    }
}

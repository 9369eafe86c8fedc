package unnamed;

import java.awt.Image;
import java.util.Hashtable;

/**
 * The panel that map objects (clouds, post-its, badges) are drawn on: it gives them the client,
 * the channel name, pictures and the shared clock.
 */
public abstract class RenderContext extends CachedImage {

    /**
     * host, cache and size go unchanged to CachedImage.
     */
    public RenderContext(ClientContext host, Hashtable cache, int size) {
        super(host, cache, size);
    }

    public abstract ClientContext getAppContext();

    public abstract String getChannelName();

    /** Keeps the image loading while it is drawn. */
    public abstract void setImage(Image image);

    /** The fraction of the duration in milliseconds passed since the start on the nanosecond clock. */
    public static float progress(long start, double duration) {
        return fractionSince(start, duration);
    }

    /**
     * Gives the same result as progress, since both delegate to fractionSince.
     */
    public static float getProgress(long start, double duration) {
        return fractionSince(start, duration);
    }
}

package unnamed;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Told when an image it asked for has a frame ready to draw; it can be handed wherever an
 * ImageObserver is taken (ImageBox tells it through onFrameReady).
 */
public interface ImageListener extends ImageObserver {
    void onFrameReady(AnimatedImage image);

    /** Keeps observing until the image is complete or failed. */
    @Override
    default boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        // True asks for more updates. FRAMEBITS alone is not in the mask, so each new animation
        // frame keeps it observing.
        return (infoflags & (ALLBITS | ABORT | ERROR)) == 0;
    }
}

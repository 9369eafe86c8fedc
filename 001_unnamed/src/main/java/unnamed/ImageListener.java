package unnamed;

/**
 * Told when an image it asked for has a frame ready to draw.
 */
public interface ImageListener {
    void onFrameReady(AnimatedImage image);
}

package unnamed;

/**
 * An image shown next to a nick in a list, with an optional fixed width it takes up.
 */
public class SpriteEntry {
    public final AnimatedImage image;
    /**
     * Boxed so it can be null when no fixed width applies.
     */
    public final Integer fixedWidth;

    public SpriteEntry(AnimatedImage image, Integer fixedWidth) {
        this.image = image;
        this.fixedWidth = fixedWidth;
    }
}

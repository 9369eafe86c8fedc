package unnamed;

/**
 * Puts images on a canvas as sprites inside named groups.
 */
public class Overlay {
    private final SpriteCanvas canvas;

    public Overlay(SpriteCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Adds the image at x, y inside the group {@code parent} (or at top level for null), anchored
     * at its centre unless an anchor is given, and returns its sprite.
     */
    public HoverImage createWindow(int depth, AnimatedImage image, String name, String parent, int x, int y,
            Anchor2 anchor) {
        HoverImage sprite = new HoverImage(depth, name, image);
        sprite.setLookupName(parent);
        if (anchor != null) {
            sprite.setAnchor(anchor);
        }
        // A single keyframe places the sprite; it reaches the canvas only after name, group,
        // anchor and position are set.
        sprite.addStep(new Keyframe(x, y));
        canvas.addSprite(sprite);
        return sprite;
    }
}

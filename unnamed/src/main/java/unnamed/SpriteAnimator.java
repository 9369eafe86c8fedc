package unnamed;

/**
 * The effects and animated values of one sprite, made for a sprite that gets animated.
 */
public class SpriteAnimator extends NodeProperties {
    /**
     * Takes the sprite whose effects and animated values it keeps.
     */
    public SpriteAnimator(Sprite sprite) {
        super(sprite);
    }
}

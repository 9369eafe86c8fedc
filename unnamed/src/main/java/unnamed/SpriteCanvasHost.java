package unnamed;

/**
 * Marks a component that is a sprite canvas.
 */
public interface SpriteCanvasHost {
}

package unnamed;

/**
 * A chat window that shows its chat area on a sprite canvas.
 */
public interface MessageFrame {
    /**
     * Returns a SpriteCanvas, not a frame.
     */
    SpriteCanvas getGroupFrame();

    String getName();
}

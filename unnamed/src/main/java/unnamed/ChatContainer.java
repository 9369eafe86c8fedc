package unnamed;

/**
 * A chat window whose content is drawn on a sprite canvas.
 */
public interface ChatContainer {
    /**
     * ChatFrame.dispose resets this canvas when the window implements this interface.
     */
    SpriteCanvas getPanel();

    SpriteCanvas getGamePanel();
}

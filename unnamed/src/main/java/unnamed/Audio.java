package unnamed;

import java.awt.Frame;

/**
 * Lets a player window follow the chat window that is active.
 */
public interface Audio {
    void bind(Frame player);

    void setActive(Frame player, boolean active);

    ChatFrame getController();

    boolean isEnabled();
}

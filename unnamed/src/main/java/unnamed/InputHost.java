package unnamed;

import java.awt.event.KeyEvent;

/**
 * A window with a chat input line: it sends the line, knows the nicks that can be completed in it
 * and sees the typed keys.
 */
public interface InputHost {
    ImageLoader getClient();

    /** Sends a line typed in the input; {@code tab} is the nick last completed with Tab, or null. */
    void submitInput(String line, String tab);

    /**
     * Takes the raw AWT event, so both the typed character and the modifier keys are available.
     */
    void handleKeyTyped(KeyEvent event);

    String[] getNickList();

    String[] getChannelNicks();
}

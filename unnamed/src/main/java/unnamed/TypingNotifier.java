/*
 * Sends a typing notification to a fixed set of recipients while the user types in a text input,
 * at most once every three seconds. keyTyped asks hasTextChanged whether the text looks like
 * ongoing typing and checks the time since the last notice. sendTypingNotice then builds a
 * TYPING_NOTIFICATION node naming each recipient.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class TypingNotifier implements KeyListener {
    /** Don't send notification until minimum number of characters are typed. */
    private final static int MIN_TEXT_LENGTH = 10;
    private final AppContext chat;
    private final Collection<String> recipients;
    /**
     * Starts at construction time, so no notice goes out during the first three seconds.
     */
    private long lastSentTime = System.currentTimeMillis();
    private String lastText = null;

    public TypingNotifier(AppContext chat, String recipient) {
        this(chat, Arrays.asList(recipient));
    }

    /** For a window that knows the client only as its ImageLoader. */
    public TypingNotifier(ImageLoader client, Collection<String> recipients) {
        // The client must be an AppContext2, or the cast throws.
        this(((AppContext2) client).findHandler(AppContext.class), recipients);
    }

    public TypingNotifier(AppContext chat, Collection<String> recipients) {
        super();
        this.chat = chat;
        this.recipients = recipients;
    }

    @Override
    public void keyPressed(KeyEvent event) {
    }

    @Override
    public void keyReleased(KeyEvent event) {
    }

    @Override
    public void keyTyped(KeyEvent event) {
        try {
            if (hasTextChanged(event)) {
                long currentTimeMillis = System.currentTimeMillis();
                // Sends only when the last notice is more than 3000 ms old. For example, after a
                // send at 10000 a key at 12500 is skipped and a key at 13001 sends.
                if (lastSentTime <
                        (currentTimeMillis - TimeUnit.SECONDS.toMillis(3))) {
                    this.lastSentTime = currentTimeMillis;
                    sendTypingNotice();
                }
            }
        } catch (TypingException e) {

        }
    }

    /**
     * True only for a TextInput holding more than MIN_TEXT_LENGTH characters that does not start
     * with a slash and whose length differs from the remembered text. lastText is updated only on
     * a false result, so while true results continue it keeps the older text.
     */
    private final boolean hasTextChanged(KeyEvent event) {
        if (event.getComponent() instanceof TextInput) {
            TextInput textComp = (TextInput) event.getComponent();
            if (textComp.getText().length() > MIN_TEXT_LENGTH) {
                final boolean maybeTyping = lastText != null &&
                        lastText.length() != textComp.getText().length();
                if (maybeTyping && !textComp.getText().startsWith("/")) {
                    return true;
                }
            }
            lastText = textComp.getText();
        }

        return false;
    }

    private final void sendTypingNotice() {
        // An empty recipient list sends nothing.
        if (recipients.size() < 1)
            return;

        ConfigNode message =
                chat.getCursor().createNode("TYPING_NOTIFICATION");

        for (String recipient : recipients)
            message.add("NICKNAME", recipient);

        chat.isItemSelected(message);
    }
}

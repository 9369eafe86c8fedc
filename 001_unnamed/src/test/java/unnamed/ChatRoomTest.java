package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.util.StringTokenizer;

import org.junit.jupiter.api.Test;

/** The channel window as the server's lines open and feed it (needs a display; CI runs xvfb-run). */
class ChatRoomTest {

    private static void line(AppContext2 ctx, String... fields) throws Exception {
        String sep = AppContext2.separator;
        AppContext2.handleTokens(ctx, new StringTokenizer(String.join(sep, fields), sep));
        EventQueue.invokeAndWait(() -> { });
    }

    @Test
    void serverLinesOpenAndFillTheChannelWindow() throws Exception {
        AppContext2 ctx = new AppContext2("localhost", 1);
        line(ctx, "n", "Hans", "tok1");
        line(ctx, "o", "Flirt", "800", "600", "Willkommen");
        ChatRoomPanel room = (ChatRoomPanel) ctx.getChatFrame("Flirt");
        try {
            assertTrue(room.isShowing());
            line(ctx, "u", "Flirt", "anna", "ben");
            line(ctx, "+", "Flirt", "carl");
            line(ctx, "-", "Flirt", "ben");
            line(ctx, "k", "Flirt", "anna", "hallo welt");
            assertArrayEquals(new String[] { "anna", "carl" }, room.getChannelNicks());
            assertTrue(room.getChatText().getText().contains("hallo welt"), room.getChatText().getText());
        } finally {
            EventQueue.invokeAndWait(room::dispose);
        }
    }
}

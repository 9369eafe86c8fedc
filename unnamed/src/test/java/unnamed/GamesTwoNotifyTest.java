/*
 * Tests two chat-window features: a completed quest announced through QuestNotificationManager
 * appearing in the chat text of a channel opened by server lines, and the input line offering
 * words of earlier lines for completion. Server lines go through handleTokens followed by an empty
 * invokeAndWait, and private fields are reached by reflection.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import java.util.StringTokenizer;

import org.junit.jupiter.api.Test;

/** Quest completion notices in the channel windows (needs a display; CI runs xvfb-run). */
class GamesTwoNotifyTest {

    private static void line(AppContext2 ctx, String... fields) throws Exception {
        String sep = AppContext2.separator;
        AppContext2.handleTokens(ctx, new StringTokenizer(String.join(sep, fields), sep));
        // An empty task on the event queue returns only after the events queued before it have
        // run, so the line's effects are in place for the next step.
        EventQueue.invokeAndWait(() -> { });
    }

    @Test
    void aCompletedQuestIsAnnouncedInTheChannelThatOpensLater() throws Exception {
        AppContext2 ctx = new AppContext2("localhost", 1);
        AppContext services = ctx.findHandler(ClientServices.class);
        // The quests.inchatnotification feature is added before the board is built.
        ctx.getClientConfig().getFeatures().add("quests.inchatnotification");
        QuestManager quests = ctx.findHandler(QuestManager.class);
        quests.getQuests().updateTopEntry(new SuggestionItem((short) 1, 0, "Stufe 1", "", "level"));
        QuestNotificationManager board = new QuestNotificationManager(services, quests);
        // "n" logs in as Hans with a token; "o" opens channel Flirt at 800×600 with a welcome
        // text, and that frame is then looked up by name.
        line(ctx, "n", "Hans", "tok1");
        line(ctx, "o", "Flirt", "800", "600", "Willkommen");
        ChatRoomPanel room = (ChatRoomPanel) ctx.getChatFrame("Flirt");
        try {
            Quest quest = new Quest("Komm chatten!", (byte) 100, true, true, false, false, "", "", "1", 10, true, "chat");
            // Index 3 is passed here, while the expected link reads "/quest show 4".
            board.onItemSelected(3, quest);
            // Polls up to 100 × 20 ms, two seconds; the failure message prints the whole chat
            // text.
            for (int i = 0; i < 100 && !room.getChatText().getText().contains("Quest erledigt|/quest show 4"); i++) {
                Thread.sleep(20);
            }
            assertTrue(room.getChatText().getText().contains("Quest erledigt|/quest show 4"), room.getChatText().getText());
            board.dispose();
        } finally {
            // The room is disposed on the event thread.
            EventQueue.invokeAndWait(room::dispose);
        }
    }

    private static void press(EditorPanel input, int key) throws Exception {
        EventQueue.invokeAndWait(() -> input.dispatchEvent(
                new KeyEvent(input, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    void theInputLineOffersWordsOfEarlierLinesAndEnterPutsOneIn() throws Exception {
        // The listener given to the panel answers false for every event.
        EditorPanel input = new EditorPanel(e -> false);
        JFrame frame = new JFrame();
        EventQueue.invokeAndWait(() -> {
            frame.add(input);
            frame.setSize(300, 100);
            frame.setVisible(true);
        });
        try {
            EventQueue.invokeAndWait(() -> input.setText("hallo Hamburg"));
            // Enter takes "hallo Hamburg" as a finished line, so its words become candidates.
            press(input, KeyEvent.VK_ENTER);
            EventQueue.invokeAndWait(() -> input.setText("wir fahren nach ha"));
            EventQueue.invokeAndWait(() -> { });
            assertTrue(EditorBindings.getRenderer(helper(input)).isVisible(), "the popup opens for \"ha\"");
            // Both words of the earlier line, "hallo" and "Hamburg", start with "ha" when case is
            // ignored, hence 2 entries.
            assertEquals(2, EditorBindings.getCount(helper(input)));
            // Down then Enter picks the second entry, Hamburg, which replaces "ha" at the end of
            // the line and closes the popup.
            press(input, KeyEvent.VK_DOWN);
            press(input, KeyEvent.VK_ENTER);
            assertEquals("wir fahren nach Hamburg", input.getText());
            assertFalse(EditorBindings.getRenderer(helper(input)).isVisible());
        } finally {
            EventQueue.invokeAndWait(frame::dispose);
        }
    }

    private static EditorBindings helper(EditorPanel input) throws Exception {
        // The completion helper is held in the panel's private helper field.
        java.lang.reflect.Field f = EditorPanel.class.getDeclaredField("helper");
        f.setAccessible(true);
        return (EditorBindings) f.get(input);
    }
}

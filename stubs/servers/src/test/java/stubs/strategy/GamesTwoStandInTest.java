package stubs.strategy;

import stubs.StandInTests;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.chat.ChatServerStandIn;
import unnamed.AppContext2;
import unnamed.ChatFrame;
import unnamed.ClientProtocol;
import unnamed.GameWindowController;
import unnamed.Quest;
import unnamed.QuestManager;
import unnamed.Widget;

/**
 * The strategy game and the quests as a user reaches them against the stand-ins: "/smw" typed in
 * a channel window opens the meta game with the strategy server's player data, and the quest state
 * the chat server sends after lines typed in a channel reaches the quest list and the channel.
 */
class GamesTwoStandInTest {
    private ChatServerStandIn server;
    private StrategyServerStandIn strategy;

    @BeforeEach
    void start() throws Exception {
        server = new ChatServerStandIn(0);
        strategy = new StrategyServerStandIn(0);
        server.strategyPort = strategy.getPort();
        server.strategyPassword = strategy.getPassword();
        for (Runnable r : new Runnable[] { server::run, strategy::run }) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            t.start();
        }
    }

    @AfterEach
    void stop() throws Exception {
        server.close();
        strategy.close();
        EventQueue.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames()) {
                f.dispose();
            }
        });
    }


    private AppContext2 loginInFlirt() throws Exception {
        AppContext2 anna = new AppContext2("localhost", server.getPort());
        anna.submitLogin("anna", "pw", "Flirt", false);
        StandInTests.await("Flirt window open", () -> anna.getChatFrame("Flirt") != null);
        return anna;
    }

    private static void type(AppContext2 ctx, ChatFrame frame, String text) throws Exception {
        EventQueue.invokeAndWait(() -> ctx.processInput(frame, frame, null, text, false));
    }

    private static GameWindowController gameWindow(AppContext2 ctx) {
        for (Object module : AppContext2.pendingTasks(ctx).values()) {
            if (module instanceof ClientProtocol) {
                try {
                    Field f = ClientProtocol.class.getDeclaredField("gameScreen");
                    f.setAccessible(true);
                    return (GameWindowController) f.get(module);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    @Test
    void smwTypedInAChannelOpensTheMetaGameWithTheServersPlayer() throws Exception {
        AppContext2 anna = loginInFlirt();
        type(anna, anna.getChatFrame("Flirt"), "/smw");
        StandInTests.await("meta game window with the player's data", () -> {
            GameWindowController w = gameWindow(anna);
            return w != null && w.getRegion() != null;
        });
        GameWindowController window = gameWindow(anna);
        assertTrue(java.util.Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && f.getTitle().startsWith("SmileyWars")));
        // the data file's player: 1500 gold, level 3
        assertEquals(1500, window.getRegion().startTime);
        assertEquals(3, window.getRegion().count);
        anna.logout();
    }

    @Test
    void questStateFromTheServerReachesTheQuestListAndTheChannel() throws Exception {
        AppContext2 anna = loginInFlirt();
        QuestManager quests = anna.findHandler(QuestManager.class);
        // the configuration before the login answer turned the quest system on
        assertNotNull(quests.getBoard());
        ChatFrame flirt = anna.getChatFrame("Flirt");
        for (String line : new String[] { "hallo", "eins", "zwei" }) {
            type(anna, flirt, line);
        }
        StandInTests.await("quest done", () -> {
            Quest q = quests.getQuests().getItems().get((short) 1);
            return q != null && q.getCompleteness() == 100;
        });
        assertEquals("Komm chatten!", quests.getQuests().getItems().get((short) 1).getTitle());
        StandInTests.await("notice in the channel", () -> flirt.getContentPanel().getText().contains("Quest erledigt"));
        // the notice's {sprite}type:quest is the quest's panel, drawn with the quest's tile
        StandInTests.await("its sprite", () -> flirt.getContentPanel().findOverlay("QuestNotificationPanel") instanceof Widget
                && ((Widget) flirt.getContentPanel().findOverlay("QuestNotificationPanel")).getWidth2() > 0);
        anna.logout();
    }
}

package stubs.strategy;

import stubs.StandInTests;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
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
import unnamed.ShapeElement;
import unnamed.Sprite;
import unnamed.SpriteCanvas;
import unnamed.TextSpan;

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
        server.strategy = strategy;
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

    /** The window of the module the n-th "/smw" of this user opened. */
    private static GameWindowController gameWindow(AppContext2 ctx, int n) {
        Object module = AppContext2.pendingTasks(ctx).get("SmileyWars" + n);
        try {
            Field f = ClientProtocol.class.getDeclaredField("gameScreen");
            f.setAccessible(true);
            return module == null ? null : (GameWindowController) f.get(module);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The sprite of that name once the canvas has painted it (by itself: nothing covers or uncovers the window here). */
    private static Sprite painted(AppContext2 ctx, int n, String name) throws Exception {
        StandInTests.await(name + " painted", () -> {
            GameWindowController w = gameWindow(ctx, n);
            Sprite s = w == null ? null : w.getShape().getSprite(name);
            return s != null && s.getGlobalPosition() != null;
        });
        return gameWindow(ctx, n).getShape().getSprite(name);
    }

    /** A left click on the middle of a painted sprite, as the mouse gives it to the canvas. */
    private static void click(SpriteCanvas canvas, Sprite sprite) throws Exception {
        Point p = sprite.getGlobalPosition();
        EventQueue.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, p.x + sprite.getWidgetWidth() / 2, p.y + sprite.getWidgetHeight() / 2, 1, false, MouseEvent.BUTTON1)));
    }

    @Test
    void aMetaWindowPaintsItsContentAndWhatAClickAnswersByItself() throws Exception {
        AppContext2 anna = loginInFlirt();
        type(anna, anna.getChatFrame("Flirt"), "/smw");
        // the data file's first mine, level 2, and its "+" (upgrade)
        assertEquals("Stufe 2", ((TextSpan) painted(anna, 1, "MineLevelText:1")).getText());
        SpriteCanvas canvas = gameWindow(anna, 1).getShape();
        click(canvas, canvas.getItems(o -> o instanceof Sprite && "UPGRADE_MINE:1".equals(((Sprite) o).getClickCommand())).get(0));
        StandInTests.await("the upgraded level painted", () -> {
            Sprite level = canvas.getSprite("MineLevelText:1");
            return level != null && "Stufe 3".equals(((TextSpan) level).getText()) && level.getGlobalPosition() != null;
        });
        anna.logout();
    }

    @Test
    void harvestingAMineAddsItsStoreToTheGold() throws Exception {
        AppContext2 anna = loginInFlirt();
        type(anna, anna.getChatFrame("Flirt"), "/smw");
        painted(anna, 1, "Mine:0");
        SpriteCanvas canvas = gameWindow(anna, 1).getShape();
        StandInTests.await("hit area of the first mine painted", () -> canvas.getItems(o -> o instanceof ShapeElement
                && "Mine:1".equals(((ShapeElement) o).getUserData()) && ((ShapeElement) o).getGlobalPosition() != null).size() == 1);
        click(canvas, canvas.getItems(o -> o instanceof ShapeElement && "Mine:1".equals(((ShapeElement) o).getUserData())).get(0));
        // the data file's 1500 gold and the first mine's 120 in store
        StandInTests.await("gold of the harvest", () -> gameWindow(anna, 1).getRegion().startTime == 1620);
        anna.logout();
    }

    @Test
    void eachTutorialStartsInTurnInItsWindowAndShowsItsBubble() throws Exception {
        AppContext2 anna = loginInFlirt();
        // Tutorial1 … Tutorial7 and AchievementTutorial1 belong to these windows; Tutorial2 is an empty lesson
        String[] windows = { "2", "0", "1", "2", "1", "3", "2", "6" };
        for (int i = 0; i < windows.length; i++) {
            type(anna, anna.getChatFrame("Flirt"), "/smw " + windows[i]);
            if (i == 1) {
                StandInTests.await("goldmine open", () -> gameWindow(anna, 2) != null && gameWindow(anna, 2).getRegion() != null);
                continue;
            }
            Sprite bubble = painted(anna, i + 1, (i == 7 ? "arthor" : "milly") + ":Bubble");
            if (i == 0) {
                // its text comes in whole by itself, no mouse over the window
                StandInTests.await("Tutorial1's text revealed", ((TextSpan) bubble)::isDone);
            }
        }
        anna.logout();
    }

    @Test
    void theSettingsSkipAndResetAreAnsweredAndTheMarketListsItsItems() throws Exception {
        AppContext2 anna = loginInFlirt();
        ChatFrame flirt = anna.getChatFrame("Flirt");
        type(anna, flirt, "/smw 7");
        painted(anna, 1, "ResetAccount");
        SpriteCanvas settings = gameWindow(anna, 1).getShape();
        // "Spieleinstieg überspringen" and "Spielkonto zurücksetzen", each confirmed with "Ja"
        for (String command : new String[] { "SkipTutorial", "ConfirmSkipTutorial", "ResetAccount", "ConfirmReset" }) {
            EventQueue.invokeAndWait(() -> settings.fireAction(command));
        }
        StandInTests.await("both answered", () -> flirt.getContentPanel().getText().contains("Der Spieleinstieg ist übersprungen.")
                && flirt.getContentPanel().getText().contains("Dein Spielkonto ist zurückgesetzt."));
        type(anna, flirt, "/smw 5");
        // the data file's first item, with its buy button
        painted(anna, 2, "BuyButton:1");
        anna.logout();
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
                && ((Widget) flirt.getContentPanel().findOverlay("QuestNotificationPanel")).getWidgetWidth() > 0);
        anna.logout();
    }
}

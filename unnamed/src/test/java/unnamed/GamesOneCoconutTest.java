/*
 * Tests the channel games driven by generic protocol messages. Start messages dispatched to a
 * logged-in client must put a CoconutCatchScreen, a TreasureHunt and a SnowBall, in that order,
 * into the channel window's text label. A coconut clicked twice must be submitted once in a
 * COCONUT_COLLECT carrying the channel name. The Client subclass hands out its own parsed table as
 * the current screen and records each node given to showScreen, which is how outgoing messages are
 * observed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class GamesOneCoconutTest {

    /**
     * Defines COCONUT_COLLECT with the CHANNEL_NAME and COCONUT_ID fields the second test reads
     * from the submitted node.
     */
    static final String PROTOCOL = "3;20;COCONUT_COLLECT;CHANNEL_NAME;COCONUT_ID;;21;11;22;12;;9;;4;;:;;";

    /** A client whose generic messages are kept instead of sent. */
    static class Client extends AppContext2 {
        /**
         * Parsed once per Client and returned by getCurrentScreen, so the COCONUT_COLLECT type the
         * game builds comes from this table.
         */
        final ConfigNode protocol = ConfigNode.parse(PROTOCOL);
        final List<ConfigNode> sent = new CopyOnWriteArrayList<>();

        Client() {
            super("localhost", 1);
        }

        @Override
        public ConfigNode getCurrentScreen() {
            return protocol;
        }

        @Override
        public boolean showScreen(ConfigNode screen) {
            // Returns true so the caller takes the message as delivered.
            sent.add(screen);
            return true;
        }
    }

    /** The start messages of the three channel games, as a server defines them. */
    static final String START_PROTOCOL = "4;20;CHANNEL_NAME;SEED;DURATION;SIZE;DIFFICULTY;COCONUT_START;TIMEOUT_SECONDS;"
            + "IMAGE;LEVEL_ID;TREASUREHUNT_START;SPRITE_NAME;KEY;VALUE;KEY_VALUE;CONFIG;SPRITE;;9;;4;;4;;4;;4;;20;21;22;23;24;;"
            + "4;;9;;4;;20;26;27;28;;9;;9;;9;;31;32;;11;33;12;;30;20;34;;:;;";

    @Test
    void startMessagesOfTheServerOpenTheGamesInTheirChannelWindow() throws Exception {
        AppContext2 client = new AppContext2("localhost", 1);
        // The client logs in as "anna", the same nick the snowball's config names as its target.
        client.onLoggedIn("anna", "sessiontoken");
        // The window is opened on the event thread under the name "Kokos"; every start message
        // carries that name in CHANNEL_NAME, and the widgets are then looked for in this frame.
        java.awt.EventQueue.invokeAndWait(() -> client.openChannelWindow("Kokos", 700, 500, "Kokos"));
        ChatFrame frame = client.getChatFrame("Kokos");
        ConfigNode p = ConfigNode.parse(START_PROTOCOL);
        ConfigNode coconut = p.createNode("COCONUT_START");
        // Seed 7, duration 5000, size 3 and difficulty 100, the same values the second test passes
        // to the CoconutCatchScreen constructor.
        coconut.putInt("SEED", 7);
        coconut.putInt("DURATION", 5000);
        coconut.putInt("SIZE", 3);
        coconut.putInt("DIFFICULTY", 100);
        ConfigNode hunt = p.createNode("TREASUREHUNT_START");
        hunt.putInt("TIMEOUT_SECONDS", 30);
        hunt.putString("IMAGE", "1");
        hunt.putInt("LEVEL_ID", 4);
        // A SPRITE start named "snowball" whose CONFIG holds one KEY_VALUE pair, nick = anna.
        ConfigNode snowball = p.createNode("SPRITE");
        snowball.putString("SPRITE_NAME", "snowball");
        ConfigNode config = p.createNode("CONFIG");
        ConfigNode target = p.createNode("KEY_VALUE");
        target.putString("KEY", "nick");
        target.putString("VALUE", "anna");
        config.add("KEY_VALUE", target);
        snowball.put("CONFIG", config);
        try {
            // Each start is dispatched on the event thread in list order; the assertion expects
            // the widgets in that same order.
            for (ConfigNode start : List.of(coconut, hunt, snowball)) {
                start.putString("CHANNEL_NAME", "Kokos");
                java.awt.EventQueue.invokeAndWait(() -> client.dispatchMessage(start));
            }
            List<Class<?>> opened = new java.util.ArrayList<>();
            // Records only each widget's class, so the check is on which games opened and their
            // order.
            for (Object widget : frame.getTextLabel().getWidgets()) {
                opened.add(widget.getClass());
            }
            assertEquals(List.of(CoconutCatchScreen.class, TreasureHunt.class, SnowBall.class), opened);
        } finally {
            ((CoconutCatchScreen) frame.getTextLabel().getWidgets().iterator().next()).dispose();
            // The frame is disposed after the coconut screen, the first widget, has been disposed.
            frame.dispose();
        }
    }

    @Test
    void clickedCoconutIsCollectedOnceAndSentWithTheChannel() throws Exception {
        Client client = new Client();
        // getTitle answers "Kokos", which is the channel name the collect message must carry;
        // methods returning boolean answer false and all others null.
        MainWindow window = (MainWindow) Proxy.newProxyInstance(MainWindow.class.getClassLoader(),
                new Class<?>[] {MainWindow.class},
                (o, m, a) -> m.getName().equals("getTitle") ? "Kokos" : m.getReturnType() == boolean.class ? false : null);
        Panel parent = new Panel();
        parent.setSize(800, 600);
        // Arguments: window, client, an 800×600 parent, seed 7, duration 5000, size 3, difficulty
        // 100.
        CoconutCatchScreen game = new CoconutCatchScreen(window, client, parent, 7, 5000, 3, 100);
        try {
            // the ids fall in the order the seed gives them; a short game spawns one per frame
            int first = Math.abs(new Random(7 + 42).nextInt());
            // a frame: the backlog spawns a coconut and the canvas draws it
            game.paintRegion(new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB).getGraphics(), 0, 0, 800, 600, null);
            // The sprite name is "coconut" followed by the first id drawn from new Random(49), the
            // seed 7 plus 42.
            Sprite coconut = game.canvas.getSprite("coconut" + first);
            assertNotNull(coconut);
            // The same sprite is pressed twice; the submitted list must still hold its id only
            // once.
            for (int i = 0; i < 2; i++) {
                MouseEvent press = new MouseEvent(game.canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false);
                press.setSource(coconut);
                game.mousePressed(press);
            }
            // The first submit sends the pending ids as one COCONUT_COLLECT.
            CoconutCatchScreen.runSubmit(game);
            assertEquals(1, client.sent.size());
            ConfigNode collect = client.sent.get(0);
            assertTrue(collect.isType("COCONUT_COLLECT"));
            assertEquals("Kokos", collect.getString("CHANNEL_NAME"));
            assertEquals(List.of(first), collect.getAll("COCONUT_ID"));
            // nothing new collected: nothing is sent
            CoconutCatchScreen.runSubmit(game);
            // A second submit with no new click sends nothing, so the count stays at 1.
            assertEquals(1, client.sent.size());
        } finally {
            game.dispose();
        }
    }
}

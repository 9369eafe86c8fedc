/*
 * Tests the meta game module against the FakeServer of GamesTwoEditorTest, both speaking the
 * protocol table read from ClientProtocol. ClientProtocol is started with connection params, the
 * test checks the login fields the server receives, then sends meta, player and overview messages
 * and waits for the windows and tutorial thread they open. Both polling helpers allow about five
 * seconds (250 × 20 ms) before reporting false.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import unnamed.GamesTwoEditorTest.FakeServer;

class GamesTwoMetaTest {

    /**
     * Only displayable frames count, so a disposed frame that keeps its title does not match.
     */
    static boolean windowTitled(String title) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            for (Frame f : Frame.getFrames()) {
                if (f.isDisplayable() && title.equals(f.getTitle())) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Looks among all live threads by name.
     */
    static boolean threadRunning(String name) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (name.equals(t.getName())) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Meta information, player and units, which every window of the meta game reads. */
    static void sendPlayer(FakeServer server) throws Exception {
        // Sends a mine count of 3 and a max level of 5.
        ConfigNode meta = server.protocol.createNode("GENERAL_META_INFORMATION");
        meta.put("MINE_MAX_COUNT", 3);
        meta.put("MINE_MAX_LEVEL", 5);
        for (String list : new String[] { "LEVELS_COST", "PRODUCTION_PER_HOUR", "MINE_UPGRADE_LEVEL", "MINE_COUNT_LEVEL",
                "BARRACKS_UPGRADE_COST", "BARRACKS_UNIT_COUNT", "BARRACKS_UPGRADE_LEVEL", "MAX_MONEY_STEP", "FOOD_COUNT_LEVEL" }) {
            // Five values per list, 100 to 500, one for each of the five levels.
            for (int v = 1; v <= 5; v++) {
                meta.add(list, v * 100);
            }
        }
        server.send(meta);
        ConfigNode player = server.protocol.createNode("GENERAL_PLAYER_INFO");
        for (String f : new String[] { "GOLD_IN_ACCOUNT", "PLAYER_LEVEL", "ENERGY", "ENERGY_TIME", "MAX_GOLD_STORAGE", "HC_AMOUNT",
                "GOLDBOOSTEXPIRATION", "EXPERIENCEBOOSTEXPIRATION" }) {
            // Every numeric player field is set to 3; HC_ACTIVE is sent as false.
            player.put(f, 3);
        }
        player.put("HC_ACTIVE", false);
        server.send(player);
        // Unit information and class matching are sent empty, in this order after the player info.
        server.send(server.protocol.createNode("UNIT_INFORMATION"));
        server.send(server.protocol.createNode("CLASS_MATCHING"));
    }

    @Test
    void metaGameModuleLogsInShowsTheWindowsTheServerSendsAndStartsATutorial() throws Exception {
        // The table is read from a fresh ClientProtocol's private protocolTable field, so server
        // and client parse the same definitions.
        String table = (String) GamesTwoEditorTest.field(new ClientProtocol(), "protocolTable");
        try (FakeServer server = new FakeServer(table, true)) {
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("serverPort", "" + server.port());
            // Load start is set three seconds back, in AppletUtils.nanoTime units.
            params.put("loadStartTime", AppletUtils.nanoTime() - 3_000_000_000L);
            // The request "0" comes back to the server as the REQUEST byte 0.
            params.put("request", "0");
            params.put("OTP", "standin");
            params.put("PlayerName", "anna");
            new ClientProtocol().handleMessage("smileywars", GamesTwoEditorTest.context(), null, null, params);

            // The login arrives as KNOCK_ON_SERVER, with PlayerName as USER and OTP as PASSWORD.
            ConfigNode knock = server.next("KNOCK_ON_SERVER");
            assertEquals("anna", knock.getString("USER"));
            assertEquals("standin", knock.getString("PASSWORD"));
            assertEquals(0, knock.getByte("REQUEST"));

            sendPlayer(server);
            ConfigNode mines = server.protocol.createNode("GOLD_OVERVIEW");
            mines.put("GOLD_IN_ACCOUNT", 1500);
            ConfigNode mine = server.protocol.createNode("GOLDMINE_DATA");
            mine.put("MINE_ID", 1);
            mine.put("LEVEL", 2);
            mine.put("MINE_STORAGE", 120);
            mines.add("GOLDMINE_DATA", mine);
            server.send(mines);
            // Each overview message opens its own titled window; the test waits for each one
            // before sending the next.
            assertTrue(windowTitled("SmileyWars Goldmine"));

            ConfigNode barracks = server.protocol.createNode("BARRACKS_INFORMATION");
            barracks.put("BARRACKS_LEVEL", 1);
            server.send(barracks);
            assertTrue(windowTitled("SmileyWars Baracke"));

            ConfigNode market = server.protocol.createNode("MARKET_OVERVIEW");
            ConfigNode category = server.protocol.createNode("SHOP_CATEGORY");
            category.put("CATEGORY_NAME", "Boni");
            category.put("CATEGORY_ID", 0);
            market.add("SHOP_CATEGORY", category);
            server.send(market);
            assertTrue(windowTitled("SmileyWars Markt"));

            ConfigNode tutorial = server.protocol.createNode("START_TUTORIAL");
            tutorial.put("TUTORIAL_NAME", "Tutorial7");
            server.send(tutorial);
            // The tutorial runs on a thread named after TUTORIAL_NAME.
            assertTrue(threadRunning("Tutorial7"));
        }
    }
}

/*
 * Runs module jobs the way server input drives them, through a client that records what it would
 * send instead of sending it. Server lines go through AppContext2.handleTokens and server messages
 * through dispatchMessage. Each is followed by an empty invokeAndWait, which returns only after
 * every event queued before it has run, so work posted to the event thread is done before the
 * assertions. A module named on an m line is then fetched by its id from pendingTasks. The tests
 * cover the toolbar's favourite stars, the shop's category filter and the converter's limits, and
 * each disposes the windows it opens.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The module jobs as the server starts them: favourites of the auction toolbar, the shop's
 * categories, and the converter's choice of what to convert.
 */
class ModulesJobsTest {
    /**
     * Field separator of the line protocol, used both to build server lines and to compare the
     * lines sent back.
     */
    private static final String S = AppContext2.separator;
    /**
     * PNG bytes of one fully transparent 16 by 16 image, encoded once and returned for every shop
     * picture.
     */
    private static final byte[] BLANK = blank();

    /**
     * A static initializer cannot throw IOException, so a failed encoding is rethrown unchecked
     * and fails class loading.
     */
    private static byte[] blank() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A client that keeps the lines and generic messages it would send. */
    static class Client extends AppContext2 {
        final List<String> lines = new CopyOnWriteArrayList<>();
        final List<ConfigNode> messages = new CopyOnWriteArrayList<>();

        Client() {
            super("localhost", 1);
        }

        /**
         * Keeps the line and reports success, so callers carry on as after a successful send.
         */
        @Override
        public boolean send(String line) {
            lines.add(line);
            return true;
        }

        @Override
        public boolean send(ConfigNode node) {
            messages.add(node);
            return true;
        }

        /**
         * Screens are routed into messages, so a test finds them together with the other sent
         * nodes.
         */
        @Override
        public boolean showScreen(ConfigNode screen) {
            return send(screen);
        }

        /** The shop's pictures, as blank images: the shop waits for its card shadow. */
        @Override
        public byte[] loadLocalResource(String resource) {
            // Any other resource gives null.
            return resource.startsWith("pics/cc/") ? BLANK : null;
        }

        /** A line of the server, as the reader loop hands it on; it is handled on the event thread. */
        void fromServer(String line) throws Exception {
            // The tokenizer splits the line on the separator. The empty invokeAndWait then returns
            // only once everything handleTokens queued on the event thread has run.
            AppContext2.handleTokens(this, new StringTokenizer(line, S));
            EventQueue.invokeAndWait(() -> { });
        }

        /** A message of the server: its modules take it on the event thread, after the lines before it. */
        void fromServer(ConfigNode message) throws Exception {
            dispatchMessage(message);
            EventQueue.invokeAndWait(() -> { });
        }

        Object module(String id) {
            return AppContext2.pendingTasks(this).get(id);
        }
    }

    /**
     * Reads a private field reflectively. getDeclaredField looks only at the object's own runtime
     * class, so a field declared in a superclass is not found and NoSuchFieldException is thrown.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    void favouriteStarTogglesAndTellsTheServer() throws Exception {
        Client ctx = new Client();
        // The o line comes before the m line. The m line starts the module under id tb, with Flirt
        // as its last field, which is also the name used in the lines the toolbar sends.
        ctx.fromServer("o" + S + "Flirt" + S + "700" + S + "500" + S + "Flirt");
        ctx.fromServer("m" + S + "auction.AuctionModule" + S + "tb" + S + "Flirt");
        ToolbarModule tb = (ToolbarModule) ctx.module("tb");
        // while not connected a star is ignored
        ctx.processInput(null, null, null, "/tb-fav !42", false);
        assertTrue(tb.cache.highlightIds.isEmpty());
        // Activating the toolbar and clearing the recorded lines leaves only what the toggles
        // below send.
        tb.setActive(true);
        ctx.lines.clear();
        // !42 toggles: this first press adds 42 and sends the bare id.
        ctx.processInput(null, null, null, "/tb-fav !42", false);
        assertTrue(tb.cache.highlightIds.contains(42));
        assertEquals(List.of("e" + S + "Flirt" + S + "/tb-fav 42"), ctx.lines);
        // the second click takes it back
        ctx.processInput(null, null, null, "/tb-fav !42", false);
        assertTrue(tb.cache.highlightIds.isEmpty());
        // The second toggle's line is the second one recorded, and carries -42 so the server
        // removes the favourite.
        assertEquals("e" + S + "Flirt" + S + "/tb-fav -42", ctx.lines.get(1));
        // the server's own lists add and remove without an answer
        ctx.processInput(null, null, null, "/tb-fav 7", false);
        ctx.processInput(null, null, null, "/tb-fav -7", false);
        assertTrue(tb.cache.highlightIds.isEmpty());
        tb.dispose();
    }

    /**
     * Builds a SHOP node whose kind flag, such as SHOP_VIEW or SHOP_SELECT, is true. It carries a
     * default colour, a font size and one selected tab listing the given item ids in order.
     */
    private static ConfigNode shopMessage(Client ctx, String kind, int... items) {
        ConfigNode msg = ctx.getCurrentScreen().createNode("SHOP");
        msg.putBoolean(kind, true);
        msg.putString("ACTION", "/shop select:");
        msg.putString("TEXT", "Wähle ein Geschenk");
        ConfigNode color = msg.createNode("DEFAULT_COLOR");
        color.putString("COLOR", "K");
        msg.putChild("DEFAULT_COLOR", color);
        ConfigNode size = msg.createNode("DEFAULT_FONTSIZE");
        size.putByte("FONTSIZE", (byte) 12);
        msg.putChild("DEFAULT_FONTSIZE", size);
        ConfigNode tab = msg.createNode("SHOP_TAB");
        tab.putByte("TAB_ID", (byte) 1);
        tab.putString("LABEL", "Geschenke");
        tab.putBoolean("SELECTED", true);
        tab.putChild("TAB_IMAGES", msg.createNode("TAB_IMAGES"));
        for (int id : items) {
            tab.addInt("SI_ID", id);
        }
        msg.add("SHOP_TAB", tab);
        return msg;
    }

    @Test
    void shopCategoriesLimitTheItemsShown() throws Exception {
        Client ctx = new Client();
        ctx.fromServer("o" + S + "Flirt" + S + "700" + S + "500" + S + "Flirt");
        ctx.fromServer("m" + S + "unnamed.ItemShopController" + S + "shop" + S + "Flirt");
        ItemShopController shop = (ItemShopController) ctx.module("shop");
        // Viewing a shop that lists items 1 and 2 opens the window; the items are unknown, so a
        // request for their details goes out.
        ctx.fromServer(shopMessage(ctx, "SHOP_VIEW", 1, 2));
        GiftShopPanel window = shop.shopWindow;
        assertNotNull(window);
        try {
            // the items not known yet are asked for
            assertTrue(ctx.messages.stream().anyMatch(m -> m.isType("SHOP_REQUEST_ITEM_DETAILS")));
            ConfigNode details = ctx.getCurrentScreen().createNode("SHOP");
            // Item 1 gets category 3 and item 2 gets category 5, so a later choice of category 3
            // keeps only item 1.
            for (int id = 1; id <= 2; id++) {
                ConfigNode item = details.createNode("SHOP_ITEM");
                item.putInt("SI_ID", id);
                item.putString("SI_NAME", "Geschenk " + id);
                item.putString("IMAGE", "cc/geschenk" + id + ".png");
                item.putShort("SI_CATEGORY", (short) (id == 1 ? 3 : 5));
                // Each item carries these three child nodes, all with colour K and a timeout of
                // -1.
                for (String part : new String[] { "BORDER_COLOR", "SI_COUNTDOWN_TO_REVEAL", "SI_COUNTDOWN_TO_OUTOFSTOCK" }) {
                    ConfigNode child = item.createNode(part);
                    child.putString("COLOR", "K");
                    child.putInt("TIMEOUT_SECONDS", -1);
                    item.putChild(part, child);
                }
                details.add("SHOP_ITEM", item);
            }
            ctx.fromServer(details);
            // the categories button asks the server
            ctx.lines.clear();
            // The action command Button:1 is the window's categories button, as the expected line
            // shows.
            window.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "Button:1"));
            assertEquals(List.of("e" + S + "Flirt" + S + "/shop sid~shopFrameBtn1:shop:categories"), ctx.lines);
            // which answers with a choice of categories: only their items are shown
            ConfigNode select = shopMessage(ctx, "SHOP_SELECT", 1, 2);
            // The answer names category 3, so the canvas is expected to keep a sprite for Item:1
            // only.
            select.addShort("SI_CATEGORY", (short) 3);
            ctx.fromServer(select);
            SpriteCanvas canvas = (SpriteCanvas) field(window, "canvas");
            assertNotNull(canvas.getSprite("Item:1"));
            assertNull(canvas.getSprite("Item:2"));
        } finally {
            // Both are disposed even when an assertion fails, so no window outlives the test.
            window.dispose();
            shop.dispose();
        }
    }

    @Test
    void converterChoosesNoMoreThanIsThere() throws Exception {
        Client ctx = new Client();
        // Start message with one convertible type, Smileys, holding one item: id 11, named Rose,
        // with COUNT 5.
        ConfigNode start = ctx.getCurrentScreen().createNode("SF_CONVERTER");
        start.putByte("SFCONVERTER_STARTTYPE", (byte) 2);
        ConfigNode list = start.createNode("SF_CONVERTIBLE_LIST");
        ConfigNode type = start.createNode("SF_CONVERTIBLE_TYPE");
        type.putString("NAME", "Smileys");
        list.putChild("SF_CONVERTIBLE_TYPE", type);
        ConfigNode rose = start.createNode("SF_CONVERTIBLE");
        rose.putShort("SHORT_ID", (short) 11);
        rose.putString("NAME", "Rose");
        rose.putString("IMAGE", "rose.png");
        rose.putInt("COUNT", 5);
        list.add("SF_CONVERTIBLE", rose);
        start.add("SF_CONVERTIBLE_LIST", list);
        ctx.fromServer(start);
        // A second flush also runs events that were posted while the first batch was running.
        EventQueue.invokeAndWait(() -> { });
        ConverterPanel converter = ctx.converter;
        // The panel's private frame is passed to processInput below and disposed at the end.
        Frame frame = (Frame) field(converter, "frame");
        try {
            // the panel's links run with its window as the frame
            ctx.processInput(null, frame, null, "/doconvert choose:0:0:3", false);
            ctx.processInput(null, frame, null, "/doconvert choose:0:0:10", false);
            @SuppressWarnings("unchecked")
            ArrayList<ConfigNode> chosen = (ArrayList<ConfigNode>) field(converter, "chosenItems");
            // chosenItems holds the chosen lists; the first entry's first SF_CONVERTIBLE is the
            // rose.
            ConfigNode chosenRose = (ConfigNode) chosen.get(0).getList("SF_CONVERTIBLE").get(0);
            assertEquals(5, chosenRose.getInt("COUNT"));
            // Removal keeps the rose's entry in place and sets its count to 0, which is why get(0)
            // still succeeds below.
            ctx.processInput(null, frame, null, "/doconvert remove:0:0", false);
            chosen = (ArrayList<ConfigNode>) field(converter, "chosenItems");
            assertEquals(0, ((ConfigNode) chosen.get(0).getList("SF_CONVERTIBLE").get(0)).getInt("COUNT"));
            // the temperature stays within 0..9
            for (int i = 0; i < 12; i++) {
                ctx.processInput(null, frame, null, "/doconvert temp:+", false);
            }
            assertEquals(9, field(converter, "listCount"));
        } finally {
            // Disposed even when an assertion fails.
            frame.dispose();
        }
    }
}

package stubs.modules;

import stubs.StandInTests;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.chat.ChatServerStandIn;
import stubs.graphql.GraphQlStandIn;
import unnamed.AppContext2;
import unnamed.CacheUpdate;
import unnamed.ChannelListController;
import unnamed.ChatFrame;
import unnamed.ChatRoomPanel;
import unnamed.DialogHost;
import unnamed.FotoMeetPlugin;
import unnamed.GiftShopPanel;
import unnamed.GroupConnectionListener;
import unnamed.ImageLoader;
import unnamed.ImageRenderer;
import unnamed.ItemShopController;
import unnamed.ListUtils;
import unnamed.NickEntry;
import unnamed.SmileyBox;
import unnamed.SmileyBoxHandler;
import unnamed.SmileyWindow;
import unnamed.TimedLabel;
import unnamed.ZoomPanel;
import unnamed.PromotionPanel;
import unnamed.SidebarPPanel;
import unnamed.Sprite;
import unnamed.SpriteCanvas;
import unnamed.TextLabel2;
import unnamed.ToolbarModule;

/**
 * The modules the server opens by class name, from a logged-in client: a typed command goes to the
 * chat-server stand-in, whose m line makes the client load the module and hand it its callbacks.
 */
class ModulesStandInTest {
    private static final String S = AppContext2.separator;
    private ChatServerStandIn server;
    private GraphQlStandIn graphQl;
    private Client client;
    private ChatFrame flirt;

    /** The client as started, keeping the lines it sends and the notices it is shown. */
    static final class Client extends AppContext2 {
        final List<String> sent = new CopyOnWriteArrayList<>();
        final List<String> shown = new CopyOnWriteArrayList<>();

        Client(int port) {
            super("localhost", port);
        }

        @Override
        public boolean send(String line) {
            sent.add(line);
            return super.send(line);
        }

        @Override
        public void appendToChannel(String channel, String text) {
            shown.add(text);
            super.appendToChannel(channel, text);
        }
    }


    @BeforeEach
    void login() throws Exception {
        server = new ChatServerStandIn(0);
        graphQl = new GraphQlStandIn(0); // joining a channel connects GraphQL too
        System.setProperty("serversetting.DE.graphQlUrl", graphQl.url());
        Thread t = new Thread(server::run);
        t.setDaemon(true);
        t.start();
        client = new Client(server.getPort());
        client.submitLogin("anna", "geheim", "Flirt", false);
        flirt = StandInTests.poll(() -> client.getChatFrame("Flirt"));
        assertNotNull(flirt);
    }

    @AfterEach
    void logout() throws Exception {
        client.logout();
        // a closed client no longer follows the connection events of the next one
        for (PropertyChangeListener l : AppContext2.changeSupport.getPropertyChangeListeners()) {
            if (l instanceof GroupConnectionListener && ((GroupConnectionListener) l).context == client) {
                AppContext2.changeSupport.removePropertyChangeListener(l);
            }
        }
        EventQueue.invokeAndWait(flirt::dispose);
        server.close();
        System.clearProperty("serversetting.DE.graphQlUrl");
        graphQl.stop();
    }

    private void type(String text) throws Exception {
        EventQueue.invokeAndWait(() -> client.processInput((DialogHost) flirt, flirt, null, text, false));
    }

    /** A left click on the canvas at the sprite's place, once it is painted: its middle in height, the given part of its width in. */
    private static void click(SpriteCanvas canvas, Sprite sprite, double across) throws Exception {
        java.awt.Point p = StandInTests.poll(sprite::getGlobalPosition);
        int x = p.x + (int) (sprite.getWidgetWidth() * across);
        int y = p.y + sprite.getWidgetHeight() / 2;
        EventQueue.invokeAndWait(() -> canvas.dispatchEvent(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, x, y, 1, false, java.awt.event.MouseEvent.BUTTON1)));
    }

    /** The first component of the type in the container's tree. */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The smileys' names the auction list shows, top down. */
    private static List<String> rows(JTable table) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < table.getRowCount(); i++) {
            names.add(table.getValueAt(i, 0) + (table.getValueAt(i, 3).toString().isEmpty() ? "" : "*"));
        }
        return names;
    }

    private String navigation() {
        StringBuilder html = new StringBuilder();
        client.findHandler(ChannelListController.class).buildNavigationHtml(html, 36, 0, 0, Color.white, Color.black, true);
        return html.toString();
    }

    @Test
    void auctionOpensOnTbAndAnswersItsCallbacks() throws Exception {
        List<Object> enabled = new CopyOnWriteArrayList<>();
        PropertyChangeListener record = e -> enabled.add(e.getNewValue());
        AppContext2.changeSupport.addPropertyChangeListener("AUCTION_ENABLED", record);
        type("/tb");
        StandInTests.await("the auction's event", () -> !enabled.isEmpty());
        ToolbarModule tb = (ToolbarModule) client.getTheme("AuctionModule");
        assertNotNull(tb);
        AppContext2.changeSupport.removePropertyChangeListener("AUCTION_ENABLED", record);
        assertEquals(List.of(Boolean.TRUE), enabled, "the auction is on for the windows' listeners");
        // the toolbar shows its tab in the channel navigation and takes the tb-* callbacks
        assertTrue(StandInTests.poll(() -> navigation().contains("click_/tb sid~")));
        client.sent.clear();
        type("/tb-fav !42");
        assertTrue(tb.cache.highlightIds.contains(42));
        assertEquals(List.of("e" + S + "Flirt" + S + "/tb-fav 42"), client.sent);
        tb.dispose();
    }

    @Test
    void auctionListShowsTheOfferAndChangesOnSearchSortAndFavourites() throws Exception {
        type("/tb");
        ToolbarModule tb = (ToolbarModule) StandInTests.poll(() -> client.getTheme("AuctionModule"));
        type("/tb-tab 0");
        ListUtils window = StandInTests.poll(() -> tb.pageWindow);
        try {
            JTable table = find(window.getContentPane(), JTable.class);
            // the smileys on offer as the stand-in answered REQUEST_TB_DATA, by series and name
            StandInTests.await("offer listed", () -> table.getRowCount() == 6);
            assertEquals(List.of("Schneemann", "Stern", "Rose", "Tulpe", "Herz", "Kaktus"), rows(table));
            type("/tb-sort price");
            assertEquals(List.of("Kaktus", "Tulpe", "Stern", "Rose", "Schneemann", "Herz"), rows(table));
            // the server's TB_FAVS marks a favourite (the line as the module sends it, without its own mark)
            client.send("e" + S + "Flirt" + S + "/tb-fav 7");
            StandInTests.await("favourite marked", () -> rows(table).contains("Kaktus*") && tb.cache.highlightIds.equals(java.util.Set.of(7)));
            EventQueue.invokeAndWait(() -> window.applyFilter("ros", false));
            assertEquals(List.of("Rose"), rows(table));
        } finally {
            tb.dispose();
        }
    }

    @Test
    void fotoMeetTabStartsFotoMeet() throws Exception {
        type("/fotomeet start");
        FotoMeetPlugin plugin = (FotoMeetPlugin) StandInTests.poll(() -> client.getTheme("FotoMeet"));
        assertNotNull(plugin);
        // a channel window shows it as a tab of the navigation, whose click starts FotoMeet
        assertTrue(navigation().contains("click_/fotomeet sid~sidebar:start"));
        // the server's FOTOMEET gives it its text: no one else has started FotoMeet
        StandInTests.await("FotoMeet text", () -> "FotoMeet (0)".equals(plugin.getState(client).getText()));
        assertTrue(navigation().contains("\u00b0FotoMeet\u00b0>{tc}<"), navigation());
    }

    private GiftShopPanel openShop() throws Exception {
        // the shop's pictures are missing art: its cards wait for their shadow's, here a blank placeholder of the resource pack
        ByteArrayOutputStream blank = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", blank);
        ImageLoader.resources.put("pics/cc/itembox-shadow_tr.png", blank.toByteArray());
        type("/shop sid~shopFrameBtn1:shop:categories");
        ItemShopController shop = (ItemShopController) StandInTests.poll(() -> client.getTheme("ItemShopController"));
        return StandInTests.poll(() -> shop.shopWindow);
    }

    @Test
    void shopOpensAndPurchasesStayUnpaid() throws Exception {
        GiftShopPanel window = openShop();
        try {
            // a tab for each category, the first one's items with their details from the server
            SpriteCanvas canvas = find(window.getContentPane(), SpriteCanvas.class);
            StandInTests.await("category tabs", () -> canvas.getSprite("Tab:1") instanceof NickEntry && canvas.getSprite("Tab:2") instanceof NickEntry);
            assertNotNull(StandInTests.poll(() -> canvas.getSprite("Item:12")));
            // a click on the second tab shows its category's items; a click on a card's price buys it, unpaid
            click(canvas, canvas.getSprite("Tab:2"), 0.5);
            assertNotNull(StandInTests.poll(() -> canvas.getSprite("Item:21")));
            assertNull(canvas.getSprite("Item:11"));
            ZoomPanel price = (ZoomPanel) canvas.getSprite("TP:Item:21");
            StandInTests.await("price of the first sweet", () -> price.getView().getText().contains("shop:buyeuro:21"));
            canvas.waitForPaint(5000);
            click(canvas, price, 0.1);
            assertTrue(StandInTests.poll(() -> client.shown.stream().anyMatch(s -> s.contains("21 wurde nicht bezahlt"))), client.shown.toString());
            server.setPaid(true);
            type("/shop sid~card8:shop:buyeuro:12");
            assertTrue(StandInTests.poll(() -> client.shown.stream().anyMatch(s -> s.contains("12 wurde bezahlt"))), client.shown.toString());
        } finally {
            EventQueue.invokeAndWait(window::dispose);
        }
    }

    @Test
    void draggingTheShopsItemsScrollsThem() throws Exception {
        GiftShopPanel window = openShop();
        try {
            SpriteCanvas canvas = find(window.getContentPane(), SpriteCanvas.class);
            assertNotNull(StandInTests.poll(() -> canvas.getSprite("Item:12")));
            JScrollBar bar = find(window.getContentPane(), JScrollBar.class);
            // the mouse pressed on the row and moved 100 px left, 10 px at a time: the row follows by 100 / 18.5 steps
            EventQueue.invokeAndWait(() -> {
                canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, 400, 200, 1, false, MouseEvent.BUTTON1));
                for (int x = 390; x >= 300; x -= 10) {
                    canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(),
                            InputEvent.BUTTON1_DOWN_MASK, x, 200, 0, false, MouseEvent.BUTTON1));
                }
            });
            assertEquals(5, bar.getValue());
        } finally {
            EventQueue.invokeAndWait(window::dispose);
        }
    }

    @Test
    void converterOpensAndConversionsStayUnpaid() throws Exception {
        // the add button and the lever are missing art: blank placeholders of the resource pack
        ByteArrayOutputStream blank = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", blank);
        ImageLoader.resources.put("pics/features/converter/add_1.png", blank.toByteArray());
        ImageLoader.resources.put("pics/features/converter/startarm.gif", blank.toByteArray());
        type("/converter");
        JFrame frame = StandInTests.poll(() -> {
            for (Frame f : Frame.getFrames()) {
                if ("Konverter".equals(f.getTitle()) && f.isShowing()) {
                    return (JFrame) f;
                }
            }
            return null;
        });
        assertNotNull(frame);
        SpriteCanvas canvas = (SpriteCanvas) frame.getContentPane().getComponent(0);
        try {
            // the user's clicks: "Ja" in the start box (paying with Diamantsplitter), the add button of the first
            // convertible, "Weiter zum Konverter", the lever
            StandInTests.await("box closed", () -> !click(canvas, "tpOverlay", 7, 39));
            // with nothing chosen "Weiter zum Konverter" is disabled (enabled|0): a click on it does not go on
            click(canvas, "buttonNextStep", 100, 11);
            EventQueue.invokeAndWait(() -> { });
            assertNotNull(canvas.getSprite("buttonNextStep"));
            StandInTests.await("a rose chosen", () -> click(canvas, "contentgroupidDetails", 157, 40) && canvas.getSprite("item:1:Rose") != null);
            // one more, once the clicks before are done: the canvas paints the list's new count at once, with no move of the mouse
            Thread.sleep(1000);
            TextLabel2 details = ((ZoomPanel) canvas.getSprite("contentgroupidDetails")).getView();
            String before = details.getText();
            List<String> painted = new CopyOnWriteArrayList<>();
            canvas.addPaintListener(new ImageRenderer() {
                public void drawBackground(Graphics g, int x, int y, ImageObserver observer) {
                }

                public void drawForeground(Graphics g, int x, int y, ImageObserver observer) {
                    painted.add(details.getText());
                }
            });
            click(canvas, "contentgroupidDetails", 157, 40);
            Thread.sleep(1500);
            assertTrue(painted.stream().anyMatch(text -> !text.equals(before)), "the new count painted");
            StandInTests.await("gone on", () -> !click(canvas, "buttonNextStep", 100, 11));
            Sprite lever = canvas.getSprite("imgLever");
            StandInTests.await("lever pulled", () -> click(canvas, "imgLever", 8, 8) && lever.getUserData() == null);
            assertTrue(StandInTests.poll(() -> client.shown.contains("Die Umwandlung wurde nicht bezahlt.")), client.shown.toString());
            assertNull(canvas.getSprite("tpChosen2"));
            server.setPaid(true);
            EventQueue.invokeAndWait(() -> client.processInput(null, frame, null, "/doconvert", false));
            // the server's answer runs the machine
            assertNotNull(StandInTests.poll(() -> canvas.getSprite("tpChosen2")));
        } finally {
            EventQueue.invokeAndWait(frame::dispose);
        }
    }

    /** A left click of the mouse on the canvas at a place of a sprite once it is painted; false when there is no such sprite. */
    private static boolean click(SpriteCanvas canvas, String name, int dx, int dy) {
        Sprite sprite = canvas.getSprite(name);
        Point p = sprite == null ? null : sprite.getGlobalPosition();
        if (p != null) {
            EventQueue.invokeLater(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    p.x + dx, p.y + dy, 1, false, MouseEvent.BUTTON1)));
        }
        return sprite != null;
    }

    @Test
    void promotionShowsInTheSideBarAndOpensOnClick() throws Exception {
        // in the open window, after the first one was closed
        type("/go Lounge");
        ChatFrame lounge = StandInTests.poll(() -> client.getChatFrame("Lounge"));
        EventQueue.invokeAndWait(() -> flirt.dispatchEvent(new WindowEvent(flirt, WindowEvent.WINDOW_CLOSING)));
        flirt = lounge;
        type("/promo new Doppelte Punkte");
        PromotionPanel panel = ChatRoomPanel.getPromotion((ChatRoomPanel) flirt);
        // once painted, a click opens what it shows
        assertTrue(StandInTests.poll(() -> PromotionPanel.getActionCommand(panel).startsWith("/promo open:")));
        EventQueue.invokeAndWait(() -> ((MouseListener) panel.getEventListener()).mouseReleased(null));
        assertTrue(StandInTests.poll(() -> client.shown.contains("Aktion: Doppelte Punkte")), client.shown.toString());
    }

    @Test
    void headerBoxAndPPanelOpenInTheClient() throws Exception {
        type("/headerbox Willkommen im Flirt");
        ZoomPanel box = (ZoomPanel) StandInTests.poll(() -> ((ChatRoomPanel) flirt).getGroupFrame().getSprite("headerBox0"));
        assertNotNull(box);
        StandInTests.await("header box text", () -> box.getView().getText().contains("Willkommen im Flirt"));
        type("/module base.pPanel.PPanelModule minimized=true");
        // ready once its list of unanswered conversations is made
        SidebarPPanel panel = StandInTests.poll(() -> {
            SidebarPPanel p = SidebarPPanel.getInstance(client);
            return p != null && p.isReady() ? p : null;
        });
        assertNotNull(panel);
        assertTrue(panel.isMinimized());
        assertFalse(panel.order.size() > 0);
        // its setting again, not minimized: the channel window's side bar follows it (SIDEBAR_MINIMIZED_INIT)
        assertTrue(((ChatRoomPanel) flirt).isSideBarVisible());
        type("/module base.pPanel.PPanelModule minimized=false");
        assertTrue(StandInTests.poll(() -> !panel.isMinimized() && !((ChatRoomPanel) flirt).isSideBarVisible()));
        // a private line ben left unanswered, in the open side bar
        type("/sidebar show");
        AppContext2 ben = StandInTests.enter(server, "ben", "Lounge");
        try {
            ben.send("e" + S + "Lounge" + S + "/p anna:Hallo Anna");
            StandInTests.await("conversation listed", () -> panel.order.contains("ben") && !panel.entries.get("ben").loaded);
            ZoomPanel side = (ZoomPanel) ((ChatRoomPanel) flirt).getGroupFrame().getSprite("sideBarHead");
            StandInTests.await("shown in the side bar", () -> side.getView().getText().contains("/pp-chat ben"));
            // with ben's picture as the markup loads it
            assertTrue(side.getView().getText().contains("°>gui/nopic...MEDIUM_SQUARE.border_2.quadcut_24.hbordercol_128,128,128.png<°"));
        } finally {
            ben.logout();
            for (PropertyChangeListener l : AppContext2.changeSupport.getPropertyChangeListeners()) {
                if (l instanceof GroupConnectionListener && ((GroupConnectionListener) l).context == ben) {
                    AppContext2.changeSupport.removePropertyChangeListener(l);
                }
            }
        }
    }

    /** "/sb-open": the smiley box's window, once it shows. */
    private SmileyWindow openSmileyBox() throws Exception {
        type("/sb-open");
        return StandInTests.poll(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof SmileyWindow && f.isShowing()) {
                    return (SmileyWindow) f;
                }
            }
            return null;
        });
    }

    @Test
    void smileyBoxOpensInTheChannelWindowWithTheUsersSmileys() throws Exception {
        SmileyBoxHandler handler = (SmileyBoxHandler) StandInTests.poll(() -> client.getTheme("SmileyBoxHandler"));
        client.shown.clear();
        SmileyWindow window = openSmileyBox();
        try {
            assertNotNull(window, client.shown.toString());
            TimedLabel[] smileys = StandInTests.poll(() -> handler.smileyTabs.getSectionEntries("Smileys"));
            List<String> labels = new ArrayList<>();
            for (TimedLabel l : smileys) {
                labels.add(l.label + " " + l.priority);
            }
            // anna's smileys of the data file, each with how many she has
            assertEquals(List.of(":rose: 2", ":stern: 1"), labels);
        } finally {
            EventQueue.invokeAndWait(window::dispose);
        }
    }

    /**
     * A smiley's feature from the box's Features tab: Shift+click puts its command into the channel
     * window's input line; sent, the stand-in answers with the tab holding its reuse time, and the
     * box writes the countdown to "bereit" beside the smiley.
     */
    @Test
    void smileyFeatureUsedFromTheBoxCountsDownItsReuseTime() throws Exception {
        SmileyBoxHandler handler = (SmileyBoxHandler) StandInTests.poll(() -> client.getTheme("SmileyBoxHandler"));
        SmileyWindow window = openSmileyBox();
        try {
            SpriteCanvas canvas = SmileyBox.getCanvasStatic(window.getPanel());
            // its tab, once the box knows it
            Sprite rose = StandInTests.poll(() -> {
                EventQueue.invokeLater(() -> window.getPanel().showTab("Features"));
                return canvas.getSprite("smi:Features::rose:");
            });
            assertNotNull(rose);
            assertEquals(0, handler.smileyTabs.getEntry("Features::rose:").remainingMillis());
            // Shift+click in the middle of its 70x42 cell
            Point at = canvas.findLocationOf(rose);
            EventQueue.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    InputEvent.SHIFT_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK, at.x, at.y, 1, false, MouseEvent.BUTTON1)));
            String command = StandInTests.poll(() -> flirt.inputField.getText().isEmpty() ? null : flirt.inputField.getText());
            assertEquals("/effect bedofroses", command);
            type(command);
            // the reuse time of the data file (30 s) runs
            long left = StandInTests.poll(() -> handler.smileyTabs.getEntry("Features::rose:").remainingMillis() > 0
                    ? handler.smileyTabs.getEntry("Features::rose:").remainingMillis() : null);
            assertTrue(left > 20000 && left <= 30000, "" + left);
            // the box shows it when its tab is chosen again
            EventQueue.invokeAndWait(() -> window.getPanel().showTab("Smileys"));
            EventQueue.invokeAndWait(() -> window.getPanel().showTab("Features"));
            ZoomPanel panel = StandInTests.poll(() -> {
                Sprite p = canvas.getSprite("feat:Features::rose:");
                return p instanceof ZoomPanel && ((ZoomPanel) p).getView().getText().contains("{countdown}") ? (ZoomPanel) p : null;
            });
            assertNotNull(panel);
            assertTrue(panel.getView().getText().contains("|format=DE|timeUpText=bereit"), panel.getView().getText());
        } finally {
            EventQueue.invokeAndWait(window::dispose);
        }
    }

    @Test
    void solvaViaDrawsTheRoomInTheProfileWindowAndClosesItsOverlay() throws Exception {
        type("/solvavia");
        // the note over the room opens the user's profile window on the room tab, where the tree is drawn
        CacheUpdate room = StandInTests.poll(() -> client.getScene().getGamesByUser("anna").isEmpty() ? null : client.getScene().getGamesByUser("anna").get(0));
        assertNotNull(room);
        SpriteCanvas canvas = room.getCanvas();
        try {
            assertEquals("room", room.getName());
            assertNotNull(StandInTests.poll(() -> canvas.getSprite("seg:3")));
            assertNotNull(canvas.getSprite("CANDLE1:0"));
            // the next note shows over it until the solvavia callback closes it
            type("/solvavia");
            Sprite note = StandInTests.poll(() -> canvas.getSprite("waOverlay"));
            assertNotNull(note);
            type("/solvavia closeoverlay");
            // it fades out, and the note that came after it takes its place
            assertTrue(StandInTests.poll(() -> canvas.getSprite("waOverlay") != note && canvas.getSprite("waOverlay") != null));
        } finally {
            EventQueue.invokeAndWait(((Frame) room)::dispose);
        }
    }

    @Test
    void solvaViaShowsItsNoteOverTheRoomItOpens() throws Exception {
        type("/solvavia");
        // the note that opened the window shows over the room, with no further message
        CacheUpdate room = StandInTests.poll(() -> client.getScene().getGamesByUser("anna").isEmpty() ? null : client.getScene().getGamesByUser("anna").get(0));
        assertNotNull(room);
        try {
            assertNotNull(StandInTests.poll(() -> room.getCanvas().getSprite("waOverlay")));
        } finally {
            EventQueue.invokeAndWait(((Frame) room)::dispose);
        }
    }
}

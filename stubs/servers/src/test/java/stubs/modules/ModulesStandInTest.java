package stubs.modules;

import stubs.StandInTests;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.chat.ChatServerStandIn;
import stubs.graphql.GraphQlStandIn;
import unnamed.AppContext2;
import unnamed.AppContext2$2;
import unnamed.CacheUpdate;
import unnamed.ChannelListController;
import unnamed.ChatFrame;
import unnamed.ChatRoomPanel;
import unnamed.DialogHost;
import unnamed.FotoMeetPlugin;
import unnamed.ItemShopController;
import unnamed.PromotionPanel;
import unnamed.SidebarPPanel;
import unnamed.Sprite;
import unnamed.SpriteCanvas;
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
            if (l instanceof AppContext2$2 && ((AppContext2$2) l).this$0 == client) {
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
        ToolbarModule tb = (ToolbarModule) StandInTests.poll(() -> client.getTheme("AuctionModule"));
        assertNotNull(tb);
        AppContext2.changeSupport.removePropertyChangeListener("AUCTION_ENABLED", record);
        assertEquals(List.of(Boolean.TRUE), enabled, "the auction is on for the windows' listeners");
        // the toolbar shows its tab in the channel navigation and takes the tb-* callbacks
        assertTrue(StandInTests.poll(() -> navigation().contains("click_/tb sid~")));
        client.sent.clear();
        type("/tb-fav !42");
        assertTrue(tb.cache.highlightIds.contains(42));
        assertEquals(List.of("e" + S + "Flirt" + S + "/tb-fav 42"), client.sent);
        tb.reset2();
    }

    @Test
    void fotoMeetTabStartsFotoMeet() throws Exception {
        type("/fotomeet start");
        FotoMeetPlugin plugin = (FotoMeetPlugin) StandInTests.poll(() -> client.getTheme("FotoMeet"));
        assertNotNull(plugin);
        // a channel window shows it as a tab of the navigation, whose click starts FotoMeet
        assertTrue(navigation().contains("click_/fotomeet sid~sidebar:start"));
    }

    @Test
    void shopOpensAndPurchasesStayUnpaid() throws Exception {
        type("/shop sid~shopFrameBtn1:shop:categories");
        assertTrue(StandInTests.poll(() -> client.getTheme("ItemShopController")) instanceof ItemShopController);
        type("/shop sid~card7:shop:buyeuro:7");
        assertTrue(StandInTests.poll(() -> client.shown.stream().anyMatch(s -> s.contains("7 wurde nicht bezahlt"))), client.shown.toString());
        server.setPaid(true);
        type("/shop sid~card8:shop:buyeuro:8");
        assertTrue(StandInTests.poll(() -> client.shown.stream().anyMatch(s -> s.contains("8 wurde bezahlt"))), client.shown.toString());
    }

    @Test
    void converterOpensAndConversionsStayUnpaid() throws Exception {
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
            // the window's own links: pay with Diamantsplitter, take two roses, go on, pull the lever
            for (String c : new String[] { "buttonmoney", "choose:0:0:2", "nextStep", "" }) {
                EventQueue.invokeAndWait(() -> client.processInput(null, frame, null, ("/doconvert " + c).trim(), false));
            }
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
        type("/module base.headerbox.HeaderBoxModule height=37 bgColor=FFEEDD");
        assertNotNull(StandInTests.poll(() -> ((ChatRoomPanel) flirt).getGroupFrame().getSprite("headerBox0")));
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
}

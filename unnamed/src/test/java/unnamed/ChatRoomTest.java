package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the chat windows as the server's lines and the user's typing reach them
 * (needs a display; CI runs xvfb-run). What the client sends is recorded instead of written to a socket.
 */
class ChatRoomTest {

    /** The client, logged in as anna, recording the lines it sends ("|" for the separator). */
    private static final class Client extends AppContext2 {
        final List<String> sent = new CopyOnWriteArrayList<>();

        Client() throws Exception {
            super("localhost", 1);
            // The "n" line makes anna the client's own nick. Later tests rely on it: the pong
            // answer is built from "anna".hashCode(), and anna's echoed private line goes into the
            // open dialog.
            line(this, "n", "anna", "tok1");
        }

        @Override
        public boolean send(String line) {
            // The superclass constructor may call send before this field is assigned, while sent
            // is still null. Lines sent then are dropped rather than failing the constructor.
            if (sent != null) {
                // The separator becomes "|" so that the assertions can spell lines as
                // "e|Flirt|text".
                sent.add(line.replace(separator, "|"));
            }
            return true;
        }
    }

    private ChatRoomPanel room;

    private static void line(AppContext2 ctx, String... fields) throws Exception {
        String sep = AppContext2.separator;
        // StringTokenizer skips empty tokens, so an empty field would vanish and shift the fields
        // after it. Every field passed here must be non-empty.
        AppContext2.handleTokens(ctx, new StringTokenizer(String.join(sep, fields), sep));
        // This waits until the event thread has run everything the handler queued, so the
        // assertions after it see the windows as updated.
        EventQueue.invokeAndWait(() -> { });
    }

    private ChatRoomPanel open(Client ctx) throws Exception {
        line(ctx, "o", "Flirt", "800", "600", "Willkommen");
        // The window opened by the "o" line above is found under the channel's name.
        room = (ChatRoomPanel) ctx.getChatFrame("Flirt");
        return room;
    }

    /** Typed into the channel window's input, as the Enter key hands it on. */
    private static void type(ChatFrame window, String text) throws Exception {
        EventQueue.invokeAndWait(() -> window.sendInput(text, true, false, "textField"));
    }

    @AfterEach
    void close() throws Exception {
        // Every dialog and window is disposed so the next test starts with none. The private
        // dialog test counts instances and expects exactly 1.
        EventQueue.invokeAndWait(() -> {
            PrivateChatFrame.disposeAll();
            for (Frame f : Frame.getFrames()) {
                if (f instanceof SmileyWindow || f instanceof ChatRoomPanel) {
                    f.dispose();
                }
            }
        });
    }

    @Test
    void serverLinesOpenAndFillTheChannelWindowAndTypedLinesGoOut() throws Exception {
        Client ctx = new Client();
        open(ctx);
        assertTrue(room.isShowing());
        line(ctx, "u", "Flirt", "anna", "ben");
        line(ctx, "+", "Flirt", "carl");
        line(ctx, "-", "Flirt", "ben");
        line(ctx, "k", "Flirt", "carl", "hallo °12°_welt_#");
        line(ctx, "t", "Flirt", "Hinweis");
        // anna and ben from "u", carl added by "+", ben removed by "-": anna and carl are left, in
        // that order.
        assertArrayEquals(new String[] { "anna", "carl" }, room.getChannelNicks());
        String text = room.getChatText().getText();
        // The chat text keeps the markup: the nick as "_carl:_" with the line after it, and the
        // topic followed by "#".
        assertTrue(text.contains("_carl:_ hallo °12°_welt_#") && text.contains("Hinweis#"), text);
        type(room, "hallo carl");
        // A line typed in the channel window goes out as "e", the channel, then the text.
        assertEquals("e|Flirt|hallo carl", ctx.sent.get(ctx.sent.size() - 1));
    }

    /** "/p ben:…" reaches ben as a p line: the private dialog opens on his side, and its input answers privately. */
    @Test
    void privateLineOpensTheDialogAndItsInputAnswersPrivately() throws Exception {
        Client ctx = new Client();
        open(ctx);
        // Channel, sender, then recipient. The echo further down has anna as sender.
        line(ctx, "p", "Flirt", "ben", "anna", "geheim");
        assertEquals(1, PrivateChatFrame.getInstances().size());
        // The lookup ignores case, so "Ben" finds the dialog opened for ben.
        PrivateChatFrame dialog = PrivateChatFrame.findByChannels("Ben");
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(dialog.chatView.getText().contains("geheim"), dialog.chatView.getText());
        EventQueue.invokeAndWait(() -> dialog.submitInput("wie gehts", null));
        // The private answer goes out as a channel line, prefixed "/p " with the partner's nick
        // and a colon.
        assertEquals("e|Flirt|/p ben:wie gehts", ctx.sent.get(ctx.sent.size() - 1));
        // the server's echo of the own line goes into the same dialog
        line(ctx, "p", "Flirt", "anna", "ben", "wie gehts");
        // The echo of anna's own line to ben goes into the existing dialog instead of opening a
        // second one.
        assertEquals(1, PrivateChatFrame.getInstances().size());
        assertTrue(dialog.chatView.getText().contains("wie gehts"), dialog.chatView.getText());
    }

    @Test
    void whoisAnswerIsShownInTheChannelWindow() throws Exception {
        Client ctx = new Client();
        open(ctx);
        type(room, "/w ben");
        assertEquals("e|Flirt|/w ben", ctx.sent.get(ctx.sent.size() - 1));
        // A "w" line carries the nick and the answer text, which is shown as "nick: text".
        line(ctx, "w", "ben", "_ben_ ist online.");
        assertTrue(room.getChatText().getText().contains("ben: _ben_ ist online."), room.getChatText().getText());
    }

    /** The smiley box module registers its callbacks; "/sb-open" then opens its window. */
    @Test
    void smileyBoxModuleOpensItsWindowOnSbOpen() throws Exception {
        Client ctx = new Client();
        open(ctx);
        line(ctx, "m", "unnamed.SmileyBoxHandler", "sb", "Flirt");
        type(room, "/sb-open");
        // This flushes anything the command handler queued while the typed line was handled.
        EventQueue.invokeAndWait(() -> { });
        boolean shown = false;
        for (Frame f : Frame.getFrames()) {
            shown |= f instanceof SmileyWindow && f.isShowing();
        }
        assertTrue(shown);
        assertFalse(ctx.sent.contains("e|Flirt|/sb-open"), "handled by the client");
    }

    /** Small commands typed in the channel window reach their registered handlers. */
    @Test
    void smallCommandsReachTheirHandlers() throws Exception {
        Client ctx = new Client();
        open(ctx);
        type(room, "/challenge 5 pong");
        // The 5L makes the product a long, so it matches the client's answer without int
        // wrap-around.
        assertEquals("e|Flirt|/pong " + (5L * "anna".hashCode() * 7), ctx.sent.get(ctx.sent.size() - 1));
        int before = ctx.sent.size();
        type(room, "/challenge 5 pong$1");
        // The first line sent after the count above is the command itself, passed on unchanged.
        assertEquals("e|Flirt|/challenge 5 pong$1", ctx.sent.get(before), "a $1 command is not answered by the client");

        boolean visible = room.nickPanel.isVisible();
        // "/gf NICKLIST" toggles the nick panel. "/gf other" leaves it as it is and goes to the
        // server.
        type(room, "/gf NICKLIST now");
        assertEquals(!visible, room.nickPanel.isVisible());
        type(room, "/gf other");
        assertEquals(!visible, room.nickPanel.isVisible());
        assertEquals("e|Flirt|/gf other", ctx.sent.get(ctx.sent.size() - 1));

        // Link number 0 is the first link in the chat text, this one running "/w carl".
        line(ctx, "t", "Flirt", "°>Profil|/w carl<°");
        type(room, "/tp snip 0");
        assertEquals("e|Flirt|/w carl", ctx.sent.get(ctx.sent.size() - 1), "snip runs the link of that number");

        type(room, "/unknown x");
        assertEquals("e|Flirt|/unknown x", ctx.sent.get(ctx.sent.size() - 1), "commands the client lacks go to the server");
    }

    /** A link of the chat text is drawn at the left of the chat area on the stage, and a click there runs it. */
    @Test
    void chatLinkIsDrawnInTheChatAreaAndRunsWhereItIsDrawn() throws Exception {
        Client ctx = new Client();
        open(ctx);
        line(ctx, "t", "Flirt", "°>Profil|/w carl<°");
        TextLabel2 chat = room.getChatText();
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 2; i++) { // the first paint places the text view on the stage
            EventQueue.invokeAndWait(() -> room.stage.paint(img.createGraphics()));
        }
        int lx = -1, ly = -1; // leftmost pixel in the link colour
        // Columns are scanned left to right, so the first hit is the leftmost link pixel.
        for (int x = 0; x < img.getWidth() && lx < 0; x++) {
            for (int y = 0; y < img.getHeight() && lx < 0; y++) {
                // getRGB of a TYPE_INT_RGB image reports the alpha bits as set, so only the low 24
                // bits are compared.
                if ((img.getRGB(x, y) & 0xffffff) == 0x0000aa) {
                    lx = x;
                    ly = y;
                }
            }
        }
        // The link must start within 12 pixels of the chat area's left edge.
        assertTrue(lx >= chat.getX() && lx < chat.getX() + 12, "link at x=" + lx + ", chat area at x=" + chat.getX());
        for (int id : new int[] { java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED,
                java.awt.event.MouseEvent.MOUSE_CLICKED }) {
            // Press, release and click are sent a few pixels into the link, as a real click sends
            // them.
            java.awt.event.MouseEvent e = new java.awt.event.MouseEvent(room.stage, id, 0, java.awt.event.InputEvent.BUTTON1_DOWN_MASK,
                    lx + 3, ly, 1, false, java.awt.event.MouseEvent.BUTTON1);
            EventQueue.invokeAndWait(() -> room.stage.dispatchEvent(e));
        }
        assertEquals("e|Flirt|/w carl", ctx.sent.get(ctx.sent.size() - 1));
    }

    /** The macro panel of the debug client stays over the chat text when painted; "/mm-close" is its own command. */
    @Test
    void macroPanelStaysAndTakesItsCloseCommand() throws Exception {
        Client ctx = new Client();
        open(ctx);
        EventQueue.invokeAndWait(() -> room.textPanel.addOverlay(new MacroPanel(room, ctx, room.textPanel, null)));
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> room.textPanel.paint(img.getGraphics()));
        // Painting must not drop the overlay.
        assertNotNull(room.textPanel.findOverlay(MacroPanel.macroName), "a finished (static) widget is no expired one");
        int before = ctx.sent.size();
        type(room, "/mm-close");
        // "/mm-close" is handled by the client, so nothing is sent.
        assertEquals(before, ctx.sent.size());
    }

    /** A server APPLETACTION runs its command in the active window, through the handler registered for the type. */
    @Test
    void appletActionMessageRunsItsCommand() throws Exception {
        Client ctx = new Client();
        open(ctx);
        ctx.protocolTemplate.initialize("1;20;ACTIONCMD;APPLETACTION;;9;;20;;:;;");
        ConfigNode action = ctx.protocolTemplate.createNode("APPLETACTION");
        action.putString("ACTIONCMD", "/w ben");
        ctx.dispatchMessage(action);
        assertEquals("e|Flirt|/w ben", ctx.sent.get(ctx.sent.size() - 1));
    }

    /** When the configuration turns the messenger on, the client asks for the overview of each channel window. */
    @Test
    void messengerAsksForTheOverviewWhenTurnedOn() throws Exception {
        Client ctx = new Client();
        open(ctx);
        ctx.protocolTemplate.initialize("1;20;KEY;VALUE;KEY_VALUE;CONFIGURATION;;9;;9;;20;21;;11;22;12;;:;;");
        ConfigNode config = ctx.protocolTemplate.createNode("CONFIGURATION");
        ConfigNode on = ctx.protocolTemplate.createNode("KEY_VALUE");
        on.putString("KEY", "MeldeRenMessengerActive");
        on.putString("VALUE", "true");
        config.add("KEY_VALUE", on);
        ctx.dispatchMessage(config);
        // The overview request names the channel window by its number.
        assertEquals("e|Flirt|/messenger overview:" + room.getNumber(), ctx.sent.get(ctx.sent.size() - 1));
    }

    /** Rules of private dialogs: which dialog a line belongs to, and the "pp" markers of permitted users. */
    @Test
    void privateDialogRules() throws Exception {
        Client ctx = new Client();
        open(ctx);
        PrivateChatFrame[] d = new PrivateChatFrame[1];
        // The array carries the dialog out of the lambda, which can only capture effectively final
        // locals.
        EventQueue.invokeAndWait(() -> d[0] = new PrivateChatFrame(ctx, room, "anna", "ben, Carl"));
        // The channel list matches regardless of case, order and blanks around the commas.
        assertEquals(d[0], PrivateChatFrame.findByChannels("carl,BEN"));
        // A list with only some of the dialog's members finds no dialog.
        assertNull(PrivateChatFrame.findByChannels("ben"));
        // a line of carl to anna and ben belongs to the dialog with both, not one with carl alone
        assertTrue(d[0].deliverMessage(false, "carl", "anna,ben", "hi", false, true));
        // A line addressed to anna alone does not belong to the dialog with anna, ben and carl.
        assertFalse(d[0].deliverMessage(false, "carl", "anna", "hi", false, true));
        assertNull(PrivateChatFrame.extractTemplateArg(ctx, "x", "°>{pp:Flirt}<°"), "only permitted users");
    }
}

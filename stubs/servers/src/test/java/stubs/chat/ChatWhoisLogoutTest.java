package stubs.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import base.HyperList;
import stubs.StandInTests;
import unnamed.AppContext2;
import unnamed.ChatFrame;
import unnamed.ChatRoomPanel;
import unnamed.Sprite;
import unnamed.SpriteCanvas;
import unnamed.ValueStrings;
import unnamed.SmileyBox;
import unnamed.SmileyWindow;
import unnamed.TextLabel2;
import unnamed.ToolbarWidget;
import unnamed.WhoisRequestManager;
import unnamed.ZoomPanel;

/**
 * Against the chat stand-in, through the client's own windows: the mouse on a nick of the nick
 * list opens its whois popup with what the server knows, leaving the list hides it; /h w2e opens
 * the profile editor, whose field is typed into, formatted and saved for the whois, and whose
 * toolbar's last button opens its link dialog; /gf nicklist hides and shows the nick list; the logout
 * button logs out, or with more windows open asks the server's help (/h logoutmultiframe); /go
 * alone opens the channel selection; the sound button mutes the windows.
 */
class ChatWhoisLogoutTest {
    private ChatServerStandIn server;

    @BeforeEach
    void start() throws Exception {
        server = StandInTests.startChat();
    }

    @AfterEach
    void stop() throws Exception {
        StandInTests.stop(server);
    }

    private static void mouse(Component c, int id, int y) throws Exception {
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, y, 0, false)));
    }

    @Test
    void mouseOnANickShowsItsWhoisPopupAndLeavingHidesIt() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Lounge");
        AppContext2 ben = StandInTests.enter(server, "ben", "Lounge");
        HyperList list = ben.getChatFrame("Lounge").nickLists[0];
        StandInTests.await("anna in ben's list", () -> list.isNickInChannel("anna"));
        WhoisRequestManager whois = ben.findHandler(WhoisRequestManager.class);
        mouse(list.listPanel, MouseEvent.MOUSE_MOVED, list.getRelativeYPos("anna") + 3);
        StandInTests.await("popup of anna", () -> whois.visibleRequest != null && whois.visibleRequest.getPanel().isVisible()
                && whois.visibleRequest.getPanel().getText().contains("anna_#online seit"));
        assertEquals(java.awt.Color.white, whois.visibleRequest.getPanel().getBackgroundColor(), "drawn on its own background, not over the chat text");
        mouse(list.listPanel, MouseEvent.MOUSE_EXITED, -1);
        StandInTests.await("popup hidden", () -> whois.currentRequest == null && whois.visibleRequest == null);
        anna.logout();
        ben.logout();
    }

    /**
     * /h w2e opens the profile editor; a click into its field, the text typed and selected, a click
     * on the toolbar's bold button formats it, Speichern sends it and closes the editor, and the
     * whois shows it.
     */
    @Test
    void profileFieldIsTypedFormattedSavedAndShownInTheWhois() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Lounge");
        ChatFrame lounge = anna.getChatFrame("Lounge");
        SpriteCanvas canvas = openProfileToolbar(anna);
        Sprite field = canvas.getSprite("about"), toolbar = canvas.getSprite("about-toolbar");
        click(canvas, field.getTopStep().posX, field.getTopStep().posY);
        for (char c : "Katzen".toCharArray()) {
            key(canvas, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, c);
        }
        key(canvas, KeyEvent.KEY_PRESSED, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED);
        click(canvas, toolbar.getTopStep().posX + 10, toolbar.getTopStep().posY);
        assertEquals("_Katzen_", ValueStrings.toDisplayString(field));
        // clicks on its save button (at 335, 523) once it is drawn
        StandInTests.await("saved and closed", () -> {
            EventQueue.invokeLater(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 335, 523, 1, false, MouseEvent.BUTTON1)));
            return anna.getWhoisEditWindow() == null;
        });
        EventQueue.invokeAndWait(() -> lounge.sendInput("/w anna", true, false, "typed"));
        StandInTests.await("whois with the field", () -> lounge.getContentPanel().getText().contains("Über mich:_ _Katzen_"));
        anna.logout();
    }

    /** Left, Right, Home and End move the caret in the profile field, Ctrl+Left by word, with Shift they select what the toolbar formats. */
    @Test
    void caretKeysMoveAndSelectInTheProfileField() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Lounge");
        SpriteCanvas canvas = openProfileToolbar(anna);
        Sprite field = canvas.getSprite("about"), toolbar = canvas.getSprite("about-toolbar");
        click(canvas, field.getTopStep().posX, field.getTopStep().posY);
        for (String k : new String[] { "abc def", "LEFT", "LEFT", "x", "HOME", "RIGHT", "r", "END", "ctrl LEFT", "shift END" }) {
            KeyStroke stroke = KeyStroke.getKeyStroke(k); // none for the lower-case text typed
            if (stroke != null) {
                key(canvas, KeyEvent.KEY_PRESSED, stroke.getModifiers(), stroke.getKeyCode(), KeyEvent.CHAR_UNDEFINED);
            } else {
                for (char c : k.toCharArray()) {
                    key(canvas, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, c);
                }
            }
        }
        click(canvas, toolbar.getTopStep().posX + 10, toolbar.getTopStep().posY);
        assertEquals("arbc _dxef_", ValueStrings.toDisplayString(field));
        anna.logout();
    }

    /** The profile toolbar is as wide as its buttons, wider than its field: a click on the last one opens its link dialog. */
    @Test
    void lastToolbarButtonOpensTheLinkDialog() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Lounge");
        SpriteCanvas canvas = openProfileToolbar(anna);
        ToolbarWidget toolbar = (ToolbarWidget) canvas.getSprite("about-toolbar");
        click(canvas, toolbar.getTopStep().posX + toolbar.getWidgetWidth() - 5, toolbar.getTopStep().posY);
        assertTrue(toolbar.tooltip.getParent() == canvas && toolbar.tooltip.getView().getText().contains("/link"), "link dialog");
        anna.logout();
    }

    /**
     * The toolbar's fourth button opens the font size dialog; a click on its choice ("12") opens the
     * list on the editor, a click in the list chooses the size, which the dialog's OK reads.
     */
    @Test
    void fontSizeIsChosenFromTheList() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Lounge");
        SpriteCanvas canvas = openProfileToolbar(anna);
        ToolbarWidget toolbar = (ToolbarWidget) canvas.getSprite("about-toolbar");
        // three buttons of 16 before it, each after 3 px
        click(canvas, toolbar.getTopStep().posX + 3 + 3 * 19 + 8, toolbar.getTopStep().posY);
        Sprite dialog = canvas.getItems(o -> o instanceof ZoomPanel && ((Sprite) o).getName().startsWith("OVERLAY-TP")).get(0);
        StandInTests.await("dialog drawn", () -> dialog.getGlobalPosition() != null);
        // the choice below the title's and the spacer's room
        click(canvas, dialog.getGlobalPosition().x + 112, dialog.getGlobalPosition().y + 103);
        JList<?> list = (JList<?>) canvas.getComponent(0);
        assertTrue(canvas.getBounds().contains(list.getBounds()), list.getBounds().toString());
        Rectangle sixteen = list.getCellBounds(11, 11);
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
            EventQueue.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(), 0,
                    sixteen.x + 5, sixteen.y + 5, 1, false, MouseEvent.BUTTON1)));
        }
        assertEquals(0, canvas.getComponentCount());
        assertEquals("0:16", ((ZoomPanel) dialog).getView().serializeValues());
        anna.logout();
    }

    /** anna's profile editor (/h w2e), once its toolbar shows all its buttons (their pictures from the stand-in): its canvas. */
    private SpriteCanvas openProfileToolbar(AppContext2 anna) throws Exception {
        anna.baseUrl = new URL("http", "localhost", server.getPort(), "/");
        EventQueue.invokeAndWait(() -> anna.getChatFrame("Lounge").sendInput("/h w2e", true, false, "typed"));
        StandInTests.await("profile editor", () -> anna.getWhoisEditWindow() != null && anna.getWhoisEditWindow().isVisible());
        SpriteCanvas canvas = (SpriteCanvas) anna.getWhoisEditWindow().getContentPane().getComponent(0);
        StandInTests.await("all buttons drawn", () -> canvas.getSprite("about-toolbar").getWidgetWidth() > canvas.getSprite("about").getWidgetWidth());
        return canvas;
    }

    private static void click(Component c, int x, int y) throws Exception {
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
            EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
        }
    }

    private static void key(Component c, int id, int modifiers, int code, char ch) throws Exception {
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), modifiers, code, ch)));
    }

    @Test
    void logoutButtonLogsOutOrWithMoreWindowsAsksTheHelp() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Lounge");
        ChatFrame lounge = anna.getChatFrame("Lounge");
        EventQueue.invokeAndWait(() -> lounge.sendInput("/go Flirt", true, false, "typed"));
        StandInTests.await("second window", () -> anna.getChatFrame("Flirt") != null);
        click(lounge);
        StandInTests.await("help on logoutmultiframe", () -> (lounge.getContentPanel().getText()
                + anna.getChatFrame("Flirt").getContentPanel().getText()).contains("weitere Fenster"));
        EventQueue.invokeAndWait(() -> anna.getChatFrame("Flirt").dispose());
        anna.leaveChannel("Flirt");
        click(lounge);
        StandInTests.await("logged out", () -> !anna.isLoggedIn());
    }

    /**
     * The smiley box (its module, then /sb-open) leaves the channel's chat readable; the logout
     * button then closes every window of the session, the box's own window by CLOSE_ALL_WINDOWS.
     */
    @Test
    void smileyBoxKeepsTheChatReadableAndLogoutClosesEveryWindow() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Lounge");
        ChatFrame lounge = anna.getChatFrame("Lounge");
        TextLabel2 text = lounge.getChatText();
        EventQueue.invokeAndWait(() -> lounge.sendInput("/module unnamed.SmileyBoxHandler", true, false, "typed"));
        StandInTests.await("smiley box in the chat", () -> text.getWidgets().stream().anyMatch(w -> w instanceof SmileyBox));
        EventQueue.invokeAndWait(() -> lounge.sendInput("/sb-open", true, false, "typed"));
        StandInTests.await("its window", () -> smileyWindow() != null);
        EventQueue.invokeAndWait(() -> lounge.sendInput("hallo zusammen", true, false, "typed"));
        StandInTests.await("a line", () -> text.getText().contains("hallo zusammen"));
        BufferedImage shot = new BufferedImage(text.getWidth(), text.getHeight(), BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> {
            Graphics g = shot.getGraphics();
            g.setColor(java.awt.Color.white);
            g.fillRect(0, 0, shot.getWidth(), shot.getHeight());
            text.paint(g);
            g.dispose();
        });
        int black = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                black += (shot.getRGB(x, y) & 0xffffff) == 0 ? 1 : 0;
            }
        }
        assertTrue(black < shot.getWidth() * shot.getHeight() / 2, "the chat is not painted over");
        click(lounge);
        StandInTests.await("logged out", () -> !anna.isLoggedIn());
        StandInTests.await("its windows closed", () -> !lounge.isDisplayable() && smileyWindow() == null && anna.getChatFrame("Lounge") == null);
    }

    /**
     * The events the client's listeners wait for: entering a channel (ENTER_GROUP with its window),
     * closing a channel window (CLOSE_GROUP_FRAME), the channel selection's list (CHANNEL_LIST_HOVER_COLOR, the start parameter's colour).
     */
    @Test
    void enteringClosingAndTheChannelSelectionFireTheirEvents() throws Exception {
        List<PropertyChangeEvent> events = new CopyOnWriteArrayList<>();
        PropertyChangeListener record = events::add;
        String[] names = { "ENTER_GROUP", "CLOSE_GROUP_FRAME", "CHANNEL_LIST_HOVER_COLOR" };
        for (String name : names) {
            AppContext2.changeSupport.addPropertyChangeListener(name, record);
        }
        try {
            AppContext2 anna = StandInTests.enter(server, "anna", "Lounge");
            ChatFrame lounge = anna.getChatFrame("Lounge");
            assertTrue(events.stream().anyMatch(e -> names[0].equals(e.getPropertyName()) && e.getNewValue() == lounge));
            EventQueue.invokeAndWait(() -> lounge.sendInput("/go Flirt", true, false, "typed"));
            StandInTests.await("second window", () -> anna.getChatFrame("Flirt") != null);
            java.awt.Window flirt = (java.awt.Window) anna.getChatFrame("Flirt");
            EventQueue.invokeAndWait(() -> flirt.dispatchEvent(new java.awt.event.WindowEvent(flirt, java.awt.event.WindowEvent.WINDOW_CLOSING)));
            StandInTests.await("its window closed", () -> events.stream().anyMatch(e -> names[1].equals(e.getPropertyName()) && e.getOldValue() == flirt));
            anna.params.put("channelListHoverColor", "888888");
            EventQueue.invokeAndWait(() -> lounge.sendInput("/go", true, false, "typed"));
            StandInTests.await("hover colour", () -> events.stream().anyMatch(e -> names[2].equals(e.getPropertyName())
                    && new java.awt.Color(0x888888).equals(e.getNewValue())));
            anna.logout();
        } finally {
            for (String name : names) {
                AppContext2.changeSupport.removePropertyChangeListener(name, record);
            }
        }
    }

    private static SmileyWindow smileyWindow() {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w instanceof SmileyWindow && w.isDisplayable()) {
                return (SmileyWindow) w;
            }
        }
        return null;
    }

    /** "/go" without a channel (the channel-selection tab) is answered with the overlay for choosing one, over the channel window; its background closes it. */
    @Test
    void goWithoutChannelOpensTheChannelSelection() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Lounge");
        ChatRoomPanel lounge = (ChatRoomPanel) anna.getChatFrame("Lounge");
        EventQueue.invokeAndWait(() -> lounge.sendInput("/go", true, false, "typed"));
        StandInTests.await("channel selection", () -> lounge.stage.getSprite("CHANNEL_SELECTION_CATEGORIES") != null);
        // a click on its background, beside the choice, closes it
        EventQueue.invokeAndWait(() -> lounge.stage.dispatchEvent(new MouseEvent(lounge.stage, MouseEvent.MOUSE_CLICKED, 0, 0, 620, 450, 1, false, MouseEvent.BUTTON1)));
        StandInTests.await("closed", () -> lounge.stage.getSprite("CHANNEL_SELECTION_CATEGORIES") == null);
        anna.logout();
    }

    /** The channel header's sound button (/togglesound) mutes the windows by the applet settings the server sends back; again unmutes them. */
    @Test
    void soundButtonMutesAndUnmutesTheWindows() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Lounge");
        ChatFrame lounge = anna.getChatFrame("Lounge");
        for (boolean muted : new boolean[] { true, false }) {
            EventQueue.invokeAndWait(() -> lounge.sendInput("/togglesound sounds/sound_on.au", true, false, "typed"));
            StandInTests.await("muted " + muted, () -> lounge.isMuted() == muted);
        }
        anna.logout();
    }

    /** /gf nicklist hides the channel window's nick list, the chat taking its place; a second one shows it beside the chat again. */
    @Test
    void nickListCommandHidesAndShowsTheNickList() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Lounge");
        ChatRoomPanel lounge = (ChatRoomPanel) anna.getChatFrame("Lounge");
        // isHidden() is true while the sprite is shown
        Sprite list = lounge.getGroupFrame().getSprite("nickList"), chat = lounge.getGroupFrame().getSprite("chatArea");
        StandInTests.await("laid out", () -> chat.getWidgetWidth() > 100 && list.getOffsetX() >= chat.getOffsetX() + chat.getWidgetWidth());
        int right = list.getOffsetX() + list.getWidgetWidth();
        EventQueue.invokeAndWait(() -> lounge.sendInput("/gf nicklist", true, false, "typed"));
        StandInTests.await("hidden, the chat in its place", () -> !list.isHidden() && chat.getOffsetX() + chat.getWidgetWidth() >= right);
        EventQueue.invokeAndWait(() -> lounge.sendInput("/gf nicklist", true, false, "typed"));
        StandInTests.await("shown beside the chat", () -> list.isHidden() && list.getOffsetX() >= chat.getOffsetX() + chat.getWidgetWidth());
        anna.logout();
    }

    /** A click where the window lays out its logout button. */
    private static void click(ChatFrame window) throws Exception {
        EventQueue.invokeAndWait(() -> {
            Point p = SwingUtilities.convertPoint(window.button, 5, 5, window);
            Component c = SwingUtilities.getDeepestComponentAt(window, p.x, p.y);
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
                c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, 5, 1, false));
            }
        });
    }
}

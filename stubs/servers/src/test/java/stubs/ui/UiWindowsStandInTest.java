package stubs.ui;

import stubs.StandInTests;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.chat.ChatServerStandIn;
import unnamed.AppContext2;
import unnamed.ChannelConfig;
import unnamed.ChatFrame;
import unnamed.ConfigNode;
import unnamed.ControlPanel;
import unnamed.OptionsCardPanel;
import unnamed.SearchFormHandler;
import unnamed.TextLabel2;

/**
 * The server-defined windows as the program opens them against the chat-server stand-in: the
 * search form (window of the search channel), its most-used tags (TagDialog), the hi box of a
 * channel window (/hi send:), a group window (SERVE_W2GROUP), the frame-string windows and the
 * messages that have the client act (APPLETACTION, CHANNEL_CONFIGURATION, the debug hi-box lines).
 */
class UiWindowsStandInTest {
    private ChatServerStandIn server;

    @BeforeEach
    void start() throws Exception {
        server = StandInTests.startChat();
    }

    @AfterEach
    void stop() throws Exception {
        StandInTests.stop(server);
    }



    private static Frame frameTitled(String title) {
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && title.equals(f.getTitle())) {
                return f;
            }
        }
        return null;
    }

    /** A click on a part of the search form, as the mouse gives it. */
    private static void click(SearchFormHandler search, String part) throws Exception {
        java.lang.reflect.Field f = SearchFormHandler.class.getDeclaredField("componentValues");
        f.setAccessible(true);
        Component c = (Component) ((Hashtable) f.get(search)).get(part);
        EventQueue.invokeAndWait(() -> search.mouseReleased(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
    }

    @Test
    void searchChannelOpensTheSearchFormAndItsTopTags() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Flirt");
        AppContext2 ben = StandInTests.login(server, "ben", "Suche");
        StandInTests.await("search form open", () -> ben.activeContext instanceof SearchFormHandler
                && ((SearchFormHandler) ben.activeContext).mainFrame.isShowing());
        SearchFormHandler search = (SearchFormHandler) ben.activeContext;
        assertEquals("Suche", search.getLabel());
        assertNotNull(frameTitled("Channel: Suche,  Nickname: ben"));

        // its Hilfe and Meldung buttons: the answers show in its chat
        java.lang.reflect.Field parts = SearchFormHandler.class.getDeclaredField("componentValues");
        parts.setAccessible(true);
        Hashtable named = (Hashtable) parts.get(search);
        for (String button : new String[] { "help", "admincall" }) {
            EventQueue.invokeAndWait(() -> search.actionPerformed(new ActionEvent(named.get(button), 0, "")));
        }
        java.lang.reflect.Field lines = SearchFormHandler.class.getDeclaredField("entries");
        lines.setAccessible(true);
        Vector chat = (Vector) lines.get(search);
        StandInTests.await("help and report answered", () -> {
            String all = "";
            for (Object row : chat.toArray()) {
                all += String.join(" ", (String[]) row);
            }
            return all.contains("Hilfe zur Suche") && all.contains("Meldung aus dem Channel _Suche_");
        });

        // a search with tags (the form's SUCHEN): the members of the data file with one of them, ben's own
        // profile left out (dora and anna), then "most used tags": the tags come back in the tag window
        EventQueue.invokeAndWait(() -> search.setComponentText("tags", "soul, kino"));
        unnamed.TextButton suchen = find(search.mainFrame, unnamed.TextButton.class, "SUCHEN");
        EventQueue.invokeAndWait(() -> {
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
                suchen.dispatchEvent(new MouseEvent(suchen, id, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
            }
        });
        java.lang.reflect.Field hits = SearchFormHandler.class.getDeclaredField("hitsVector");
        hits.setAccessible(true);
        StandInTests.await("two results", () -> {
            try {
                return ((Vector) hits.get(search)).size() == 2;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        click(search, "topTags");
        StandInTests.await("tag window open", () -> frameTitled("Beliebteste Tags") != null);
        // a click on a tag ("/autotype tag") types it into the dialog's field
        Frame tags = frameTitled("Beliebteste Tags");
        EventQueue.invokeAndWait(() -> find(tags, TextLabel2.class).executeCommand("/autotype musik"));
        assertEquals("soul, kino, musik", find(tags, javax.swing.JTextField.class).getText());
        anna.logout();
        ben.logout();
    }

    @Test
    void hiFromTheSearchFormShowsInTheHiBoxOfTheOtherUser() throws Exception {
        AppContext2 anna = StandInTests.login(server, "anna", "Flirt");
        AppContext2 ben = StandInTests.login(server, "ben", "Suche");
        StandInTests.await("windows open", () -> anna.getChatFrame("Flirt") != null && ben.activeContext instanceof SearchFormHandler);
        ChatFrame flirt = anna.getChatFrame("Flirt");

        // typed in the search form's chat line, as the hi button of a result sends it
        EventQueue.invokeAndWait(() -> ben.processInput((SearchFormHandler) ben.activeContext, null, null, "/hi send:anna", false));
        StandInTests.await("hi line in anna's hi box", () -> flirt.hiBox.nicks.contains("ben"));
        assertEquals(1, flirt.hiBox.texts.size());
        assertTrue(String.valueOf(flirt.hiBox.texts.get(0)).contains("ben"));
        anna.logout();
        ben.logout();
    }

    @Test
    void shiftTabInTheSearchChatLineCompletesTheNameOfAWriter() throws Exception {
        AppContext2 ben = StandInTests.login(server, "ben", "Suche");
        StandInTests.await("search form open", () -> ben.activeContext instanceof SearchFormHandler
                && ((SearchFormHandler) ben.activeContext).mainFrame.isShowing());
        SearchFormHandler search = (SearchFormHandler) ben.activeContext;
        java.lang.reflect.Field parts = SearchFormHandler.class.getDeclaredField("componentValues");
        parts.setAccessible(true);
        Hashtable named = (Hashtable) parts.get(search);
        EventQueue.invokeAndWait(() -> search.actionPerformed(new ActionEvent(named.get("help"), 0, "")));
        java.lang.reflect.Field lines = SearchFormHandler.class.getDeclaredField("entries");
        lines.setAccessible(true);
        Vector chat = (Vector) lines.get(search);
        StandInTests.await("help answered", () -> chat.size() > 0);
        String writer = ((String[]) chat.get(0))[0];
        // the chat line as the keyboard gives it Shift+Tab after the start of the name
        javax.swing.JTextField line = (javax.swing.JTextField) named.get("message2");
        EventQueue.invokeAndWait(() -> {
            line.setText(writer.substring(0, writer.length() - 1));
            line.dispatchEvent(new java.awt.event.KeyEvent(line, java.awt.event.KeyEvent.KEY_PRESSED, 0,
                    java.awt.event.InputEvent.SHIFT_DOWN_MASK, java.awt.event.KeyEvent.VK_TAB, '\t'));
        });
        assertEquals(writer, line.getText());
        ben.logout();
    }

    @Test
    void groupRequestOpensTheServedGroupWindow() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Flirt");
        EventQueue.invokeAndWait(() -> anna.w2Groups.sendRequest(0, "Flirt", 0, 0, "test"));
        StandInTests.await("group window open", () -> frameTitled("Gruppe Flirt") != null);
        anna.logout();
    }

    /** The first component of a type in a container, depth first. */
    private static <T> T find(java.awt.Container in, Class<T> type) {
        return find(in, type, null);
    }

    /** The first component of a type (a text button: with that text) in a container, depth first. */
    private static <T> T find(java.awt.Container in, Class<T> type, String text) {
        for (Component c : in.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((unnamed.TextButton) c).getText()))) {
                return type.cast(c);
            }
            T inner = c instanceof java.awt.Container ? find((java.awt.Container) c, type, text) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** A frame-string window of anna's, once open. */
    private static ControlPanel frameString(AppContext2 ctx, String id) throws Exception {
        StandInTests.await(id + " window open", () -> !ControlPanel.findByName(id, ctx).isEmpty());
        return (ControlPanel) ControlPanel.findByName(id, ctx).get(0);
    }

    @Test
    void frameStringWindowsOpenWithTheirHandlersAndTheirButtonsAreAnswered() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Flirt");
        ChatFrame flirt = anna.getChatFrame("Flirt");
        EventQueue.invokeAndWait(() -> anna.processInput(flirt, null, null, "/smwcreate", false));
        ControlPanel setup = frameString(anna, "smwcreate");
        // GameSetup filled the choices from the head line's argument: the default game type and map, its player counts
        assertEquals(3, ((Choice) setup.findComponent("GameMode")).getItemCount());
        assertEquals("Insel", ((Choice) setup.findComponent("MapName")).getSelectedItem());
        assertEquals("4", ((Choice) setup.findComponent("PlayerCount")).getItem(0));
        assertTrue(((TextLabel2) setup.findComponent("MapPanel")).getText().contains("Spieler: 2-4"));
        // its button sends the choices; the answer updates the Status panel
        for (Object c : setup.getItems()) {
            if (c instanceof Button && ((Button) c).getLabel().equals("Spiel erstellen")) {
                EventQueue.invokeAndWait(() -> ((Button) c).getActionListeners()[0].actionPerformed(new ActionEvent(c, 0, "")));
            }
        }
        TextLabel2 status = (TextLabel2) setup.findComponent("Status");
        StandInTests.await("game created", () -> status.getText().contains("Deathmatch auf der Karte Insel für 4 Spieler"));

        EventQueue.invokeAndWait(() -> anna.processInput(flirt, null, null, "/sparabo", false));
        TextLabel2 options = (TextLabel2) frameString(anna, "sparabo").findComponent("options");
        assertTrue(List.of(options.changes.getPropertyChangeListeners()).stream().anyMatch(l -> l instanceof OptionsCardPanel));
        anna.logout();
    }

    @Test
    void appletActionChannelConfigurationProfileLinesAndDebugHiBoxLines() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Flirt");
        ChatFrame flirt = anna.getChatFrame("Flirt");
        // the channel's configuration: the categories that list it
        String categories = anna.findHandler(ChannelConfig.class).getString("Flirt", "category");
        assertTrue(categories.contains("Empfohlen") && categories.contains("Flirt"), categories);
        // the profile editor's lines follow the user's channels (W2E_ACTION to its items' MessageRouter)
        EventQueue.invokeAndWait(() -> anna.processInput(flirt, null, null, "/h w2e", false));
        StandInTests.await("profile editor open", () -> anna.getWhoisEditWindow() != null);
        java.lang.reflect.Field canvas = unnamed.WhoisEditWindow.class.getDeclaredField("canvas");
        canvas.setAccessible(true);
        unnamed.SpriteCanvas editor = (unnamed.SpriteCanvas) canvas.get(anna.getWhoisEditWindow());
        StandInTests.await("channel line", () -> editor.getSprite("line2") != null);
        // the server has the client run a command
        EventQueue.invokeAndWait(() -> anna.processInput(flirt, null, null, "/appletaction /go Lounge", false));
        StandInTests.await("Lounge entered", () -> anna.getChatFrame("Lounge") != null);
        StandInTests.await("channel line updated",
                () -> ((unnamed.ZoomPanel) editor.getSprite("line2")).getView().getText().contains("Flirt, Lounge"));
        // the debug client's "/hidbg add" line comes back into the user's own hi box
        ConfigNode add = anna.protocolTemplate.createNode("HI_BOX_ADDLINE");
        add.setField("CHANNEL_NAME", "Flirt");
        add.setField("NICK", "TEST");
        add.setField("TEXT", "Test");
        anna.send(add.encode(add), add.payload.length);
        StandInTests.await("debug line in the hi box", () -> flirt.hiBox.nicks.contains("TEST"));
        anna.logout();
    }
}

/*
 * Tests the windows the server describes in frame strings, the ConfigNode messages that carry
 * frame strings and search requests, and the search window's hi box and input history. Each test
 * loads a protocol definition into a template. It builds messages with createNode and put calls,
 * and then either serializes them into a chat line for updateFromLine or hands them straight to
 * dispatchMessage. Panels a test opens are collected in opened and disposed after each test. The
 * listener on the static AppContext2.events bus is removed in a finally block, so later tests do
 * not receive its events.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.TextArea;
import java.awt.TextField;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The windows the server describes (frame strings, the search window) and the generic protocol
 * messages they arrive in.
 */
public class UiWindowsTest {
    /** Bootstrap types, frame string messages, a search request and a constant group. */
    private static final String PROTOCOL = "7;20;PROTOCOL_HASH;CONFIRM_PROTOCOL_HASH;PROTOCOL_CONFIRMED;PROTOCOL_DATA;"
            + "CHANGE_PROTOCOL;OPENED_FS_ID;FS_STRING;FOCUS;OPEN_REUSE_FRAMESTRING;UPDATE_OPENED_FRAMESTRING;"
            + "SEARCH_TAG;AGE_FROM;SEARCH_REQUEST_PARAMETERS;STORE_SEARCH_OPTIONS;;"
            + "5;;20;;;9;;23;;9;;9;;1;;25;26;27;;25;26;27;;9;;2;;31;11;30;12;;32;;:;SEARCH_REASON;TALKING;FLIRT;;";

    /**
     * Panels opened by the running test; closeWindows disposes them so no window outlives its
     * test.
     */
    private final List<ControlPanel> opened = new ArrayList<ControlPanel>();

    @AfterEach
    public void closeWindows() {
        for (ControlPanel p : opened) {
            p.dispose();
        }
    }

    /**
     * Builds a frame-string message: the window id goes in OPENED_FS_ID, the spec in FS_STRING,
     * and FOCUS is set. The spec's first line is "title|width|height" and each further line is
     * "letter:name:value".
     */
    private static ConfigNode frameMessage(ConfigNode protocol, String type, String id, String frameString) {
        ConfigNode n = protocol.createNode(type);
        n.putString("OPENED_FS_ID", id);
        n.putString("FS_STRING", frameString);
        n.putBoolean("FOCUS", true);
        return n;
    }

    @Test
    public void serverFrameStringOpensAndUpdatesItsWindow() {
        AppContext2 app = new AppContext2("localhost", 2710);
        // Loads the full type set into this context's template, so the frame-string types and
        // fields can be created and serialized.
        app.protocolTemplate.initialize(PROTOCOL);
        List<Object> events = new ArrayList<Object>();
        PropertyChangeListener l = e -> events.add(e.getPropertyName());
        AppContext2.events.addPropertyChangeListener(l);
        try {
            // Arrives as the server sends it: a ":" line of the chat connection.
            ConfigNode open = frameMessage(app.protocolTemplate, "OPEN_REUSE_FRAMESTRING", "TB_SD12",
                    "Angebot|320|200\nL:info:Noch 3 Tage\nB::Schliessen|closeframe");
            // A chat line is ":" and a NUL followed by the serialized message; the 2 passed along
            // matches the length of that prefix.
            app.updateFromLine(":\0" + app.protocolTemplate.serialize(open), 2);
            // Exactly one panel with the name from OPENED_FS_ID shows that the message opened a
            // single window.
            List found = ControlPanel.findByName("TB_SD12", app);
            assertEquals(1, found.size());
            ControlPanel panel = (ControlPanel) found.get(0);
            opened.add(panel);
            assertEquals("Angebot", panel.getTitle());
            // The "L:" line of the spec becomes a TabButton named info.
            assertTrue(panel.findComponent("info") instanceof TabButton);
            assertEquals(1, ControlPanel.findByPattern("TB_SD[0-9]+", app).size());

            // An update for an id that is already open rebuilds that same panel: the title
            // changes, the old components go, and the "F:" line adds a TextField.
            app.dispatchMessage(frameMessage(app.protocolTemplate, "UPDATE_OPENED_FRAMESTRING", "TB_SD12",
                    "Angebot (neu)|320|200\nF:bid:5"));
            // The count is still one, so the update did not open a second window.
            assertEquals(1, ControlPanel.findByName("TB_SD12", app).size());
            assertEquals("Angebot (neu)", panel.getTitle());
            assertTrue(panel.findComponent("bid") instanceof TextField);
            assertNull(panel.findComponent("info"));

            panel.dispose();
            // Disposing removes the panel from the lookup, and the bus has seen both the create
            // and the close event.
            assertTrue(ControlPanel.findByName("TB_SD12", app).isEmpty());
            assertTrue(events.contains("FRAME_CREATED"));
            assertTrue(events.contains("FRAME_CLOSED"));

            // An update of a window that is not open opens nothing.
            app.dispatchMessage(frameMessage(app.protocolTemplate, "UPDATE_OPENED_FRAMESTRING", "TB_SD13", "X|10|10"));
            assertTrue(ControlPanel.findByName("TB_SD13", app).isEmpty());
        } finally {
            AppContext2.events.removePropertyChangeListener(l);
        }
    }

    @Test
    public void frameStringComponentsHandlerAndCloseButton() {
        Object[] got = new Object[2];
        // The handler is registered by name so a spec header can refer to it; it records the panel
        // and argument it is called with.
        ClassRegistry.register("uiTestHandler", (MessageHandler) (panel, argument) -> {
            got[0] = panel;
            got[1] = argument;
        });
        // After the title and size, the header names the handler, and the rest, "a|b:c", reaches
        // it whole as one argument even though it contains | and :.
        ControlPanel panel = ControlPanel.create("Spiel|400|300|uiTestHandler|a|b:c\n"
                + "O:GameMode:Klassisch|Team\nC:PadLock:Geschlossen\nA:text:\nL:count:\n"
                + "P:dynamic:\nX:ignored:\nB:close:Ende|closeframe", null);
        opened.add(panel);
        assertSame(panel, got[0]);
        assertEquals("a|b:c", got[1]);
        // An "O:" line splits its value on | into choice items, so "Klassisch|Team" gives 2.
        assertEquals(2, ((Choice) panel.findComponent("GameMode")).getItemCount());
        assertTrue(panel.findComponent("PadLock") instanceof Checkbox);
        // Unknown component letters are skipped.
        assertEquals(6, panel.getItems().size());
        assertNull(panel.findComponent("ignored"));

        assertTrue(panel.findComponent("text") instanceof TextArea);

        // After addNotify the panel is listed in instances; the "B:" button whose action is
        // closeframe then removes it when its listener fires.
        panel.addNotify();
        assertTrue(ControlPanel.instances.contains(panel));
        ((Button) panel.findComponent("close")).getActionListeners()[0].actionPerformed(null);
        assertFalse(ControlPanel.instances.contains(panel));
    }

    @Test
    public void genericMessagesKeepTheirFieldsAcrossTheWire() {
        // parse builds a template straight from a definition string, and the definition's first
        // field, 7, is read back as the protocol hash.
        ConfigNode protocol = ConfigNode.parse(PROTOCOL);
        assertEquals("7", protocol.getProtocolHash());
        ConfigNode params = protocol.createNode("SEARCH_REQUEST_PARAMETERS");
        params.putByte("AGE_FROM", (byte) 18);
        params.add("SEARCH_TAG", "soul");
        params.add("SEARCH_TAG", "schmuck");
        ConfigNode store = protocol.createNode("STORE_SEARCH_OPTIONS");
        // A field can hold a whole node, here the search parameters nested inside
        // STORE_SEARCH_OPTIONS.
        store.put("SEARCH_REQUEST_PARAMETERS", params);

        // loadFrom takes the same ":" plus NUL chat-line form as updateFromLine, with 2 as the
        // offset after that prefix.
        ConfigNode back = protocol.loadFrom(":\0" + protocol.serialize(store), 2);
        assertTrue(back.isType("STORE_SEARCH_OPTIONS"));
        ConfigNode p = back.getChild("SEARCH_REQUEST_PARAMETERS");
        assertEquals(18, p.getByte("AGE_FROM"));
        assertEquals(2, p.getList("SEARCH_TAG").size());
        // Repeated add calls keep their order, so the second tag is at index 1.
        assertEquals("schmuck", p.getList("SEARCH_TAG").elementAt(1));

        // Absent fields stay absent; absent lists read as empty.
        ConfigNode empty = protocol.decode(protocol.encode(protocol.createNode("SEARCH_REQUEST_PARAMETERS")));
        assertFalse(empty.has("AGE_FROM"));
        assertTrue(empty.getList("SEARCH_TAG").isEmpty());

        // getConstant looks a name up in a constant group; FLIRT maps to byte 1, and a name not in
        // the group gives null.
        assertEquals(Byte.valueOf((byte) 1), protocol.getConstant("SEARCH_REASON", "FLIRT"));
        assertNull(protocol.getConstant("SEARCH_REASON", "NONE"));
        // createNode accepts a type the protocol does not define, but encoding it throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> protocol.encode(protocol.createNode("NOT_IN_PROTOCOL")));
    }

    @Test
    public void changedProtocolBringsNewTypes() {
        // A small protocol that defines only the bootstrap types, enough to carry CHANGE_PROTOCOL.
        ConfigNode protocol = ConfigNode.parse("1;20;PROTOCOL_HASH;CONFIRM_PROTOCOL_HASH;PROTOCOL_CONFIRMED;"
                + "PROTOCOL_DATA;CHANGE_PROTOCOL;;5;;20;;;9;;23;;:;;");
        ConfigNode change = protocol.createNode("CHANGE_PROTOCOL");
        change.putString("PROTOCOL_DATA", PROTOCOL);
        ConfigNode received = protocol.decode(protocol.encode(change));
        // The new definition arrives as the PROTOCOL_DATA string; initializing the same template
        // with it raises the hash to 7 and makes types such as OPEN_REUSE_FRAMESTRING encodable.
        protocol.initialize(received.getString("PROTOCOL_DATA"));
        assertEquals("7", protocol.getProtocolHash());
        ConfigNode open = protocol.createNode("OPEN_REUSE_FRAMESTRING");
        open.putBoolean("FOCUS", true);
        assertTrue(protocol.decode(protocol.encode(open)).getBoolean("FOCUS"));
    }

    /** The hi box of the search window: one line per nick, right-aligned at the top, growing per line. */
    @Test
    public void hiBoxKeepsOneLinePerNickAndGrowsFromTheTopRight() throws Exception {
        AppContext2 app = new AppContext2("localhost", 2710);
        // Defines only the channel, nick and text fields and the three hi-box message types this
        // test sends.
        app.protocolTemplate.initialize("1;20;CHANNEL_NAME;NICK;TEXT;CHANNELS;HI_BOX_ADDLINE;HI_BOX_REMOVE_LINE;HI_BOX_REMOVE_BOX;;"
                + "9;;9;;9;;11;20;12;;23;20;21;22;;23;20;21;;23;20;;:;;");
        SearchFormHandler search = new SearchFormHandler(app, "Suche", false, true, true, true);
        // The search window becomes the current view before the hi-box messages are dispatched.
        app.currentView = search;
        // The hi box under test is read from the search window's delayTimer field.
        HiBox box = search.delayTimer;
        try {
            // The messages are handled on the AWT event thread, and invokeAndWait holds the
            // asserts back until all three are done.
            java.awt.EventQueue.invokeAndWait(() -> {
                app.dispatchMessage(hi(app, "HI_BOX_ADDLINE", "anna", "_anna_ sagt Hi!"));
                app.dispatchMessage(hi(app, "HI_BOX_ADDLINE", "ben", "_ben_ sagt Hi!"));
                // a second hi of the same nick replaces its line
                app.dispatchMessage(hi(app, "HI_BOX_ADDLINE", "anna", "_anna_ winkt."));
            });
            assertEquals(List.of("anna", "ben"), box.nicks);
            assertEquals("_anna_ winkt.", box.texts.get(0));
            HiBoxConfig c = app.theme.sessionConfig;
            java.awt.Rectangle r = box.hiBoxPanel.getBounds();
            // Two lines with one separator between them: the height is basicHeight + 2 *
            // lineHeight + lineSepHeight.
            assertEquals(c.basicHeight + 2 * c.lineHeight + c.lineSepHeight, r.height);
            assertEquals(c.distanceTop, r.y);
            // The box's right edge lies distanceRight inside the right edge of the parent's
            // content area.
            assertEquals(box.getParent().getContentBounds().width - c.distanceRight - c.boxWidth, r.x);

            java.awt.EventQueue.invokeAndWait(() -> app.dispatchMessage(hi(app, "HI_BOX_REMOVE_LINE", "anna", null)));
            assertEquals(List.of("ben"), box.nicks);
            // REMOVE_BOX carries no nick and clears every line, both nicks and texts.
            java.awt.EventQueue.invokeAndWait(() -> app.dispatchMessage(hi(app, "HI_BOX_REMOVE_BOX", null, null)));
            assertTrue(box.nicks.isEmpty() && box.texts.isEmpty());
        } finally {
            search.dispose();
        }
    }

    /**
     * Builds a hi-box message; a null nick or text leaves that field unset, since REMOVE_LINE
     * needs only the nick and REMOVE_BOX needs neither.
     */
    private static ConfigNode hi(AppContext2 app, String type, String nick, String text) {
        ConfigNode n = app.protocolTemplate.createNode(type);
        if (nick != null) {
            n.putString("NICK", nick);
        }
        if (text != null) {
            n.putString("TEXT", text);
        }
        return n;
    }

    /** Lines sent from the search window's input field come back with up and down; sending empties the field. */
    @Test
    public void searchInputHistoryGoesUpAndDown() {
        AppContext2 app = new AppContext2("localhost", 2710);
        // Any object can serve as the field key; history is kept per key, so the fresh Object at
        // the end finds none.
        Object field = new Object();
        // Going up with no history returns the current text unchanged.
        assertEquals("halb", app.formatText(field, false, true, "halb"));
        // Sending returns "" to empty the field and stores the line; the blank "  " is emptied too
        // but is not stored, as the steps below show.
        assertEquals("", app.formatValue(field, true, false, "/p anna:hallo"));
        assertEquals("", app.formatValue(field, true, false, "  "));
        assertEquals("", app.formatValue(field, true, false, "/w ben"));
        // The history is now "/p anna:hallo", "/w ben". Up gives the newest, up again gives the
        // older one, and a further up stays at the oldest. Down gives "/w ben", and down past the
        // newest gives "".
        assertEquals("/w ben", app.formatText(field, false, true, ""));
        assertEquals("/p anna:hallo", app.formatText(field, false, true, ""));
        assertEquals("/p anna:hallo", app.formatText(field, false, true, ""));
        assertEquals("/w ben", app.formatText(field, false, false, ""));
        assertEquals("", app.formatText(field, false, false, ""));
        assertEquals("", app.formatText(new Object(), false, true, ""));
    }

    @Test
    public void searchWindowSendsItsFormDefaults() {
        AppContext2 app = new AppContext2("localhost", 2710);
        app.protocolTemplate.initialize(PROTOCOL);
        SearchFormHandler search = new SearchFormHandler(app, "Suche", false, true, true, true);
        try {
            assertEquals("Suche", search.getLabel());
            // buildSearchParams reads the untouched form into a SEARCH_REQUEST_PARAMETERS node.
            ConfigNode params = search.buildSearchParams();
            // The age fields start with the values the form spec gives them.
            assertEquals(18, params.getByte("AGE_FROM"));
            // No tags were entered, so the tag list reads as empty.
            assertTrue(params.getList("SEARCH_TAG").isEmpty());
        } finally {
            search.dispose();
        }
    }
}

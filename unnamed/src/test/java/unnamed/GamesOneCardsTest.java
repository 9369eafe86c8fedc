/*
 * Drives the card-game client end to end. The protocol definition is read out of
 * CardServerConnection by reflection. The main test plays the server on a local ServerSocket: it
 * reads the frames the client sends, and it feeds server messages straight into
 * RemoteConnection.onMessage. Along the way it checks joining a table, dealing cards, the log tab
 * and a card click. The other tests check protocol constants with an encode/decode round trip, and
 * the toggling of a check button.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class GamesOneCardsTest {

    static ConfigNode cardProtocol() throws Exception {
        // The field is private and static, so it is made accessible and read with a null instance.
        Field f = CardServerConnection.class.getDeclaredField("PROTOCOL_DEFINITION");
        f.setAccessible(true);
        return ConfigNode.parse((String) f.get(null));
    }

    /**
     * Builds a ZIMAGE with a POSITION inside its BASE_COMPONENT, one card picture for the normal,
     * hover and click images, and a left click that sends clickMsg.
     */
    private static ConfigNode image(ConfigNode p, int id, String clickMsg) {
        ConfigNode pos = p.createNode("POSITION");
        pos.put("POS_X", (short) 100);
        pos.put("POS_Y", (short) 100);
        pos.put("SCALE", 1.0f);
        pos.put("ROTATE", 0.0f);
        pos.put("OPACITY", (byte) -1);
        ConfigNode base = p.createNode("BASE_COMPONENT");
        base.put("COMPONENT_ID", (short) id);
        base.put("POSITION", pos);
        base.put("Z_INDEX", (short) 10);
        ConfigNode z = p.createNode("ZIMAGE");
        z.put("BASE_COMPONENT", base);
        z.put("IMAGE", "poker/cards/herz_ass.png");
        for (String key : new String[] {"HOVER_IMAGE", "CLICK_IMAGE"}) {
            ConfigNode img = p.createNode(key);
            img.put("IMAGE", "poker/cards/herz_ass.png");
            z.put(key, img);
        }
        ConfigNode click = p.createNode("LEFT_CLICK_FUNCTION");
        click.put("CLICK_MSG", clickMsg);
        z.put("LEFT_CLICK_FUNCTION", click);
        return z;
    }

    @Test
    void cardProtocolOfTheClientParsesWithItsLoginConstants() throws Exception {
        ConfigNode p = cardProtocol();
        assertNotNull(p);
        Byte loggedIn = p.getConstant("LOGGIN_RESULT", "LOGGED_IN");
        assertEquals(Byte.valueOf((byte) 0), loggedIn);
        assertEquals(Byte.valueOf((byte) 1), p.getConstant("CHECK_BOX_STATE", "UNCHECKED"));
        ConfigNode answer = p.createNode("LOGGIN_PROCESSED");
        answer.put("LOGGIN_RESULT", loggedIn);
        // An encode followed by a decode must give back the message type and the byte field
        // unchanged.
        ConfigNode back = p.decode(p.encode(answer));
        assertTrue(back.isType("LOGGIN_PROCESSED"));
        assertEquals(0, back.getByte("LOGGIN_RESULT"));
    }

    @Test
    void roomInitOpensTheTableDealtCardsBecomePlayableAndAClickGoesToTheServer() throws Exception {
        ConfigNode p = cardProtocol();
        AppContext2 client = new AppContext2("localhost", 1);
        client.onLoggedIn("anna", "sessiontoken");
        MainWindow chat = new ChatFrame("MauMau", client, 600, 400, 75, 25, 5, "", 100, true, false);
        // Port 0 lets the system pick a free port; try-with-resources closes the server socket
        // even when an assertion fails.
        try (ServerSocket server = new ServerSocket(0)) {
            RemoteConnection rc = new RemoteConnection(client, p, "anna", server.getLocalPort());
            // The connection is registered under the name plus the port, and the module is given
            // the same port in serverPort.
            client.setProperty(CardServerConnection.CARD_SERVER_CONNECTION_NAME + server.getLocalPort(), rc);
            NetConnection net = new NetConnection(p, "localhost", new int[] {server.getLocalPort()}, rc);
            rc.setConnection(net);
            net.start();
            Socket s = server.accept();
            InputStream in = s.getInputStream();
            // readFrame blocks until the client writes. The first frame after start must be the
            // protocol hash check; otherwise the later reads would be out of step.
            assertTrue(p.decode(AppContext2.readFrame(null, in)).isType("CONFIRM_PROTOCOL_HASH"));

            // the chat server opens the module; it finds the card connection of this session and joins the table
            PokerModule table = new PokerModule();
            Hashtable params = new Hashtable();
            params.put("gameId", "t1");
            params.put("serverPort", "" + server.getLocalPort());
            assertTrue(table.handleMessage("anna", client, chat, p, params));
            ConfigNode join = p.decode(AppContext2.readFrame(null, in));
            assertTrue(join.isType("JOIN_ROOM"));
            assertEquals("t1", join.getString("GAME_ID"));

            ConfigNode init = p.createNode("ROOM_INIT");
            init.put("GAME_ID", "t1");
            init.put("CHANNEL_NAME", "MauMau");
            ConfigNode size = p.createNode("DIMENSIONS");
            size.put("WIDTH", (short) 800);
            size.put("HEIGHT", (short) 600);
            ConfigNode reference = p.createNode("REFERENCE_DIMENSIONS");
            reference.put("DIMENSIONS", size);
            init.put("REFERENCE_DIMENSIONS", reference);
            // Handed to onMessage directly, as if the server had sent it; nothing goes through the
            // socket in this direction.
            rc.onMessage(init);
            CardTableView view = (CardTableView) rc.getWindow("t1");
            assertNotNull(view);

            ConfigNode deal = p.createNode("ADD_HAND_CARDS");
            deal.put("GAME_ID", "t1");
            ConfigNode front = p.createNode("ADD_HAND_CARDS_IMGS1");
            ConfigNode back = p.createNode("ADD_HAND_CARDS_IMGS2");
            // Deals two cards: front images 300 and 301, back images 350 and 351, click messages
            // "1000" and "1001", and sort indices 0 and 1.
            for (short i = 0; i < 2; i++) {
                front.add("ZIMAGE", image(p, 300 + i, "" + (1000 + i)));
                back.add("ZIMAGE", image(p, 350 + i, "" + (1000 + i)));
                deal.add("SORT_INDEX", i);
                deal.add("TIME_MILLIS", 0);
            }
            deal.put("ADD_HAND_CARDS_IMGS1", front);
            deal.put("ADD_HAND_CARDS_IMGS2", back);
            rc.onMessage(deal);
            assertEquals(2, view.slots.size());

            ConfigNode active = p.createNode("SET_ACTIVE_CARDS");
            active.put("GAME_ID", "t1");
            // Makes only sort index 1 playable, the card whose front image is 301.
            active.add("SORT_INDEX", (short) 1);
            rc.onMessage(active);

            // the game's log (ADD_TO_TEXT_LOG) is on its own tab: shown once that tab is clicked, not among the chat's lines
            TextLabel2 chatText = view.getController().getTheme();
            // The width of the chat text before the log line arrives, used to show that the log
            // does not change it.
            int chatWidth = chatText.getTextWidth();
            ConfigNode log = p.createNode("ADD_TO_TEXT_LOG");
            log.put("GAME_ID", "t1");
            log.put("TEXT", "anna spielt Herz 7");
            rc.onMessage(log);
            assertTrue(chatText.getText().contains("anna spielt Herz 7"));
            assertEquals(chatWidth, chatText.getTextWidth());
            view.handleButtonAction(new ActionEvent(view.findComponent(32882), ActionEvent.ACTION_PERFORMED, ""));
            // After this button, the text is as wide as the log line plus the padding; after the
            // next button, it returns to the chat width.
            assertEquals(chatText.getFontMetrics(chatText.font).stringWidth("anna spielt Herz 7"), chatText.getTextWidth() - chatText.padding);
            view.handleButtonAction(new ActionEvent(view.findComponent(32881), ActionEvent.ACTION_PERFORMED, ""));
            assertEquals(chatWidth, chatText.getTextWidth());

            Sprite card = view.findComponent(301);
            // A click with card 301's message "1001" must reach the server as VOID_CONTROLLER with
            // controller id 1001, and that card must leave the slots, from 2 to 1.
            view.actionPerformed(new ActionEvent(card, ActionEvent.ACTION_PERFORMED, "1001"));
            ConfigNode move = p.decode(AppContext2.readFrame(null, in));
            assertTrue(move.isType("VOID_CONTROLLER"));
            assertEquals(1001L, move.getLong("CONTROLLER_ID"));
            assertEquals(1, view.slots.size());
            // Disposes the view and disconnects before the server socket closes at the end of the
            // try block.
            view.dispose();
            net.disconnect();
        }
    }

    @Test
    void aClickOnACheckButtonTogglesItAndReportsOneActionWithTheNewStatesCommand() {
        TextButton button = new TextButton(null, "");
        ToggleSwitch check = new ToggleSwitch(button, "poker/checkbox_1.png", "poker/checkbox_0.png", "/on", "/off", false);
        java.util.List<String> commands = new java.util.ArrayList<>();
        check.addActionListener(e -> commands.add(e.getActionCommand()));
        // The switch starts unselected (last constructor argument false). One click must select it
        // and fire exactly one action carrying the on command "/on".
        check.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
        assertTrue(check.isSelected());
        assertEquals(java.util.List.of("/on"), commands);
    }
}

/*
 * Tests the bingo module: a BingoManager gets a parsed protocol table and a proxied MainWindow
 * through handleMessage, then is fed BINGO_INIT and BINGO_SET_STATE nodes built from that same
 * table. The proxy records each askChoice argument, which is how the commands a sheet sends are
 * observed. Sheets are read back from the manager's private sheets table by reflection, keyed by
 * sheet id, and each test's manager is disposed on the event thread afterwards.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GamesOneBingoTest {

    /** The bingo message types with their fields; the state fields take the constant groups. */
    static final String PROTOCOL = "7;20;BINGO_INIT;CHANNEL_NAME;BINGO_SHEET;BINGO_SHEET_ID;BINGO_SHEET_STATE_CONST;"
            + "BINGO_SHEET_MATRIX_SIZE;BINGO_FIELD;BINGO_FIELD_STATES;BINGO_SET_STATE;;"
            + "21;22;;9;;23;24;25;11;26;12;11;27;12;;5;;2;;2;;3;;2;;23;24;;:;BINGO_FIELD_STATES;ANY_STATE;"
            + "NOT_SELECTED;SELECTED;DEAD;GLOWING;;BINGO_SHEET_STATE_CONST;ACTIVE;INACTIVE;BINGO;NO_BINGO_POSSIBLE;"
            + "JACKPOT;GAME_END;;;";

    /**
     * askChoice arguments in call order; a copy-on-write list so appends from another thread and
     * reads by the test do not clash.
     */
    final List<String> commands = new CopyOnWriteArrayList<>();
    final AppContext2 client = new AppContext2("localhost", 1);
    /**
     * Set by each test; closeSheets disposes it only when a test got as far as creating one.
     */
    BingoManager manager;

    /** A window whose methods answer with nothing, except askChoice, which is recorded. */
    <T> T fake(Class<T> type) {
        // Every call to the proxied interface lands in this one handler, whatever the method.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            // The first argument of askChoice is cast to String and taken as the command, e.g.
            // "/bingo mark 77 3".
            if (m.getName().equals("askChoice")) {
                commands.add((String) a[0]);
            }
            Class<?> r = m.getReturnType();
            // Boolean.FALSE for boolean, the zero value of any other primitive read from a new
            // one-element array (0 for int, 0.0 for double), and null for void and reference
            // types, so callers that unbox a primitive result still get a value.
            return r == boolean.class ? (Object) Boolean.FALSE : r.isPrimitive() && r != void.class
                    ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(r, 1), 0) : null;
        }));
    }

    /**
     * Builds a BINGO_INIT for a 3×3 sheet with the given id and sheet state, on the channel
     * "Bingo" that handleMessage is also given.
     */
    private ConfigNode init(ConfigNode protocol, long sheet, byte state) {
        ConfigNode msg = protocol.createNode("BINGO_INIT");
        msg.put("CHANNEL_NAME", "Bingo");
        ConfigNode s = protocol.createNode("BINGO_SHEET");
        s.put("BINGO_SHEET_ID", sheet);
        s.put("BINGO_SHEET_STATE_CONST", state);
        s.put("BINGO_SHEET_MATRIX_SIZE", (byte) 3);
        // Nine fields match the matrix size 3 × 3; the values run 10 to 18 in order, and only
        // index 4 (value 14, the centre) starts SELECTED.
        for (int i = 0; i < 9; i++) {
            s.add("BINGO_FIELD", (short) (10 + i));
            s.add("BINGO_FIELD_STATES", protocol.getConstant("BINGO_FIELD_STATES", i == 4 ? "SELECTED" : "NOT_SELECTED"));
        }
        msg.put("BINGO_SHEET", s);
        return msg;
    }

    /**
     * Keys are Long, so lookups must use long literals such as 77L; an Integer key would not
     * match.
     */
    private Hashtable sheets() throws Exception {
        Field f = BingoManager.class.getDeclaredField("sheets");
        f.setAccessible(true);
        return (Hashtable) f.get(manager);
    }

    /** On the event thread: off it, a sheet's timer can dispose the frame meanwhile and drop the wait in Window.dispose. */
    @AfterEach
    void closeSheets() throws Exception {
        // A test that fails before creating a manager leaves it null.
        if (manager != null) {
            javax.swing.SwingUtilities.invokeAndWait(manager::dispose);
        }
    }

    @Test
    void sheetFromBingoInitSendsMarkAndBingoThroughTheChannelWindow() throws Exception {
        ConfigNode protocol = ConfigNode.parse(PROTOCOL);
        manager = new BingoManager();
        // handleMessage answers true for the "Bingo" channel it is registered with.
        assertTrue(manager.handleMessage("Bingo", client, fake(MainWindow.class), protocol, new Hashtable()));
        manager.onMessage2(init(protocol, 77L, protocol.getConstant("BINGO_SHEET_STATE_CONST", "ACTIVE")));
        BingoFrame frame = (BingoFrame) sheets().get(77L);
        assertNotNull(frame);
        assertEquals(77L, frame.getGameId());

        Field f = BingoFrame.class.getDeclaredField("scene");
        f.setAccessible(true);
        // Field_13 is the fourth value (10 + 3); its command carries the sheet id 77 and then 3,
        // the field's index on the sheet, not its value.
        Sprite cell = ((SpriteCanvas) f.get(frame)).getSprite("Field_13");
        assertEquals("/bingo mark 77 3", cell.getUserData());
        // The cell's action goes through actionPerformed with its user data as the command, then
        // the bingo button's; the expected list is mark first, bingo second.
        frame.actionPerformed(new ActionEvent(cell, ActionEvent.ACTION_PERFORMED, (String) cell.getUserData()));
        Sprite button = frame.createBingoButton();
        frame.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, (String) button.getUserData()));
        assertEquals(List.of("/bingo mark 77 3", "/bingo bingo 77"), commands);
    }

    @Test
    void statesComeFromTheProtocolAndAnEndedSheetIsNoLongerTracked() throws Exception {
        ConfigNode protocol = ConfigNode.parse(PROTOCOL);
        BingoStates states = new BingoStates(protocol);
        // Each constant takes its zero-based position in its group in PROTOCOL: SELECTED follows
        // ANY_STATE and NOT_SELECTED, so it is 2; GAME_END is sixth of the sheet states, so it is
        // 5.
        assertEquals(Byte.valueOf((byte) 2), states.SELECTED);
        assertEquals(Byte.valueOf((byte) 5), states.GAME_END);
        manager = new BingoManager();
        manager.handleMessage("Bingo", client, fake(MainWindow.class), protocol, new Hashtable());
        manager.onMessage2(init(protocol, 5L, states.ACTIVE));
        manager.onMessage2(init(protocol, 6L, states.ACTIVE));
        // Sheet 5 gets GAME_END and sheet 6 gets BINGO; only the first is expected to leave the
        // sheets table.
        for (long sheet : new long[] {5L, 6L}) {
            ConfigNode set = protocol.createNode("BINGO_SET_STATE");
            set.put("BINGO_SHEET_ID", sheet);
            set.put("BINGO_SHEET_STATE_CONST", sheet == 5L ? states.GAME_END : states.BINGO);
            manager.onMessage2(set);
        }
        assertNull(sheets().get(5L));
        assertNotNull(sheets().get(6L));
        // an unknown message type does not pass silently
        assertThrows(RuntimeException.class, () -> manager.dispatchMessage(protocol.createNode("BINGO_FIELD")));
    }
}

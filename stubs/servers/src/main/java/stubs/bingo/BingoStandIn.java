package stubs.bingo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ConfigNode;

/**
 * STAND-IN for the bingo game of the chat server, which cannot be had on this machine. Each player
 * gets one 5×5 sheet (numbers 1–75, in columns of 15 as usual); "/bingo mark id index" marks a field,
 * "/bingo bingo id" is answered with BINGO when a row, column or diagonal is fully marked, else
 * NO_BINGO_POSSIBLE. It draws no numbers: every field may be marked. Messages are built with the
 * chat stand-in's protocol (ServerProtocol) and handed back to it for sending.
 */
public class BingoStandIn {
    static final int SIZE = 5;

    private final Map<Long, short[]> fields = new HashMap<>();
    private final Map<Long, boolean[]> marked = new HashMap<>();
    private long nextId = 1;

    /** A new sheet for a player in a channel: the BINGO_INIT message to send. */
    public synchronized ConfigNode newSheet(ConfigNode protocol, String channel) {
        long id = nextId++;
        short[] numbers = new short[SIZE * SIZE];
        for (int col = 0; col < SIZE; col++) {
            List<Short> column = new ArrayList<>();
            for (int n = 1; n <= 15; n++) {
                column.add((short) (col * 15 + n));
            }
            Collections.shuffle(column);
            for (int row = 0; row < SIZE; row++) {
                numbers[row * SIZE + col] = column.get(row);
            }
        }
        fields.put(id, numbers);
        marked.put(id, new boolean[SIZE * SIZE]);
        ConfigNode sheet = protocol.createNode("BINGO_SHEET");
        sheet.put("BINGO_SHEET_ID", id);
        sheet.put("BINGO_SHEET_STATE_CONST", protocol.getConstant("BINGO_SHEET_STATE_CONST", "ACTIVE"));
        sheet.put("BINGO_SHEET_MATRIX_SIZE", (byte) SIZE);
        for (short n : numbers) {
            sheet.add("BINGO_FIELD", n);
            sheet.add("BINGO_FIELD_STATES", protocol.getConstant("BINGO_FIELD_STATES", "NOT_SELECTED"));
        }
        ConfigNode init = protocol.createNode("BINGO_INIT");
        init.put("CHANNEL_NAME", channel);
        init.put("BINGO_SHEET", sheet);
        return init;
    }

    /** "/bingo mark id index" or "/bingo bingo id": the message to send, or null for an unknown sheet. */
    public synchronized ConfigNode command(ConfigNode protocol, String channel, String arg) {
        String[] p = arg.trim().split("\\s+");
        long id = p.length > 1 ? Long.parseLong(p[1]) : -1;
        boolean[] m = marked.get(id);
        if (m == null) {
            return null;
        }
        if (p[0].equals("mark") && p.length > 2) {
            int index = Integer.parseInt(p[2]);
            m[index] = true;
            ConfigNode field = protocol.createNode("BINGO_FIELD_UPDATE");
            field.put("INDEX", index);
            field.put("BINGO_FIELD", fields.get(id)[index]);
            field.put("BINGO_FIELD_STATES", protocol.getConstant("BINGO_FIELD_STATES", "SELECTED"));
            ConfigNode sheet = protocol.createNode("BINGO_SHEET_UPDATE");
            sheet.put("BINGO_SHEET_ID", id);
            sheet.add("BINGO_FIELD_UPDATE", field);
            ConfigNode update = protocol.createNode("BINGO_UPDATE");
            update.put("CHANNEL_NAME", channel);
            update.add("BINGO_SHEET_UPDATE", sheet);
            return update;
        }
        ConfigNode state = protocol.createNode("BINGO_SET_STATE");
        state.put("BINGO_SHEET_ID", id);
        state.put("BINGO_SHEET_STATE_CONST", protocol.getConstant("BINGO_SHEET_STATE_CONST", hasBingo(m) ? "BINGO" : "NO_BINGO_POSSIBLE"));
        return state;
    }

    /** A full row, column or diagonal. */
    static boolean hasBingo(boolean[] m) {
        boolean d1 = true, d2 = true;
        for (int i = 0; i < SIZE; i++) {
            boolean row = true, col = true;
            for (int k = 0; k < SIZE; k++) {
                row &= m[i * SIZE + k];
                col &= m[k * SIZE + i];
            }
            if (row || col) {
                return true;
            }
            d1 &= m[i * SIZE + i];
            d2 &= m[i * SIZE + SIZE - 1 - i];
        }
        return d1 || d2;
    }
}

package stubs.bingo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import unnamed.ConfigNode;

/**
 * STAND-IN for the bingo game of the chat server, which cannot be had on this machine. Each player
 * gets one 5×5 sheet (numbers 1–75, in columns of 15 as usual); "/bingo mark id index" marks a field,
 * "/bingo bingo id" is answered with BINGO when a row, column or diagonal is fully marked, else
 * NO_BINGO_POSSIBLE. It draws no numbers: every field may be marked. "/bingo vote" opens a vote among the
 * channel's users (three pictures, one vote each, counted and answered; it ends when all voted or the time is
 * up). Messages are built with the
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

    /** The pictures a vote asks to choose from (missing art), its time, and the time left once the first vote is in. */
    static final String[] VOTE_IMAGES = { "pics/bingo/vote_1.png", "pics/bingo/vote_2.png", "pics/bingo/vote_3.png" };
    static final int VOTE_SECONDS = 60, LAST_SECONDS = 15;

    /** A running vote: who takes part (how to send to each), the image each chose, the votes of each image, its end. */
    private static final class Vote {
        final Map<String, Consumer<ConfigNode>> voters;
        final Map<String, Integer> chosen = new HashMap<>();
        final int[] counts = new int[VOTE_IMAGES.length];
        ScheduledFuture<?> end;

        Vote(Map<String, Consumer<ConfigNode>> voters) {
            this.voters = voters;
        }

        void sendAll(ConfigNode message) {
            for (Consumer<ConfigNode> voter : voters.values()) {
                voter.accept(message);
            }
        }
    }

    private final Map<String, Vote> votes = new HashMap<>();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "bingo vote");
        t.setDaemon(true);
        return t;
    });

    /** "/bingo vote": a vote among the channel's users (SHOW_VOTEBOX), unless one runs; it ends when all voted or the time is up. */
    public synchronized void openVote(ConfigNode protocol, String channel, Map<String, Consumer<ConfigNode>> voters) {
        if (votes.containsKey(channel)) {
            return;
        }
        Vote vote = new Vote(voters);
        votes.put(channel, vote);
        ConfigNode show = protocol.createNode("SHOW_VOTEBOX");
        show.put("CHANNEL_NAME", channel);
        show.put("TEXT", "Welches Bild gefällt dir?");
        for (String image : VOTE_IMAGES) {
            show.add("IMAGE", image);
        }
        show.put("TIMEOUT_SECONDS", VOTE_SECONDS);
        vote.sendAll(show);
        vote.end = clock.schedule(() -> finish(protocol, channel), VOTE_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * A user's click on an image of the vote (VOTEBOX_IMAGE_CLICKED): counted once per user and answered
     * (VOTEBOX_IMAGE_CLICKED_SUCCESS); all get the votes and the log line, the first vote shortens the time.
     */
    public synchronized void voteClicked(ConfigNode protocol, String channel, String nick, int index) {
        Vote vote = votes.get(channel);
        if (vote == null || !vote.voters.containsKey(nick) || vote.chosen.containsKey(nick) || index < 0 || index >= VOTE_IMAGES.length) {
            return;
        }
        vote.chosen.put(nick, index);
        vote.counts[index]++;
        ConfigNode success = protocol.createNode("VOTEBOX_IMAGE_CLICKED_SUCCESS");
        success.put("CHANNEL_NAME", channel);
        success.put("INDEX", index);
        vote.voters.get(nick).accept(success);
        ConfigNode update = protocol.createNode("UPDATE_VOTEBOX");
        update.put("CHANNEL_NAME", channel);
        for (int count : vote.counts) {
            update.add("COUNT", count);
        }
        vote.sendAll(update);
        ConfigNode log = protocol.createNode("SET_VOTEBOX_LOG");
        log.put("CHANNEL_NAME", channel);
        log.put("TEXT", nick + " stimmt für Bild " + (index + 1) + ".");
        vote.sendAll(log);
        if (vote.chosen.size() == vote.voters.size()) {
            finish(protocol, channel);
        } else if (vote.chosen.size() == 1 && vote.end.cancel(false)) {
            ConfigNode timeout = protocol.createNode("UPDATE_VOTEBOX_TIMEOUT");
            timeout.put("CHANNEL_NAME", channel);
            timeout.put("TIMEOUT_SECONDS", LAST_SECONDS);
            vote.sendAll(timeout);
            vote.end = clock.schedule(() -> finish(protocol, channel), LAST_SECONDS, TimeUnit.SECONDS);
        }
    }

    /** The vote's end (FINALIZE_VOTEBOX) with the image most chosen. */
    synchronized void finish(ConfigNode protocol, String channel) {
        Vote vote = votes.remove(channel);
        if (vote == null) {
            return;
        }
        vote.end.cancel(false);
        int best = 0;
        for (int i = 1; i < vote.counts.length; i++) {
            best = vote.counts[i] > vote.counts[best] ? i : best;
        }
        ConfigNode end = protocol.createNode("FINALIZE_VOTEBOX");
        end.put("CHANNEL_NAME", channel);
        end.put("TEXT", vote.chosen.isEmpty() ? "Niemand hat abgestimmt." : "Bild " + (best + 1) + " gewinnt mit " + vote.counts[best] + (vote.counts[best] == 1 ? " Stimme." : " Stimmen."));
        vote.sendAll(end);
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

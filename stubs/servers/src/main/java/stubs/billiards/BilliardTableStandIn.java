package stubs.billiards;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * STAND-IN for the billiard tables of the chat server, which cannot be had on this machine. One
 * table for two players, spoken through the chat connection under the token "BiMa":
 * to a client {@code BiMa␀<channel>␀<id>␀<cmd>…}, from a client {@code b␀<player>␀<cmd>…}.
 * The table racks 15 balls, lets the players shoot in turn, passes every shot (with the
 * constellation the shooter's client worked out) to both, puts a potted cue ball back and ends
 * the game when all balls are down. Commands to the client: i player w h n x0 y0 … (set up), q
 * (cue), t 1|0 (turn), s … (a shot), m text, f (end). From the client: h (ready), s … (own shot).
 */
public class BilliardTableStandIn {

    /** Where the table sends a line for one player. */
    public interface Out {
        void send(String nick, String line);
    }

    static final String SEP = "\u0000";
    public static final int WIDTH = 600;
    public static final int HEIGHT = 300;
    /** The cue ball's spot and the apex of the rack, a quarter of the cloth from either end. */
    static final double HEAD_SPOT = 20 + (WIDTH - 40) / 4.0;
    static final double FOOT_SPOT = 20 + 3 * (WIDTH - 40) / 4.0;
    static final int BALLS = 16;

    private final String channel;
    private final String id;
    private final Out out;
    private final List<String> players = new ArrayList<>();
    private final Set<String> ready = new HashSet<>();
    private final int[] potted = new int[2];
    private final boolean[] down = new boolean[BALLS];
    private int turn;
    private boolean over;

    public BilliardTableStandIn(String channel, String id, Out out) {
        this.channel = channel;
        this.id = id;
        this.out = out;
    }

    /** Takes a player; the second one starts the game. False if the table is full. */
    public synchronized boolean join(String nick) {
        if (players.size() >= 2 || players.contains(nick)) {
            return false;
        }
        players.add(nick);
        if (players.size() == 2) {
            for (String p : players) {
                send(p, "i", p, "" + WIDTH, "" + HEIGHT, rack());
                send(p, "q", "Hausqueue", "60", "50", "70", "50", "80");
            }
        }
        return true;
    }

    public synchronized List<String> getPlayers() {
        return new ArrayList<>(players);
    }

    /** A "b" line of a client: fields after the "b" (player, command, arguments). */
    public synchronized void onLine(String nick, String[] fields) {
        if (!players.contains(nick) || fields.length < 2 || over) {
            return;
        }
        String cmd = fields[1];
        if (cmd.equals("h")) {
            ready.add(nick);
            if (ready.size() == players.size() && players.size() == 2) {
                ready.clear();
                for (int i = 0; i < 2; i++) {
                    send(players.get(i), "t", i == turn ? "1" : "0");
                }
            }
        } else if (cmd.equals("s") && nick.equals(players.get(turn))) {
            shot(fields);
        }
    }

    /** Passes a shot on: fields are player, "s", ball, power, dx, dy, events, triples…, positions. */
    private void shot(String[] fields) {
        int positions = fields.length - 2 * BALLS;
        boolean keepTurn = false;
        for (int b = 1; b < BALLS; b++) {
            if (isOff(fields, positions, b) && !down[b]) {
                down[b] = true;
                potted[turn]++;
                keepTurn = true;
            }
        }
        if (isOff(fields, positions, 0)) {
            // a potted cue ball is put back on its spot and the turn passes
            fields[positions] = "" + HEAD_SPOT;
            fields[positions + 1] = "" + HEIGHT / 2.0;
            keepTurn = false;
        }
        String[] shot = new String[fields.length - 1];
        System.arraycopy(fields, 1, shot, 0, shot.length);
        for (String p : players) {
            send(p, shot);
        }
        if (potted[0] + potted[1] == BALLS - 1) {
            over = true;
            String text = potted[0] == potted[1] ? "Unentschieden!"
                    : players.get(potted[0] > potted[1] ? 0 : 1) + " gewinnt " + Math.max(potted[0], potted[1])
                    + ":" + Math.min(potted[0], potted[1]) + "!";
            for (String p : players) {
                send(p, "m", text);
                send(p, "f");
            }
        } else if (!keepTurn) {
            turn = 1 - turn;
        }
    }

    private static boolean isOff(String[] fields, int positions, int ball) {
        return Double.parseDouble(fields[positions + 2 * ball]) == -1 && Double.parseDouble(fields[positions + 2 * ball + 1]) == -1;
    }

    /** Ball count and positions: the cue ball on its spot, the others in a triangle. */
    private static String rack() {
        StringBuilder sb = new StringBuilder().append(BALLS);
        double y = HEIGHT / 2.0;
        sb.append(SEP).append(HEAD_SPOT).append(SEP).append(y);
        double d = 19.3;
        for (int row = 0, n = 1; row < 5; row++) {
            for (int k = 0; k <= row; k++, n++) {
                sb.append(SEP).append(FOOT_SPOT + row * d * Math.sqrt(3) / 2).append(SEP).append(y + (k - row / 2.0) * d);
            }
        }
        return sb.toString();
    }

    private void send(String nick, String... fields) {
        out.send(nick, "BiMa" + SEP + channel + SEP + id + SEP + String.join(SEP, fields));
    }
}

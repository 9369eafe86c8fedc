package stubs.cards;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.strategy.StrategyServerStandIn;
import unnamed.AppContext2;
import unnamed.CardServerConnection;
import unnamed.ConfigNode;

/**
 * STAND-IN for the card-game server, which cannot be had on this machine. A plain server for
 * trying the card tables: it speaks the client's NetConnection format (length header, then a
 * generic-protocol message) with the client's own classes and the client's own card protocol
 * (CardServerConnection's definition). It confirms the protocol hash, logs in every LOGIN, and
 * keeps tables by GAME_ID: JOIN_ROOM opens the table (ROOM_INIT) and deals five cards
 * (ADD_HAND_CARDS); a clicked card (VOID_CONTROLLER) is laid on the table for everyone
 * (TURN_CHANGES, ADD_TO_TEXT_LOG) and the turn passes on (SET_ACTIVE_CARDS); LEAVE_ROOM leaves it.
 * <p>
 * Start: {@code java -cp <client classes>:<these classes> stubs.cards.CardServerStandIn [port]}
 * (2720 by default); the chat server names that port as the module's "serverPort".
 */
public class CardServerStandIn {
    static final String[] SUITS = {"kreuz", "pik", "herz", "karo"};
    static final String[] RANKS = {"7", "8", "9", "10", "bube", "dame", "koenig", "ass"};
    static final int STATUS_LABEL = 100;
    static final int TABLE_CARD = 200;

    private final ServerSocket socket;
    private final String definition;
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private int nextCard;

    public CardServerStandIn(int port) throws Exception {
        socket = new ServerSocket(port);
        Field f = CardServerConnection.class.getDeclaredField("PROTOCOL_DEFINITION");
        f.setAccessible(true);
        definition = (String) f.get(null);
    }

    public static void main(String[] args) throws Exception {
        CardServerStandIn server = new CardServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 2720);
        System.out.println("card server stand-in on port " + server.getPort());
        server.run();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void run() {
        while (!socket.isClosed()) {
            try {
                Player p = new Player(socket.accept());
                Thread t = new Thread(p::serve, "card stand-in client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    public void close() throws IOException {
        socket.close();
    }

    /** The players of one GAME_ID, in the order they came, and whose turn it is. */
    final class Table {
        final String id;
        final List<Player> players = new ArrayList<>();
        int turn;
        int laid;

        Table(String id) {
            this.id = id;
        }
    }

    /** One connection. */
    final class Player {
        private final Socket s;
        private final OutputStream out;
        private final ConfigNode protocol = ConfigNode.parse(definition);
        /** The cards in the hand: card id (the CLICK_MSG) to card name. */
        private final Map<Long, String> hand = new LinkedHashMap<>();
        /** The SORT_INDEX each card was dealt with, by card id. */
        private final Map<Long, Short> sortIndex = new LinkedHashMap<>();
        private String name;
        private Table table;

        Player(Socket s) throws IOException {
            this.s = s;
            this.out = s.getOutputStream();
        }

        void serve() {
            try (InputStream in = new BufferedInputStream(s.getInputStream())) {
                while (true) {
                    ConfigNode m = protocol.decode(AppContext2.readFrame(null, in));
                    // one message at a time, with all it sends: each player gets the table's changes in the order they happen
                    synchronized (CardServerStandIn.this) {
                        handle(m);
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                synchronized (CardServerStandIn.this) {
                    leave();
                }
            }
        }

        synchronized void send(ConfigNode node) {
            StrategyServerStandIn.write(out, protocol, node);
        }

        void handle(ConfigNode m) {
            if (m.isType("CONFIRM_PROTOCOL_HASH")) {
                send(protocol.createNode("PROTOCOL_CONFIRMED"));
            } else if (m.isType("LOGIN")) {
                ConfigNode answer = protocol.createNode("LOGGIN_PROCESSED");
                answer.put("LOGGIN_RESULT", protocol.getConstant("LOGGIN_RESULT", "LOGGED_IN"));
                send(answer);
            } else if (m.isType("JOIN_ROOM")) {
                join(m.getString("GAME_ID"));
            } else if (m.isType("LEAVE_ROOM") || m.isType("LOGOUT")) {
                leave();
            } else if (m.isType("VOID_CONTROLLER")) {
                play(m.getLong("CONTROLLER_ID"));
            }
        }

        private void join(String gameId) {
            List<Player> all;
            synchronized (CardServerStandIn.this) {
                leave();
                table = tables.computeIfAbsent(gameId, Table::new);
                table.players.add(this);
                name = "Spieler " + table.players.size();
                for (int i = 0; i < 5; i++) {
                    int card = nextCard++;
                    hand.put((long) 1000 + card, SUITS[card / RANKS.length % SUITS.length] + "_" + RANKS[card % RANKS.length]);
                }
                all = new ArrayList<>(table.players);
            }
            ConfigNode init = node("ROOM_INIT");
            init.put("CHANNEL_NAME", gameId);
            ConfigNode dimensions = protocol.createNode("REFERENCE_DIMENSIONS");
            // the table as the client lays it out: its chat and nick list reach x 997 (CardTableView), the report button 1000, the nick list y 678 (MainFrame)
            dimensions.put("DIMENSIONS", size(1000, 700));
            init.put("REFERENCE_DIMENSIONS", dimensions);
            ConfigNode label = protocol.createNode("TEXT_LABEL");
            // the client centres a label's text on its position: at x 300 a line up to MAX_DIMENSIONS' 600 stays whole
            label.put("BASE_COMPONENT", base(STATUS_LABEL, 300, 40, 10));
            ConfigNode color = protocol.createNode("TRANSPARENT_COLOR");
            ConfigNode rgb = protocol.createNode("COLOR");
            rgb.put("RED", (byte) 0);
            rgb.put("GREEN", (byte) 0);
            rgb.put("BLUE", (byte) 0);
            color.put("COLOR", rgb);
            color.put("OPACITY", (byte) 0);
            label.put("TRANSPARENT_COLOR", color);
            ConfigNode max = protocol.createNode("MAX_DIMENSIONS");
            max.put("DIMENSIONS", size(600, 30));
            label.put("MAX_DIMENSIONS", max);
            init.put("TEXT_LABEL", label);
            send(init);
            ConfigNode cards = node("ADD_HAND_CARDS");
            ConfigNode front = protocol.createNode("ADD_HAND_CARDS_IMGS1");
            ConfigNode back = protocol.createNode("ADD_HAND_CARDS_IMGS2");
            short sort = 0;
            for (Map.Entry<Long, String> card : hand.entrySet()) {
                // a hand card's images sit at the centre of the card the client fans out
                front.add("ZIMAGE", image(sort + 300, "poker/cards/" + card.getValue() + ".png", "" + card.getKey(), 0, 0));
                back.add("ZIMAGE", image(sort + 350, "poker/cards/shadow.png", "" + card.getKey(), 0, 0));
                sortIndex.put(card.getKey(), sort);
                cards.add("SORT_INDEX", sort++);
                cards.add("TIME_MILLIS", 150);
            }
            cards.put("ADD_HAND_CARDS_IMGS1", front);
            cards.put("ADD_HAND_CARDS_IMGS2", back);
            send(cards);
            status(all, name + " setzt sich an den Tisch (" + all.size() + " am Tisch).");
            turn();
        }

        /** Lays a card of the own hand on the table for everyone, if it is this player's turn. */
        private void play(long cardId) {
            List<Player> all;
            String card;
            int laid;
            synchronized (CardServerStandIn.this) {
                if (table == null || table.players.get(table.turn % table.players.size()) != this
                        || !hand.containsKey(cardId)) {
                    return;
                }
                card = hand.remove(cardId);
                sortIndex.remove(cardId);
                laid = table.laid++;
                table.turn++;
                all = new ArrayList<>(table.players);
            }
            ConfigNode changes = node("TURN_CHANGES");
            changes.put("ZIMAGE", image(TABLE_CARD + laid % 50, "poker/cards/" + card + ".png", "", 320 + 4 * (laid % 10), 300));
            for (Player p : all) {
                p.send(changes);
                ConfigNode log = p.node("ADD_TO_TEXT_LOG");
                log.put("TEXT", name + " spielt " + card.replace('_', ' '));
                p.send(log);
            }
            status(all, name + " spielt " + card.replace('_', ' ') + ".");
            turn();
        }

        /** Only the player whose turn it is may click cards. */
        private void turn() {
            List<Player> all;
            Player next;
            synchronized (CardServerStandIn.this) {
                if (table == null || table.players.isEmpty()) {
                    return;
                }
                all = new ArrayList<>(table.players);
                next = all.get(table.turn % all.size());
            }
            for (Player p : all) {
                ConfigNode active = p.node("SET_ACTIVE_CARDS");
                if (p == next) {
                    for (Short sort : p.sortIndex.values()) {
                        active.add("SORT_INDEX", sort);
                    }
                }
                p.send(active);
            }
        }

        private void status(List<Player> all, String text) {
            for (Player p : all) {
                ConfigNode changes = p.node("TURN_CHANGES");
                ConfigNode fill = p.protocol.createNode("FILL_TEXT_LABEL");
                fill.put("COMPONENT_ID", (short) STATUS_LABEL);
                fill.put("TEXT", text);
                changes.put("FILL_TEXT_LABEL", fill);
                p.send(changes);
            }
        }

        private void leave() {
            List<Player> rest;
            synchronized (CardServerStandIn.this) {
                if (table == null) {
                    return;
                }
                table.players.remove(this);
                if (table.players.isEmpty()) {
                    tables.remove(table.id);
                }
                rest = new ArrayList<>(table.players);
                table = null;
                hand.clear();
                sortIndex.clear();
            }
            status(rest, name + " verlaesst den Tisch.");
        }

        ConfigNode node(String type) {
            ConfigNode n = protocol.createNode(type);
            n.put("GAME_ID", table == null ? "" : table.id);
            return n;
        }

        private ConfigNode size(int w, int h) {
            ConfigNode d = protocol.createNode("DIMENSIONS");
            d.put("WIDTH", (short) w);
            d.put("HEIGHT", (short) h);
            return d;
        }

        private ConfigNode base(int id, int x, int y, int z) {
            ConfigNode pos = protocol.createNode("POSITION");
            pos.put("POS_X", (short) x);
            pos.put("POS_Y", (short) y);
            pos.put("SCALE", 1.0f);
            pos.put("ROTATE", 0.0f);
            pos.put("OPACITY", (byte) 255);
            ConfigNode b = protocol.createNode("BASE_COMPONENT");
            b.put("COMPONENT_ID", (short) id);
            b.put("POSITION", pos);
            b.put("Z_INDEX", (short) z);
            return b;
        }

        private ConfigNode image(int id, String picture, String clickMsg, int x, int y) {
            ConfigNode z = protocol.createNode("ZIMAGE");
            z.put("BASE_COMPONENT", base(id, x, y, 20));
            z.put("IMAGE", picture);
            for (String key : new String[] {"HOVER_IMAGE", "CLICK_IMAGE"}) {
                ConfigNode img = protocol.createNode(key);
                img.put("IMAGE", picture);
                z.put(key, img);
            }
            ConfigNode click = protocol.createNode("LEFT_CLICK_FUNCTION");
            click.put("CLICK_MSG", clickMsg);
            z.put("LEFT_CLICK_FUNCTION", click);
            return z;
        }
    }
}

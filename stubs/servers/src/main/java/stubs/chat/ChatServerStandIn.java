package stubs.chat;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;


import stubs.billiards.BilliardTableStandIn;
import stubs.bingo.BingoStandIn;
import stubs.cards.CardServerStandIn;
import stubs.solvavia.SolvaViaStandIn;
import unnamed.AppContext2;
import unnamed.ConfigNode;

/**
 * STAND-IN for the chat server, which cannot be had on this machine. A plain server for trying
 * the client: it speaks the client's own wire format (see /work/tools/protocol.md) with the
 * client's own classes (frame header, text codec and generic-protocol messages), accepts any
 * login with a non-empty password, keeps who is in which channel, relays public lines to the
 * channel and private lines to their addressee only, and answers whois with what it has seen.
 * A user's nick decorations from its data file ("nickDecorations", and "channelDecorations" for the
 * window of the channel) go, as f lines, to the channels it enters.
 * Everything a client shows comes from what clients sent. "/module class key=value…" opens a module
 * of the client (an m line), as do /tb, /shop, /solvavia (with the user's room, {@link SolvaViaStandIn}) and
 * /fotomeet for their modules; it has no billing, so a shop purchase or a conversion is answered as
 * not paid (only a test may set it otherwise).
 * The auction toolbar's, gift shop's, FotoMeet's, header box's ("/headerbox text"), p-panel's (a private
 * line) and smiley box's (loaded with the first channel window) messages are {@link ModuleStandIn}'s.
 * "/converter" opens the converter window with the convertibles of {@code standin-data.json};
 * "/promo new <title>" shows a promotion in the side bar of every client's channel windows.
 * It also serves the small HTTP services of {@link StandInHttp}. Entering a channel named Billard…
 * seats the user at that channel's billiard table ({@link BilliardTableStandIn}); entering MauMau or
 * Poker… opens the card-table module, pointed at the card-game stand-in that main starts on port+2.
 * "/coconut", "/treasurehunt" and "/snowball [nick]" start those games in the channel's window; a
 * hunt's end (TREASUREHUNT_END, found or not) and a click on its litter (TREASUREHUNT_LITTER) are printed.
 * Entering Bingo opens the bingo module; "/bingo" there deals a sheet ({@link BingoStandIn}).
 * "/bier +drink" (a click on a channel's beer case) takes a bottle from that channel's case.
 * "/effect name [nick or text]" plays that sprite effect to the channel, "/kaffeepause +drink" takes a cup
 * of its coffee machine, and a coconut catch's catch is counted ({@link EffectsStandIn}).
 * "/messenger overview:N" opens the messenger web view (page of {@link StandInHttp}) in the client's
 * channel window N; what its page sends back (WEBVIEW_SEND_EVENT) is logged, as are the client's
 * statistics (APPSTATS, STAT_REPORT, e.g. of its speed test, whose download the HTTP services serve).
 * Entering a channel with a style ("styles" of {@code standin-data.json}) starts its music (a y line
 * with the address of the sound on the HTTP services); leaving it, or entering one without, stops it.
 * Snaps: a private chat shows the channel button "Snap" while its partner takes pictures from the user
 * (none blocked by "/fotoblock" or the snap's "Blockieren"), else "SnapInactive". No client code uploads
 * a picture, so here the button's call "/augenblick nick" itself posts one: a blank placeholder picture
 * of the HTTP services ({@code /snap/<id>}), shown to both as a snap ({@code {snap}id|Foto|owner}) in a
 * line of their channel windows (the private chat's text has no sprite canvas to float it on).
 * "/go" without a channel shows the channel selection; "/togglesound" switches the user's sounds
 * off or on and sends the applet settings again.
 * <p>
 * Start: {@code java -cp <client classes>:<these classes> stubs.chat.ChatServerStandIn [port [httpPort]]}
 * (2710 and port+1 by default). The client is pointed at it with
 * {@code unnamed.Start localhost 2710 chatServerUrlSecure=http://localhost:2711 nick=... pw=...}.
 */
public class ChatServerStandIn {
    static final String SEP = AppContext2.separator;
    /** Channel a login without a channel lands in. */
    static final String DEFAULT_CHANNEL = "Flirt";
    static final int WINDOW_WIDTH = 700;
    static final int WINDOW_HEIGHT = 500;
    /** The channel whose window is the search form. */
    static final String SEARCH_CHANNEL = "Suche";
    /** How often each tag was searched for or stored (search form), by tag. */
    private final Map<String, Integer> searchTags = new LinkedHashMap<>();

    private final ServerSocket socket;
    /** Logged-in users by lower-case nick. */
    private final Map<String, Client> users = new LinkedHashMap<>();
    /** Channels by lower-case name; a channel exists while someone is in it. */
    final Map<String, Channel> channels = new LinkedHashMap<>();
    /** Promotions users announced ("/promo new <title>"): its id (when it was made) and title. */
    private final List<String[]> promotions = new ArrayList<>();
    /** What whois knows of nicks that were seen, by lower-case nick. */
    private final Map<String, String> lastSeen = new LinkedHashMap<>();
    /** The profiles users saved in the profile editor. */
    private final ProfileStandIn profiles = new ProfileStandIn();
    /** No billing here: purchases are answered unpaid unless a test sets this. */
    private volatile boolean paid;
    /** The billiard table of each channel whose name starts with "Billard", by lower-case name. */
    private final Map<String, BilliardTableStandIn> tables = new LinkedHashMap<>();
    /** Bottles left in each channel's beer case, by lower-case channel name. */
    private final Map<String, Integer> beers = new LinkedHashMap<>();
    /** The port of the card-game stand-in that the MauMau and Poker channels' module is pointed at. */
    public int cardPort = 2720;
    /** The bingo sheets of the Bingo channel. */
    private final BingoStandIn bingo = new BingoStandIn();
    /** The strategy-game stand-in that /smw and /mapeditor point the game's modules at, and the one-time password it takes. */
    public int strategyPort = 2730;
    public String strategyPassword = "";
    /** That stand-in itself: the settings window's "/smw idclev" and "/smw resetme:<token>" change its player. */
    public Object strategy;
    /** The port of StandInHttp, which serves the pages of the web views. */
    public int httpPort = 2711;
    /** The sound of each channel's style, by lower-case name: a path of the HTTP services. */
    private final Map<?, ?> styles;
    /** The owner of each snap posted (id = index + 1), and what a viewer chose for an owner's pictures, "viewer|owner" lower case: YES or NO. */
    private final List<String> snaps = new ArrayList<>();
    private final Map<String, String> snapChoices = new LinkedHashMap<>();
    /** The channel categories, as in the login window. */
    private final List<?> categories;
    /** The sprite effects users start and the coconut catches they make. */
    private final EffectsStandIn effects = new EffectsStandIn(this);
    /** The messages of the auction toolbar, gift shop, FotoMeet, header box, p-panel and smiley box. */
    private final ModuleStandIn modules = new ModuleStandIn();
    /** The sizes of the placeholder pictures served on the chat port ({@link StandInPictures}). */
    private final Map<?, ?> pictures;

    public ChatServerStandIn(int port) throws IOException {
        this.socket = new ServerSocket(port);
        this.styles = (Map<?, ?>) StandInHttp.readData().get("styles");
        this.categories = (List<?>) StandInHttp.readData().get("categories");
        this.pictures = (Map<?, ?>) StandInHttp.readData().get("pictures");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2710;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : port + 1;
        StandInHttp.start(httpPort);
        ChatServerStandIn server = new ChatServerStandIn(port);
        server.httpPort = httpPort;
        CardServerStandIn cards = new CardServerStandIn(port + 2);
        server.cardPort = cards.getPort();
        new Thread(cards::run, "card stand-in").start();
        // by name: the chat stand-in runs even while the strategy stand-in's client classes are out of the build
        try {
            Class<?> c = Class.forName("stubs.strategy.StrategyServerStandIn");
            Object strategy = c.getConstructor(int.class).newInstance(port + 3);
            server.strategyPort = (Integer) c.getMethod("getPort").invoke(strategy);
            server.strategyPassword = (String) c.getMethod("getPassword").invoke(strategy);
            Object battle = c.getField("battle").get(strategy);
            battle.getClass().getField("moduleOpener").set(battle, (java.util.function.BiConsumer<String, String[]>) server::openModule);
            server.strategy = strategy;
            new Thread(() -> AppContext2.call(strategy, "run"), "strategy stand-in").start();
        } catch (ReflectiveOperationException | LinkageError e) {
            System.out.println("strategy stand-in not started: " + e);
        }
        System.out.println("chat server stand-in on port " + port + ", http on " + httpPort);
        server.run();
    }

    /** For tests only: how purchases are answered. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Accepts connections until the socket is closed. */
    public void run() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Client c = new Client(s);
                Thread t = new Thread(c::serve, "stand-in client " + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void close() throws IOException {
        socket.close();
    }

    /** A line made of fields joined by the separator. */
    /** Opens a module (class, name, key/value pairs) for a user who is online: the battle of a joined challenge. */
    public void openModule(String nick, String[] module) {
        Client target;
        synchronized (this) {
            target = users.get(key(nick));
        }
        if (target != null) {
            List<String> f = new ArrayList<>(List.of("m", module[0], module[1], target.channelOr("")));
            f.addAll(List.of(module).subList(2, module.length));
            target.send(line(f.toArray(new String[0])));
        }
    }

    static String line(String... fields) {
        return String.join(SEP, fields);
    }

    /** One channel and the users in it, in the order they came. */
    static final class Channel {
        final String name;
        final Set<Client> members = new LinkedHashSet<>();

        Channel(String name) {
            this.name = name;
        }
    }

    /** One connection. */
    final class Client {
        private final Socket s;
        private final OutputStream out;
        /** The generic protocol as the client starts it (only the handshake types). */
        final ConfigNode protocol = ConfigNode.parse(AppContext2.BOOTSTRAP_PROTOCOL);
        String nick;
        private long loginTime;
        /** Modules this connection has been sent. */
        private final Set<String> opened = new LinkedHashSet<>();
        /** The music this connection was last told to play, "-" for none. */
        private String style = "-";
        /** The user's sounds are off (the channel header's sound button, /togglesound). */
        private boolean soundOff;

        Client(Socket s) throws IOException {
            this.s = s;
            this.out = s.getOutputStream();
        }

        void serve() {
            try (InputStream in = new BufferedInputStream(s.getInputStream())) {
                if (StandInPictures.isRequest(in)) {
                    StandInPictures.answer(in, out, pictures);
                    return;
                }
                while (true) {
                    String l = AppContext2.getCodec().decode(AppContext2.readFrame(null, in));
                    if (!handle(l)) {
                        break;
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                logout();
                try {
                    s.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }

        synchronized void send(String l) {
            try {
                out.write(AppContext2.encodeFrame(l));
                out.flush();
            } catch (IOException e) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }

        /** Handles one line of the client; false ends the connection. */
        boolean handle(String l) {
            if (l.startsWith(":" + SEP)) {
                ConfigNode node = protocol.loadFrom(l, 2);
                if (node != null && node.isType("CONFIRM_PROTOCOL_HASH")) {
                    sendNode(protocol.createNode("PROTOCOL_CONFIRMED"));
                } else if (node != null && nick != null) {
                    windowRequest(node);
                }
                return true;
            }
            List<String> f = new ArrayList<>(List.of(l.split(SEP, -1)));
            String op = f.remove(0);
            if ("x".equals(op)) {
                return false;
            }
            if ("s".equals(op)) {
                send(line("s", field(f, 0)));
                return true;
            }
            if ("n".equals(op)) {
                login(field(f, 0).trim(), field(f, 1), field(f, 2).trim());
                return true;
            }
            if (nick == null) {
                send(line("!", "Bitte zuerst einloggen."));
                return true;
            }
            switch (op) {
                case "r":
                    join(field(f, 0).trim());
                    break;
                case "q":
                    leave(field(f, 0).trim());
                    break;
                case "e":
                    typed(field(f, 0), field(f, 1));
                    break;
                case "b":
                    billiard(f);
                    break;
                default:
                    break;
            }
            return true;
        }

        void sendNode(ConfigNode node) {
            StringBuilder sb = new StringBuilder(":").append(SEP);
            for (byte b : protocol.encode(node)) {
                sb.append((char) (b & 0xff));
            }
            send(sb.toString());
        }

        private void login(String name, String password, String channel) {
            synchronized (ChatServerStandIn.this) {
                if (name.isEmpty() || password.isEmpty()) {
                    send(line("!", "Nick und Passwort angeben."));
                    return;
                }
                Client other = users.get(key(name));
                if (other != null && other != this) {
                    send(line("!", "Der Nick " + other.nick + " ist schon eingeloggt."));
                    return;
                }
                nick = name;
                loginTime = System.currentTimeMillis();
                users.put(key(name), this);
            }
            ConfigNode change = protocol.createNode("CHANGE_PROTOCOL");
            change.putString("PROTOCOL_DATA", ServerProtocol.definition());
            sendNode(change);
            protocol.initialize(ServerProtocol.definition());
            // the user's configuration comes before the login answer: on the answer the client turns on what it names (quests)
            questConfiguration();
            appletConfiguration();
            snapButtons();
            synchronized (ChatServerStandIn.this) {
                if (!promotions.isEmpty()) {
                    sendPromotions();
                }
            }
            send(line("n", name, UUID.randomUUID().toString()));
            join(channel.isEmpty() ? DEFAULT_CHANNEL : channel);
        }

        private void join(String name) {
            if (name.isEmpty()) {
                return;
            }
            List<String> nicks = new ArrayList<>();
            Collection<Client> others;
            Channel c;
            synchronized (ChatServerStandIn.this) {
                c = channels.computeIfAbsent(key(name), k -> new Channel(name));
                boolean added = c.members.add(this);
                for (Client m : c.members) {
                    nicks.add(m.nick);
                }
                others = added ? new ArrayList<>(c.members) : new ArrayList<>();
                others.remove(this);
                // sent in the order of the joins, so a list sent here never follows the line of one who joined after it
                // the search channel's window is the search form; this server knows no profile data (female, adult, postcode)
                send(key(c.name).equals(key(SEARCH_CHANNEL)) ? line("o", c.name, "" + WINDOW_WIDTH, "" + WINDOW_HEIGHT, c.name, "search", "0", "0", "0")
                        : line("o", c.name, "" + WINDOW_WIDTH, "" + WINDOW_HEIGHT, c.name));
                for (String n : nicks) {
                    decorations(n, c.name).forEach(this::send);
                }
                sendNode(AppletMessagesStandIn.channelConfiguration(protocol, c.name));
                nicks.add(0, c.name);
                nicks.add(0, "u");
                send(line(nicks.toArray(new String[0])));
                for (Client m : others) {
                    decorations(nick, c.name).forEach(m::send);
                    m.send(line("+", c.name, nick));
                }
            }
            games(c.name);
            if (!opened.contains("unnamed.SmileyBoxHandler")) {
                open(c.name, "unnamed.SmileyBoxHandler");
                modules.smileyBox(protocol, nick).forEach(this::sendNode);
            }
            style((String) styles.get(key(c.name)));
            profileChanged();
        }

        /** Tells the client the music of its channel's style (a path of the HTTP services; null stops it), when it changes. */
        private void style(String path) {
            String url = path == null ? "-" : "http://localhost:" + httpPort + path;
            if (!url.equals(style)) {
                style = url;
                send(line("y", url));
            }
        }

        /** Entering a Billard channel seats the user at its table; MauMau or Poker opens the card table module. */
        private void games(String channel) {
            String k = key(channel);
            if (k.startsWith("billard")) {
                BilliardTableStandIn t;
                synchronized (ChatServerStandIn.this) {
                    t = tables.computeIfAbsent(k, x -> new BilliardTableStandIn(channel, "1", (to, l) -> {
                        Client c;
                        synchronized (ChatServerStandIn.this) {
                            c = users.get(key(to));
                        }
                        if (c != null) {
                            c.send(l);
                        }
                    }));
                }
                if (!t.join(nick) && !t.getPlayers().contains(nick)) {
                    send(line("t", channel, "Der Billardtisch ist besetzt."));
                }
            } else if (k.equals("bingo")) {
                send(line("m", "unnamed.BingoManager", channel, channel));
                send(line("t", channel, "Mit /bingo bekommst du einen Bingoschein."));
            } else if (k.equals("maumau") || k.startsWith("poker")) {
                send(line("m", "unnamed.PokerModule", channel, channel, "gameId", channel, "serverPort", "" + cardPort,
                        "oneTimePassword", UUID.randomUUID().toString()));
            }
        }

        /** A billiard move ("b" line: player, command, arguments) goes to the table the user sits at. */
        private void billiard(List<String> f) {
            List<BilliardTableStandIn> all;
            synchronized (ChatServerStandIn.this) {
                all = new ArrayList<>(tables.values());
            }
            for (BilliardTableStandIn t : all) {
                if (t.getPlayers().contains(nick)) {
                    t.onLine(nick, f.toArray(new String[0]));
                }
            }
        }

        private void leave(String name) {
            Collection<Client> rest;
            Channel c;
            synchronized (ChatServerStandIn.this) {
                c = channels.get(key(name));
                if (c == null || !c.members.remove(this)) {
                    return;
                }
                if (c.members.isEmpty()) {
                    channels.remove(key(name));
                }
                rest = new ArrayList<>(c.members);
            }
            if (styles.containsKey(key(name))) {
                style(null);
            }
            for (Client m : rest) {
                m.send(line("-", c.name, nick));
            }
            profileChanged();
            BilliardTableStandIn t;
            synchronized (ChatServerStandIn.this) {
                t = tables.get(key(name));
            }
            if (t != null && t.getPlayers().contains(nick)) {
                // a player leaving ends the table; the next two who come get a new one
                synchronized (ChatServerStandIn.this) {
                    tables.remove(key(name), t);
                }
            }
        }

        private void logout() {
            if (nick == null) {
                return;
            }
            List<String> in = new ArrayList<>();
            synchronized (ChatServerStandIn.this) {
                for (Channel c : channels.values()) {
                    if (c.members.contains(this)) {
                        in.add(c.name);
                    }
                }
                lastSeen.put(key(nick), nick + " war zuletzt am " + new java.util.Date() + " online.");
            }
            for (String c : in) {
                leave(c);
            }
            synchronized (ChatServerStandIn.this) {
                users.remove(key(nick), this);
            }
            nick = null;
        }

        /** A line typed in a channel window: a command the client left to the server, or a public line. */
        private void typed(String channel, String text) {
            if (text.startsWith("/")) {
                Boolean feature = modules.useFeature(nick, text);
                if (feature != null) {
                    sendNode(modules.smileyTab(protocol, nick, "Features"));
                }
                if (feature != Boolean.FALSE) {
                    command(channel, text);
                }
                return;
            }
            Channel c;
            List<Client> members;
            synchronized (ChatServerStandIn.this) {
                c = channels.get(key(channel));
                if (c == null || !c.members.contains(this)) {
                    c = null;
                    members = List.of();
                } else {
                    members = new ArrayList<>(c.members);
                }
            }
            if (c == null) {
                send(line("t", channel, "Du bist nicht im Channel " + channel + "."));
                return;
            }
            for (Client m : members) {
                m.send(line("k", c.name, nick, text));
            }
            if (questLines >= 0 && questLines < QUEST_LINES) {
                questLines++;
                sendQuest();
            }
        }

        /** Lines written since the login turned the quests on (-1: before it); the quest "Komm chatten!" wants three. */
        private int questLines = -1;
        private static final int QUEST_LINES = 3;

        /** The configuration of this user, sent before the login answer: the quest system is on, the user may send snaps. */
        private void questConfiguration() {
            questLines = 0;
            ConfigNode config = protocol.createNode("CONFIGURATION");
            for (String feature : new String[] { "questsystem", "quests.inchatnotification", "sendSnaps" }) {
                ConfigNode kv = protocol.createNode("KEY_VALUE");
                kv.putString("KEY", "feature");
                kv.putString("VALUE", feature);
                config.add("KEY_VALUE", kv);
            }
            sendNode(config);
        }

        /** The applet settings of this user, sent before the login answer and again when the user switches the sounds: instant whois popups on the nick list (ms to request, show, hide), the logout button on, the sounds muted or not. */
        private void appletConfiguration() {
            ConfigNode config = protocol.createNode("APPLET_CONFIGURATION");
            String[] keys = { "instantWhoisMillisToRequestNickList", "instantWhoisMillisToShow", "instantWhoisMillisToHide", "logoutButtonActive", "soundMuteAll" };
            int[] values = { 300, 500, 300, 1, soundOff ? 1 : 0 };
            for (int i = 0; i < keys.length; i++) {
                ConfigNode p = protocol.createNode("APPLET_INT_CONFIG_PARAM");
                p.put("APPLET_INT_CONFIG_KEY", protocol.getConstant("APPLET_INT_CONFIG_KEY", keys[i]));
                p.put("INT_VALUE", values[i]);
                config.add("APPLET_INT_CONFIG_PARAM", p);
            }
            sendNode(config);
        }

        /** "/go" without a channel (the channel-selection tab): the overlay for choosing one, headed by the categories (a click lists a category's channels). */
        private void channelSelection(String channel) {
            StringBuilder text = new StringBuilder("_Channel-Auswahl_#");
            for (Object category : categories) {
                Map<?, ?> c = (Map<?, ?>) category;
                text.append("°>").append(c.get("name")).append("|/changecategory ").append(c.get("id")).append("<°   ");
            }
            ConfigNode show = protocol.createNode("SHOW_CHANNEL_SELECTION");
            show.putString("CHANNEL_NAME", channel);
            show.putString("TEXT", text.toString());
            sendNode(show);
        }

        /** "/quest …" while the client's quest system is off: the state of the quest. */
        private void quest() {
            sendQuest();
        }

        private void sendQuest() {
            // the user's quest level: level 1 with no points yet
            ConfigNode state = protocol.createNode("QUEST_STATE");
            state.put("EXP", 0);
            ConfigNode level = protocol.createNode("QUEST_LEVEL");
            level.put("LEVEL", (short) 1);
            level.put("EXP", 0);
            level.putString("TITLE", "Neuling");
            level.putString("DESC", "Stufe 1");
            level.putString("type", "chat");
            state.put("QUEST_LEVEL", level);
            state.put("SHOW_OVERVIEW", false);
            sendNode(state);
            ConfigNode slot = protocol.createNode("QUEST_SLOT");
            slot.put("SHORT_ID", (short) 1);
            slot.put("ABORT_PRICE", (short) 0);
            slot.put("COMPLETION", (byte) (questLines * 100 / QUEST_LINES));
            slot.put("SEEN", false);
            slot.put("COMPLETED", false); // the reward is not taken yet
            slot.put("ABORTED", false);
            slot.put("SHOWN", false);
            ConfigNode q = protocol.createNode("QUEST_QUEST");
            q.putString("TITLE", "Komm chatten!");
            q.putString("SUMMARY", "Schreibe " + QUEST_LINES + " Zeilen.");
            q.putString("DESC", "Schreibe " + QUEST_LINES + " Zeilen in einem Channel.");
            q.putString("STEPS", "" + QUEST_LINES);
            q.put("EXP", 10);
            q.put("ABORTABLE", false);
            q.putString("ICON", "chat");
            slot.add("QUEST_QUEST", q);
            sendNode(slot);
        }

        private void command(String channel, String text) {
            int blank = text.indexOf(' ');
            String word = (blank < 0 ? text.substring(1) : text.substring(1, blank)).toLowerCase(Locale.ROOT);
            String arg = blank < 0 ? "" : text.substring(blank + 1).trim();
            switch (word) {
                case "go":
                    if (arg.isEmpty()) {
                        channelSelection(channel);
                    }
                    join(arg.startsWith("#") ? arg.substring(1) : arg);
                    break;
                case "p":
                    privateLine(channel, arg);
                    break;
                case "w":
                case "whois":
                    whois(channel, arg);
                    break;
                case "h":
                    help(channel, arg);
                    break;
                case "shop":
                    shop(channel, arg);
                    break;
                case "module":
                    module(channel, arg);
                    break;
                case "bingo":
                    if (arg.equals("vote")) { // a vote among the channel's users
                        Map<String, java.util.function.Consumer<ConfigNode>> voters = new LinkedHashMap<>();
                        synchronized (ChatServerStandIn.this) {
                            Channel c = channels.get(key(channel));
                            for (Client m : c == null ? List.<Client>of() : c.members) {
                                voters.put(m.nick, m::sendNode);
                            }
                        }
                        bingo.openVote(protocol, channel, voters);
                        break;
                    }
                    ConfigNode answer = arg.isEmpty() ? bingo.newSheet(protocol, channel) : bingo.command(protocol, channel, arg);
                    if (answer != null) {
                        sendNode(answer);
                    }
                    break;
                case "coconut":
                case "treasurehunt":
                case "snowball":
                    startGame(channel, word, arg);
                    break;
                case "tb":
                    if (opened.contains("auction.AuctionModule")) {
                        sendNode(ModuleStandIn.openTab(protocol, arg));
                    } else {
                        open(channel, "auction.AuctionModule");
                    }
                    break;
                case "tb-fav":
                    ConfigNode favourites = modules.favourite(protocol, nick, arg);
                    if (favourites != null) {
                        sendNode(favourites);
                    }
                    break;
                case "solvavia":
                    if (!opened.contains("solvavia.SolvaViaModule")) {
                        open(channel, "solvavia.SolvaViaModule", "roomTabName", SolvaViaStandIn.TAB);
                    }
                    SolvaViaStandIn.open(protocol, nick).forEach(this::sendNode);
                    break;
                case "fotomeet":
                    if (!opened.contains("base.fotomeet.FotoMeet")) {
                        open(channel, "base.fotomeet.FotoMeet", "displayedText", "FotoMeet");
                    }
                    fotoMeet(arg);
                    break;
                case "headerbox":
                    headerBox(channel, arg);
                    break;
                case "quest":
                    quest();
                    break;
                case "smw":
                    smw(channel, arg);
                    break;
                case "mapeditor":
                    send(line("m", "unnamed.MapEditor", "MapEditor", channel, "serverPort", "" + strategyPort,
                            "canManageMaps", "true", "canDownloadMaps", "true"));
                    break;
                case "hi":
                    hi(channel, arg);
                    break;
                case "bier":
                    beer(channel, arg);
                    break;
                case "effect":
                case "kaffeepause":
                    effects.command(this, channel, word, arg);
                    break;
                case "messenger":
                    messenger(arg);
                    break;
                case "converter":
                    converter(channel);
                    break;
                case "promo":
                    promo(channel, arg);
                    break;
                case "augenblick":
                    snap(channel, arg.replaceFirst("^sid~[^:]*:", ""));
                    break;
                case "togglesound":
                    soundOff = !soundOff;
                    appletConfiguration();
                    break;
                case "smwcreate":
                case "sparabo":
                case "givepresent":
                    sendNode(FrameStringStandIn.command(protocol, word, arg));
                    break;
                case "appletaction":
                    sendNode(AppletMessagesStandIn.appletAction(protocol, arg));
                    break;
                case "help":
                    help(channel, arg);
                    break;
                case "edit":
                    help(channel, "w2e");
                    break;
                case "admincall":
                    send(line("t", channel, SearchStandIn.admincall(channel, arg)));
                    break;
                case "wold":
                    wold(channel, arg);
                    break;
                default:
                    send(line("t", channel, "Unbekannter Befehl: /" + word));
            }
        }

        /**
         * "/shop …": this stand-in has no billing, so every purchase (shop:buyeuro:id, shop:veribuykn:id)
         * is answered as not paid; other shop requests are answered as not offered here.
         */
        /** "/messenger overview:<channel number>" (sent once the messenger is on): the messenger view of that channel window. */
        private void messenger(String arg) {
            if (arg.startsWith("overview:")) {
                String number = arg.substring("overview:".length());
                ConfigNode open = protocol.createNode("WEBVIEW_OPEN");
                open.putString("WINDOW_ID", "messenger-" + number);
                open.putString("KEY", "K3StAppMessenger:" + number);
                open.putString("URL", "http://127.0.0.1:" + httpPort + "/messenger");
                open.putString("VIEW_TYPE", "SIDEBAR");
                open.putString("ANCHOR", "CENTER");
                open.put("WIDTH", 250);
                open.put("HEIGHT", 400);
                open.putString("TITLE", "Messenger");
                open.put("FOCUS", false);
                sendNode(open);
            }
        }

        private void shop(String channel, String arg) {
            String[] p = arg.split(":");
            String buy = p.length >= 3 ? p[p.length - 2] : "";
            if (buy.equals("buyeuro") || buy.equals("veribuykn")) {
                send(line("t", channel, "Der Kauf von Artikel " + p[p.length - 1] + (paid ? " wurde bezahlt." : " wurde nicht bezahlt.")));
                if (paid) {
                    modules.bought(nick, p[p.length - 1]);
                }
            } else if (List.of("categories", "level", "myshop").contains(p[p.length - 1])) {
                open(channel, "unnamed.ItemShopController");
                sendNode(modules.shop(protocol, nick, p[p.length - 1]));
            } else {
                open(channel, "unnamed.ItemShopController");
                send(line("t", channel, "Der Shop ist hier nicht verfügbar."));
            }
        }

        /** "/fotomeet start" (typed, or the side bar's entry): the user takes part; everyone in it sees how many others are. */
        private void fotoMeet(String arg) {
            if (!arg.endsWith("start")) {
                return;
            }
            for (String n : modules.startFotoMeet(nick)) {
                Client c;
                synchronized (ChatServerStandIn.this) {
                    c = users.get(n);
                }
                if (c != null) {
                    c.sendNode(modules.fotoMeet(c.protocol, c.nick));
                }
            }
        }

        /** "/headerbox text": the header box of each window of the channel's users (opened in it the first time) shows the text. */
        private void headerBox(String channel, String text) {
            List<Client> members;
            synchronized (ChatServerStandIn.this) {
                Channel c = channels.get(key(channel));
                members = c == null || !c.members.contains(this) ? List.of() : new ArrayList<>(c.members);
            }
            for (Client m : members) {
                if (!m.opened.contains("base.headerbox.HeaderBoxModule")) {
                    m.open(channel, "base.headerbox.HeaderBoxModule", "height", "37");
                }
                m.sendNode(ModuleStandIn.headerBox(m.protocol, "_" + nick + ":_ " + text));
            }
        }

        /**
         * The module a typed command belongs to (/tb, /shop, /solvavia, /fotomeet) is opened by an
         * m line the first time the client asks for it, for the window of the channel; its id is
         * the class's simple name.
         */
        private void open(String channel, String className, String... params) {
            if (!opened.add(className)) {
                if (!className.endsWith("ItemShopController")) {
                    send(line("t", channel, "Das ist hier nicht verfügbar."));
                }
                return;
            }
            List<String> f = new ArrayList<>(List.of("m", className, className.substring(className.lastIndexOf('.') + 1), channel));
            f.addAll(List.of(params));
            send(line(f.toArray(new String[0])));
        }

        private int strategyOpenings;

        /** "/smw [window]" opens the strategy game's meta game at that window (0 mines … 7 settings; none: 0). */
        private void smw(String channel, String arg) {
            // the settings window's "Spieleinstieg überspringen" and "Spielkonto zurücksetzen" (its token is the nick)
            if (strategy != null && (arg.equals("idclev") || arg.equals("resetme:" + nick))) {
                AppContext2.call(strategy, arg.equals("idclev") ? "skipTutorials" : "resetAccount");
                send(line("t", channel, arg.equals("idclev") ? "Der Spieleinstieg ist übersprungen." : "Dein Spielkonto ist zurückgesetzt."));
                return;
            }
            if (!arg.isEmpty() && !arg.matches("[0-7]")) {
                send(line("t", channel, "Das ist hier nicht verfügbar."));
                return;
            }
            // each opening is a module of its own: the meta game knocks on the server once per module
            send(line("m", "unnamed.ClientProtocol", "SmileyWars" + (++strategyOpenings), channel, "serverPort", "" + strategyPort,
                    "request", arg.isEmpty() ? "0" : arg, "OTP", strategyPassword, "PlayerName", nick));
        }

        /**
         * "/promo new <title>" announces a promotion to everyone (it ends in an hour); "/promo open:<id>"
         * (a click on it in a channel window's side bar) shows it; statistics (kstats2) are not kept.
         */
        private void promo(String channel, String arg) {
            synchronized (ChatServerStandIn.this) {
                if (arg.startsWith("new ") && !arg.substring(4).isBlank()) {
                    promotions.add(new String[] { "" + System.currentTimeMillis(), arg.substring(4).trim() });
                    for (Client c : users.values()) {
                        c.sendPromotions();
                    }
                }
                for (String[] p : promotions) {
                    if (arg.equals("open:" + p[0])) {
                        send(line("t", channel, "Aktion: " + p[1]));
                    }
                }
            }
        }

        private void sendPromotions() {
            ConfigNode all = protocol.createNode("PROMOTIONS");
            for (String[] p : promotions) {
                ConfigNode n = protocol.createNode("PROMOTION");
                n.putString("TITLE", p[1]);
                n.put("PROMOTION_ID", Long.parseLong(p[0]));
                n.put("END_TIME", Long.parseLong(p[0]) + 3600000L);
                n.putString("ACTION", ""); // a click opens it: "/promo open:<id>"
                n.putString("IMAGE", "promo/star.png");
                n.put("TIMER_HOURS", 2);
                for (String c : new String[] { "255,244,214", "230,160,0", "0,0,0", "180,40,0", "255,255,255", "140,140,140" }) {
                    n.add("COLOR", c);
                }
                all.add("PROMOTION", n);
            }
            sendNode(all);
        }

        /** The channel the converter was opened from, where its answers go. */
        private String converterChannel;

        /** "/converter": the converter window with what the user may convert (the same for everyone, from standin-data.json). */
        private void converter(String channel) {
            converterChannel = channel;
            ConfigNode start = protocol.createNode("SF_CONVERTER");
            start.put("SFCONVERTER_STARTTYPE", (byte) 1); // no converter feature here: it costs Diamantsplitter
            try {
                for (Object t : (JSONArray) StandInHttp.readData().get("convertibles")) {
                    ConfigNode list = protocol.createNode("SF_CONVERTIBLE_LIST");
                    ConfigNode type = protocol.createNode("SF_CONVERTIBLE_TYPE");
                    type.putString("NAME", (String) ((JSONObject) t).get("type"));
                    list.put("SF_CONVERTIBLE_TYPE", type);
                    for (Object i : (JSONArray) ((JSONObject) t).get("items")) {
                        JSONObject item = (JSONObject) i;
                        ConfigNode c = protocol.createNode("SF_CONVERTIBLE");
                        c.put("SHORT_ID", ((Number) item.get("id")).shortValue());
                        c.putString("NAME", (String) item.get("name"));
                        c.putString("IMAGE", (String) item.get("image"));
                        c.put("COUNT", ((Number) item.get("count")).intValue());
                        list.add("SF_CONVERTIBLE", c);
                    }
                    start.add("SF_CONVERTIBLE_LIST", list);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            sendNode(start);
        }

        /** "/hi send:nick" puts a line into the hi box of each of that user's channel windows. */
        private void hi(String channel, String arg) {
            String to = arg.startsWith("send:") ? arg.substring(5).trim() : "";
            Client target;
            synchronized (ChatServerStandIn.this) {
                target = users.get(key(to));
            }
            if (target == null) {
                send(line("t", channel, to.isEmpty() ? "So geht es: /hi send:Nick" : to + " ist nicht online."));
                return;
            }
            ConfigNode add = target.protocol.createNode("HI_BOX_ADDLINE");
            add.putString("NICK", nick);
            add.putString("TEXT", "_" + nick + "_ sagt Hi!");
            target.sendNode(add);
            send(line("t", channel, "Dein Hi an " + target.nick + " ist angekommen."));
        }

        /**
         * A generic message of a window: the search form's tags (stored or searched, counted) and
         * its request for the most used ones; a group window's request (a group is a channel).
         */
        private void windowRequest(ConfigNode node) {
            if (node.isType("WEBVIEW_SEND_EVENT")) {
                System.out.println("web view " + node.getString("WINDOW_ID") + " of " + nick + ": " + node.getString("EVENT") + " " + node.getString("PARAMETERS"));
                return;
            }
            if (node.isType("STAT_REPORT")) {
                for (Object stat : node.getList("STAT")) {
                    ConfigNode n = (ConfigNode) stat;
                    System.out.println("statistics of " + nick + ": " + node.getString("MODULE_ID") + " " + n.getString("LABEL") + " " + n.getInt("COUNT"));
                }
                return;
            }
            if (node.isType("APPSTATS")) {
                for (Object entry : node.getChild("STRING_MAP").getList("STRING_MAP_ENTRY")) {
                    ConfigNode n = (ConfigNode) entry;
                    System.out.println("statistics of " + nick + ": " + n.getString("STRING_KEY") + " " + n.getString("STRING_VALUE"));
                }
                return;
            }
            if (node.isType("REQUEST_TB_DATA") || node.isType("REQUEST_TB_CHANGES") || node.isType("REQUEST_TB_UPDATE")) {
                sendNode(modules.toolbarData(protocol, nick, node.getList("SHORT_ID")));
                if (node.getList("SHORT_ID").isEmpty()) {
                    sendNode(modules.favourites(protocol, nick));
                }
                return;
            }
            if (node.isType("REQUEST_SB_TAB")) {
                sendNode(modules.smileyTab(protocol, nick, node.getString("TAB_NAME")));
                return;
            }
            if (node.isType("SHOP_REQUEST_ITEM_DETAILS")) {
                sendNode(modules.shopItems(protocol, nick, node.getList("SI_ID")));
                return;
            }
            if (node.isType("STORE_SEARCH_OPTIONS") || node.isType("SEARCH_NEW_REQUEST")) {
                ConfigNode p = node.getChild("SEARCH_REQUEST_PARAMETERS");
                synchronized (ChatServerStandIn.this) {
                    for (Object tag : p == null ? List.of() : p.getList("SEARCH_TAG")) {
                        if (!tag.toString().isBlank()) {
                            searchTags.merge(tag.toString().trim(), 1, Integer::sum);
                        }
                    }
                }
                if (node.isType("SEARCH_NEW_REQUEST")) {
                    List<String> online;
                    synchronized (ChatServerStandIn.this) {
                        online = new ArrayList<>(users.keySet());
                    }
                    sendNode(SearchStandIn.results(protocol, node, nick, online));
                }
            } else if (node.isType("REQUEST_TOP_SEARCH_TAGS")) {
                ConfigNode top;
                synchronized (ChatServerStandIn.this) {
                    top = SearchStandIn.topTags(protocol, searchTags);
                }
                sendNode(top);
            } else if (node.getValue().startsWith("HI_BOX_")) {
                sendNode(node); // the debug client's hi-box lines (/hidbg) go to the user's own box
            } else if (node.getValue().contains("VIDEO")) {
                System.out.println("video of " + nick + ": " + node.describe());
            } else if (node.getValue().startsWith("TREASUREHUNT_")) {
                System.out.println("treasure hunt of " + nick + ": " + node.describe());
            } else if (node.isType("SAVE_W2E")) {
                profiles.save(nick, node);
                ConfigNode saved = protocol.createNode("WHOIS2_SAVED");
                saved.put("WHOIS2_SAFE_RESULT", true);
                saved.putString("STRING_ID", node.getString("STRING_ID"));
                saved.put("SUCCESSFUL", true);
                sendNode(saved);
            } else if (node.isType("REQUEST_SNAP_UPLOAD_STATUS")) {
                for (Object n : node.getList("NICKNAME")) {
                    sendNode(uploadStatus(n.toString(), nick));
                }
            } else if (node.isType("CHANGE_SNAP_STATUS")) {
                String owner = node.getString("NICKNAME");
                Client c;
                synchronized (ChatServerStandIn.this) {
                    snapChoices.put(key(nick + "|" + owner), node.getString("SNAP_STATUS"));
                    c = users.get(key(owner));
                }
                if (c != null) {
                    c.sendNode(c.uploadStatus(nick, owner));
                }
            } else if (node.isType("REQUEST_SNAP_STATUS")) {
                long id = Long.parseLong(node.getString("TEXT").substring(6).split("\\|")[0]);
                String status;
                synchronized (ChatServerStandIn.this) {
                    String owner = id > 0 && id <= snaps.size() ? snaps.get((int) id - 1) : null;
                    status = owner == null ? null : key(owner).equals(key(nick)) ? "YES" : snapChoices.getOrDefault(key(nick + "|" + owner), "NEW");
                }
                if (status != null) {
                    ConfigNode info = protocol.createNode("SNAP_STATUS_INFORMATION");
                    ConfigNode download = protocol.createNode("SNAP_DOWNLOAD_INFORMATION");
                    download.put("FOTO_ID", id);
                    download.putString("DOWNLOAD_URL", status.equals("NO") ? "" : "http://localhost:" + httpPort + "/snap/" + id);
                    info.put("SNAP_DOWNLOAD_INFORMATION", download);
                    info.putString("SNAP_STATUS", status);
                    sendNode(info);
                }
            } else if (node.isType("COCONUT_COLLECT")) {
                effects.coconutCollected(this, node);
            } else if (node.isType("REQUEST_INSTANT_WHOIS")) {
                instantWhois(node);
            } else if (node.isType("SF_CONVERTER_END")) {
                // no billing: the conversion stays unpaid unless a test set it; paid, it has no table
                // of what turns into what, so what went in comes out as it was
                if (!paid) {
                    send(line("t", converterChannel, "Die Umwandlung wurde nicht bezahlt."));
                    return;
                }
                ConfigNode result = protocol.createNode("SF_CONVERTER_END");
                for (Object l : node.getList("SF_CONVERTIBLE_LIST")) {
                    result.add("SF_CONVERTIBLE_LIST", l);
                }
                sendNode(result);
            } else if (node.isType("VOTEBOX_IMAGE_CLICKED")) {
                bingo.voteClicked(protocol, node.getString("CHANNEL_NAME"), nick, node.getInt("INDEX"));
            } else if (node.isType("REQUEST_W2GROUP")) {
                String id = node.getString("STRING_ID");
                List<String> members = new ArrayList<>();
                synchronized (ChatServerStandIn.this) {
                    Channel c = channels.get(key(id));
                    for (Client m : c == null ? List.<Client>of() : c.members) {
                        members.add(m.nick);
                    }
                }
                ConfigNode serve = protocol.createNode("SERVE_W2GROUP");
                serve.putString("STRING_ID", id);
                serve.putString("TITLE", "Gruppe " + id);
                serve.put("W2GROUP_HEADER", groupText("W2GROUP_HEADER", "W", 18, "_" + id + "_"));
                serve.put("W2GROUP_LEFT_COLUMN", groupText("W2GROUP_LEFT_COLUMN", "V", 12, members.size() + " Mitglieder"));
                serve.put("W2GROUP_CENTER_COLUMN", groupText("W2GROUP_CENTER_COLUMN", "W", 12,
                        members.isEmpty() ? "Niemand ist hier." : String.join("#", members)));
                sendNode(serve);
            }
        }

        /** Whether the viewer takes pictures from the owner: not if it blocked them. */
        private ConfigNode uploadStatus(String viewer, String owner) {
            ConfigNode n = protocol.createNode("CHANGE_SNAP_UPLOAD_STATUS");
            synchronized (ChatServerStandIn.this) {
                n.putString("SNAP_UPLOAD_STATUS", "NO".equals(snapChoices.get(key(viewer + "|" + owner))) ? "BLOCKED" : "ALLOWED");
            }
            n.add("NICKNAME", viewer);
            return n;
        }

        /** The channel buttons of private chats: "Snap" (its call posts a picture to the partner) and "SnapInactive"; the client shows one. */
        private void snapButtons() {
            String[] names = { "Snap", "SnapInactive" };
            for (int i = 0; i < names.length; i++) {
                ConfigNode b = protocol.createNode("CHANNEL_BUTTON");
                b.putByte("INDEX_BYTE", (byte) (40 + i));
                b.putString("NAME", names[i]);
                b.putString("TAB_IMAGE_NORMAL", "snaps/icon_snap_light.png");
                b.putString("TAB_IMAGE_HOVER", "snaps/icon_snap_light.png");
                b.putString("CMD", i == 0 ? "/augenblick sid~channelButton:$PP_NICK" : null);
                ConfigNode size = protocol.createNode("DIMENSION");
                size.put("WIDTH", 40);
                size.put("HEIGHT", 30);
                b.put("DIMENSION", size);
                b.add("SHOW_IN", "PP_WINDOW");
                b.add("SHOW_IN", "FILTERED");
                sendNode(b);
            }
        }

        /** "/augenblick nick" (the Snap button of a private chat): a blank picture to that user, unless it blocked this user's pictures. */
        private void snap(String channel, String to) {
            Client target;
            String line;
            synchronized (ChatServerStandIn.this) {
                target = users.get(key(to));
                if (target == null || "NO".equals(snapChoices.get(key(to + "|" + nick)))) {
                    line = null;
                } else {
                    snaps.add(nick);
                    line = "_" + nick + "_ an _" + target.nick + "_: °>{snap}" + snaps.size() + "|Foto|" + unnamed.TextUtils.escapeMarkup(nick) + "<°";
                }
            }
            if (line == null) {
                send(line("t", channel, target == null ? to + " ist nicht online." : target.nick + " nimmt keine Bilder von dir an."));
                return;
            }
            target.send(line("t", target.channelOr(channel), line));
            if (target != this) {
                send(line("t", channel, line));
            }
        }

        /** One text panel of a group window: background colour code, font size, markup text. */
        private ConfigNode groupText(String panel, String color, int size, String text) {
            ConfigNode t = protocol.createNode("TEXTPANELTEXT");
            ConfigNode c = protocol.createNode("DEFAULT_COLOR");
            c.putString("COLOR", color);
            ConfigNode f = protocol.createNode("DEFAULT_FONTSIZE");
            f.putByte("FONTSIZE", (byte) size);
            t.put("DEFAULT_COLOR", c);
            t.put("DEFAULT_FONTSIZE", f);
            t.putString("TEXT", text);
            ConfigNode p = protocol.createNode(panel);
            p.put("TEXTPANELTEXT", t);
            return p;
        }

        /**
         * "/bier +drink", which a click on a channel's beer case sends: one bottle less in that
         * channel's case (a full case holds 20), shown to everyone in the channel by the "beercase"
         * sprite for five minutes; an empty case stays empty.
         */
        private void beer(String channel, String arg) {
            if (!arg.equals("+drink")) {
                send(line("t", channel, "Unbekannter Befehl: /bier " + arg));
                return;
            }
            Channel c;
            List<Client> members;
            int left;
            synchronized (ChatServerStandIn.this) {
                c = channels.get(key(channel));
                if (c == null || !c.members.contains(this)) {
                    send(line("t", channel, "Du bist nicht im Channel " + channel + "."));
                    return;
                }
                left = beers.getOrDefault(key(channel), 20);
                if (left == 0) {
                    send(line("t", channel, "Der Bierkasten ist leer."));
                    return;
                }
                beers.put(key(channel), --left);
                members = new ArrayList<>(c.members);
            }
            // the case stays on screen five minutes after the last drink (clients drop it at endtime)
            long until = System.currentTimeMillis() + 300_000;
            for (Client m : members) {
                ConfigNode n = m.protocol.createNode("SPRITE");
                n.putString("SPRITE_NAME", "beercase");
                n.putString("CHANNEL_NAME", c.name);
                ConfigNode config = m.protocol.createNode("CONFIG");
                ConfigNode count = m.protocol.createNode("KEY_VALUE");
                count.putString("KEY", "nrBeers");
                count.putString("VALUE", "" + left);
                config.add("KEY_VALUE", count);
                ConfigNode end = m.protocol.createNode("KEY_VALUE");
                end.putString("KEY", "endtime");
                end.putString("VALUE", "" + until);
                config.add("KEY_VALUE", end);
                n.put("CONFIG", config);
                m.sendNode(n);
            }
        }

        /** "/coconut", "/treasurehunt" and "/snowball [nick]" start that game in the channel's window. */
        private void startGame(String channel, String word, String arg) {
            ConfigNode n;
            if (word.equals("coconut")) {
                n = protocol.createNode("COCONUT_START");
                n.putInt("SEED", new java.util.Random().nextInt(100000));
                n.putInt("DURATION", 30000);
                n.putInt("SIZE", 3);
                n.putInt("DIFFICULTY", 100);
                effects.coconutStarted(this, n);
            } else if (word.equals("treasurehunt")) {
                n = protocol.createNode("TREASUREHUNT_START");
                n.putInt("TIMEOUT_SECONDS", 60);
                n.putString("IMAGE", "1");
                n.putInt("LEVEL_ID", 1);
            } else {
                n = protocol.createNode("SPRITE");
                n.putString("SPRITE_NAME", "snowball");
                ConfigNode config = protocol.createNode("CONFIG");
                ConfigNode target = protocol.createNode("KEY_VALUE");
                target.putString("KEY", "nick");
                target.putString("VALUE", arg.isEmpty() ? nick : arg);
                config.add("KEY_VALUE", target);
                n.put("CONFIG", config);
                effects.snowfight(this, channel);
            }
            n.putString("CHANNEL_NAME", channel);
            sendNode(n);
        }

        /** "/module class key=value…" opens that module (an m line) in the channel's window. */
        private void module(String channel, String arg) {
            String[] p = arg.trim().split("\\s+");
            if (p[0].isEmpty()) {
                send(line("t", channel, "So geht es: /module Klasse schluessel=wert ..."));
                return;
            }
            List<String> f = new ArrayList<>(List.of("m", p[0], p[0].substring(p[0].lastIndexOf('.') + 1), channel));
            for (int i = 1; i < p.length; i++) {
                int eq = p[i].indexOf('=');
                f.add(eq < 0 ? p[i] : p[i].substring(0, eq));
                f.add(eq < 0 ? "" : p[i].substring(eq + 1));
            }
            send(line(f.toArray(new String[0])));
        }

        /** "/p nick[, nick…]:text" goes to each named user that is online, and back to the sender. */
        private void privateLine(String channel, String arg) {
            int colon = arg.indexOf(':');
            if (colon <= 0) {
                send(line("t", channel, "So geht es: /p Nick:Text"));
                return;
            }
            String text = arg.substring(colon + 1);
            for (String to : arg.substring(0, colon).split(",")) {
                to = to.trim();
                Client target;
                synchronized (ChatServerStandIn.this) {
                    target = users.get(key(to));
                }
                if (target == null) {
                    send(line("t", channel, to + " ist nicht online."));
                    continue;
                }
                target.send(line("p", target.channelOr(channel), nick, target.nick, text));
                if (!target.opened.contains("base.pPanel.PPanelModule")) {
                    target.open(target.channelOr(channel), "base.pPanel.PPanelModule");
                }
                target.sendNode(modules.conversation(target.protocol, target.nick, nick, target.nick, text, true));
                if (target != this) {
                    send(line("p", channel, nick, target.nick, text));
                    sendNode(modules.conversation(protocol, nick, nick, target.nick, text, true));
                }
            }
        }

        /** The given channel if this user is in it, else one it is in (its window gets lines meant for the user), else the given one. */
        private String channelOr(String fallback) {
            synchronized (ChatServerStandIn.this) {
                Channel given = channels.get(key(fallback));
                if (given != null && given.members.contains(this)) {
                    return fallback;
                }
                for (Channel c : channels.values()) {
                    if (c.members.contains(this)) {
                        return c.name;
                    }
                }
            }
            return fallback;
        }

        /** What the server knows of a nick: online since when and in which channels, or when it was last seen; null: nothing. */
        private String about(String name) {
            synchronized (ChatServerStandIn.this) {
                Client c = users.get(key(name));
                if (c == null) {
                    return lastSeen.get(key(name));
                }
                List<String> in = new ArrayList<>();
                for (Channel ch : channels.values()) {
                    if (ch.members.contains(c)) {
                        in.add(ch.name);
                    }
                }
                return "_" + c.nick + "_#online seit " + new java.util.Date(c.loginTime)
                        + (in.isEmpty() ? "" : "#im Channel " + String.join(", ", in)) + profiles.whois(c.nick);
            }
        }

        private void whois(String channel, String name) {
            String answer = about(name);
            if (answer == null) {
                send(line("t", channel, "Den Nick " + name + " gibt es hier nicht."));
            } else {
                send(line("w", name, answer));
            }
        }

        /** "/wold -+nick", the search form's whois of a nick: its mini whois, from its profile and what is known of it. */
        private void wold(String channel, String arg) {
            String name = arg.replaceFirst("^-\\+", "").trim();
            boolean online;
            synchronized (ChatServerStandIn.this) {
                online = users.containsKey(key(name));
            }
            ConfigNode whois = SearchStandIn.miniWhois(protocol, name, about(name), online);
            if (whois == null) {
                send(line("t", channel, "Den Nick " + name + " gibt es hier nicht."));
            } else {
                sendNode(whois);
            }
        }

        /** The profile editor was sent (/h w2e): its lines follow the user's channels. */
        private boolean profileOpen;

        /** The lines of the open profile editor as the server knows them now (after entering or leaving a channel), an item each. */
        private void profileChanged() {
            if (!profileOpen || nick == null) {
                return;
            }
            String[] lines = about(nick).split("#");
            for (int i = 0; i < lines.length; i++) {
                ConfigNode action = protocol.createNode("W2E_ACTION");
                action.putString("OWNER_NICK", nick);
                action.put("ACTIONTYPE", (short) 0);
                ConfigNode entry = protocol.createNode("W2E_ENTRY");
                entry.putString("STRING_ID", "line" + i);
                entry.putString("STRING_VALUE", lines[i]);
                action.put("W2E_ENTRY", entry);
                sendNode(action);
            }
        }

        /** A whois popup's request (the mouse on a nick): the plainest popup, one text panel of its size with what is known, or "missing". */
        private void instantWhois(ConfigNode request) {
            String text = about(request.getString("NICK"));
            ConfigNode answer = protocol.createNode(text == null ? "SERVE_INSTANT_WHOIS_MISSING_USER" : "SERVE_INSTANT_WHOIS");
            answer.put("INT_ID", request.getInt("INT_ID"));
            if (text != null) {
                ConfigNode content = groupText("INSTANT_WHOIS_CONTENT", "K", 12, text);
                content.put("INT_HASH", text.hashCode());
                ConfigNode panel = protocol.createNode("PANEL_SETTINGS");
                panel.put("CONTENT_AREA_PIXEL_WIDTH", (short) 300);
                panel.put("CONTENT_AREA_PIXEL_HEIGHT", (short) 114);
                panel.putString("IMAGEBOX_ID", "");
                content.put("PANEL_SETTINGS", panel);
                answer.put("INSTANT_WHOIS_CONTENT", content);
            }
            sendNode(answer);
        }

        /**
         * "/h topic": the help on it; logoutmultiframe is what the logout button sends while more windows are open;
         * w2e opens the profile editor: a header and one section holding what is known of the user, a line an item, and the user's profile field.
         */
        private void help(String channel, String topic) {
            if (topic.equals("w2e")) {
                ConfigNode w = protocol.createNode("WHOIS2");
                w.put("WHOIS2_EDIT", true);
                ConfigNode selected = protocol.createNode("SELECTED_ID");
                selected.putString("STRING_ID", "");
                w.put("SELECTED_ID", selected);
                ConfigNode anchor = protocol.createNode("ANCHOR_ID");
                anchor.putString("COMPONENT_ID", "");
                w.put("ANCHOR_ID", anchor);
                w.putString("OWNER_NICK", nick);
                w.put("W2E_HEADER", groupText("W2E_HEADER", "K", 18, "_" + nick + "_"));
                ConfigNode section = protocol.createNode("MENU_ENTRY");
                section.putString("STRING_ID", "profil");
                section.putString("IMAGE", "");
                section.putString("TEXT", "Profil");
                String[] lines = about(nick).split("#");
                for (int i = 0; i < lines.length; i++) {
                    ConfigNode item = groupText("LAYOUT_ITEM", "K", 12, lines[i]);
                    item.putString("STRING_ID", "line" + i);
                    // its text follows what the server later knows (W2E_ACTION of this item, profileChanged)
                    ConfigNode config = protocol.createNode("CONFIG");
                    ConfigNode bind = protocol.createNode("KEY_VALUE");
                    bind.putString("KEY", "bindClass");
                    bind.putString("VALUE", "MessageRouter()");
                    config.add("KEY_VALUE", bind);
                    item.put("CONFIG", config);
                    section.add("LAYOUT_ITEM", item);
                }
                profileOpen = true;
                profiles.addItems(protocol, section, nick, text -> groupText("LAYOUT_ITEM", "K", 12, text));
                w.add("MENU_ENTRY", section);
                sendNode(w);
                return;
            }
            String text = SearchStandIn.help(topic);
            send(line("t", channel, text != null ? text : topic.equals("logoutmultiframe") ? "Es sind noch weitere Fenster offen. Schließe sie, bevor du dich abmeldest."
                    : "Zu \"" + topic + "\" gibt es hier keine Hilfe."));
        }
    }

    /**
     * The lists a user's nick is in by standin-data.json ("nickDecorations": name, nick, value), as f lines;
     * those of "channelDecorations" are the lists of the window of the channel entered.
     */
    static List<String> decorations(String nick, String channel) {
        List<String> lines = new ArrayList<>();
        try {
            var data = StandInHttp.readData();
            for (String kind : new String[] { "nickDecorations", "channelDecorations" }) {
                ((Map<?, ?>) data.getOrDefault(kind, Map.of())).forEach((name, nicks) -> {
                    Object value = ((Map<?, ?>) nicks).get(key(nick));
                    if (value != null) {
                        lines.add(line("f", (String) name, nick, value.toString()) + (kind.startsWith("c") ? SEP + channel : ""));
                    }
                });
            }
        } catch (IOException e) {
            System.out.println("standin-data.json not read: " + e);
        }
        return lines;
    }

    static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private static String field(List<String> f, int i) {
        return i < f.size() ? f.get(i) : "";
    }
}

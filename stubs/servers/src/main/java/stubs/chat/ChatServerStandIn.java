package stubs.chat;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

import unnamed.AppContext2;
import unnamed.ConfigNode;

/**
 * STAND-IN for the chat server, which cannot be had on this machine. A plain server for trying
 * the client: it speaks the client's own wire format (see /work/tools/protocol.md) with the
 * client's own classes (frame header, text codec and generic-protocol messages), accepts any
 * login with a non-empty password, keeps who is in which channel, relays public lines to the
 * channel and private lines to their addressee only, and answers whois with what it has seen.
 * Everything a client shows comes from what clients sent. "/module class key=value…" opens a module
 * of the client (an m line); it has no billing, so a shop purchase is always answered as not paid.
 * It also serves the small HTTP services of {@link StandInHttp}.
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

    private final ServerSocket socket;
    /** Logged-in users by lower-case nick. */
    private final Map<String, Client> users = new LinkedHashMap<>();
    /** Channels by lower-case name; a channel exists while someone is in it. */
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    /** What whois knows of nicks that were seen, by lower-case nick. */
    private final Map<String, String> lastSeen = new LinkedHashMap<>();

    public ChatServerStandIn(int port) throws IOException {
        this.socket = new ServerSocket(port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2710;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : port + 1;
        StandInHttp.start(httpPort);
        ChatServerStandIn server = new ChatServerStandIn(port);
        System.out.println("chat server stand-in on port " + port + ", http on " + httpPort);
        server.run();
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
        private final ConfigNode protocol = ConfigNode.parse(AppContext2.BOOTSTRAP_PROTOCOL);
        private String nick;
        private long loginTime;

        Client(Socket s) throws IOException {
            this.s = s;
            this.out = s.getOutputStream();
        }

        void serve() {
            try (InputStream in = new BufferedInputStream(s.getInputStream())) {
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
                default:
                    break;
            }
            return true;
        }

        private void sendNode(ConfigNode node) {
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
            }
            send(line("o", c.name, "" + WINDOW_WIDTH, "" + WINDOW_HEIGHT, c.name));
            nicks.add(0, c.name);
            nicks.add(0, "u");
            send(line(nicks.toArray(new String[0])));
            for (Client m : others) {
                m.send(line("+", c.name, nick));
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
            for (Client m : rest) {
                m.send(line("-", c.name, nick));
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
                command(channel, text);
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
        }

        private void command(String channel, String text) {
            int blank = text.indexOf(' ');
            String word = (blank < 0 ? text.substring(1) : text.substring(1, blank)).toLowerCase(Locale.ROOT);
            String arg = blank < 0 ? "" : text.substring(blank + 1).trim();
            switch (word) {
                case "go":
                    join(arg.startsWith("#") ? arg.substring(1) : arg);
                    break;
                case "p":
                    privateLine(channel, arg);
                    break;
                case "w":
                case "whois":
                    whois(channel, arg);
                    break;
                case "shop":
                    shop(channel, arg);
                    break;
                case "module":
                    module(channel, arg);
                    break;
                default:
                    send(line("t", channel, "Unbekannter Befehl: /" + word));
            }
        }

        /**
         * "/shop …": this stand-in has no billing, so every purchase (shop:buyeuro:id, shop:veribuykn:id)
         * is answered as not paid; other shop requests are answered as not offered here.
         */
        private void shop(String channel, String arg) {
            String[] p = arg.split(":");
            String buy = p.length >= 3 ? p[p.length - 2] : "";
            if (buy.equals("buyeuro") || buy.equals("veribuykn")) {
                send(line("t", channel, "Der Kauf von Artikel " + p[p.length - 1] + " wurde nicht bezahlt."));
            } else {
                send(line("t", channel, "Der Shop ist hier nicht verfügbar."));
            }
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
                target.send(line("p", "", nick, target.nick, text));
                if (target != this) {
                    send(line("p", channel, nick, target.nick, text));
                }
            }
        }

        /** What the server knows of a nick: online since when and in which channels, or when it was last seen. */
        private void whois(String channel, String name) {
            String answer;
            synchronized (ChatServerStandIn.this) {
                Client c = users.get(key(name));
                if (c != null) {
                    List<String> in = new ArrayList<>();
                    for (Channel ch : channels.values()) {
                        if (ch.members.contains(c)) {
                            in.add(ch.name);
                        }
                    }
                    answer = "_" + c.nick + "_ ist online seit " + new java.util.Date(c.loginTime)
                            + (in.isEmpty() ? "." : ", im Channel " + String.join(", ", in) + ".");
                    name = c.nick;
                } else {
                    answer = lastSeen.get(key(name));
                }
            }
            if (answer == null) {
                send(line("t", channel, "Den Nick " + name + " gibt es hier nicht."));
            } else {
                send(line("w", name, answer));
            }
        }
    }

    static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private static String field(List<String> f, int i) {
        return i < f.size() ? f.get(i) : "";
    }
}

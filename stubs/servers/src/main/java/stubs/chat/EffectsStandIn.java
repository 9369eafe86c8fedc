package stubs.chat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import stubs.chat.ChatServerStandIn.Channel;
import stubs.chat.ChatServerStandIn.Client;
import unnamed.ConfigNode;

/**
 * STAND-IN for the chat server's sprite effects and the coconut catch, part of
 * {@link ChatServerStandIn}. "/effect name [nick or text]" plays the effect of that name
 * ({@code SpriteEffectDispatcher}'s SPRITE_NAME) over the windows of everyone in the channel, with
 * the settings it reads: those of "effects" in {@code standin-data.json}, the sender's nick, and the
 * typed nick (which must be in the channel) or text. Effects that run on (letitsnow, polonaise, the
 * coffee break) are started once per channel; the command again adds to the running one (snow, a
 * dancer) or is refused. The coffee machine brews 26 s (the client's own brewing time), then its
 * cups can be taken ("/kaffeepause +drink", a click on it). "/snowball" shows everyone in the channel
 * the snowball fight's intro. A coconut catch's caught coconuts (COCONUT_COLLECT) are counted against
 * the coconuts of the game the user was sent.
 */
final class EffectsStandIn {
    /** What the typed argument of "/effect name …" gives each effect: the keys that take the target nick, the text, its lines. */
    private static final Map<String, String> TARGET = Map.of("heartyshower", "nick2", "paparazzi", "nick", "bubble", "target",
            "alienattack", "nick");
    private static final Map<String, String> TEXT = Map.of("bigkiss", "nr", "arrow", "msg", "starrysky", "msg", "surfer", "msg",
            "witch", "msg", "petwalk", "type");
    /** The keys that take the sender's nick. */
    private static final Map<String, String> SENDER = Map.of("heartyshower", "nick1", "bubble", "starter");
    private static final Set<String> NAMES = Set.of("bigkiss", "arrow", "heartyshower", "paparazzi", "stone", "bubble", "pyro",
            "polonaise", "bedofroses", "starrysky", "surfer", "petwalk", "coffeebreak", "witch", "letitsnow", "alienattack");
    /** The client's brewing time of the coffee machine, and how long a machine or a snow stays. */
    static final long BREWING = 26000;
    static final long STAYS = 300_000;

    private final ChatServerStandIn server;
    /** The settings of each effect from the data file. */
    private final Map<?, ?> data;
    /** Until when a running effect of a channel plays, by "channel|effect" lower case. */
    private final Map<String, Long> running = new LinkedHashMap<>();
    /** Cups left in each channel's coffee machine, by lower-case channel name. */
    private final Map<String, Integer> cups = new LinkedHashMap<>();
    /** The coconuts of each user's last game not caught yet, by the user's connection. */
    private final Map<Client, Set<Integer>> coconuts = new LinkedHashMap<>();
    private final Map<Client, Integer> caught = new LinkedHashMap<>();
    private final Timer timer = new Timer("effects stand-in", true);

    EffectsStandIn(ChatServerStandIn server) {
        this.server = server;
        try {
            Object effects = StandInHttp.readData().get("effects");
            this.data = effects == null ? Map.of() : (Map<?, ?>) effects;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "/effect name [arg]" and "/kaffeepause +drink" of a user in a channel. */
    void command(Client c, String channel, String word, String arg) {
        List<Client> members = members(c, channel);
        if (members == null) {
            c.send(ChatServerStandIn.line("t", channel, "Du bist nicht im Channel " + channel + "."));
            return;
        }
        if (word.equals("kaffeepause")) {
            drink(c, channel, arg, members);
            return;
        }
        String[] p = arg.split("\\s+", 2);
        String name = p[0].toLowerCase(java.util.Locale.ROOT);
        String rest = p.length > 1 ? p[1].trim() : "";
        if (!NAMES.contains(name)) {
            c.send(ChatServerStandIn.line("t", channel, "So geht es: /effect Name [Nick oder Text], Namen: " + String.join(", ", new java.util.TreeSet<>(NAMES))));
            return;
        }
        Map<String, String> settings = new LinkedHashMap<>();
        if (data.get(name) != null) {
            ((Map<?, ?>) data.get(name)).forEach((k, v) -> settings.put(k.toString(), v.toString()));
        }
        if (SENDER.containsKey(name)) {
            settings.put(SENDER.get(name), c.nick);
        }
        if (TARGET.containsKey(name)) {
            Client target = null;
            for (Client m : members) {
                if (ChatServerStandIn.key(m.nick).equals(ChatServerStandIn.key(rest))) {
                    target = m;
                }
            }
            if (target == null && !(name.equals("bubble") && rest.isEmpty())) {
                c.send(ChatServerStandIn.line("t", channel, rest.isEmpty() ? "So geht es: /effect " + name + " Nick" : rest + " ist nicht im Channel " + channel + "."));
                return;
            }
            if (target != null) {
                settings.put(TARGET.get(name), target.nick);
            }
        }
        if (name.equals("bigkiss") && !rest.matches("[1-9]|10|")) {
            c.send(ChatServerStandIn.line("t", channel, "So geht es: /effect bigkiss [1-10]"));
            return;
        }
        if (TEXT.containsKey(name) && !rest.isEmpty()) {
            settings.put(TEXT.get(name), rest);
        }
        if (name.equals("stone")) {
            // up to three lines, split by "|"
            String[] lines = rest.split("\\|", 3);
            for (int i = 0; i < lines.length; i++) {
                settings.put("txt" + (i + 1), lines[i].trim());
            }
        }
        long now = System.currentTimeMillis();
        String key = ChatServerStandIn.key(channel + "|" + name);
        boolean runs;
        synchronized (server) {
            runs = running.getOrDefault(key, 0L) > now;
        }
        if (name.equals("letitsnow")) {
            settings.put("type", runs ? "add" : "start");
            if (!runs) {
                mark(key, now + Long.parseLong(settings.getOrDefault("timeleft", "0")));
            }
        } else if (name.equals("polonaise")) {
            // the first starts it, everyone after joins it (the layer stays 30 s, 4 s more a dancer)
            settings.put("type", runs ? "join" : "start");
            settings.put(runs ? "namejoin" : "namestarter", c.nick);
            synchronized (server) {
                running.put(key, (runs ? running.get(key) : now + 30000) + 4000);
            }
        } else if (name.equals("coffeebreak")) {
            if (runs) {
                c.send(ChatServerStandIn.line("t", channel, "Die Kaffeemaschine läuft schon."));
                return;
            }
            settings.put("type", "machineStart");
            settings.put("endtime", "" + (now + STAYS));
            mark(key, now + STAYS);
            synchronized (server) {
                cups.put(ChatServerStandIn.key(channel), Integer.parseInt(settings.getOrDefault("nrCups", "0")));
            }
            Map<String, String> done = new LinkedHashMap<>(settings);
            done.put("type", "machineClick");
            // brewed, the machine can be clicked for the cups that are left
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (server) {
                        done.put("nrCups", "" + cups.getOrDefault(ChatServerStandIn.key(channel), 0));
                    }
                    List<Client> now = members(c, channel);
                    sprite(now == null ? members : now, channel, name, done);
                }
            }, BREWING);
        }
        sprite(members, channel, name, settings);
    }

    private void mark(String key, long until) {
        synchronized (server) {
            running.put(key, until);
        }
    }

    /** "/kaffeepause +drink" (a click on the brewed machine): one cup less, shown to the channel. */
    private void drink(Client c, String channel, String arg, List<Client> members) {
        if (!arg.equals("+drink")) {
            c.send(ChatServerStandIn.line("t", channel, "Unbekannter Befehl: /kaffeepause " + arg));
            return;
        }
        int left;
        synchronized (server) {
            String key = ChatServerStandIn.key(channel);
            if (running.getOrDefault(key + "|coffeebreak", 0L) < System.currentTimeMillis() || cups.getOrDefault(key, 0) == 0) {
                left = -1;
            } else {
                left = cups.merge(key, -1, Integer::sum);
            }
        }
        if (left < 0) {
            c.send(ChatServerStandIn.line("t", channel, "Hier gibt es keinen Kaffee."));
            return;
        }
        sprite(members, channel, "coffeebreak", Map.of("type", "nrCupsChanged", "nrCups", "" + left));
    }

    /** The snowball fight's intro, over the windows of everyone in the channel ("/snowball"). */
    void snowfight(Client c, String channel) {
        List<Client> members = members(c, channel);
        if (members != null) {
            sprite(members, channel, "snowfight", Map.of("type", "start"));
        }
    }

    /** A coconut catch was sent to the user (COCONUT_START): its coconuts are those the client draws from the seed. */
    void coconutStarted(Client c, ConfigNode start) {
        Random random = new Random(start.getInt("SEED") + 42);
        Set<Integer> ids = new LinkedHashSet<>();
        do {
            ids.add(Math.abs(random.nextInt()));
        } while (ids.size() < start.getInt("SIZE"));
        synchronized (server) {
            coconuts.put(c, ids);
            caught.put(c, 0);
        }
    }

    /** COCONUT_COLLECT: the coconuts of the user's game it caught, each counted once; the user is told its catch. */
    void coconutCollected(Client c, ConfigNode collect) {
        int now;
        int total;
        int size;
        synchronized (server) {
            Set<Integer> left = coconuts.getOrDefault(c, new LinkedHashSet<>());
            size = left.size() + caught.getOrDefault(c, 0);
            now = 0;
            for (Object id : collect.getAll("COCONUT_ID")) {
                if (left.remove(((Number) id).intValue())) {
                    now++;
                }
            }
            total = caught.merge(c, now, Integer::sum);
        }
        String channel = collect.getString("CHANNEL_NAME");
        c.send(ChatServerStandIn.line("t", channel, now == 0 ? "Diese Kokosnüsse zählen nicht."
                : "Du hast " + (now == 1 ? "eine Kokosnuss" : now + " Kokosnüsse") + " gefangen, " + total + " von " + size + "."));
    }

    /** Everyone in the channel if the user is in it, else null. */
    private List<Client> members(Client c, String channel) {
        synchronized (server) {
            Channel ch = server.channels.get(ChatServerStandIn.key(channel));
            return ch == null || !ch.members.contains(c) ? null : new ArrayList<>(ch.members);
        }
    }

    /** A SPRITE message {SPRITE_NAME, CHANNEL_NAME, CONFIG{KEY_VALUE…}} to each member. */
    private static void sprite(List<Client> members, String channel, String name, Map<String, String> settings) {
        for (Client m : members) {
            ConfigNode n = m.protocol.createNode("SPRITE");
            n.putString("SPRITE_NAME", name);
            n.putString("CHANNEL_NAME", channel);
            ConfigNode config = m.protocol.createNode("CONFIG");
            settings.forEach((k, v) -> {
                ConfigNode kv = m.protocol.createNode("KEY_VALUE");
                kv.putString("KEY", k);
                kv.putString("VALUE", v);
                config.add("KEY_VALUE", kv);
            });
            n.put("CONFIG", config);
            m.sendNode(n);
        }
    }
}

package stubs.strategy;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import unnamed.AppContext2;
import unnamed.ClientSession;
import unnamed.ConfigNode;

/**
 * STAND-IN for the SmileyWars battle server, the game server a joined challenge is played on;
 * it runs inside {@link StrategyServerStandIn} (same port: a connection speaking
 * {@link ClientSession}'s protocol is handed here). Joining a challenge in the meta game
 * ("Beitreten") puts the user in that challenge's game and has the chat server open the battle
 * module ({@code unnamed.ClientSession}) for the user, through {@link #moduleOpener}.
 * <p>
 * Lobby: KNOCK_ON_SERVER gets the units, the map's header, INIT_CLIENT (player id, team, the map's
 * fields), the host (META_INFO 31) and LOBBY_INFO for everyone. ACTIONs with a negative UNIT_ID
 * are the lobby's (as LobbyScreen and UnitPanels send them): -1 team, -2/-6 a unit to the field
 * or back, -3 ready, -4 colour, -5 start (the host, all ready, two teams with players). REMOVE_PLAYER
 * (the host) takes a player out.
 * <p>
 * Battle: the players take turns, one action per turn: an ACTION with an own unit and a field
 * moves it there or attacks the enemy standing there. A unit moves as far as its movement over
 * free fields whose terrain (TILE_ID, {@code unnamed.Terrain}) its unit class may enter (the
 * TERRAIN_INFORMATION the client gets); the six neighbours of a field are those of
 * {@code unnamed.Anchor4}. It attacks an enemy within
 * its range; the damage is its damage less the enemy's armour, at least 1. A team without units has lost; when one team is left, every player gets
 * GAME_STATISTIC (with NEXT_TUTORIAL for a player's first won battle) and META_INFO 34 "End".
 * Maps and unit values come from {@code battle-data.json}, the units and challenges from
 * {@code strategy-data.json}.
 */
public class BattleStandIn {

    private static final byte HOST_EVENT = 31;
    private static final byte COLOR_EVENT = 30;
    private static final byte RUNNING_EVENT = 34;

    private final JSONObject data;
    private final JSONObject battleData;
    private final String definition;
    private final String password;
    private final int port;
    final Map<String, Game> games = new LinkedHashMap<>();
    private final Set<String> winners = new HashSet<>();
    private int openings;
    /** Opens a module for a user of the chat server (nick; class, name and key/value pairs); set by the chat stand-in. */
    public BiConsumer<String, String[]> moduleOpener;

    BattleStandIn(JSONObject data, String password, int port) throws Exception {
        this.data = data;
        this.password = password;
        this.port = port;
        Field f = ClientSession.class.getDeclaredField("PROTOCOL_DEFINITION");
        f.setAccessible(true);
        definition = (String) f.get(null);
        try (Reader r = new InputStreamReader(BattleStandIn.class.getResourceAsStream("battle-data.json"), StandardCharsets.UTF_8)) {
            battleData = (JSONObject) JSONValue.parse(r);
        }
    }

    /** The protocol hash of a battle connection. */
    String hash() {
        return ConfigNode.parse(definition).getProtocolHash();
    }

    /** The names of the players in the game of that challenge. */
    synchronized List<String> players(String game) {
        List<String> names = new ArrayList<>();
        Game g = games.get(game);
        if (g != null) {
            for (Player p : g.players) {
                names.add(p.name);
            }
        }
        return names;
    }

    /** "Beitreten": the user is awaited in the challenge's game, and the battle module opens for the user. */
    synchronized boolean join(String game, String nick) {
        JSONObject challenge = challenge(game);
        if (challenge == null || nick == null) {
            return false;
        }
        Game g = games.computeIfAbsent(game, n -> new Game(challenge));
        if (g.running) {
            return false;
        }
        g.awaited.add(nick);
        if (moduleOpener != null) {
            moduleOpener.accept(nick, new String[] { "unnamed.ClientSession", "SmileyWarsBattle" + (++openings), "serverPort", "" + port,
                    "OTP", password, "PlayerName", nick });
        }
        return true;
    }

    private JSONObject challenge(String name) {
        for (Object o : (JSONArray) data.get("challenges")) {
            if (((JSONObject) o).get("name").equals(name)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject unit(int type) {
        for (Object o : (JSONArray) data.get("units")) {
            if (StrategyServerStandIn.num(((JSONObject) o).get("id")) == type) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private int stat(int type, String name) {
        JSONObject stats = (JSONObject) ((JSONObject) battleData.get("unitStats")).get("" + type);
        return stats == null ? 0 : StrategyServerStandIn.num(stats.get(name));
    }

    /** Serves one battle connection whose first frame (CONFIRM_PROTOCOL_HASH) has been read. */
    void serve(InputStream in, OutputStream out) {
        Connection c = new Connection(out);
        c.send(c.protocol.createNode("PROTOCOL_CONFIRMED"));
        try {
            while (true) {
                ConfigNode m = c.protocol.decode(AppContext2.readFrame(null, in));
                synchronized (this) {
                    handle(c, m);
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away
        } finally {
            synchronized (this) {
                if (c.player != null) {
                    leave(c.player.game, c.player);
                }
            }
        }
    }

    final class Connection {
        final ConfigNode protocol = ConfigNode.parse(definition);
        final OutputStream out;
        Player player;

        Connection(OutputStream out) {
            this.out = out;
        }

        synchronized void send(ConfigNode node) {
            StrategyServerStandIn.write(out, protocol, node);
        }

        ConfigNode node(String type) {
            return protocol.createNode(type);
        }
    }

    final class Game {
        final JSONObject challenge;
        final JSONObject map;
        final int teams;
        final int seats;
        final List<String> awaited = new ArrayList<>();
        final List<Player> players = new ArrayList<>();
        final byte[] colors;
        final Map<Integer, Unit> units = new LinkedHashMap<>();
        boolean running;
        int turn;
        long started;

        Game(JSONObject challenge) {
            this.challenge = challenge;
            this.map = (JSONObject) ((JSONObject) battleData.get("maps")).get(challenge.get("map"));
            this.teams = StrategyServerStandIn.num(map.get("teams"));
            this.seats = StrategyServerStandIn.num(challenge.get("maxPlayers"));
            colors = new byte[teams];
            for (byte t = 0; t < teams; t++) {
                colors[t] = t;
            }
        }

        int width() {
            return ((String) ((JSONArray) map.get("tiles")).get(0)).length();
        }

        int height() {
            return ((JSONArray) map.get("tiles")).size();
        }

        /** The field's tile, or -1 off the map. */
        int tile(int x, int y) {
            if (x < 0 || y < 0 || y >= height() || x >= width()) {
                return -1;
            }
            return ((String) ((JSONArray) map.get("tiles")).get(y)).charAt(x) - '0';
        }

        /** Whether a unit of that class may step onto the field: free, and of a terrain its class may enter. */
        boolean passable(int x, int y, int unitClass) {
            JSONArray classes = (JSONArray) ((JSONObject) battleData.get("terrain")).get("" + tile(x, y));
            return classes != null && classes.contains((long) unitClass) && unitAt(x, y) == null;
        }

        Unit unitAt(int x, int y) {
            for (Unit u : units.values()) {
                if (u.x == x && u.y == y) {
                    return u;
                }
            }
            return null;
        }

        int count(int team) {
            int n = 0;
            for (Player p : players) {
                n += p.team == team ? 1 : 0;
            }
            return n;
        }

        Set<Integer> teamsWithUnits() {
            Set<Integer> left = new HashSet<>();
            for (Unit u : units.values()) {
                left.add(u.owner.team);
            }
            return left;
        }
    }

    final class Player {
        final String name;
        final Game game;
        final Connection connection;
        byte id;
        int team;
        boolean ready;
        final List<Byte> field = new ArrayList<>();
        int kills;
        int gold;
        final Map<Byte, Integer> lost = new LinkedHashMap<>();

        Player(String name, Game game, Connection connection) {
            this.name = name;
            this.game = game;
            this.connection = connection;
        }
    }

    static final class Unit {
        final int id;
        final Player owner;
        final byte type;
        int x;
        int y;
        int hp;

        Unit(int id, Player owner, byte type) {
            this.id = id;
            this.owner = owner;
            this.type = type;
        }
    }

    // ----- messages

    private void handle(Connection c, ConfigNode m) {
        if (m.isType("KNOCK_ON_SERVER")) {
            knock(c, m.getString("USER"), m.getString("PASSWORD"));
            return;
        }
        Player p = c.player;
        if (p == null) {
            return;
        }
        Game g = p.game;
        if (m.isType("ACTION")) {
            int unit = m.getInt("UNIT_ID");
            int x = m.getChild("HEX_POSITION").getInt("X_POSITION");
            int y = m.getChild("HEX_POSITION").getInt("Y_POSITION");
            if (unit < 0 && !g.running) {
                lobbyAction(g, p, unit, x);
            } else if (unit >= 0 && g.running) {
                battleAction(g, p, unit, x, y);
            }
        } else if (m.isType("REMOVE_PLAYER") && !g.running && g.players.get(0) == p) {
            for (Player other : new ArrayList<>(g.players)) {
                if (other != p && other.name.equals(m.getString("USER"))) {
                    text(other, "Du wurdest aus dem Spiel entfernt.");
                    leave(g, other);
                    other.connection.player = null;
                }
            }
        }
    }

    private void knock(Connection c, String user, String otp) {
        if (!password.equals(otp) || c.player != null) {
            return;
        }
        Game g = null;
        for (Game candidate : games.values()) {
            if (candidate.awaited.remove(user)) {
                g = candidate;
                break;
            }
        }
        if (g == null) {
            // a knock without a joined challenge (the module opened by hand) joins the first challenge
            String first = (String) ((JSONObject) ((JSONArray) data.get("challenges")).get(0)).get("name");
            g = games.computeIfAbsent(first, n -> new Game(challenge(n)));
        }
        if (g.running || g.players.size() >= g.seats) {
            ConfigNode full = c.node("INIT_CLIENT");
            full.put("TEAM_NUMBER", (byte) -1);
            full.put("PLAYER_ID", (byte) -1);
            c.send(full);
            return;
        }
        Player p = new Player(user, g, c);
        byte id = 0;
        while (playerById(g, id) != null) {
            id++;
        }
        p.id = id;
        int team = 0;
        for (int t = 1; t < g.teams; t++) {
            team = g.count(t) < g.count(team) ? t : team;
        }
        p.team = team;
        int points = StrategyServerStandIn.num(g.challenge.get("food"));
        int maxUnits = StrategyServerStandIn.num(g.map.get("maxUnits"));
        // the field units: the player's units of the barracks, as many as the places and the food allow
        for (Object o : (JSONArray) data.get("units")) {
            JSONObject u = (JSONObject) o;
            int type = StrategyServerStandIn.num(u.get("id"));
            for (int k = 0; type >= 0 && k < StrategyServerStandIn.num(u.get("count")) && p.field.size() < maxUnits
                    && points >= StrategyServerStandIn.num(u.get("goldCost")); k++) {
                p.field.add((byte) type);
                points -= StrategyServerStandIn.num(u.get("goldCost"));
            }
        }
        g.players.add(p);
        c.player = p;

        sendUnits(c);
        ConfigNode terrain = c.node("TERRAIN_INFORMATION");
        for (Object t : ((JSONObject) battleData.get("terrain")).entrySet()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) t;
            ConfigNode info = terrain.createNode("TERRAIN_INFO");
            info.put("TILE_ID", (byte) Integer.parseInt((String) e.getKey()));
            for (Object unitClass : (JSONArray) e.getValue()) {
                info.add("UNIT_CLASS", (byte) StrategyServerStandIn.num(unitClass));
            }
            terrain.add("TERRAIN_INFO", info);
        }
        c.send(terrain);
        ConfigNode header = c.node("MAP_HEADER");
        header.put("MAP_NAME", g.challenge.get("map"));
        header.put("PLAYER_NUMBER", (byte) g.seats);
        header.put("TEAM_NUMBER", (byte) g.teams);
        header.put("MAPSIZE_X", (byte) g.width());
        header.put("MAPSIZE_Y", (byte) g.height());
        header.put("GAME_MODE", (byte) StrategyServerStandIn.num(g.challenge.get("mode")));
        header.put("AVAILABLE_POINTS", StrategyServerStandIn.num(g.challenge.get("food")));
        header.put("MAX_UNITS", (byte) maxUnits);
        header.put("HASREINFORCEMENT", false);
        c.send(header);
        JSONObject account = (JSONObject) data.get("player");
        ConfigNode init = c.node("INIT_CLIENT");
        init.put("USER", user);
        init.put("COLORCODE", g.colors[p.team]);
        init.put("PLAYER_ID", p.id);
        init.put("TEAM_NUMBER", (byte) p.team);
        init.put("LEVEL", (byte) StrategyServerStandIn.num(account.get("level")));
        init.put("XP", 0);
        init.put("XP_TO_GO", 0);
        for (int y = 0; y < g.height(); y++) {
            for (int x = 0; x < g.width(); x++) {
                ConfigNode tile = init.createNode("TILE_UPDATE");
                tile.put("HEX_POSITION", position(init, x, y));
                tile.put("TILE_ID", (byte) g.tile(x, y));
                init.add("TILE_UPDATE", tile);
            }
        }
        c.send(init);
        meta(p, HOST_EVENT, g.players.get(0).name);
        lobbyInfo(g);
    }

    private Player playerById(Game g, int id) {
        for (Player p : g.players) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    private ConfigNode position(ConfigNode parent, int x, int y) {
        ConfigNode pos = parent.createNode("HEX_POSITION");
        pos.put("X_POSITION", x);
        pos.put("Y_POSITION", y);
        return pos;
    }

    private void meta(Player to, byte event, String text) {
        ConfigNode n = to.connection.node("META_INFO");
        n.put("META_INFORMATION", event);
        n.put("TEXT", text);
        to.connection.send(n);
    }

    private void text(Player to, String text) {
        meta(to, (byte) 0, text);
    }

    /** The teams' colours and every player's entry (a player who left with team -1). */
    private void lobbyInfo(Game g, Player... left) {
        for (Player to : g.players) {
            ConfigNode n = to.connection.node("LOBBY_INFO");
            for (int t = 0; t < g.teams; t++) {
                ConfigNode color = n.createNode("TEAM_COLOR");
                color.put("TEAM_NUMBER", (byte) t);
                color.put("COLORCODE", g.colors[t]);
                n.add("TEAM_COLOR", color);
            }
            List<Player> entries = new ArrayList<>(g.players);
            entries.addAll(List.of(left));
            for (Player p : entries) {
                ConfigNode user = n.createNode("LOBBY_USER_INFO");
                user.put("USER", p.name);
                for (Byte type : p.field) {
                    user.add("UNIT_TYPE_ID", type);
                }
                user.put("REINFORCEMENTS", n.createNode("REINFORCEMENTS"));
                user.put("TEAM_NUMBER", (byte) (g.players.contains(p) ? p.team : -1));
                user.put("POINTS", StrategyServerStandIn.num(g.challenge.get("food")) - food(p));
                user.put("COLORCODE", g.colors[p.team]);
                user.put("READY", p.ready);
                user.put("LEVEL", (byte) StrategyServerStandIn.num(((JSONObject) data.get("player")).get("level")));
                user.put("XP", 0);
                user.put("XP_TO_GO", 0);
                n.add("LOBBY_USER_INFO", user);
            }
            to.connection.send(n);
        }
    }

    private int food(Player p) {
        int food = 0;
        for (Byte type : p.field) {
            food += StrategyServerStandIn.num(unit(type).get("goldCost"));
        }
        return food;
    }

    private void lobbyAction(Game g, Player p, int action, int value) {
        switch (action) {
            case -1:
                if (value >= 0 && value < g.teams && value != p.team && g.count(value) < g.seats / g.teams) {
                    p.team = value;
                    p.ready = false;
                }
                break;
            case -2:
                JSONObject u = unit(value);
                int owned = 0;
                for (Byte type : p.field) {
                    owned += type == value ? 1 : 0;
                }
                if (u != null && value >= 0 && owned < StrategyServerStandIn.num(u.get("count"))
                        && p.field.size() < StrategyServerStandIn.num(g.map.get("maxUnits"))
                        && food(p) + StrategyServerStandIn.num(u.get("goldCost")) <= StrategyServerStandIn.num(g.challenge.get("food"))) {
                    p.field.add((byte) value);
                }
                break;
            case -6:
                p.field.remove(Byte.valueOf((byte) value));
                break;
            case -3:
                p.ready = true;
                break;
            case -4:
                for (int t = 0; t < g.teams; t++) {
                    if (t != p.team && g.colors[t] == value) {
                        return;
                    }
                }
                g.colors[p.team] = (byte) value;
                lobbyInfo(g);
                for (Player to : g.players) {
                    meta(to, COLOR_EVENT, "");
                }
                return;
            case -5:
                start(g, p);
                return;
            default:
                return;
        }
        lobbyInfo(g);
    }

    private void leave(Game g, Player p) {
        // a game that has ended is no longer among the games: its players leave it without more ado
        if (!g.players.remove(p) || !games.containsValue(g)) {
            return;
        }
        if (!g.running) {
            lobbyInfo(g, p);
            if (!g.players.isEmpty()) {
                for (Player to : g.players) {
                    meta(to, HOST_EVENT, g.players.get(0).name);
                }
            } else {
                games.remove(g.challenge.get("name"));
            }
            return;
        }
        // a player leaving the battle leaves it with the units
        for (Unit u : new ArrayList<>(g.units.values())) {
            if (u.owner == p) {
                g.units.remove(u.id);
                moves(g, u, false);
            }
        }
        if (!end(g)) {
            g.turn = g.turn % g.players.size();
            turn(g);
        }
    }

    // ----- battle

    private void start(Game g, Player p) {
        Set<Integer> teams = new HashSet<>();
        boolean ready = true;
        for (Player q : g.players) {
            teams.add(q.team);
            ready &= q.ready && !q.field.isEmpty();
        }
        if (g.players.get(0) != p) {
            return;
        }
        if (!ready || teams.size() < 2) {
            text(p, "Das Spiel kann beginnen, wenn alle bereit sind und zwei Teams Spieler haben.");
            return;
        }
        g.running = true;
        g.started = System.currentTimeMillis();
        int id = 0;
        Map<Integer, Integer> placed = new HashMap<>();
        for (Player q : g.players) {
            JSONArray starts = (JSONArray) ((JSONArray) g.map.get("starts")).get(q.team);
            for (Byte type : q.field) {
                int k = placed.merge(q.team, 1, Integer::sum) - 1;
                if (k >= starts.size()) {
                    break;
                }
                Unit u = new Unit(id++, q, type);
                u.x = StrategyServerStandIn.num(((JSONArray) starts.get(k)).get(0));
                u.y = StrategyServerStandIn.num(((JSONArray) starts.get(k)).get(1));
                u.hp = stat(type, "hitpoints");
                g.units.put(u.id, u);
            }
        }
        for (Player to : g.players) {
            meta(to, RUNNING_EVENT, "Start");
            ConfigNode enemies = to.connection.node("INIT_ENEMYS");
            for (Player q : g.players) {
                if (q != to) {
                    ConfigNode e = enemies.createNode("ENEMY_INFO");
                    e.put("USER", q.name);
                    e.put("COLORCODE", g.colors[q.team]);
                    e.put("PLAYER_ID", q.id);
                    e.put("TEAM_NUMBER", (byte) q.team);
                    e.put("LEVEL", (byte) 1);
                    e.put("XP", 0);
                    e.put("XP_TO_GO", 0);
                    enemies.add("ENEMY_INFO", e);
                }
            }
            to.connection.send(enemies);
            ConfigNode units = to.connection.node("NEW_UNITS");
            for (Unit u : g.units.values()) {
                ConfigNode n = units.createNode("UNIT_UPDATE");
                n.put("UNIT_ID", u.id);
                n.put("PLAYER_ID", u.owner.id);
                n.put("TEAM_NUMBER", (byte) u.owner.team);
                n.put("UNIT_TYPE_ID", u.type);
                n.put("COLORCODE", g.colors[u.owner.team]);
                units.add("UNIT_UPDATE", n);
            }
            to.connection.send(units);
        }
        for (Unit u : g.units.values()) {
            moves(g, u, true);
        }
        g.turn = 0;
        turn(g);
    }

    /** Every player sees the unit on its field (or, not visible, gone from it). */
    private void moves(Game g, Unit u, boolean visible) {
        for (Player to : g.players) {
            ConfigNode n = to.connection.node("UPDATE_MOVES");
            ConfigNode move = n.createNode("MOVE_UPDATE");
            move.put("UNIT_ID", u.id);
            move.put("HEX_POSITION", position(n, u.x, u.y));
            move.put("VISIBILITY", visible);
            n.add("MOVE_UPDATE", move);
            to.connection.send(n);
        }
    }

    private Player current(Game g) {
        return g.players.get(g.turn % g.players.size());
    }

    /** The player at turn gets the moves and attacks of the own units; the others none. */
    private void turn(Game g) {
        // a player without units is passed over
        for (int k = 0; k < g.players.size() && units(g, current(g)).isEmpty(); k++) {
            g.turn++;
        }
        Player now = current(g);
        for (Player to : g.players) {
            ConfigNode actions = to.connection.node("UPDATE_UNIT_ACTION");
            ConfigNode moves = to.connection.node("UPDATE_POSSIBLE_MOVES");
            ConfigNode attacks = to.connection.node("UPDATE_POSSIBLE_ATTACKS");
            for (Unit u : units(g, to)) {
                ConfigNode a = actions.createNode("UNIT_ACTION");
                a.put("UNIT_ID", u.id);
                a.put("ACTION_POSSIBLE", to == now);
                actions.add("UNIT_ACTION", a);
                if (to != now) {
                    continue;
                }
                for (Map.Entry<List<Integer>, Integer> field : reachable(g, u).entrySet()) {
                    ConfigNode path = moves.createNode("PATH_UPDATE");
                    path.put("UNIT_ID", u.id);
                    path.put("HEX_POSITION", position(moves, field.getKey().get(0), field.getKey().get(1)));
                    path.put("PREDECESSOR", (byte) (int) field.getValue());
                    moves.add("PATH_UPDATE", path);
                }
                for (Unit enemy : g.units.values()) {
                    if (enemy.owner.team != u.owner.team && distance(u.x, u.y, enemy.x, enemy.y) <= stat(u.type, "range")) {
                        ConfigNode attack = attacks.createNode("ATTACK_UPDATE");
                        attack.put("UNIT_ID", u.id);
                        attack.put("ENEMY_ID", enemy.id);
                        attacks.add("ATTACK_UPDATE", attack);
                    }
                }
            }
            to.connection.send(actions);
            to.connection.send(moves);
            to.connection.send(attacks);
            text(to, (to == now ? "Du bist" : now.name + " ist") + " am Zug.");
        }
    }

    private List<Unit> units(Game g, Player p) {
        List<Unit> own = new ArrayList<>();
        for (Unit u : g.units.values()) {
            if (u.owner == p) {
                own.add(u);
            }
        }
        return own;
    }

    /** The six neighbours of a field, as Anchor4 names them: left, right, top left and right, bottom left and right. */
    static int[][] neighbours(int x, int y) {
        return new int[][] { { x - 1, y }, { x + 1, y }, { x, y - 1 }, { x + 1, y - 1 }, { x - 1, y + 1 }, { x, y + 1 } };
    }

    /** The distance in steps between two fields. */
    static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return (Math.abs(dx) + Math.abs(dy) + Math.abs(dx + dy)) / 2;
    }

    /** The fields the unit can reach with its movement, each with the direction it is entered from. */
    Map<List<Integer>, Integer> reachable(Game g, Unit u) {
        Map<List<Integer>, Integer> steps = new HashMap<>();
        Map<List<Integer>, Integer> from = new LinkedHashMap<>();
        ArrayDeque<List<Integer>> queue = new ArrayDeque<>();
        int unitClass = StrategyServerStandIn.num(unit(u.type).get("class"));
        queue.add(List.of(u.x, u.y));
        steps.put(List.of(u.x, u.y), 0);
        while (!queue.isEmpty()) {
            List<Integer> f = queue.poll();
            int n = steps.get(f);
            if (n >= stat(u.type, "movement")) {
                continue;
            }
            int[][] next = neighbours(f.get(0), f.get(1));
            for (int d = 0; d < next.length; d++) {
                List<Integer> field = List.of(next[d][0], next[d][1]);
                if (!steps.containsKey(field) && g.passable(field.get(0), field.get(1), unitClass)) {
                    steps.put(field, n + 1);
                    from.put(field, d);
                    queue.add(field);
                }
            }
        }
        return from;
    }

    private void battleAction(Game g, Player p, int unitId, int x, int y) {
        Unit u = g.units.get(unitId);
        if (u == null || u.owner != p || current(g) != p) {
            return;
        }
        Unit target = g.unitAt(x, y);
        if (target != null && target.owner.team != p.team && distance(u.x, u.y, x, y) <= stat(u.type, "range")) {
            int damage = Math.max(1, stat(u.type, "damage") - stat(target.type, "armor"));
            target.hp -= damage;
            for (Player to : g.players) {
                ConfigNode n = to.connection.node("UPDATE_DAMAGE");
                ConfigNode d = n.createNode("DAMAGE_UPDATE");
                d.put("UNIT_ID", target.id);
                d.put("DAMAGE", damage);
                d.put("ATTACKER", u.id);
                d.put("HEX_POSITION", position(n, x, y));
                d.put("DAMAGE_BONI", (byte) 0);
                n.add("DAMAGE_UPDATE", d);
                to.connection.send(n);
            }
            if (target.hp <= 0) {
                g.units.remove(target.id);
                moves(g, target, false);
                target.owner.lost.merge(target.type, 1, Integer::sum);
                p.kills++;
                p.gold += StrategyServerStandIn.num(unit(target.type).get("goldCost"));
            }
        } else if (reachable(g, u).containsKey(List.of(x, y))) {
            u.x = x;
            u.y = y;
            moves(g, u, true);
        } else {
            return;
        }
        if (!end(g)) {
            g.turn++;
            turn(g);
        }
    }

    /** When one team is left, the game ends: every player gets the statistics of the game. */
    private boolean end(Game g) {
        Set<Integer> left = g.teamsWithUnits();
        if (left.size() > 1 || g.players.isEmpty()) {
            return false;
        }
        games.remove(g.challenge.get("name"));
        long time = System.currentTimeMillis() - g.started;
        for (Player to : g.players) {
            boolean won = left.contains(to.team);
            ConfigNode n = to.connection.node("GAME_STATISTIC");
            if (won) {
                // a won battle brings the units still to unlock in the barracks
                for (Object o : (JSONArray) data.get("units")) {
                    if (StrategyServerStandIn.num(((JSONObject) o).get("count")) < 0) {
                        n.add("LEVEL_UP_REWARD", ((JSONObject) o).get("name"));
                    }
                }
            }
            for (Player q : g.players) {
                ConfigNode s = n.createNode("PLAYER_STATISTIC");
                s.put("PLAYER_ID", q.id);
                String[][] stats = { { "Gewonnen", left.contains(q.team) ? "1" : "0" }, { "Besiegt", "" + q.kills },
                        { "Verloren", "" + q.lost.values().stream().mapToInt(Integer::intValue).sum() } };
                for (String[] stat : stats) {
                    ConfigNode e = s.createNode("STATISTIC");
                    e.put("STAT_NAME", stat[0]);
                    e.put("STAT_VALUE", Integer.parseInt(stat[1]));
                    s.add("STATISTIC", e);
                }
                n.add("PLAYER_STATISTIC", s);
            }
            n.put("NEXT_TUTORIAL", won && winners.add(to.name));
            n.put("GAME_TIME", time);
            n.put("GOLD_GAINED", to.gold);
            for (Map.Entry<Byte, Integer> lost : to.lost.entrySet()) {
                ConfigNode l = n.createNode("LOST_UNIT");
                l.put("UNIT_TYPE_ID", lost.getKey());
                l.put("COUNT", (byte) (int) lost.getValue());
                n.add("LOST_UNIT", l);
            }
            to.connection.send(n);
            meta(to, RUNNING_EVENT, "End");
            JSONObject account = (JSONObject) data.get("player");
            account.put("gold", StrategyServerStandIn.num(account.get("gold")) + to.gold);
        }
        return true;
    }

    /** The unit types with the values of their battle (what the data files do not give is 0 or empty). */
    private void sendUnits(Connection c) {
        ConfigNode n = c.node("UNIT_INFORMATION");
        for (Object o : (JSONArray) data.get("units")) {
            JSONObject u = (JSONObject) o;
            int type = StrategyServerStandIn.num(u.get("id"));
            ConfigNode i = n.createNode("UNIT_INFO");
            i.put("UNIT_TYPE_ID", (byte) type);
            i.put("UNIT_NAME", u.get("name"));
            i.put("GRAPHICS", u.get("graphics"));
            i.put("LEVEL", (byte) StrategyServerStandIn.num(u.get("level")));
            i.put("UNIT_CLASS", (byte) StrategyServerStandIn.num(u.get("class")));
            i.put("COSTS", StrategyServerStandIn.num(u.get("goldCost")));
            i.put("AVAILABILITY", (byte) StrategyServerStandIn.num(u.get("count")));
            i.put("HITPOINTS", stat(type, "hitpoints"));
            i.put("DAMAGE", stat(type, "damage"));
            i.put("ARMOR", stat(type, "armor"));
            i.put("MOVEMENTPOINTS", stat(type, "movement"));
            for (String f : new String[] { "SOUND", "DESCRIPTION", "WORLD", "SMILEYS", "PROJECTILE", "EXPLOSIONFILE", "DYINGFILE",
                    "FOREST_OVERLAY", "WATER_OVERLAY", "GRASS_SHADOW", "WATER_SHADOW", "FOREST_SHADOW", "SHADOW", "MOVE_SOUND",
                    "EXPLOSIONFILE2" }) {
                i.put(f, "");
            }
            for (String f : new String[] { "PARTS", "DAMAGE_TYPE", "ATTACKCOUNT", "ARMORTYPE", "REGENERATION", "MOVEMENTCOUNT",
                    "SIGHTPOINTS", "BOUNCE_ALTITUDE", "MOVE_SOUND_LOOP", "PROJECTILE_DELAY", "ATTACK_IDLE_RESET", "FORMATION_TYPE",
                    "PROJECTILE_VANISH_DELAY" }) {
                i.put(f, 0);
            }
            for (String f : new String[] { "HITANDRUN", "PROJECTILE_ROTATION_ADAPTION", "EXPLOSIONFILE_Z", "EXPLOSIONFILE2_Z",
                    "ISFLYING", "USE_NEW_FILESYSTEM" }) {
                i.put(f, false);
            }
            ConfigNode range = i.createNode("RANGE");
            range.put("MIN_RANGE", (byte) 1);
            range.put("MAX_RANGE", (byte) stat(type, "range"));
            i.put("RANGE", range);
            for (String f : new String[] { "ATTACKBONUS", "ARMORBONUS" }) {
                ConfigNode bonus = i.createNode(f);
                for (int k = 0; k < 3; k++) {
                    bonus.add("BONUS", (byte) 0);
                }
                i.put(f, bonus);
            }
            i.put("SPECIALS", i.createNode("SPECIALS"));
            i.put("OFFSET", offset(i));
            for (String f : new String[] { "DYINGOFFSET", "FOREST_OVERLAY_OFFSET", "WATER_OVERLAY_OFFSET", "FORMATION_SPACING",
                    "OVERALL_OFFSET", "DEFAULT_OFFSET" }) {
                ConfigNode holder = i.createNode(f);
                holder.put("OFFSET", offset(i));
                i.put(f, holder);
            }
            n.add("UNIT_INFO", i);
        }
        c.send(n);
    }

    private ConfigNode offset(ConfigNode parent) {
        ConfigNode offset = parent.createNode("OFFSET");
        offset.put("XOFF", 0);
        offset.put("YOFF", 0);
        return offset;
    }
}

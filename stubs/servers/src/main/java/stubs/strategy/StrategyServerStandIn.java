package stubs.strategy;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import unnamed.AppContext2;
import unnamed.ClientProtocol;
import unnamed.ConfigNode;
import unnamed.ImageLoader;
import unnamed.MapEditor;

/**
 * STAND-IN for the SmileyWars game server, which cannot be had on this machine. A plain server
 * for trying the strategy module's meta game and its map editor: it speaks the client's
 * NetConnection format (optional zero byte, length header, generic-protocol message) with the
 * client's own classes and protocol definitions (those of ClientProtocol and MapEditor; the
 * connection's protocol hash picks which).
 * <p>
 * Meta game: KNOCK_ON_SERVER with the password of the data file {@code strategy-data.json} gets
 * the meta information, the player, the units and then the data of the window asked for by
 * REQUEST (0 goldmine, 1 barracks, 2 missions, 3 challenges, 4 intro, 5 market, 6 hall of fame,
 * 7 settings), followed by START_TUTORIAL when the next of the data file's tutorials is one of that window.
 * Harvesting, building and buying change the player's data in memory and are answered with the
 * new data. Map editor: maps sent with SAVE_MAP_ON_SERVER are kept in memory by name; the
 * EDITOR_COMMANDs "Refresh", "Download:name" and "Remove:name" list, send back and remove them.
 * <p>
 * Start: {@code java -cp <client classes>:<these classes> stubs.strategy.StrategyServerStandIn [port]}
 * (2730 by default); the chat server names that port as the module's "serverPort".
 */
public class StrategyServerStandIn {

    private final ServerSocket socket;
    private final String metaDefinition;
    private final String editorDefinition;
    private final JSONObject data;
    private final Map<String, byte[]> maps = new LinkedHashMap<>();
    /** The battle server of the joined challenges, on the same port. */
    public final BattleStandIn battle;

    public StrategyServerStandIn(int port) throws Exception {
        socket = new ServerSocket(port);
        Field meta = ClientProtocol.class.getDeclaredField("protocolTable");
        meta.setAccessible(true);
        metaDefinition = (String) meta.get(new ClientProtocol());
        Field editor = MapEditor.class.getDeclaredField("protocolTable");
        editor.setAccessible(true);
        editorDefinition = (String) editor.get(null);
        try (Reader r = new InputStreamReader(StrategyServerStandIn.class.getResourceAsStream("strategy-data.json"), StandardCharsets.UTF_8)) {
            data = (JSONObject) JSONValue.parse(r);
        }
        battle = new BattleStandIn(data, getPassword(), getPort());
    }

    public static void main(String[] args) throws Exception {
        StrategyServerStandIn server = new StrategyServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 2730);
        System.out.println("strategy server stand-in on port " + server.getPort());
        server.run();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** The one-time password a KNOCK_ON_SERVER must carry (the data file's). */
    public String getPassword() {
        return String.valueOf(data.get("password"));
    }

    public void run() {
        while (!socket.isClosed()) {
            try {
                Client c = new Client(socket.accept());
                Thread t = new Thread(c::serve, "strategy stand-in client");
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

    /** "/smw idclev": the player skips the game's start, no tutorial follows. */
    public void skipTutorials() {
        synchronized (data) {
            data.put("tutorialStep", list(data, "tutorials").size());
        }
    }

    /** "/smw resetme:<token>": the player's account is the data file's again, its tutorials from the first. */
    public void resetAccount() throws IOException {
        try (Reader r = new InputStreamReader(StrategyServerStandIn.class.getResourceAsStream("strategy-data.json"), StandardCharsets.UTF_8)) {
            JSONObject fresh = (JSONObject) JSONValue.parse(r);
            synchronized (data) {
                data.clear();
                data.putAll(fresh);
            }
        }
    }

    static int num(Object o) {
        return ((Number) o).intValue();
    }

    static JSONObject obj(Object o, String key) {
        return (JSONObject) ((JSONObject) o).get(key);
    }

    static JSONArray list(Object o, String key) {
        return (JSONArray) ((JSONObject) o).get(key);
    }

    /** A frame of a game's protocol to a client: its length header, then the node; a gone client is left to its reader. */
    public static void write(OutputStream out, ConfigNode protocol, ConfigNode node) {
        try {
            byte[] body = protocol.encode(node);
            out.write(ImageLoader.encodeLength(body.length));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            // gone; the reader ends
        }
    }

    /** One connection, either of the meta game or of the map editor. */
    final class Client {
        private final Socket s;
        private final OutputStream out;
        private ConfigNode protocol;
        private boolean editor;
        private String user;

        Client(Socket s) throws IOException {
            this.s = s;
            this.out = s.getOutputStream();
        }

        void serve() {
            try (InputStream in = new BufferedInputStream(s.getInputStream())) {
                in.mark(1);
                if (in.read() != 0) {
                    in.reset();
                }
                while (true) {
                    byte[] frame = AppContext2.readFrame(null, in);
                    if (protocol == null && battle.hash().equals("" + ConfigNode.parse(metaDefinition).decode(frame).getLong("PROTOCOL_HASH"))) {
                        battle.serve(in, out);
                        return;
                    }
                    if (protocol == null) {
                        choose(frame);
                    }
                    handle(protocol.decode(frame));
                }
            } catch (IOException e) {
                // the client went away
            }
        }

        /** The first frame is CONFIRM_PROTOCOL_HASH; its hash says which protocol the client speaks. */
        private void choose(byte[] frame) {
            ConfigNode meta = ConfigNode.parse(metaDefinition);
            String hash = "" + meta.decode(frame).getLong("PROTOCOL_HASH");
            editor = !hash.equals(meta.getProtocolHash());
            protocol = editor ? ConfigNode.parse(editorDefinition) : meta;
        }

        synchronized void send(ConfigNode node) {
            write(out, protocol, node);
        }

        ConfigNode node(String type) {
            return protocol.createNode(type);
        }

        void handle(ConfigNode m) {
            if (m.isType("CONFIRM_PROTOCOL_HASH")) {
                send(node("PROTOCOL_CONFIRMED"));
            } else if (editor) {
                handleEditor(m);
            } else {
                synchronized (data) {
                    handleMeta(m);
                }
            }
        }

        // ----- map editor

        private void handleEditor(ConfigNode m) {
            if (m.isType("SAVE_MAP_ON_SERVER")) {
                ConfigNode map = m.getChild("SEND_MAP_TO_SERVER");
                String name = map.getChild("MAP_HEADER").getString("MAP_NAME");
                ConfigNode stored = node("SEND_MAP_TO_EDITOR");
                stored.put("MAP_HEADER", map.getChild("MAP_HEADER"));
                for (String list : new String[] { "TEAM_NUMBER", "TILE_UPDATE", "GAME_OBJECT" }) {
                    for (Object item : map.getList(list)) {
                        stored.add(list, item);
                    }
                }
                synchronized (maps) {
                    maps.put(name, protocol.encode(stored));
                }
                answer("Karte " + name + " gespeichert.");
            } else if (m.isType("EDITOR_COMMAND")) {
                String command = m.getString("COMMAND");
                if (command.startsWith("Download:")) {
                    byte[] map;
                    synchronized (maps) {
                        map = maps.get(command.substring("Download:".length()));
                    }
                    if (map == null) {
                        answer("Keine Karte " + command.substring("Download:".length()));
                    } else {
                        send(protocol.decode(map));
                    }
                    return;
                }
                if (command.startsWith("Remove:")) {
                    synchronized (maps) {
                        maps.remove(command.substring("Remove:".length()));
                    }
                }
                synchronized (maps) {
                    answer("Maps:" + String.join("#", maps.keySet()));
                }
            }
        }

        private void answer(String text) {
            ConfigNode a = node("EDITOR_COMMAND_ANSWER");
            a.put("COMMAND", text);
            send(a);
        }

        // ----- meta game

        private void handleMeta(ConfigNode m) {
            if (m.isType("KNOCK_ON_SERVER")) {
                user = m.getString("USER");
                if (!String.valueOf(data.get("password")).equals(m.getString("PASSWORD"))) {
                    ConfigNode no = node("META_DISCONNECT");
                    no.put("DISCONNECT_REASON", "Anmeldung fehlgeschlagen.");
                    send(no);
                    return;
                }
                sendMetaInformation();
                sendPlayer();
                sendUnits();
                int request = m.has("REQUEST") ? m.getByte("REQUEST") : 0;
                sendWindow(request);
                // the tutorials come one after the other, each when its window is opened
                JSONArray tutorials = list(data, "tutorials");
                int step = num(data.get("tutorialStep"));
                if (step < tutorials.size() && num(((JSONObject) tutorials.get(step)).get("window")) == request) {
                    data.put("tutorialStep", step + 1);
                    ConfigNode start = node("START_TUTORIAL");
                    start.put("TUTORIAL_NAME", ((JSONObject) tutorials.get(step)).get("name"));
                    send(start);
                }
            } else if (m.isType("HARVEST_MINE")) {
                JSONObject mine = mine(m.getLong("MINE_ID"));
                if (mine != null) {
                    addGold(num(mine.get("storage")));
                    mine.put("storage", 0);
                }
                sendPlayer();
                sendWindow(0);
            } else if (m.isType("UPGRADE_MINE")) {
                JSONObject mine = mine(m.getLong("MINE_ID"));
                if (mine != null) {
                    List<?> costs = list(obj(data, "meta"), "levelsCost");
                    int level = num(mine.get("level"));
                    if (level < costs.size() && addGold(-num(costs.get(level)))) {
                        mine.put("level", level + 1);
                    }
                }
                sendPlayer();
                sendWindow(0);
            } else if (m.isType("BARRACKS_ACTION")) {
                barracks(m.getByte("ACTION_TYPE"), m.getInt("DATA1"));
                sendPlayer();
                sendUnits();
                sendWindow(1);
            } else if (m.isType("MARKET_ACTION")) {
                for (Object o : list(obj(data, "shop"), "items")) {
                    if (num(((JSONObject) o).get("id")) == m.getInt("DATA1")) {
                        popup(addGold(-num(((JSONObject) o).get("cost"))) ? ((JSONObject) o).get("name") + " gekauft." : "Nicht genug Gold.");
                    }
                }
                sendPlayer();
            } else if (m.isType("MISSION_ACTION")) {
                popup("Mission angenommen.");
            } else if (m.isType("CHALLENGE_ACTION")) {
                if (m.getByte("ACTION_TYPE") == 2 && battle.join(m.getString("TEXT_DATA"), user)) {
                    ConfigNode joined = node("CHALLENGE_ACTION");
                    joined.put("ACTION_TYPE", (byte) 4);
                    send(joined);
                }
                sendWindow(3);
            } else if (m.isType("ACHIEVEMENT_ACTION")) {
                sendWindow(6);
            }
        }

        private JSONObject mine(long id) {
            for (Object o : list(data, "mines")) {
                if (num(((JSONObject) o).get("id")) == id) {
                    return (JSONObject) o;
                }
            }
            return null;
        }

        /** Changes the gold by the amount; false, and no change, when there is not enough. */
        private boolean addGold(int amount) {
            JSONObject player = obj(data, "player");
            int gold = num(player.get("gold")) + amount;
            if (gold < 0) {
                return false;
            }
            player.put("gold", gold);
            return true;
        }

        /** 0 builds the barracks up, 1 unlocks or buys a unit, 2 sells or dismisses one. */
        private void barracks(int type, int unitId) {
            if (type == 0) {
                List<?> costs = list(obj(data, "meta"), "barracksUpgradeCost");
                int level = num(data.get("barracksLevel"));
                if (level < costs.size() && addGold(-num(costs.get(level)))) {
                    data.put("barracksLevel", level + 1);
                }
                return;
            }
            for (Object o : list(data, "units")) {
                JSONObject unit = (JSONObject) o;
                if (num(unit.get("id")) != unitId) {
                    continue;
                }
                int count = num(unit.get("count"));
                if (type == 1 && count < 0 && addGold(-num(unit.get("unlockCost")))) {
                    unit.put("count", 0);
                } else if (type == 1 && count >= 0 && addGold(-num(unit.get("goldCost")))) {
                    unit.put("count", count + 1);
                } else if (type == 2 && count > 0) {
                    unit.put("count", count - 1);
                    addGold(num(unit.get("goldCost")) / 10);
                }
            }
        }

        private void popup(String text) {
            ConfigNode p = node("DISPLAY_POPUP");
            p.put("POPUP_TEXT", text);
            p.put("POPUP_ID", 1);
            send(p);
        }

        private void sendMetaInformation() {
            JSONObject meta = obj(data, "meta");
            ConfigNode n = node("GENERAL_META_INFORMATION");
            n.put("MINE_MAX_COUNT", meta.get("mineMaxCount"));
            n.put("MINE_MAX_LEVEL", meta.get("mineMaxLevel"));
            String[][] lists = { { "LEVELS_COST", "levelsCost" }, { "PRODUCTION_PER_HOUR", "productionPerHour" },
                    { "MINE_UPGRADE_LEVEL", "mineUpgradeLevel" }, { "MINE_COUNT_LEVEL", "mineCountLevel" },
                    { "BARRACKS_UPGRADE_COST", "barracksUpgradeCost" }, { "BARRACKS_UNIT_COUNT", "barracksUnitCount" },
                    { "BARRACKS_UPGRADE_LEVEL", "barracksUpgradeLevel" }, { "MAX_MONEY_STEP", "maxMoneyStep" },
                    { "FOOD_COUNT_LEVEL", "foodCountLevel" } };
            for (String[] l : lists) {
                for (Object v : list(meta, l[1])) {
                    n.add(l[0], v);
                }
            }
            for (Object o : list(meta, "achievementCategories")) {
                ConfigNode c = n.createNode("ACHIEVEMENT_CATEGORY");
                c.put("CATEGORY_NAME", ((JSONObject) o).get("name"));
                c.put("ACHIEVEMENT_CATEGORY_ID", ((JSONObject) o).get("id"));
                n.add("ACHIEVEMENT_CATEGORY", c);
            }
            send(n);
        }

        private ConfigNode player(String type) {
            JSONObject p = obj(data, "player");
            ConfigNode n = node(type);
            n.put("GOLD_IN_ACCOUNT", p.get("gold"));
            n.put("PLAYER_LEVEL", p.get("level"));
            n.put("ENERGY", p.get("energy"));
            n.put("ENERGY_TIME", 0);
            n.put("MAX_GOLD_STORAGE", p.get("maxGold"));
            n.put("HC_AMOUNT", 0);
            n.put("HC_ACTIVE", false);
            n.put("GOLDBOOSTEXPIRATION", 0);
            n.put("EXPERIENCEBOOSTEXPIRATION", 0);
            n.put("TOPLIST_POINTS", p.get("toplistPoints"));
            n.put("TOPLIST_RANK", p.get("toplistRank"));
            return n;
        }

        private void sendPlayer() {
            send(player("GENERAL_PLAYER_INFO"));
        }

        private ConfigNode offset(ConfigNode parent, String name) {
            ConfigNode holder = parent.createNode(name);
            ConfigNode offset = parent.createNode("OFFSET");
            offset.put("XOFF", 0);
            offset.put("YOFF", 0);
            holder.put("OFFSET", offset);
            return holder;
        }

        /** Every field the client reads of a unit; what the data file does not give is 0 or empty. */
        private void sendUnits() {
            ConfigNode n = node("UNIT_INFORMATION");
            for (Object o : list(data, "units")) {
                JSONObject u = (JSONObject) o;
                ConfigNode i = n.createNode("UNIT_INFO");
                i.put("UNIT_TYPE_ID", u.get("id"));
                i.put("UNIT_NAME", u.get("name"));
                i.put("GRAPHICS", u.get("graphics"));
                i.put("LEVEL", u.get("level"));
                i.put("UNIT_CLASS", u.get("class"));
                i.put("GOLD_COST", u.get("goldCost"));
                i.put("COSTS", u.get("goldCost"));
                i.put("UNLOCK_COST", u.get("unlockCost"));
                i.put("AVAILABILITY", u.get("count"));
                i.put("TIER", u.get("tier"));
                for (String f : new String[] { "SOUND", "DESCRIPTION", "WORLD", "SMILEYS", "PROJECTILE", "EXPLOSIONFILE", "DYINGFILE",
                        "FOREST_OVERLAY", "WATER_OVERLAY", "GRASS_SHADOW", "WATER_SHADOW", "FOREST_SHADOW", "SHADOW", "MOVE_SOUND",
                        "EXPLOSIONFILE2" }) {
                    i.put(f, "");
                }
                for (String f : new String[] { "PARTS", "DAMAGE", "DAMAGE_TYPE", "ATTACKCOUNT", "ARMOR", "ARMORTYPE", "HITPOINTS",
                        "REGENERATION", "MOVEMENTPOINTS", "MOVEMENTCOUNT", "SIGHTPOINTS", "BOUNCE_ALTITUDE", "MOVE_SOUND_LOOP",
                        "PROJECTILE_DELAY", "ATTACK_IDLE_RESET", "FORMATION_TYPE", "PROJECTILE_VANISH_DELAY" }) {
                    i.put(f, 0);
                }
                for (String f : new String[] { "HITANDRUN", "PROJECTILE_ROTATION_ADAPTION", "EXPLOSIONFILE_Z", "EXPLOSIONFILE2_Z",
                        "ISFLYING", "USE_NEW_FILESYSTEM" }) {
                    i.put(f, false);
                }
                ConfigNode range = i.createNode("RANGE");
                range.put("MIN_RANGE", 1);
                range.put("MAX_RANGE", 1);
                i.put("RANGE", range);
                for (String f : new String[] { "ATTACKBONUS", "ARMORBONUS" }) {
                    ConfigNode bonus = i.createNode(f);
                    for (int k = 0; k < 3; k++) {
                        bonus.add("BONUS", 0);
                    }
                    i.put(f, bonus);
                }
                i.put("SPECIALS", i.createNode("SPECIALS"));
                ConfigNode offset = i.createNode("OFFSET");
                offset.put("XOFF", 0);
                offset.put("YOFF", 0);
                i.put("OFFSET", offset);
                for (String f : new String[] { "DYINGOFFSET", "FOREST_OVERLAY_OFFSET", "WATER_OVERLAY_OFFSET", "FORMATION_SPACING",
                        "OVERALL_OFFSET", "DEFAULT_OFFSET" }) {
                    i.put(f, offset(i, f));
                }
                n.add("UNIT_INFO", i);
            }
            send(n);
            ConfigNode matching = node("CLASS_MATCHING");
            for (Object o : list(data, "classMatching")) {
                ConfigNode info = matching.createNode("CLASS_MATCH_INFO");
                info.put("UNIT_CLASS", ((JSONObject) o).get("class"));
                ConfigNode matches = matching.createNode("MATCH_LIST");
                for (Object c : list(o, "matches")) {
                    matches.add("UNIT_CLASS", c);
                }
                info.put("MATCH_LIST", matches);
                matching.add("CLASS_MATCH_INFO", info);
            }
            send(matching);
        }

        /** The data of one window of the meta game; the client shows the window on receiving it. */
        private void sendWindow(int request) {
            ConfigNode n;
            switch (request) {
                case 0:
                    n = node("GOLD_OVERVIEW");
                    n.put("GOLD_IN_ACCOUNT", obj(data, "player").get("gold"));
                    for (Object o : list(data, "mines")) {
                        ConfigNode mine = n.createNode("GOLDMINE_DATA");
                        mine.put("MINE_ID", ((JSONObject) o).get("id"));
                        mine.put("LEVEL", ((JSONObject) o).get("level"));
                        mine.put("MINE_STORAGE", ((JSONObject) o).get("storage"));
                        n.add("GOLDMINE_DATA", mine);
                    }
                    break;
                case 1:
                    n = node("BARRACKS_INFORMATION");
                    n.put("BARRACKS_LEVEL", data.get("barracksLevel"));
                    for (Object o : list(data, "specials")) {
                        ConfigNode special = n.createNode("SPECIAL_INFORMATION");
                        special.put("SPECIAL_NAME", ((JSONObject) o).get("name"));
                        special.put("SPECIAL_IMAGE", ((JSONObject) o).get("image"));
                        special.put("SPECIAL_DESCRIPTION", ((JSONObject) o).get("description"));
                        n.add("SPECIAL_INFORMATION", special);
                    }
                    break;
                case 2:
                    n = node("MISSION_OVERVIEW");
                    for (Object o : list(data, "missions")) {
                        JSONObject d = (JSONObject) o;
                        ConfigNode mission = n.createNode("MISSION");
                        mission.put("MISSION_ID", d.get("id"));
                        mission.put("MISSION_NAME", d.get("name"));
                        mission.put("MISSION_DESCRIPTION", d.get("description"));
                        mission.put("MISSION_ISNEW", d.get("new"));
                        mission.put("MISSION_ISFINISHED", false);
                        mission.put("MISSION_ISDONE", d.get("done"));
                        mission.put("MISSION_AVAILABLE", d.get("available"));
                        for (Object r : list(d, "rewards")) {
                            ConfigNode reward = n.createNode("MISSION_REWARD");
                            reward.put("REWARD_TYPE", ((JSONObject) r).get("type"));
                            reward.put("REWARD_DATA", ((JSONObject) r).get("data"));
                            mission.add("MISSION_REWARD", reward);
                        }
                        n.add("MISSION", mission);
                    }
                    break;
                case 3:
                    n = node("CHALLENGE_OVERVIEW");
                    for (Object o : list(data, "challenges")) {
                        JSONObject d = (JSONObject) o;
                        ConfigNode game = n.createNode("GAME_INFO");
                        game.put("GAME_NAME", d.get("name"));
                        game.put("FOOD_COUNT", d.get("food"));
                        game.put("MAX_PLAYERS", d.get("maxPlayers"));
                        game.put("GAME_MODE", d.get("mode"));
                        game.put("MIN_LEVEL", d.get("minLevel"));
                        game.put("MAX_LEVEL", d.get("maxLevel"));
                        game.put("REINFORCEMENT", false);
                        game.put("INVITED", false);
                        game.put("LOCKED", false);
                        game.put("MAP_NAME", d.get("map"));
                        game.put("ISAVAILABLE", true);
                        for (Object p : list(d, "players")) {
                            ConfigNode player = n.createNode("PLAYER");
                            player.put("PLAYER_NAME", ((JSONObject) p).get("name"));
                            player.put("PLAYER_LEVEL", ((JSONObject) p).get("level"));
                            game.add("PLAYER", player);
                        }
                        for (String name : battle.players((String) d.get("name"))) {
                            ConfigNode player = n.createNode("PLAYER");
                            player.put("PLAYER_NAME", name);
                            player.put("PLAYER_LEVEL", obj(data, "player").get("level"));
                            game.add("PLAYER", player);
                        }
                        n.add("GAME_INFO", game);
                    }
                    break;
                case 4:
                    n = node("SHOW_INTRO");
                    n.put("PLAYER_NAME", user);
                    break;
                case 5:
                    n = node("MARKET_OVERVIEW");
                    for (Object o : list(obj(data, "shop"), "categories")) {
                        ConfigNode c = n.createNode("SHOP_CATEGORY");
                        c.put("CATEGORY_NAME", ((JSONObject) o).get("name"));
                        c.put("CATEGORY_ID", ((JSONObject) o).get("id"));
                        n.add("SHOP_CATEGORY", c);
                    }
                    for (Object o : list(obj(data, "shop"), "items")) {
                        JSONObject d = (JSONObject) o;
                        ConfigNode item = n.createNode("SHOP_ITEM");
                        item.put("ITEM_ID", d.get("id"));
                        item.put("ITEM_NAME", d.get("name"));
                        item.put("ITEM_IMAGE", d.get("image"));
                        item.put("ITEM_DESCRIPTION", d.get("description"));
                        item.put("ITEM_COST", d.get("cost"));
                        item.put("ITEM_ORDER", d.get("order"));
                        item.put("ITEM_CATEGORY", d.get("category"));
                        n.add("SHOP_ITEM", item);
                    }
                    break;
                case 6:
                    n = node("ACHIEVEMENT_INFORMATION");
                    n.put("PLAYERNAME", user);
                    n.put("GENERAL_PLAYER_INFO", player("GENERAL_PLAYER_INFO"));
                    n.put("ACHIEVEMENT_PLAYER_IMAGE", "");
                    for (Object o : list(data, "achievements")) {
                        JSONObject d = (JSONObject) o;
                        ConfigNode a = n.createNode("ACHIEVEMENT_INFO");
                        a.put("ACHIEVEMENT_ID", d.get("id"));
                        a.put("ACHIEVEMENT_NAME", d.get("name"));
                        a.put("ACHIEVEMENT_DESCRIPTION", d.get("description"));
                        a.put("ACHIEVEMENT_REWARD", d.get("reward"));
                        a.put("ACHIEVEMENT_PROGRESS", d.get("progress"));
                        a.put("ACHIEVEMENT_GOAL", d.get("goal"));
                        a.put("ACHIEVEMENT_ISGATHERED", d.get("gathered"));
                        a.put("ACHIEVEMENT_CATEGORY_ID", d.get("category"));
                        a.put("ACHIEVEMENT_GROUP_ID", d.get("group"));
                        a.put("ACHIEVEMENT_ORDER", d.get("order"));
                        a.put("ACHIEVEMENT_IMAGE", d.get("image"));
                        n.add("ACHIEVEMENT_INFO", a);
                    }
                    for (Object o : list(data, "friends")) {
                        ConfigNode f = n.createNode("ACHIEVEMENT_FRIEND_INFO");
                        f.put("PLAYERNAME", ((JSONObject) o).get("name"));
                        f.put("TOPLIST_RANK", ((JSONObject) o).get("rank"));
                        n.add("ACHIEVEMENT_FRIEND_INFO", f);
                    }
                    break;
                default:
                    JSONObject config = obj(data, "config");
                    n = node("OPEN_CONFIG_WINDOW");
                    n.put("REG_DATE", config.get("regDate"));
                    n.put("PLAYED_TIME", config.get("playedTime"));
                    n.put("PLAYED_GAMES", config.get("playedGames"));
            }
            send(n);
        }
    }
}

package stubs.chat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import unnamed.ConfigNode;

/**
 * STAND-IN (part of the chat-server stand-in): the messages of the modules the chat server opens,
 * built with its protocol (ServerProtocol) and sent by it, filled from what clients sent and from
 * {@code standin-data.json}:
 * the auction toolbar (the smileys on offer, "auction"; the user's own, "smileys"; the favourites
 * users chose with /tb-fav), the gift shop (its categories and items, "shop"; a user's shop holds
 * what was bought and paid, which only a test can make so), the FotoMeet entry of the side bar
 * (how many others started FotoMeet), the header box's text, the p-panel's conversations (a
 * private message not answered yet) and the smiley box (the user's smileys).
 */
final class ModuleStandIn {
    private final JSONObject data;
    /** The smileys each user marked as favourites, by lower-case nick. */
    private final Map<String, Set<Short>> favourites = new LinkedHashMap<>();
    /** The shop items each user bought and paid, by lower-case nick. */
    private final Map<String, List<Integer>> bought = new LinkedHashMap<>();
    /** The users who started FotoMeet, lower case. */
    private final Set<String> fotoMeet = new LinkedHashSet<>();
    /** Private messages not answered yet, "receiver|sender" lower case: how many. */
    private final Map<String, Integer> unanswered = new LinkedHashMap<>();
    /** When each user last used a smiley's feature, "nick|command" lower case: the time in ms. */
    private final Map<String, Long> featureUsed = new LinkedHashMap<>();

    ModuleStandIn() {
        try {
            data = StandInHttp.readData();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private List<?> list(String key) {
        Object v = data.get(key);
        return v == null ? List.of() : (List<?>) v;
    }

    private static int number(Object item, String key) {
        return ((Number) ((JSONObject) item).get(key)).intValue();
    }

    private static String text(Object item, String key) {
        return (String) ((JSONObject) item).get(key);
    }

    /** The smileys on offer, by id. */
    private JSONObject offer(int id) {
        for (Object o : list("auction")) {
            if (number(o, "id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The user's smileys ("smileys" of the data file): id and how many. */
    private List<?> smileysOf(String nick) {
        Object v = ((Map<?, ?>) data.getOrDefault("smileys", Map.of())).get(ChatServerStandIn.key(nick));
        return v == null ? List.of() : (List<?>) v;
    }

    // ----- the auction toolbar

    /**
     * REQUEST_TB_DATA (and a request for what changed): all smileys on offer with the user's own
     * (a full answer, stamped now), or only those asked for by id (stamp 0: nothing else is dropped).
     */
    ConfigNode toolbarData(ConfigNode protocol, String nick, List<?> ids) {
        ConfigNode n = protocol.createNode("TOOLBAR");
        n.put("TB_DATA", true);
        n.put("TIMESTAMP", ids.isEmpty() ? System.currentTimeMillis() : 0L);
        for (Object o : list("auction")) {
            if (ids.isEmpty() || ids.contains((short) number(o, "id"))) {
                ConfigNode e = protocol.createNode("TB_ENTRY");
                e.put("SHORT_ID", (short) number(o, "id"));
                e.put("NAME", text(o, "name"));
                e.put("SERIES", text(o, "series"));
                e.put("TAGS", text(o, "tags"));
                e.put("IMAGE", text(o, "image"));
                e.put("KPRICE", number(o, "price"));
                e.put("CPRICE", number(o, "price"));
                e.put("COUNT", number(o, "count"));
                n.add("TB_ENTRY", e);
            }
        }
        if (ids.isEmpty()) {
            for (Object s : smileysOf(nick)) {
                JSONObject offer = offer(number(s, "id"));
                ConfigNode e = protocol.createNode("TB_OWN_ENTRY");
                e.put("SHORT_ID", (short) number(s, "id"));
                e.put("COUNT", number(s, "count"));
                e.put("KPRICE", offer == null ? -1 : number(offer, "price"));
                e.put("ACTIVE", true);
                n.add("TB_OWN_ENTRY", e);
            }
        }
        return n;
    }

    /** TB_FAVS: the user's favourites. */
    synchronized ConfigNode favourites(ConfigNode protocol, String nick) {
        ConfigNode n = protocol.createNode("TOOLBAR");
        n.put("TB_FAVS", true);
        for (Short id : favourites.getOrDefault(ChatServerStandIn.key(nick), Set.of())) {
            n.add("SHORT_ID", id);
        }
        return n;
    }

    /** "/tb-fav id" adds a favourite, "/tb-fav -id" takes it away; the answer is the favourites; null: no number. */
    synchronized ConfigNode favourite(ConfigNode protocol, String nick, String arg) {
        short id;
        try {
            id = Short.parseShort(arg.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        Set<Short> set = favourites.computeIfAbsent(ChatServerStandIn.key(nick), k -> new LinkedHashSet<>());
        if (id < 0) {
            set.remove((short) -id);
        } else {
            set.add(id);
        }
        return favourites(protocol, nick);
    }

    /** "/tb" (the side bar's "Tauschbörse") once the toolbar is there: TB_OPEN of the first tab, of "Meine" for a sale (":sell"), with a search text given. */
    static ConfigNode openTab(ConfigNode protocol, String arg) {
        ConfigNode n = protocol.createNode("TOOLBAR");
        n.put("TB_OPEN", true);
        n.put("TAB_ID", (byte) (arg.endsWith(":sell") ? 1 : 0));
        if (!arg.isEmpty() && !arg.startsWith("sid~")) {
            n.put("TEXT", arg);
        }
        return n;
    }

    // ----- the gift shop

    /**
     * "/shop …:categories" (a tab for each category), "…:level" (a tab for each level) and
     * "…:myshop" (what the user bought and paid): SHOP_VIEW or SHOP_MYSHOP with the items' ids.
     */
    synchronized ConfigNode shop(ConfigNode protocol, String nick, String what) {
        Map<Integer, String> names = new TreeMap<>();
        Map<Integer, List<Integer>> tabs = new TreeMap<>();
        List<Integer> mine = bought.getOrDefault(ChatServerStandIn.key(nick), List.of());
        for (Object category : list("shop")) {
            for (Object item : (JSONArray) ((JSONObject) category).get("items")) {
                int tab = what.equals("level") ? number(item, "level") : what.equals("myshop") ? 0 : number(category, "id");
                names.put(tab, what.equals("level") ? "Stufe " + tab : what.equals("myshop") ? "Mein Shop" : text(category, "name"));
                if (!what.equals("myshop") || mine.contains(number(item, "id"))) {
                    tabs.computeIfAbsent(tab, k -> new ArrayList<>()).add(number(item, "id"));
                }
            }
        }
        ConfigNode n = protocol.createNode("SHOP");
        n.put(what.equals("myshop") ? "SHOP_MYSHOP" : "SHOP_VIEW", true);
        for (Map.Entry<Integer, String> e : names.entrySet()) {
            ConfigNode tab = protocol.createNode("SHOP_TAB");
            tab.put("TAB_ID", e.getKey().byteValue());
            tab.put("LABEL", e.getValue());
            tab.put("FONTSIZE", (byte) 14);
            tab.put("SELECTED", n.getAll("SHOP_TAB").isEmpty());
            // a tab is drawn of its left, middle and right piece
            ConfigNode images = protocol.createNode("TAB_IMAGES");
            for (String state : new String[] { "NORMAL", "ACTIVE", "HOVER" }) {
                for (String piece : new String[] { "left", "center", "right" }) {
                    images.add("TAB_IMAGE_" + state, "cc/tab-" + piece + (state.equals("NORMAL") ? "" : "_" + state.toLowerCase()) + ".png");
                }
            }
            tab.put("TAB_IMAGES", images);
            for (Integer id : tabs.getOrDefault(e.getKey(), List.of())) {
                tab.add("SI_ID", id);
            }
            n.add("SHOP_TAB", tab);
        }
        ConfigNode color = protocol.createNode("DEFAULT_COLOR");
        color.put("COLOR", "K");
        ConfigNode size = protocol.createNode("DEFAULT_FONTSIZE");
        size.put("FONTSIZE", (byte) 14);
        n.put("DEFAULT_COLOR", color);
        n.put("DEFAULT_FONTSIZE", size);
        n.put("TEXT", what.equals("myshop") && mine.isEmpty() ? "Du hast noch nichts gekauft." : "");
        return n;
    }

    /** SHOP_REQUEST_ITEM_DETAILS: the items asked for, with what the user owns of each. */
    synchronized ConfigNode shopItems(ConfigNode protocol, String nick, List<?> ids) {
        ConfigNode n = protocol.createNode("SHOP_ITEMS");
        List<Integer> mine = bought.getOrDefault(ChatServerStandIn.key(nick), List.of());
        for (Object category : list("shop")) {
            for (Object item : (JSONArray) ((JSONObject) category).get("items")) {
                int id = number(item, "id");
                if (!ids.contains(id)) {
                    continue;
                }
                ConfigNode i = protocol.createNode("SHOP_ITEM");
                i.put("SI_ID", id);
                i.put("SI_NAME", text(item, "name"));
                i.put("LABEL", text(item, "name"));
                i.put("SI_DESCRIPTION", text(item, "description"));
                i.put("SI_LEVEL", (byte) number(item, "level"));
                i.put("IMAGE", text(item, "image"));
                ConfigNode border = protocol.createNode("BORDER_COLOR");
                border.put("COLOR", "A");
                i.put("BORDER_COLOR", border);
                // no limit of stock or time
                i.put("SI_STOCKCOUNT", -1);
                for (String countdown : new String[] { "SI_COUNTDOWN_TO_REVEAL", "SI_COUNTDOWN_TO_OUTOFSTOCK" }) {
                    ConfigNode c = protocol.createNode(countdown);
                    c.put("TIMEOUT_SECONDS", -1);
                    i.put(countdown, c);
                }
                i.put("SI_PRICE_EUROCENT", number(item, "eurocent"));
                i.put("SI_PRICE_KNUDDELS", number(item, "knuddels"));
                i.put("SI_OWNINGCOUNT", (byte) mine.stream().filter(m -> m == id).count());
                i.put("SI_LOCK", "");
                i.put("SI_CATEGORY", (short) number(category, "id"));
                n.add("SHOP_ITEM", i);
            }
        }
        return n;
    }

    /** A paid purchase: the item goes into the user's shop. */
    synchronized void bought(String nick, String id) {
        try {
            bought.computeIfAbsent(ChatServerStandIn.key(nick), k -> new ArrayList<>()).add(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            // no such item
        }
    }

    // ----- FotoMeet

    /** "/fotomeet start": the user takes part; the answer's users and the count of the others in it. */
    synchronized List<String> startFotoMeet(String nick) {
        fotoMeet.add(ChatServerStandIn.key(nick));
        return new ArrayList<>(fotoMeet);
    }

    /** FOTOMEET of a user taking part: the side bar's entry, "FotoMeet (n)" with n others in it, lit while there are. */
    synchronized ConfigNode fotoMeet(ConfigNode protocol, String nick) {
        int others = fotoMeet.size() - (fotoMeet.contains(ChatServerStandIn.key(nick)) ? 1 : 0);
        ConfigNode n = protocol.createNode("FOTOMEET");
        n.put("ENABLED", true);
        n.put("ACTIVE", others > 0);
        n.put("TEXT", "FotoMeet (" + others + ")");
        n.put("CMD", "/fotomeet start");
        n.put("SHOW_ARROW", true);
        return n;
    }

    // ----- header box and p-panel

    /** HEADER_BOX_UPDATE: the header box's new text. */
    static ConfigNode headerBox(ConfigNode protocol, String text) {
        ConfigNode n = protocol.createNode("HEADER_BOX_UPDATE");
        n.put("HEADER_BOX_TEXT", text);
        return n;
    }

    /**
     * PP_ENTRY of a private line from one user to another, for one of them: the conversation with
     * the other, its last line and who wrote it; the receiver has not answered it (the lines it has
     * not answered are counted), the sender has.
     */
    synchronized ConfigNode conversation(ConfigNode protocol, String owner, String from, String to, String line, boolean online) {
        String other = owner.equals(from) ? to : from;
        if (owner.equals(from)) {
            unanswered.remove(ChatServerStandIn.key(from + "|" + to));
        } else {
            unanswered.merge(ChatServerStandIn.key(to + "|" + from), 1, Integer::sum);
        }
        ConfigNode n = protocol.createNode("PPANEL");
        n.put("PP_ENTRY", true);
        n.add("NICKNAME", other);
        n.put("ONLINE", online);
        n.put("ANSWERED", owner.equals(from));
        n.put("TITLE", line);
        n.put("SUBTITLE", from);
        n.put("UNREAD", unanswered.getOrDefault(ChatServerStandIn.key(owner + "|" + other), 0));
        return n;
    }

    // ----- the smiley box

    /** The smiley box of a user: its tabs, the tab with the user's smileys (each with how many it has) and the one with their features. */
    List<ConfigNode> smileyBox(ConfigNode protocol, String nick) {
        ConfigNode tabs = protocol.createNode("SMILEYBOX_TABS");
        tabs.put("SB_TABS", true);
        tabs.add("TAB_NAME", "Smileys");
        tabs.add("TAB_DISPLAY_NAME", "Meine Smileys");
        tabs.add("TAB_NAME", "Features");
        tabs.add("TAB_DISPLAY_NAME", "Features");
        tabs.put("OPEN_ON_LOAD", true);
        tabs.put("CLOSE_ON_INSERT", true);
        tabs.put("BOX_POSITION", (byte) 0);
        return List.of(tabs, smileyTab(protocol, nick, "Smileys"), smileyTab(protocol, nick, "Features"));
    }

    /**
     * A tab of the smiley box (REQUEST_SB_TAB): "Smileys" holds the user's smileys, "Features" under
     * its section header the user's smileys with a feature ("features" of the data file: its command
     * and name, and the reuse time left since the user last used it), any other none.
     */
    ConfigNode smileyTab(ConfigNode protocol, String nick, String name) {
        ConfigNode tab = protocol.createNode("SMILEYBOX_TAB");
        tab.put("SB_TAB", true);
        tab.put("TAB_NAME", name);
        if (name.equals("Features")) {
            ConfigNode section = protocol.createNode("SMILEY");
            section.put("IMAGE", "Features");
            section.put("NAME", "Features");
            section.put("REPLACEMENT", "sec");
            section.put("AMOUNT", (byte) 0);
            section.put("FAVORITE", false);
            tab.add("SMILEY", section);
            for (Object f : featuresOf(nick)) {
                JSONObject offer = offer(number(f, "id"));
                ConfigNode smiley = protocol.createNode("SMILEY");
                smiley.put("IMAGE", text(offer, "image"));
                smiley.put("NAME", text(offer, "series"));
                smiley.put("REPLACEMENT", ":" + text(offer, "name").toLowerCase() + ":");
                smiley.put("AMOUNT", (byte) count(nick, number(f, "id")));
                smiley.put("FAVORITE", false);
                ConfigNode special = protocol.createNode("SMILEY_SPECIAL");
                special.put("FEATURE_CMD", text(f, "command"));
                special.put("FEATURE_NAME", text(f, "name"));
                special.put("FEATURE_COOLDOWN", reuseLeft(nick, f));
                special.put("SMILEY_INDEX", (short) tab.getList("SMILEY").size());
                tab.add("SMILEY", smiley);
                tab.add("SMILEY_SPECIAL", special);
            }
            return tab;
        }
        for (Object s : name.equals("Smileys") ? smileysOf(nick) : List.of()) {
            JSONObject offer = offer(number(s, "id"));
            if (offer != null) {
                ConfigNode smiley = protocol.createNode("SMILEY");
                smiley.put("IMAGE", text(offer, "image"));
                smiley.put("NAME", text(offer, "series"));
                smiley.put("REPLACEMENT", ":" + text(offer, "name").toLowerCase() + ":");
                smiley.put("AMOUNT", (byte) number(s, "count"));
                smiley.put("FAVORITE", false);
                tab.add("SMILEY", smiley);
            }
        }
        return tab;
    }

    /** The user's smileys with a feature ("features" of the data file): id, name, command and reuse time in ms. */
    private List<?> featuresOf(String nick) {
        Object v = ((Map<?, ?>) data.getOrDefault("features", Map.of())).get(ChatServerStandIn.key(nick));
        return v == null ? List.of() : (List<?>) v;
    }

    /** How many of the smiley with this id the user has. */
    private int count(String nick, int id) {
        for (Object s : smileysOf(nick)) {
            if (number(s, "id") == id) {
                return number(s, "count");
            }
        }
        return 0;
    }

    /** The ms left until the user can use the feature again (0: ready). */
    private long reuseLeft(String nick, Object feature) {
        Long used = featureUsed.get(ChatServerStandIn.key(nick + "|" + text(feature, "command")));
        return used == null ? 0 : Math.max(0, used + number(feature, "reuse") - System.currentTimeMillis());
    }

    /**
     * A line the user typed: null unless it is the command of one of the user's features; then
     * whether the feature was used (its reuse time starts), or not, as its reuse time still runs.
     */
    synchronized Boolean useFeature(String nick, String line) {
        for (Object f : featuresOf(nick)) {
            if (line.trim().equalsIgnoreCase(text(f, "command"))) {
                if (reuseLeft(nick, f) > 0) {
                    return false;
                }
                featureUsed.put(ChatServerStandIn.key(nick + "|" + text(f, "command")), System.currentTimeMillis());
                return true;
            }
        }
        return null;
    }
}

package stubs.chat;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import unnamed.ConfigNode;

/**
 * STAND-IN (part of the chat-server stand-in): the editable part of the profile editor (/h w2e)
 * and what users saved in it. The editor's section holds, below what is known of the user, the
 * caption "Über mich", the formatting toolbar and the text field it is bound to, holding the text
 * saved last; a save (SAVE_W2E) keeps the text of the user's fields, which the user's whois shows.
 */
final class ProfileStandIn {
    /** The field of the profile and its caption. */
    private static final String FIELD = "about", CAPTION = "Über mich";
    /** What each user saved, by lower-case nick: field id to text. */
    private final Map<String, Map<String, String>> saved = new LinkedHashMap<>();

    /** Adds the caption, the toolbar and the field to the section; item makes a LAYOUT_ITEM with a text. */
    synchronized void addItems(ConfigNode protocol, ConfigNode section, String nick, Function<String, ConfigNode> item) {
        String[][] items = { { FIELD + "-caption", "_" + CAPTION + ":_", null, null },
                { FIELD + "-toolbar", "", "toolbar", null },
                { FIELD, saved.getOrDefault(ChatServerStandIn.key(nick), Map.of()).getOrDefault(FIELD, ""), "textfield",
                        "MessageDispatcher(id=" + FIELD + "-toolbar)" } };
        for (String[] i : items) {
            ConfigNode node = item.apply(i[1]);
            node.putString("STRING_ID", i[0]);
            ConfigNode config = protocol.createNode("CONFIG");
            for (int k = 2; k < 4; k++) {
                if (i[k] != null) {
                    ConfigNode kv = protocol.createNode("KEY_VALUE");
                    kv.putString("KEY", k == 2 ? "type" : "bindClass");
                    kv.putString("VALUE", i[k]);
                    config.add("KEY_VALUE", kv);
                }
            }
            node.put("CONFIG", config);
            section.add("LAYOUT_ITEM", node);
        }
    }

    /** Keeps the values of a save (its W2E_ENTRYs) as the user's. */
    synchronized void save(String nick, ConfigNode save) {
        for (Object o : save.getChildren("W2E_ENTRY")) {
            ConfigNode entry = (ConfigNode) o;
            saved.computeIfAbsent(ChatServerStandIn.key(nick), k -> new LinkedHashMap<>()).put(entry.getString("STRING_ID"),
                    entry.getString("STRING_VALUE"));
        }
    }

    /** The whois lines of what the user saved: "#" and the caption and text of a field that is not empty. */
    synchronized String whois(String nick) {
        String text = saved.getOrDefault(ChatServerStandIn.key(nick), Map.of()).getOrDefault(FIELD, "");
        return text.isEmpty() ? "" : "#_" + CAPTION + ":_ " + text;
    }
}

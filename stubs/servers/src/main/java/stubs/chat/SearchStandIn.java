package stubs.chat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ConfigNode;

/**
 * STAND-IN (part of the chat-server stand-in): what the search channel's window (the search form)
 * asks of the server. Its members are the "profiles" of {@code standin-data.json} (age, gender 1
 * female 2 male, tags); a search (SEARCH_NEW_REQUEST) is answered with those that match its age,
 * gender and tags (SEARCH_RESULT, online or not), "/wold nick" with the mini whois of a member
 * (SHOW_MINIWHOIS), the most used tags (REQUEST_TOP_SEARCH_TAGS) with the members' tags and those
 * searched for, most used first. The help texts ("/help topic") are the "help" of the data file.
 */
final class SearchStandIn {

    private SearchStandIn() {
    }

    private static Map<?, ?> data(String key) {
        try {
            return (Map<?, ?>) StandInHttp.readData().get(key);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The help text on a topic, or null. */
    static String help(String topic) {
        return (String) data("help").get(topic);
    }

    /** The text of a member's profile, or null for a nick without one. */
    static String profile(String nick) {
        Map<?, ?> p = (Map<?, ?>) data("profiles").get(ChatServerStandIn.key(nick));
        if (p == null) {
            return null;
        }
        long gender = ((Number) p.get("gender")).longValue();
        return p.get("age") + " Jahre, " + (gender == 1 ? "weiblich" : gender == 2 ? "männlich" : "")
                + "#Tags: " + String.join(", ", tags(p));
    }

    private static List<String> tags(Map<?, ?> profile) {
        List<String> tags = new ArrayList<>();
        for (Object t : (List<?>) profile.get("tags")) {
            tags.add(t.toString());
        }
        return tags;
    }

    /** "/wold -+nick" (the search form's whois of a nick): the mini whois; null for a nick it does not know. */
    static ConfigNode miniWhois(ConfigNode protocol, String nick, String about, boolean online) {
        String profile = profile(nick);
        if (profile == null && about == null) {
            return null;
        }
        ConfigNode whois = protocol.createNode("SHOW_MINIWHOIS");
        whois.putString("NICK", nick);
        whois.putString("WHOIS_CONTENT", (profile == null ? "" : profile + "##") + (about == null ? "" : about));
        whois.put("SEND_HI_OK", online);
        return whois;
    }

    /** The tags of the members and those searched for (how often), most used first. */
    static ConfigNode topTags(ConfigNode protocol, Map<String, Integer> searched) {
        Map<String, Integer> count = new LinkedHashMap<>(searched);
        for (Object p : data("profiles").values()) {
            for (String t : tags((Map<?, ?>) p)) {
                count.merge(t, 1, Integer::sum);
            }
        }
        ConfigNode top = protocol.createNode("SHOW_TOP_SEARCH_TAGS");
        count.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(100)
                .forEach(e -> top.add("SEARCH_TAG", e.getKey()));
        return top;
    }

    /**
     * The members other than the searcher whose age lies in the request's range, of its gender (0:
     * any) and, if it names tags, with one of them; the matching percent is the share of its tags
     * they have.
     */
    static ConfigNode results(ConfigNode protocol, ConfigNode request, String self, Collection<String> online) {
        ConfigNode p = request.getChild("SEARCH_REQUEST_PARAMETERS");
        List<String> wanted = new ArrayList<>();
        for (Object t : p.getList("SEARCH_TAG")) {
            if (!t.toString().isBlank()) {
                wanted.add(t.toString().trim());
            }
        }
        ConfigNode answer = protocol.createNode("SEARCH_RESULT");
        answer.put("CLEAR_OLD_RESULTS", true);
        answer.put("RESULT_START_INDEX", 0);
        int found = 0;
        for (Map.Entry<?, ?> e : data("profiles").entrySet()) {
            String nick = (String) e.getKey();
            Map<?, ?> profile = (Map<?, ?>) e.getValue();
            int age = ((Number) profile.get("age")).intValue();
            byte gender = ((Number) profile.get("gender")).byteValue();
            List<String> tags = tags(profile);
            long shared = wanted.stream().filter(tags::contains).count();
            if (nick.equals(ChatServerStandIn.key(self)) || age < p.getByte("AGE_FROM") || age > p.getByte("AGE_TO")
                    || p.getByte("GENDER") != 0 && p.getByte("GENDER") != gender || !wanted.isEmpty() && shared == 0) {
                continue;
            }
            ConfigNode r = protocol.createNode("RESULT");
            r.putString("NICK", nick);
            r.put("AGE", (byte) age);
            r.put("GENDER", gender);
            r.put("DISTANCE", (short) -1); // no postcodes here
            r.put("MATCHING_PERCENT", (byte) (wanted.isEmpty() ? 100 : shared * 100 / wanted.size()));
            tags.forEach(t -> r.add("SEARCH_TAG", t));
            r.put("IS_ONLINE", online.contains(nick));
            r.put("SEND_HI_OK", online.contains(nick));
            answer.add("RESULT", r);
            found++;
        }
        answer.put("ESTIMATED_RESULT_COUNT", found);
        return answer;
    }

    /** "/admincall [sid~source:]nick" (the report link; "-": no one named): the report's receipt. */
    static String admincall(String channel, String arg) {
        String named = arg.replaceFirst("^sid~[^:]*:", "").trim();
        return "Deine Meldung aus dem Channel _" + channel + "_" + (named.isEmpty() || named.equals("-") ? "" : " über _" + named + "_")
                + " ist eingegangen.";
    }
}

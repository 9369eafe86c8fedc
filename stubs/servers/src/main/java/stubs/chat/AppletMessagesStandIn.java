package stubs.chat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;

import unnamed.ConfigNode;

/**
 * STAND-IN (part of the chat-server stand-in): messages that set the client up or have it act.
 * "/appletaction command" has the client run the command in its active window (APPLETACTION);
 * entering a channel sends its configuration (CHANNEL_CONFIGURATION): a "category" entry for each
 * category of {@code standin-data.json} that lists the channel, and its "style" (sound) if it has one.
 */
final class AppletMessagesStandIn {

    private AppletMessagesStandIn() {
    }

    static ConfigNode appletAction(ConfigNode protocol, String command) {
        ConfigNode action = protocol.createNode("APPLETACTION");
        action.putString("ACTIONCMD", command);
        return action;
    }

    static ConfigNode channelConfiguration(ConfigNode protocol, String channel) {
        ConfigNode config = protocol.createNode("CHANNEL_CONFIGURATION");
        config.putString("CHANNEL_NAME", channel);
        Map<?, ?> data;
        try {
            data = StandInHttp.readData();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Object c : (List<?>) data.get("categories")) {
            Map<?, ?> category = (Map<?, ?>) c;
            for (Object name : (List<?>) category.get("channels")) {
                if (ChatServerStandIn.key(name.toString()).equals(ChatServerStandIn.key(channel))) {
                    config.add("KEY_VALUE", entry(protocol, "category", category.get("name").toString()));
                }
            }
        }
        Object style = ((Map<?, ?>) data.get("styles")).get(ChatServerStandIn.key(channel));
        if (style != null) {
            config.add("KEY_VALUE", entry(protocol, "style", style.toString()));
        }
        return config;
    }

    private static ConfigNode entry(ConfigNode protocol, String key, String value) {
        ConfigNode kv = protocol.createNode("KEY_VALUE");
        kv.putString("KEY", key);
        kv.putString("VALUE", value);
        return kv;
    }
}

/*
 * Keeps per-channel configuration built from incoming CHANNEL_CONFIGURATION messages and answers
 * string and integer lookups against it. The constructor resets state and then registers with the
 * renderer, so the channel map exists before any message arrives. Each ConfigNode replaces the
 * whole map for its channel, keyed by the lower-cased channel name, and then fires a
 * CHANNEL_CONFIG property change. getString and getInt lower-case the channel they are given, so
 * lookups ignore case. dump renders the nick, the received flag and every stored entry as one
 * escaped text block.
 */
package unnamed;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ChannelConfig implements MessageListener {

    private static final Object[] KEYS = new Object[]{ "CHANNEL_CONFIGURATION" };

    private CopyOnWriteMap<String, CopyOnWriteMap<String, Object>> channels;
    private final AppContext connection;
    private boolean receivedConfig = false;
    private String nick;

    public ChannelConfig(AppContext connection){
        this.connection = connection;
        reset();
        connection.getRenderer().register(KEYS, this);
    }
    
    /**
     * Swaps in a new empty map rather than clearing the old one, and re-reads the nick from the
     * locale.
     */
    public void reset(){
        this.receivedConfig = false;
        this.nick = connection.getLocale();
        channels = new CopyOnWriteMap<String, CopyOnWriteMap<String, Object>>();
    }

    /**
     * Always returns false, whether or not the message was a ConfigNode.
     */
    @Override
    public boolean onMessage(Payload message) {
        if (message instanceof ConfigNode) {
            nick = connection.getLocale();
            receivedConfig = true;
            final ConfigNode node = (ConfigNode) message;
            String name = node.getAttribute("CHANNEL_NAME");
            // A blank name stops here, but receivedConfig and nick have already been updated.
            if(TextUtils.isBlank(name)) {
                return false;
            }
            String channelName = name.toLowerCase();
            CopyOnWriteMap<String, Object> items = new CopyOnWriteMap<String, Object>();
            final Vector<ConfigNode> values = node.getNodes("KEY_VALUE");
            for (ConfigNode item : values) {
                final String key = item.getAttribute("KEY");
                final String value = item.getAttribute("VALUE");
                // Example: KEY_VALUE pairs A=1 then A=2 store {1, 2} under A; a second A=1
                // collapses into the set.
                if (items.containsKey(key)){
                    final Object existing = items.get(key);
                    if (existing instanceof Set){
                        Set<Object> set = (Set<Object>) existing;
                        set.add(value);
                    } else {
                        // a repeated key collects all of its values in a set
                        final Set<Object> set = new HashSet<Object>();
                        set.add(existing);
                        set.add(value);
                        items.put(key, set);
                    }
                } else {
                    items.put(key, value);
                }
            }
            // Replaces rather than merges, so keys absent from this message disappear for the
            // channel.
            channels.put(channelName, items);
            // The event's source is the channel's chat frame when one exists, otherwise this
            // object; the new value is the lower-cased name.
            ImageLoader.eventBus.firePropertyChange(new java.beans.PropertyChangeEvent(connection.getImageLoader().getChatFrame(name) != null ? connection.getImageLoader().getChatFrame(name) : this, "CHANNEL_CONFIG", null, channelName)); // from the channel's window
        }
        return false;
    }

    
    
    /**
     * Returns null for an unknown channel or key; a multi-valued key returns its set's toString.
     */
    public String getString(String channel, String key) {
        try {
            final Map<String, Object> chan = channels.get(channel.toLowerCase());
            if (chan != null){
                final Object value = chan.get(key);
                if (value != null){
                    return value.toString();
                }
            }
            return null;
        } catch (ConfigAccessException ex){
            return null;
        }
    }
    
    /**
     * A Number is truncated with intValue and anything else is parsed from its text, so "12" gives
     * 12. Unknown channels, missing keys, unparsable text such as "abc" and sets all yield
     * defaultValue.
     */
    public int getInt(String channel, String key, int defaultValue) {
        try {
            final Map<String, Object> chan = channels.get(channel.toLowerCase());
            if (chan == null){
                return defaultValue;
            }
            final Object value = chan.get(key);
            if (value instanceof Number){
                return ((Number) value).intValue();
            } else if (value != null){
                return Integer.parseInt(value.toString());
            }
        } catch (Exception ex){
            // e.g. invalid int val
        }
        return defaultValue;
    }

    /**
     * Each line starts with a "#" marker, and keys and values pass through escapeSpecialChars;
     * values use String.valueOf, so sets print in their own format.
     */
    public String dump(){
        StringBuilder b = new StringBuilder();
        b.append("#_nick:_ ").append(nick);
        b.append("#_receivedConfig:_ ").append(receivedConfig);
        for (Map.Entry<String, CopyOnWriteMap<String, Object>> channel : channels.entrySet()){
            b.append("##_Channel:_ ").append(TextUtils.escapeSpecialChars(channel.getKey()));
            for (Map.Entry<String, Object> entry : channel.getValue().entrySet()){
                b.append("#  _").append(TextUtils.escapeSpecialChars(entry.getKey())).append(":_ ");
                b.append(TextUtils.escapeSpecialChars(String.valueOf(entry.getValue())));
            }
        }
        return b.toString();
    }

    
}

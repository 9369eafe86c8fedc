/*
 * Accepts a payload only when it is a ConfigNode whose CHANNEL_NAME string equals the name given
 * to the constructor; any other payload type, or a MessageFieldException while reading the field,
 * gives false.
 */
package unnamed;

public class ChannelNameFilter implements CompositeFilter.Condition {

    private final String channelName;

    public ChannelNameFilter(String s) {
        this.channelName = s;
    }

    @Override
    public boolean test(Payload payload) {
        try {
            if (payload instanceof ConfigNode) {
                ConfigNode message = (ConfigNode) payload;
                return message.getString("CHANNEL_NAME").equals(this.channelName);
            }
        }
        catch (MessageFieldException ignored) {
        }
        return false;
    }
}

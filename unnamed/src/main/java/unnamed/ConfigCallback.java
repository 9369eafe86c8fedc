/*
 * Callback receiving a channel, a key and a component holder.
 */
package unnamed;

public interface ConfigCallback{

    public void onValue(String channel, String key, ComponentHolder holder);

}

/*
 * Lifecycle contract: start, stop, reset, and handling of ConfigNode messages.
 */
package unnamed;

public interface SceneLifecycle {

    void start();

    void stop();

    void onMessage(ConfigNode message);

    void reset();
}

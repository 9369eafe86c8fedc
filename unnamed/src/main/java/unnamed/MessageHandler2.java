/*
 * Declares callbacks that take parsed ConfigNode messages, along with a module name, readiness and
 * active flags, and a dispose call.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Handler for parsed protocol messages.
 */
public interface MessageHandler2 {
    /**
     * commands is a raw Hashtable, so its key and value types are not checked.
     */
    boolean handleMessage(String id, ClientContext context, MainWindow context2, ConfigNode message, Hashtable commands);

    /**
     * Unchecked exception type with no fields, message or cause.
     */
    void onMessage2(ConfigNode message2);

    void dispose();

    String getModuleName();

    boolean isActive();

    boolean isReady();

    void setActive(boolean active);
}

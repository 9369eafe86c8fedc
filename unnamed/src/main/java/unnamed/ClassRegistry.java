package unnamed;

import java.util.Hashtable;

/**
 * Handlers known by name (see {@link MessageHandler.Registrar}).
 */
public class ClassRegistry {
    /**
     * Hashtable rejects null keys and values, so a null name in register or createInstance, or a
     * null handler, throws NullPointerException.
     */
    private static final Hashtable<String, Object> handlers = new Hashtable<String, Object>();

    public static void register(String name, Object handler) {
        handlers.put(name, handler);
    }

    /** The handler registered under the name; RegistryException if there is none. */
    public static Object createInstance(String name) {
        Object handler = handlers.get(name);
        if (handler == null) {
            throw new RegistryException();
        }
        return handler;
    }
}

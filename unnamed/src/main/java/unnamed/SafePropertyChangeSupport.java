package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

/**
 * {@link PropertyChangeSupport} extension that can also remove wrapper listener proxies around a given listener.
 */
public class SafePropertyChangeSupport extends PropertyChangeSupport {
    /**
     * Creates support for the given source bean.
     * @param sourceBean bean whose property changes are managed.
     */
    public SafePropertyChangeSupport(Object sourceBean) {
        super(sourceBean);
    }

    /**
     * Removes the listener and every named-property proxy that wraps it.
     *
     * @param l listener to remove alongside any wrapper proxies.
     */
    public void removeListenerAndProxies(PropertyChangeListener l) {
        // This removes only the direct registration. Registrations made for a named property are
        // wrapped in proxies and are removed below.
        super.removePropertyChangeListener(l);
        // Works on the array snapshot, so removing entries while iterating does not disturb the
        // loop.
        Arrays.stream(this.getPropertyChangeListeners())
                .filter(x -> x instanceof PropertyChangeListenerProxy)
                .map(x -> (PropertyChangeListenerProxy) x)
                .filter(x -> x.getListener() == l)
                .forEachOrdered(
                        x -> {
                            try {
                                super.removePropertyChangeListener(x);
                            } catch (Exception ignore) {}
                        }
                );
    }
}

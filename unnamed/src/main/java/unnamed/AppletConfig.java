package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;

/**
 * Switches of the client read before any window exists (system properties, e.g.
 * -DappletDebugMode=true), and the listeners of configuration changes on the event bus.
 */
public final class AppletConfig {
	/** Takes listeners of the APPLETCONFIG_CHANGE_* events off the event bus. */
	public static final Listeners propertyListeners = new Listeners();

	private AppletConfig() {
	}

	/**
	 * True only when the system property is set to "true", ignoring case; an unset property or any
	 * other value gives false.
	 */
	public static boolean isEnabled(String name) {
		return Boolean.getBoolean(name);
	}

	public static final class Listeners {
		/** Removes the listener from the event bus, for all properties it listens to. */
		public void removeListener(PropertyChangeListener listener) {
			PropertyChangeSupport bus = ImageLoader.eventBus;
			bus.removePropertyChangeListener(listener);
			for (PropertyChangeListener registered : bus.getPropertyChangeListeners()) {
				if (registered instanceof PropertyChangeListenerProxy
						&& ((PropertyChangeListenerProxy) registered).getListener() == listener) {
					// Listeners added for a single property name are wrapped in proxies, which the
					// plain remove above leaves in place, so each one is removed by its name.
					bus.removePropertyChangeListener(((PropertyChangeListenerProxy) registered).getPropertyName(), listener);
				}
			}
		}
	}
}

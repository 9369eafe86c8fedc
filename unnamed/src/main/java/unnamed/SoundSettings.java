package unnamed;

/**
 * The applet config switch that mutes the sounds of all chat windows. A change is announced on the
 * event bus as APPLETCONFIG_CHANGE_SOUND.
 */
public class SoundSettings {
	/**
	 * True while muted; it stays false until a matching config with value 1 arrives.
	 */
	public boolean state;

	/**
	 * Only the value 1 mutes; any other number unmutes.
	 */
	public void applyIntConfig(ConfigNode node, byte key, int value) {
		// Other keys leave state unchanged and fire nothing.
		if (ConfigMatcher.matchesIntConfig(key, node, "soundMuteAll")) {
			boolean old = state;
			state = value == 1;
			ImageLoader.eventBus.firePropertyChange("APPLETCONFIG_CHANGE_SOUND", old, state);
		}
	}
}

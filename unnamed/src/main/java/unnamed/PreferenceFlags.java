package unnamed;

import java.util.Hashtable;

/**
 * The applet config parameters kept as they arrive, by their key.
 */
public class PreferenceFlags {
	private final Hashtable<Byte, Object> values = new Hashtable<Byte, Object>();
	/** Starting state of the notify and sound boxes of a new private chat window. */
	public boolean notify = true, sound = true;

	/**
	 * A later value under the same key replaces the earlier one. Strings and ints share one table.
	 */
	public void onStringMessage(ConfigNode node, byte key, String value) {
		values.put(Byte.valueOf(key), value);
	}

	public void applyFlag(ConfigNode node, byte key, int value) {
		values.put(Byte.valueOf(key), Integer.valueOf(value));
	}
}

package unnamed;

/**
 * Finds the open web view of a key (and group; null for any group) that the client keeps.
 */
public interface WebviewManager {
	ComponentHolder findComponentHolder(String key, String group);

	void register(ComponentHolder holder);
}

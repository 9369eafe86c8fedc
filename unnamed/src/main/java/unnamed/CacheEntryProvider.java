package unnamed;

/**
 * Keeps the pages of server-defined windows by nick: creates or updates them from server
 * requests and looks them up.
 */
public interface CacheEntryProvider {
	ConfigPanel resolve(String nick, int index, String header, boolean updateLobbyGUI, String text, int rev,
			boolean fromClient, String entryPoint);

	/**
	 * Takes only the nick, while resolve also receives index, header, text and revision.
	 */
	ConfigPanel lookup(String nick);

	void updateFromRequest(ConfigNode message, int index);

	void clear();

	void refreshEntries();
}

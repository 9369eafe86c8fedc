package unnamed;

import java.beans.PropertyChangeEvent;
import java.util.Vector;

/**
 * The client's profile windows (the scene of ClientContext.getScene): it opens a user's window on
 * a tab and finds the open ones. The list and game members of the lobby view are not used by the
 * profile windows and do nothing.
 */
public class ProfileLobby implements LobbyConnection
{
	private final ClientContext client;
	private final Vector<CacheUpdate> windows = new Vector<CacheUpdate>();

	public ProfileLobby(ClientContext client)
	{
		this.client = client;
	}

	/**
	 * The live list, not a copy; each window removes itself from it when it closes.
	 */
	public Vector<CacheUpdate> getUsers() { return windows; }

	/** The open windows of a user. */
	public Vector<CacheUpdate> getGamesByUser(String ref)
	{
		// Matches on the window's key, which is the owner's nick; an empty vector when none is
		// open.
		Vector<CacheUpdate> found = new Vector<CacheUpdate>();
		for (CacheUpdate w : windows) {
			if (w.getKey().equals(ref)) {
				found.add(w);
			}
		}
		return found;
	}

	/** Opens the window of a user on the named tab; its listeners learn whose it is. */
	public void openGame(String user, String tabName, int index, boolean focus, boolean reload)
	{
		ProfileWindow w = new ProfileWindow(this, client, user, tabName, index);
		// Added before it is shown and announced, so listeners already find it in the list.
		windows.add(w);
		w.setVisible(true);
		// The event's source is the window and its new value the nick; focus and reload are not
		// used.
		AppContext2.propertySupport.firePropertyChange(new PropertyChangeEvent(w, "W2_NICK_CHANGED", null, user));
	}

	/**
	 * The lobby-view members from here on are empty and return null or false.
	 */
	public void setChannel(int channelId) { }
	public void showNotice(String message, int channelId, boolean bright, boolean italic) { }
	public void sendMessage(String user, String message, int channelId, boolean isSelf, boolean bot) { }
	public void addGame(String game, String note, int required, int players, boolean isPassworded, boolean locked, boolean modded, boolean running) { }
	public void updateGame(String game, String extra, int updateCode, int players, boolean passworded, boolean started, boolean locked, boolean modded, String info) { }
	public void updateGameDetails(String game, boolean longLoad, String headline, int rank, int averageRank, int latency, int time, int loss, String reference, String battle, int action, boolean closed, boolean nicknames, boolean passworded, boolean running, String statusPrefix) { }
	public void showError(String error, int channelId, String game, boolean bright) { }
	public ConfigPanel createRow(String nick, int rank, String type, boolean locked, String message, int channel, boolean isPublic, String publisher) { return null; }
	public ConfigPanel findRow(String game) { return null; }
	public void removeUser(String message) { }
	public void addUser(ConfigNode data) { }
	public String getCurrentUser() { return null; }
	public void clear() { }
	public void refresh() { }
	public boolean hasGame(String game, int version) { return false; }
}

/*
 * Caches one ConfigPanel per nick and reports panel state to the LobbyConnection sink.
 * updateFromRequest is the only method that stores panels: it applies incoming ConfigNode
 * messages, or replays each matching user's cached revision. resolve and refreshEntries push panel
 * hashes and a revision number to the sink. That number comes from the digits between two copies
 * of a marker in the center column text.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageCache implements CacheEntryProvider {
	
	private static final String markerText;
	
	private static final Pattern markerPattern;
	
	static {
		try {
			// Quoted so the marker's braces and bar match literally rather than as regex syntax.
			markerText = Pattern.quote("°>{definetext|page}<°");
			// Group 1 captures the digits, so marker + "42" + marker yields 42.
			markerPattern = Pattern.compile(markerText + "([0-9]+)" + markerText);
		} catch (ProtocolException4 e) {
			throw new RuntimeException();
		}
	}
	
	private Map pages = new HashMap();
	private LobbyConnection sink;
	
	public PageCache(LobbyConnection sink) {
		this.sink = sink;
	}
	
	@Override
	public ConfigPanel resolve(String nick, int index, String header, boolean updateLobbyGUI, String text, int rev, boolean fromClient, String entryPoint) {
		ConfigPanel tab = (ConfigPanel) pages.get(nick);
		// Tells the sink whether the panel came from the cache; a new panel built here is not
		// stored in pages.
		boolean exisiting = true;
		if (tab == null) {
			tab = new ConfigPanel(nick);
			exisiting = false;
		}
		if (updateLobbyGUI) {
			// A revision of -1 means the number is read from the text's marker.
			if (rev == -1) {
				rev = parseRevision(tab, text);
			}
			sink.updateGameDetails(nick, exisiting, tab.getHeadline(), tab.getHeaderHash(), tab.getLeftColumnHash(), tab.getCenterHash(text), tab.getRightColumnHash(), index, header, text, rev, index == -1, false, fromClient, false, entryPoint);
		}
		return tab;
	}
	
	/**
	 * Returns 0 when there is no center column, no center text or no marker, or on any exception,
	 * for example digits too large for an int.
	 */
	public int parseRevision(ConfigPanel tab, String text) {
		try {
			TextStyle centerColumn = tab.getCenterColumn(text);
			if (centerColumn == null) return 0;
			String centerText = centerColumn.text;
			if (centerText == null) return 0;
			Matcher marker = markerPattern.matcher(centerText);
			if (marker.find()) {
				return Integer.parseInt(marker.group(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 0;
	}

	@Override
	public ConfigPanel lookup(String nick) {
		try {
			return (ConfigPanel) pages.get(nick);
		} catch (ProtocolException4 e) {
			return null;
		}
	}

	@Override
	public void updateFromRequest(ConfigNode message, int index) {
		String nick = message.getString("NICK");
		ConfigPanel tab = (ConfigPanel) pages.get(nick);
		// update an existing tab
		if (message.hasFlag("SERVE_W2_UPDATE")) {
			if (tab != null) {
				// Each user bound to this panel either gets a notice (no revision) or its revision
				// resent with the parsed number.
				for (CacheUpdate update : sink.getUsers()) {
					if (update.getTab() == tab) {
						String rev = update.getRevision();
						if (rev == null) {
							sink.showNotice(nick, update.getIndex(), false, true);
						} else {
							int r = parseRevision(tab, rev);
							sink.sendMessage(nick, rev, r, false, true);
						}
					}
				}
			}
			return;
		}
		// create a new tab
		if (tab == null) {
			tab = new ConfigPanel(nick);
			pages.put(nick, tab);
		}
		boolean wasRequested = message.isFlagged("WAS_REQUESTED");
		boolean updated = tab.update(message);
		// Notifies when the update changed the panel, when the sink has the game at this index,
		// when the index is negative, or when the message was requested.
		if (updated || (sink.hasGame(nick, index) || index < 0) || wasRequested) {
			String header = message.getChild("W2_CONTENT").getChild("W2_SELECTED_CENTER_TAB").getString("STRING_ID");
			sink.showError(nick, index, header, wasRequested);
		}
	}

	@Override
	public void clear() {
		try {
			pages.clear();
			pages = new HashMap();
		} catch (ProtocolException4 e) {
			return;
		}
	}
	
	@Override
	public void refreshEntries() {
		Vector users = sink.getUsers();
		for (Iterator i = pages.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			if (key == null) continue;
			for (int u = 0; u < users.size(); u++) {
				CacheUpdate update = (CacheUpdate) users.get(u);
				if (update == null) continue;
				if (key.equals(update.getKey())) {
					// Only the first user with a matching key triggers resolve; a revision of -1
					// makes resolve parse it from that user's revision text.
					resolve(String.valueOf(key), update.getIndex(), null, true, update.getRevision(), -1, true, "w2_updateCacheEntry");
					break;
				}
			}
		}
	}

}

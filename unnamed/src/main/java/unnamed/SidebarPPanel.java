package unnamed;

import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The private conversations list of the sidebar ("P-Panel"), one per client: the server reports
 * each conversation (PP_ENTRY) and its removal (PP_REMOVE); the newest stands first in order.
 */
public class SidebarPPanel implements MessageHandler2 {
	/**
	 * WeakHashMap is not thread-safe, so every access goes through synchronized (instances). An
	 * entry goes away once its loader is no longer referenced elsewhere.
	 */
	private static final Map<ImageLoader, SidebarPPanel> instances = new WeakHashMap<>();

	/** Keys of the conversations, newest first. */
	public final List<String> order = new CopyOnWriteArrayList<>();
	public final Map<String, PanelMeta> entries = new ConcurrentHashMap<>();

	AppContext2 client;
	private String name;
	UnansweredList list;
	private volatile boolean minimized;
	private volatile boolean active = true;

	public static SidebarPPanel getInstance(ImageLoader loader) {
		synchronized (instances) {
			return instances.get(loader);
		}
	}

	public boolean isMinimized() {
		return minimized;
	}

	@Override
	public boolean handleMessage(String id, ClientContext context, MainWindow window, ConfigNode message, Hashtable commands) {
		SidebarPPanel existing;
		synchronized (instances) {
			// The first handler registered for a context wins. Later ones only update that panel's
			// minimized flag and then return false. The context must also be an ImageLoader, or
			// the cast below fails.
			existing = instances.get(context);
			if (existing == null) {
				instances.put((ImageLoader) context, this);
			}
		}
		SidebarPPanel panel = existing != null ? existing : this;
		// Only the exact string "true" minimizes; a missing key gives false.
		panel.minimized = "true".equals(commands.get("minimized"));
		AppContext2.changeSupport.firePropertyChange(new java.beans.PropertyChangeEvent(panel, "SIDEBAR_MINIMIZED_INIT", null, panel.minimized));
		if (existing != null) {
			return false;
		}
		this.client = (AppContext2) context;
		this.name = id;
		this.list = new UnansweredList(client, this);
		return true;
	}

	/**
	 * PP_ENTRY: a conversation with its nicks (NICKNAME), newest first; AGE, GENDER, ONLINE, the
	 * unread count UNREAD, TITLE and SUBTITLE, and ANSWERED once the user replied. PP_REMOVE drops
	 * the conversation of the given nicks.
	 */
	@Override
	public void onMessage2(ConfigNode message) {
		if (message.has("PP_ENTRY")) {
			// PP_REMOVE finds entries through PanelMeta.joinSorted of the nicks, so meta.key must
			// be built the same way or removals miss. The LinkedHashSet drops repeated nicks and
			// keeps their order.
			PanelMeta meta = new PanelMeta(new LinkedHashSet<String>(message.getVector("NICKNAME")), client.findHandler(AppContext.class));
			meta.age = message.has("AGE") ? message.getInt("AGE") : 0;
			meta.gender = message.getString("GENDER");
			// Online is left null when the server does not report it.
			meta.online = message.has("ONLINE") ? message.getBoolean("ONLINE") : null;
			meta.loaded = message.has("ANSWERED") && message.getBoolean("ANSWERED");
			meta.setTitles(message.getString("TITLE"), message.getString("SUBTITLE"));
			// A missing, zero or negative UNREAD adds nothing.
			for (int i = message.has("UNREAD") ? message.getInt("UNREAD") : 0; i > 0; i--) {
				meta.incrementPrimary();
			}
			entries.put(meta.key, meta);
			// Removing before inserting at 0 moves a re-reported conversation to the front without
			// a duplicate key.
			order.remove(meta.key);
			order.add(0, meta.key);
		} else if (message.has("PP_REMOVE")) {
			String key = PanelMeta.joinSorted(message.getVector("NICKNAME"));
			order.remove(key);
			entries.remove(key);
		} else {
			// Other messages change nothing, so the list is not invalidated and no frame is
			// refreshed.
			return;
		}
		list.invalidate();
		// the side bars of the channel windows show the list
		for (java.util.Enumeration<?> e = client.listEntries(); e.hasMoreElements();) {
			Object frame = e.nextElement();
			if (frame instanceof ChatRoomPanel) {
				((ChatRoomPanel) frame).refreshAuction();
			}
		}
	}

	@Override
	public void dispose() {
		synchronized (instances) {
			instances.values().remove(this);
		}
		order.clear();
		entries.clear();
	}

	@Override
	public String getModuleName() {
		return name;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public boolean isReady() {
		return list != null;
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
	}
}

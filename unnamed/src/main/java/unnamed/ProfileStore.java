package unnamed;

import java.awt.Dimension;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;

import org.apache.logging.log4j.Logger;

import melderen.logging.LogHelper;

/**
 * The web views the client keeps open, by name; opens them as popup frames or in the active
 * channel window (see OpenViewTask).
 */
public class ProfileStore implements WebviewManager, MessageListener {

	private static final Logger logger = LogHelper.getLogger();
	/** Names of views by the server's id they were configured with. */
	private static final Map<String, String> aliases = new ConcurrentHashMap<>();

	private final Object lock = new Object();
	private final AppContext2 context;
	private final Map<String, ComponentHolder> browsers = new ConcurrentHashMap<>();

	public ProfileStore(AppContext2 context) {
		this.context = context;
		context.dispatcher.register(new Object[] { ActionNames.webviewOpen, ActionNames.webviewClose, ActionNames.webviewSendEvent }, this);
	}

	/** The server's requests: open or configure a view, close it, or send its page an event. */
	@Override
	public boolean onMessage(Payload message) {
		ConfigNode node = (ConfigNode) message;
		String id = node.getString("WINDOW_ID");
		// A configured id stands for the name it was aliased to; any other id is taken as the name
		// itself.
		String name = findAlias(id) != null ? findAlias(id) : id;
		if (node.isType(ActionNames.webviewOpen)) {
			String key = node.getString("KEY");
			Dimension size = new Dimension(node.getInt("WIDTH"), node.getInt("HEIGHT"));
			AppletUtils.invokeLater(new OpenViewTask(this, "open", key, id, key, null, node.getString("URL"), false, size,
					node.getTyped("VIEW_TYPE", ViewType.class), node.getBoolean("FOCUS"), node.getString("TITLE"), false, null, node.getTyped("ANCHOR", Anchor2.class), null));
		} else if (node.isType(ActionNames.webviewSendEvent)) {
			AppletUtils.invokeLater(new SendEventTask(this, "event", name, name, null, node.getString("EVENT"), node.getString("PARAMETERS")));
		} else {
			// Every other registered type is a close. An unknown name closes nothing.
			ComponentHolder holder = findComponentHolder(name, null);
			if (holder != null) {
				// Removal runs later through AppletUtils, like the open and event tasks.
				AppletUtils.invokeLater(() -> removeHolder(holder));
			}
		}
		// Every message counts as handled.
		return true;
	}

	/** A job on the views, named for the logs. */
	public abstract static class ViewTask implements Runnable {
		public final String name;
		public final String groupName;
		public final Object tag;

		public ViewTask(String name, String groupName, Object tag) {
			this.name = name;
			this.groupName = groupName;
			this.tag = tag;
		}

		@Override
		public String toString() {
			// For example "open[chat, x]", or "event[chat]" when tag is null.
			return name + "[" + groupName + (tag != null ? ", " + tag : "") + "]";
		}
	}

	/** The open view of a name; null for a group other than the given one (null: any group). */
	@Override
	public ComponentHolder findComponentHolder(String key, String group) {
		// ConcurrentHashMap rejects a null key, so null is answered here without a lookup.
		ComponentHolder holder = key == null ? null : browsers.get(key);
		// A null group matches any group.
		return holder != null && (group == null || group.equals(holder.getGroup())) ? holder : null;
	}

	/** Keeps the view under its name until it is disposed. */
	@Override
	public void register(ComponentHolder holder) {
		// A holder under the same name is replaced and no longer found here.
		browsers.put(holder.getName(), holder);
		// Removes by value, so it works whichever name the holder is stored under.
		holder.changeSupport.addPropertyChangeListener("disposed", e -> browsers.values().remove(holder));
	}

	public void removeHolder(ComponentHolder holder) {
		// Dropped before close, so the disposed listener later finds nothing to remove.
		browsers.values().remove(holder);
		holder.close();
	}

	public ComponentHolder createPopup(String key, String group, Dimension size, boolean focus, BrowserKind kind) {
		ComponentHolder holder = new ComponentHolder(key, group, context, ViewType.POPUP, size, true, true, kind);
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		holder.attachTo(frame);
		frame.getContentPane().add(holder.getComponent());
		frame.addWindowListener(new PopupWindowListener(this, key, frame, holder));
		AppletUtils.setClientSize(frame, size.width, size.height);
		FrameLocator.placeFrame(frame);
		// Set before setVisible so it applies when the frame first shows.
		frame.setAutoRequestFocus(focus);
		frame.setVisible(true);
		return holder;
	}

	public ComponentHolder createOverlay(String key, String group, Dimension size, Anchor2 anchor, BrowserKind kind) {
		return createInChannel(key, group, ViewType.OVERLAY, size, anchor, kind);
	}

	public ComponentHolder createBackground(String key, String group, Dimension size, BrowserKind kind) {
		return createInChannel(key, group, ViewType.BACKGROUND, size, null, kind);
	}

	public ComponentHolder createBgCorner(String key, String group, Dimension size, Anchor2 anchor, BrowserKind kind) {
		return createInChannel(key, group, ViewType.BG_CORNER, size, anchor, kind);
	}

	public ComponentHolder createHeaderBar(String key, String group, Dimension size, BrowserKind kind) {
		return createInChannel(key, group, ViewType.HEADERBAR, size, null, kind);
	}

	public ComponentHolder createTopBar(String key, String group, Dimension size, BrowserKind kind) {
		return createInChannel(key, group, ViewType.TOPBAR, size, null, kind);
	}

	public ComponentHolder createSidebar(String key, String group, BrowserKind kind) {
		// Given a 0x0 size, so the view does not set its own size.
		return createInChannel(key, group, ViewType.SIDEBAR, new Dimension(), null, kind);
	}

	/** A view laid out in the active channel window; null without one. */
	private ComponentHolder createInChannel(String key, String group, ViewType type, Dimension size, Anchor2 anchor, BrowserKind kind) {
		// Callers get null, not a view, when no channel window is active.
		ChatFrame frame = context.getActiveFrame();
		if (frame == null) {
			return null;
		}
		ComponentHolder holder = new ComponentHolder(key, group, context, type, size, true, true, kind);
		holder.anchor = anchor;
		holder.setChannel(frame);
		frame.addChannelFrame(holder);
		return holder;
	}

	/**
	 * Applies a request to a view: it remembers the server's id (also as an alias of its name),
	 * takes the size and title, loads the client unless it shows it already, and comes to front
	 * when asked to.
	 */
	public static void configure(ProfileStore owner, ComponentHolder holder, String client, String id, boolean keepOpen, Dimension size, ViewType viewType, boolean focus, String title) {
		if (id != null) {
			// Lets later event and close messages carrying this id reach the view by its name.
			aliases.put(id, holder.getName());
			holder.windowId = id;
		}
		// A missing or 0x0 size keeps the current size; both sides must be positive.
		if (size != null && size.width > 0 && size.height > 0) {
			holder.setSize(size);
		}
		if (title != null) {
			holder.setTitle(title);
		}
		// Reloads only when the client differs from the holder's key.
		if (client != null && !client.equals(holder.getKey())) {
			holder.client = client;
			holder.loadUrl(client);
		}
		if (focus) {
			AppletUtils.bringToFront(holder.getComponent());
		}
	}

	public static String findAlias(String id) {
		return id == null ? null : aliases.get(id);
	}

	/**
	 * "12" gives 12. Text that is not a number, or null, gives the fallback.
	 */
	public static int parseId(String id, int fallback) {
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * These static accessors expose the store's private state to its tasks.
	 */
	public static Object lockOf(ProfileStore store) {
		return store.lock;
	}

	public static AppContext2 getContext(ProfileStore store) {
		return store.context;
	}

	public static Map<String, ComponentHolder> browsers(ProfileStore store) {
		return store.browsers;
	}

	public static Logger logger() {
		return logger;
	}
}

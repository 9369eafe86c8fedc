package unnamed;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Holds one web view of the client: its browser, where it is shown (a frame, a channel window or
 * an overlay on a stage) and its state towards the page. Changes are announced on changeSupport
 * with the holder as source: "title", "size", "disposed", "pageLoaded", "pageError" and the events
 * the page sends.
 */
public class ComponentHolder {

	/**
	 * Shared by all holders; incrementAndGet makes the first id 1 and keeps ids unique across
	 * threads.
	 */
	private static final AtomicInteger ids = new AtomicInteger();
	/** How many recent clicks and key presses are kept for the page's trust check. */
	private static final int RECENT_EVENTS = 10;

	public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private final int id = ids.incrementAndGet();
	private String name;
	private final String group;
	private AppContext2 context;
	private final ViewType viewType;
	private final Dimension size;
	private final BrowserComponent browser;
	/**
	 * Guarded by its own monitor; both processEvent and getRecentEvents lock it.
	 */
	private final Deque<AWTEvent> recentEvents = new ArrayDeque<>();
	private Frame frame;
	private ChatFrame channel;
	Anchor2 anchor;
	/** What is loaded in the view (set when the view is configured). */
	String client;
	/** The server's id of this view; null until configured. */
	String windowId;
	private String title;
	private String[] frameIcons = AppletUtils.FRAME_ICONS;
	private boolean resizable = true;
	private int order;
	/**
	 * These three are volatile, so a write on one thread is seen by reads on others without a
	 * lock.
	 */
	private volatile boolean appReady;
	private volatile boolean active;
	private volatile boolean disposed;

	public ComponentHolder(String name, String group, AppContext2 context, ViewType viewType, Dimension size, boolean isolateAppId) {
		this(name, group, context, viewType, size, isolateAppId, true, null);
	}

	/**
	 * The two flags and the kind go to the browser factory as they are; a kind that is null or
	 * not available is replaced by the configured one.
	 */
	public ComponentHolder(String name, String group, AppContext2 context, ViewType viewType, Dimension size, boolean isolateAppId, boolean headless, BrowserKind kind) {
		this.name = name;
		this.group = group;
		this.context = context;
		this.viewType = viewType;
		// Copied, so later changes to the caller's Dimension do not resize the view.
		this.size = new Dimension(size);
		// The factory receives this holder while browser is still unassigned, so it must not call
		// getBrowser or getComponent on it yet.
		this.browser = JxBrowserFactory.createBrowser(this, isolateAppId, headless, kind);
		browser.setPreferredSize(this.size);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroup() {
		return group;
	}

	/** The app part of the name: "K3StAppMessenger:12" gives "K3StAppMessenger". */
	public String getAppId() {
		return new ConfigEntry(name).getKey();
	}

	public String getWindowId() {
		// Falls back to the name until the server's id is set.
		return windowId != null ? windowId : name;
	}

	/** The kind of view, for statistics. */
	public String getLabel() {
		return viewType.name().toLowerCase();
	}

	public String getKey() {
		return client;
	}

	public ViewType getViewType() {
		return viewType;
	}

	public Anchor2 getAnchor() {
		return anchor;
	}

	public BrowserComponent getBrowser() {
		return browser;
	}

	public Component getComponent() {
		return browser.getComponent();
	}

	/** The window to bring forward when the view itself is not showing. */
	public Component getContainer() {
		// A channel window takes precedence over the frame.
		return channel != null ? (Component) channel : getFrame();
	}

	public Frame getFrame() {
		return frame != null ? frame : AppletUtils.findParentFrame(getComponent());
	}

	public AppContext2 getAppContext() {
		return context;
	}

	public void setContext(AppContext2 context) {
		this.context = context;
	}

	public void setChannel(ChatFrame channel) {
		this.channel = channel;
	}

	public void attachTo(Frame frame) {
		this.frame = frame;
		// Applies the value stored by setResizable, so a call made before attaching still takes
		// effect.
		frame.setResizable(resizable);
		browser.setParentWindow(frame, frame);
	}

	public void attachTo(WebOverlay overlay) {
		browser.setClientHandler(overlay);
	}

	public void setParent(SpriteCanvas canvas) {
		browser.setParent(canvas);
	}

	/** Puts the view on the stage as an overlay and returns it. */
	public WebOverlay build(SpriteCanvas stage) {
		// Each call creates and adds a new overlay at the holder's current size.
		WebOverlay overlay = new WebOverlay(LayoutType.WEBVIEW.getLayer(), stage, this, size.width, size.height);
		overlay.setParent(stage);
		stage.addSprite(overlay);
		return overlay;
	}

	public void loadUrl(String url) {
		browser.loadUrl(url);
	}

	public void runScript(String script) {
		browser.executeScript(script);
	}

	/** Sets a cookie for the loaded page. */
	public void setCookie(String name, String value) {
		// JSONValue quotes and escapes the pair, so quotes in it cannot end the script string.
		// Name "a" and value "b" give document.cookie="a=b";.
		browser.executeScript("document.cookie=" + JSONValue.toJSONString(name + "=" + value) + ";");
	}

	/** Sends an event to the page; it is held until the page reported it is ready. */
	public void sendCommand(String name, String payload) {
		browser.queueEvent(name, payload, false);
	}

	/** An event of the page for listeners of this holder. */
	public void sendEvent(String name, String parameters) {
		// With an old value of null the event always fires, even for repeated parameters.
		changeSupport.firePropertyChange(new PropertyChangeEvent(this, name, null, parameters));
	}

	/** An event of the page for the client's event bus. */
	public void sendClientEvent(String name, String parameters) {
		ImageLoader.eventBus.firePropertyChange(new PropertyChangeEvent(this, name, null, parameters));
	}

	/** An event of the page for the chat server. */
	public void sendChatServerEvent(String name, String parameters) {
		ConfigNode node = context.protocolTemplate.createNode(ActionNames.webviewSendEvent);
		node.putString("WINDOW_ID", getWindowId());
		node.putString("EVENT", name);
		node.putString("PARAMETERS", parameters);
		context.send(node);
	}

	/** What the page is told about its view. */
	public String getPageData() {
		JSONObject data = new JSONObject();
		data.put("windowId", getWindowId());
		data.put("name", name);
		data.put("group", group);
		data.put("viewType", viewType.name());
		return data.toJSONString();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		// No event fires when the new title equals the old non-null one.
		changeSupport.firePropertyChange("title", old, title);
	}

	public String[] getFrameIcons() {
		// A clone, so callers cannot change the stored names.
		return frameIcons.clone();
	}

	public void setFrameIcons(String[] names) {
		// A null array throws NullPointerException here before anything is stored.
		frameIcons = names.clone();
		if (frame != null) {
			AppletUtils.setWindowIcons(frame, context, names);
		}
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
		if (frame != null) {
			frame.setResizable(resizable);
		}
	}

	public boolean isResizable() {
		return resizable;
	}

	public void setMinSize(Dimension d) {
		(frame != null ? frame : getComponent()).setMinimumSize(d);
	}

	public void setMaxSize(Dimension d) {
		(frame != null ? frame : getComponent()).setMaximumSize(d);
	}

	/** The page's wish for its size: a frame gets it as client size, other views are resized. */
	public void setSize(Dimension d) {
		// On the frame path the size field is not updated and no "size" event fires.
		if (frame != null) {
			AppletUtils.setClientSize(frame, d.width, d.height);
		} else {
			resize(d);
		}
	}

	public void resize(Dimension d) {
		// Copied first because size is changed in place; otherwise old and new would hold the same
		// values.
		Dimension old = new Dimension(size);
		size.setSize(d);
		// Each call is passed a fresh Dimension rather than the size field.
		browser.setPreferredSize(new Dimension(d));
		browser.setSize(new Dimension(d));
		// No event fires when the size did not change.
		changeSupport.firePropertyChange("size", old, new Dimension(d));
	}

	public Dimension getViewSize() {
		return new Dimension(size);
	}

	public void playSound(String file) {
		context.playSound(file);
	}

	/** Remembers the user's clicks and key presses in the view. */
	public void processEvent(AWTEvent event) {
		// Only clicks and key presses are kept; moves, releases and typed keys are not.
		if (event.getID() == MouseEvent.MOUSE_CLICKED || event.getID() == KeyEvent.KEY_PRESSED) {
			synchronized (recentEvents) {
				recentEvents.addLast(event);
				// Keeps the newest ten: the eleventh event is added and then the oldest is
				// dropped.
				if (recentEvents.size() > RECENT_EVENTS) {
					recentEvents.removeFirst();
				}
			}
		}
	}

	public List<AWTEvent> getRecentEvents() {
		synchronized (recentEvents) {
			// A copy taken under the lock, so the caller can iterate it while new events arrive.
			return new ArrayList<>(recentEvents);
		}
	}

	/** Set by the page once its scripts run; queued events go out from then on. */
	public void setAppReady(boolean ready) {
		appReady = ready;
		// Only true sends the queued events; false just records the state.
		if (ready) {
			browser.checkSendEventsFromQueue();
		}
	}

	public boolean isAppReady() {
		return appReady;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isHidden() {
		return !getComponent().isVisible();
	}

	public void show() {
		getComponent().setVisible(true);
		if (frame != null) {
			frame.setVisible(true);
			AppletUtils.bringToFront(frame);
		}
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/** Disposes the view and the frame it has of its own. */
	public void close() {
		dispose();
		// The view is disposed first, and the frame only while it is still displayable.
		if (frame != null && frame.isDisplayable()) {
			frame.dispose();
		}
	}

	public void dispose() {
		// A repeated call returns here without disposing the browser or firing again.
		if (disposed) {
			return;
		}
		disposed = true;
		browser.dispose();
		changeSupport.firePropertyChange("disposed", false, true);
	}

	public boolean isDisposed() {
		return disposed;
	}

	public boolean isClosed() {
		// Also true when the browser closed without dispose being called.
		return disposed || browser.isClosed();
	}

	@Override
	public String toString() {
		return "ComponentHolder[" + name + ", " + group + ", " + viewType + ", " + order + "]";
	}

	/** Reports that a view could not be opened. */
	public static void reportError(AppContext2 context, String group, String key, int order) {
		context.reportEvent("Webview could not be opened: " + key + " (" + group + ", " + order + ")", null);
	}

	/** Notes that a view was asked for that is not open. */
	public static void showMissing(AppContext2 context, String group, String key) {
		context.reportEvent("Webview not open: " + key + " (" + group + ")", null);
	}
}

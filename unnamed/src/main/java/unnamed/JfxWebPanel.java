/*
 * Wraps a JavaFX WebView in a Swing JFXPanel and presents it as a browser component to the rest of
 * the client. Calls from Swing threads are posted to the FX thread with Platform.runLater, where
 * the engine is built and every page operation runs. Named events wait in a concurrent queue and
 * are passed to the page's window.Loader object only while the holder reports the app as ready.
 * Load listeners start the bridge once per loadUrl and report loads and errors to the holder
 * through property-change events. Repaints are sent to the owning canvas or the focus component
 * when one is set.
 */
package unnamed;

import base.webview.Bridge;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.im.InputMethodRequests;
import java.lang.reflect.Method;
import java.net.CookieManager;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.PromptData;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;
import javafx.util.Callback;

import javax.annotation.Nullable;
import javax.swing.JOptionPane;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class JfxWebPanel extends JFXPanel implements EventProcessor, MouseWheelListener, ParentWindowProvider, BrowserComponent {

	private static final long serialVersionUID = -6671623294810515464L;

	/**
	 * Assigned on the FX thread by initEngine, so it is null until that posted task has run.
	 */
	private WebEngine engine;
	@Nullable
	public ComponentHolder holder;
	private WebOverlay overlay;
	private SpriteCanvas owner;
	private Bridge bridge;
	private String title;
	/**
	 * Set true by each loadUrl task and cleared by LoadStateListener when it starts the bridge, so
	 * initBridge runs at most once per URL load, not on every SUCCEEDED state.
	 */
	private volatile boolean ready;
	private Component focusComponent;
	/**
	 * Written from Swing threads by queueEvent and drained on the FX thread, so it must be a
	 * concurrent queue; reload and clear empty it.
	 */
	private ConcurrentLinkedQueue<QueuedEvent> eventQueue = new ConcurrentLinkedQueue<>();
	private PopupHandler popupHandler;
	/**
	 * Once set by dispose, queueEvent ignores new events and isClosed reports true.
	 */
	private boolean disposed;
	private Frame parentWindow;

	/**
	 * Field initialisers run before the constructor body, so the prefix exists for every log line;
	 * an identity hash of 255 gives "JFX@ff ".
	 */
	private final String panelTitle = computeTitle();

	private String computeTitle() {
		return "JFX@" + Integer.toHexString(System.identityHashCode(this)) + " ";
	}

	@Override
	public void setParent(SpriteCanvas canvas) {
		this.owner = canvas;
	}

	@Override
	public void setClientHandler(WebOverlay overlay) {
		this.overlay = overlay;
	}

	public SpriteCanvas getClientOwner() {
		return owner;
	}

	public WebOverlay getClientHandler() {
		return overlay;
	}

	/**
	 * With an owning canvas, repaint requests go to the canvas rather than to this panel; dispose
	 * clears the owner, which brings back normal repainting.
	 */
	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		if (owner != null) {
			owner.repaint();
		} else {
			super.repaint(tm, x, y, width, height);
		}
	}

	@Override
	public boolean isShowing() {
		return owner != null && overlay != null && overlay.isHidden() || super.isShowing();
	}

	@Override
	public boolean hasFocus() {
		return owner != null && overlay != null && owner.canFocus(overlay) || super.hasFocus();
	}

	/**
	 * The holder sees every AWT event before the JFXPanel's own handling.
	 */
	@Override
	public void processEvent(AWTEvent event) {
		if (holder != null) {
			holder.processEvent(event);
		}
		super.processEvent(event);
	}

	/**
	 * The wide flag both creates the Bridge and is passed to initEngine, where it decides whether
	 * loads start the bridge.
	 */
	public JfxWebPanel(@Nullable ComponentHolder holder, boolean essential, boolean wide) {
		this.holder = holder;

		if (wide) {
			bridge = new Bridge(this, Checks.bridgeContext(holder));
		}

		// Installs a new process-wide default cookie handler; if a security manager denies it, the
		// existing default stays in place.
		if (essential) {
			try {
				CookieManager.setDefault(new CookieManager());
			} catch (final AccessControlException ignored) {
			}
		}
		addMouseWheelListener(this);
		setDropTarget(null);
		setTransferHandler(null);
		setOpaque(false);
		// The WebView and engine must be built on the FX thread, so engine stays null until this
		// task runs; every engine access in this class is also posted with Platform.runLater,
		// which keeps it ordered after initialisation.
		// Node's class is initialised here first: the FX task's first node and addNotify (NodeHelper)
		// initialise the two classes from either end and deadlock when they run at the same time.
		javafx.scene.Node.getClassCssMetaData();
		Platform.runLater(() -> {
			try {
				initEngine(holder, wide);
			} catch (RenderAbortError ignored) {
			}
		});
		popupHandler = new PopupHandler(this);
	}

	/**
	 * Returns null instead of throwing when the text is not a valid URL, which lets loadUrl try a
	 * second form.
	 */
	private static String toExternalUrl(String s) {
		try {
			return new URL(s).toExternalForm();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * Consumes drag-detected events so nothing can be dragged out of the page.
	 */
	private static void event(MouseEvent event) {
		event.consume();
	}

	/**
	 * Marks the holder's app as not ready before anything is posted, so queued events stay queued
	 * until the holder reports ready again and checkSendEventsFromQueue runs.
	 */
	@Override
	public void loadUrl(String s) {
		if (holder != null) {
			holder.setAppReady(false);
		}

		Platform.runLater(new Runnable() {

			@Override
			public String toString() {
				return "Runnable[loadURL: " + (s == null ? null : s.replaceAll("[\n\r\t ]+", " ")) + "]";
			}

			public void run() {
				try {
					JfxWebPanel.setReady(JfxWebPanel.this, true);
					String url = null;
					if (s != null) {
						url = JfxWebPanel.normalizeUrl(s);
						if (url == null) {
							url = JfxWebPanel.normalizeUrl("http://" + s);
						}
					}
					getEngine(JfxWebPanel.this).load(url);
				} catch (JSException e) {
					JfxWebPanel.logException(JfxWebPanel.this, e);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Lines are prefixed with panelTitle so output from several panels can be told apart.
	 */
	private void logJsException(JSException e) {
		System.err.println(panelTitle + "Exception:");
		System.err.println(panelTitle + e);
		e.printStackTrace();
	}

	@Override
	public void setHtmlContent(final String s) {
		Platform.runLater(new Runnable() {
			@Override
			public String toString() {
				return "Runnable[setHTMLContent: " + s.replaceAll("[\n\r\t ]+", " ") + "]";
			}

			public void run() {
				try {
					JfxWebPanel.getEngine(JfxWebPanel.this).loadContent(s);
				} catch (JSException e) {
					JfxWebPanel.logException(JfxWebPanel.this, e);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void executeScript(String s) {
		Platform.runLater(new Runnable() {
			@Override
			public String toString() {
				return "Runnable[executeScript: " + s.replaceAll("[\n\r\t ]+", " ") + "]";
			}

			public void run() {
				try {
					JfxWebPanel.getEngine(JfxWebPanel.this).executeScript(s);
				} catch (JSException e) {
					JfxWebPanel.logException(JfxWebPanel.this, e);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Scheduled on the FX thread; target is a script expression that must evaluate to a JavaScript
	 * object, and function is then called on it with args.
	 */
	@Override
	public void callFunction(final String target, final String function, final Object... args) {
		Platform.runLater(new Runnable() {

			@Override
			public String toString() {
				return "Runnable[callFunction: " + function.replaceAll("[\n\r\t ]+", " ") + "(" + TextUtils.joinObjects(", ", args).replaceAll("[\n\r\t ]+", " ") + ") on " + target.replaceAll("[\n\r\t ]+", " ") + "]";
			}

			public void run() {
				JfxWebPanel.callJsFunctionStatic(JfxWebPanel.this, target, function, args);
			}
		});
	}

	/**
	 * Runs only on the FX thread, posted from the constructor; the second parameter becomes
	 * LoadStateListener's bridge flag.
	 */
	private void initEngine(ComponentHolder holder, boolean essential) {
		try {
			final Thread thread = Thread.currentThread();
			// Gives the FX thread a class loader for code that looks up the context loader,
			// leaving one that is already set unchanged.
			if (thread.getContextClassLoader() == null) {
				thread.setContextClassLoader(JfxWebPanel.class.getClassLoader());
			}
		} catch (final SecurityException e) {
			e.printStackTrace();
		}
		WebView view = new WebView();
		view.setContextMenuEnabled(false);
		view.setOnDragDetected(JfxWebPanel::event);
		WebEngine webEngine = view.getEngine();
		engine = webEngine;

		applyUserAgent();
		// Listeners are attached before any load is posted, and every later engine task is queued
		// behind this one, so no load state change is missed.
		webEngine.getLoadWorker().exceptionProperty().addListener(new LoadErrorListener(holder));
		webEngine.getLoadWorker().stateProperty().addListener(new LoadStateListener(essential, holder));
		webEngine.setOnAlert(new AlertHandler(holder));
		webEngine.setCreatePopupHandler(popupHandler);
		webEngine.setOnStatusChanged(new ConsoleHandler());
		webEngine.setPromptHandler(new PromptHandler());
		webEngine.setOnError(event -> System.err.println(panelTitle + "ERROR: JFX Webview error: " + event));

		// The null fill matches setOpaque(false) so areas the page does not paint stay
		// transparent.
		Scene scene = new Scene(view, null);
		FontLoader.loadFonts(scene);
		setScene(scene);
	}

	/**
	 * Reads and writes the user agent by reflection, so a failure to find or call either method is
	 * only printed and leaves the engine's default agent.
	 */
	private final void applyUserAgent() {
		try {
			Method getUAgent = WebEngine.class.getMethod("getUserAgent");
			String currentUserAgent = (String) getUAgent.invoke(engine);

			final String idString = "Chatter HTML User Interface; ";
			// An agent that already carries the marker is left unchanged.
			if (currentUserAgent == null || !currentUserAgent.contains("Chatter")) {
				// The composed agent is kept in AppletUtils.pendingStatus, so the first panel
				// builds it and later panels reuse that same string.
				String uagent = AppletUtils.pendingStatus;
				if (uagent == null) {
					uagent = currentUserAgent;
					if (uagent == null) {
						uagent = "";
					} else {
						// For example "Mozilla/5.0 (Macintosh; Intel) X" becomes "Mozilla/5.0
						// (Intel) X - " before the id string and version info are appended.
						if (uagent.contains("Macintosh; ")) {
							uagent = uagent.replace("Macintosh; ", "");
						}
						uagent += " - ";
					}
					uagent += idString + AppContext2.instance.getVersionInfo();
					AppletUtils.pendingStatus = uagent;
				}

				final Method setUAgent = WebEngine.class.getMethod("setUserAgent", new Class[] { String.class });
				setUAgent.invoke(engine, new Object[] { uagent });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pending events are dropped because they were meant for the page being replaced.
	 */
	@Override
	public void reload() {
		eventQueue.clear();
		Platform.runLater(() -> engine.reload());
	}

	@Override
	public void clear2(String name, String payload, boolean flag, boolean secondFlag) {
	}

	@Override
	public void clear() {
		eventQueue.clear();
		loadUrl(null);
	}

	/**
	 * Each event is stamped with the time it is queued, and delivery is tried at once.
	 */
	@Override
	public void queueEvent(String name, String payload, boolean flag) {
		if (!disposed) {
			eventQueue.add(new QueuedEvent(name, payload, flag));
			checkSendEventsFromQueue();
		}
	}

	/**
	 * Nothing is posted while the holder is null or its app is not ready; events stay queued for a
	 * later call.
	 */
	@Override
	public void checkSendEventsFromQueue() {
		final ComponentHolder holder = this.holder;
		if (holder != null && holder.isAppReady()) {
			// Captured on the calling thread so a failed delivery can show where the send came
			// from; made only when AppletUtils.ready is set.
			final Exception caller = AppletUtils.ready ? new Exception("Called by:") : null;
			Platform.runLater(new Runnable() {

				@Override
				public String toString() {
					return "Runnable[checkSendEventsFromQueue:" + JfxWebPanel.this.eventQueue.size() + "]";
				}

				public void run() {
					// Readiness is checked again on each pass, so draining stops partway if the
					// holder's app becomes not ready.
					while (holder.isAppReady() && !eventQueue.isEmpty()) {
						final QueuedEvent queued = eventQueue.poll();
						if (queued != null) {
							// events older than one minute are dropped
							if (System.currentTimeMillis() - QueuedEvent.getTimestamp(queued) < 60000L) {
								// An event queued at time t and drained at t+61000 ms fails the
								// age test and is discarded without delivery; a failed call
								// removes the event as well, since it has already been polled.
								if (!JfxWebPanel.callJsFunctionStatic(JfxWebPanel.this, "window.Loader", "onSendEventReceived", new Object[] { holder.getWindowId(), QueuedEvent.getName(queued), QueuedEvent.getPayload(queued), Boolean.valueOf(QueuedEvent.getFlag(queued)) }) && caller != null) {
									caller.printStackTrace();
								}
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void setUrl(String title) {
		this.title = title;
	}

	@Override
	public String getUrl() {
		return title;
	}

	/**
	 * AWT's getLocationOnScreen throws when the component is not displayable, so (0, 0) is
	 * returned instead.
	 */
	@Override
	public Point getLocationOnScreen() {
		return !isDisplayable() ? new Point() : super.getLocationOnScreen();
	}

	/**
	 * Blanks the page through the FX thread, detaches the owner so repaints return to this panel,
	 * and removes the scene.
	 */
	@Override
	public void dispose() {
		disposed = true;
		loadUrl(null);
		setParent((SpriteCanvas) null);
		setScene(null);
	}

	/**
	 * Wheel events are consumed so they do not reach enclosing Swing containers.
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent event) {
		event.consume();
	}

	/**
	 * Any exception from JFXPanel's input method support yields null, meaning no input method
	 * requests.
	 */
	@Override
	public InputMethodRequests getInputMethodRequests() {
		try {
			return super.getInputMethodRequests();
		} catch (final Exception ignored) {
			return null;
		}
	}

	@Override
	public void repaint() {
		if (focusComponent != null) {
			focusComponent.repaint();
		} else {
			super.repaint();
		}
	}

	public Component getFocusComponent(){
		return focusComponent != null ? focusComponent : this;
	}

	@Override
	public void setFocusComponent(final Component component) {
		this.focusComponent = component;
	}

	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * A frame set with setParentWindow wins, then the holder's frame, else null.
	 */
	@Override
	public Frame getParentWindow() {
		return parentWindow != null ? parentWindow : holder != null ? holder.getFrame() : null;
	}

	/**
	 * Only the second frame is stored; the first argument is not used.
	 */
	@Override
	public void setParentWindow(Frame frame, Frame chosen) {
		this.parentWindow = chosen;
	}

	/**
	 * Posted to the FX thread so the page's global object is read after the engine exists; if
	 * "window" does not evaluate to a JavaScript object nothing is bound.
	 */
	@Override
	public void bindObject(final String name, final Object value) {
		Platform.runLater(new Runnable() {

			@Override
			public String toString() {
				return "Runnable[injectToJavascript:" + name + " = " + value + "]";
			}

			public void run() {
				if (AppletUtils.debugMode) {
					System.err.println(panelTitle + "DEBUG: Injecting object: " + name + " = " + value);
				}
				final JfxWebPanel canvas = JfxWebPanel.this;
				final Object window = JfxWebPanel.getEngine(canvas).executeScript("window");
				if (window instanceof JSObject) {
					((JSObject) window).setMember(name, value);
				}
			}

		});
	}

	@Override
	public void setLinkHandling(final BrowserOptions options) {
		popupHandler.setContent(options);
	}

	public static boolean callJsFunctionStatic(JfxWebPanel panel, String target, String function, Object[] args) {
		return panel.callJsFunction(target, function, args);
	}

	/**
	 * Must run on the FX thread; both callers reach it from posted runnables. A target that
	 * evaluates to null or a non-object throws, which is printed and reported as false.
	 */
	private final boolean callJsFunction(String target, String function, Object[] args) {
		try {
			JSObject object = (JSObject) engine.executeScript(target);
			object.call(function, args);
			return true;
		} catch (JSException e) {
			logJsException(e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String getPanelTitle(JfxWebPanel panel) {
		return panel.panelTitle;
	}

	public static Bridge getBridge(JfxWebPanel panel) {
		return panel.bridge;
	}

	public static ConcurrentLinkedQueue getEventQueue(JfxWebPanel panel) {
		return panel.eventQueue;
	}

	public static String normalizeUrl(String s) {
		return toExternalUrl(s);
	}

	public static WebEngine getEngine(JfxWebPanel panel) {
		return panel.engine;
	}

	public static void logException(JfxWebPanel panel, JSException e) {
		panel.logJsException(e);
	}

	public static boolean isReady(JfxWebPanel panel) {
		return panel.ready;
	}

	static class QueuedEvent {
		private String name;
		private String payload;
		private long timestamp;
		private boolean flag;

		public QueuedEvent(String name, String payload, boolean flag) {
			this.name = name;
			this.payload = payload;
			this.timestamp = System.currentTimeMillis();
			this.flag = flag;
		}

		public static long getTimestamp(QueuedEvent event) {
			return event.timestamp;
		}

		public static String getName(QueuedEvent event) {
			return event.name;
		}

		public static String getPayload(QueuedEvent event) {
			return event.payload;
		}

		public static boolean getFlag(QueuedEvent event) {
			return event.flag;
		}
	}

	/**
	 * Receives the page's status text, used here as a console channel.
	 */
	private final class ConsoleHandler implements EventHandler<WebEvent<String>> {
		public void logConsoleMessage(WebEvent<String> event) {
			String s = event.getData();
			// Messages of three characters or fewer, or without one of the four prefixes, are
			// dropped; "WARN: x" goes to standard error as "JFX@ff WARN: x".
			if (s != null && s.length() > 3) {
				if (s.startsWith("DEBUG:") || s.startsWith("INFO:")) {
					System.out.println(JfxWebPanel.this.getPanelTitle(JfxWebPanel.this) + s);
				} else if (s.startsWith("ERROR:") || s.startsWith("WARN:")) {
					System.err.println(JfxWebPanel.this.getPanelTitle(JfxWebPanel.this) + s);
				}
			}
		}

		@Override
		public void handle(WebEvent<String> e) {
			logConsoleMessage(e);
		}
	}

	/**
	 * Shows JavaScript alert text in a modal dialog over the holder's frame, or over this panel
	 * when there is no holder.
	 */
	private final class AlertHandler implements EventHandler<WebEvent<String>> {

		private final ComponentHolder pageHolder;

		private AlertHandler(ComponentHolder pageHolder) {
			this.pageHolder = pageHolder;
		}

		public void showDialog(WebEvent<String> event) {
			JOptionPane.showMessageDialog(pageHolder == null ? JfxWebPanel.this : pageHolder.getFrame(), event.getData(), "Dialog", JOptionPane.INFORMATION_MESSAGE);
		}

		@Override
		public void handle(WebEvent<String> e) {
			showDialog(e);
		}
	}

	/**
	 * The exception property also changes outside failed loads, so the worker state is checked
	 * before anything is reported.
	 */
	private final class LoadErrorListener implements ChangeListener<Throwable> {

		private final ComponentHolder pageHolder;

		private LoadErrorListener(ComponentHolder pageHolder) {
			this.pageHolder = pageHolder;
		}

		public void onLoadFailed(ObservableValue<? extends Throwable> value, Throwable oldError, Throwable newError) {
			if (getEngine(JfxWebPanel.this).getLoadWorker().getState() == Worker.State.FAILED) {
				System.err.println(getPanelTitle(JfxWebPanel.this) + "Error on: " + getEngine(JfxWebPanel.this).getLocation());
				if (oldError != null) {
					oldError.printStackTrace();
				}
				if (newError != null) {
					newError.printStackTrace();
				}
				if (pageHolder != null) {
					// The earlier error is reported when present, otherwise the new one, with the
					// failed location as the old value.
					pageHolder.changeSupport.firePropertyChange("pageError", getEngine(JfxWebPanel.this).getLocation(), (oldError != null) ? oldError : newError);
				}
			}
		}

		@Override
		public void changed(ObservableValue<? extends Throwable> value, Throwable oldError, Throwable newError) {
			onLoadFailed(value, oldError, newError);
		}
	}

	/**
	 * Reacts only to successful loads of real pages; about:blank, which a null load may show, is
	 * ignored.
	 */
	private final class LoadStateListener implements ChangeListener<Worker.State> {

		private final boolean bridgeEnabled;
		private final ComponentHolder pageHolder;

		private LoadStateListener(boolean bridgeEnabled, ComponentHolder pageHolder) {
			this.bridgeEnabled = bridgeEnabled;
			this.pageHolder = pageHolder;
		}

		public void onLoadStateChanged(ObservableValue<? extends Worker.State> value, Worker.State oldState, Worker.State newState) {
			if (newState == Worker.State.SUCCEEDED && !"about:blank".equals(getEngine(JfxWebPanel.this).getLocation())) {

				if (bridgeEnabled) {
					// The ready check makes the bridge start only on the first success after a
					// loadUrl.
					if (isReady(JfxWebPanel.this)) {
						JfxWebPanel.setReady(JfxWebPanel.this, false);

						final WebEngine engine = getEngine(JfxWebPanel.this);
						final Object o = engine.executeScript("window.Loader");
						if (o instanceof JSObject) {
							((JSObject) o).call("initBridge", new Object[] { getBridge(JfxWebPanel.this) });
						}
					}
				}
				// Copies the document title to the holder before announcing the load, so listeners
				// of pageLoaded can read it.
				if (pageHolder != null) {
					pageHolder.setTitle((String) getEngine(JfxWebPanel.this).executeScript("document.title"));
					pageHolder.changeSupport.firePropertyChange("pageLoaded", getEngine(JfxWebPanel.this).getLocation(), true);
				}
			}
		}

		@Override
		public void changed(ObservableValue<? extends Worker.State> value, Worker.State oldState, Worker.State newState) {
			onLoadStateChanged(value, oldState, newState);
		}
	}

	@Override
	public boolean isClosed() {
		return disposed;
	}

	@Override
	public BrowserKind getKind() {
		return BrowserKind.JFX;
	}

	@Override
	public String getBrowserVersion() {
		return AppletUtils.platformDescription;
	}

	@Override
	public void setHandler(StateListener listener) {
		popupHandler.setHandler(listener);
	}

	@Override
	public StateListener getHandler() {
		return popupHandler.getHandler();
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public CompletableFuture<Void> clearCache() {
		try {
			// The panel keeps no cache of its own, so the returned future is already completed.
			CompletableFuture future = new CompletableFuture<Void>();
			future.complete(null);
			return future;
		} catch (RenderAbortError ignored) {
		}
		return null;
	}

	@Override
	public String getBrowserName() {
		return panelTitle;
	}

	/**
	 * Returns the value just stored, or false if a RenderAbortError is thrown.
	 */
	public static boolean setReady(JfxWebPanel panel, boolean ready) {
		try {
			panel.ready = ready;
			return ready;
		} catch (RenderAbortError ignored) {
		}
		return false;
	}

	/**
	 * Answers JavaScript prompt() with its default value, without asking the user.
	 */
	private final class PromptHandler implements Callback<PromptData, String> {
		public String promptDefault(PromptData data) {
			return data.getDefaultValue();
		}

		@Override
		public String call(PromptData data) {
			return promptDefault(data);
		}
	}
}

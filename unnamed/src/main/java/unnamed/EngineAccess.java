package unnamed;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;
import javax.swing.JPanel;

import org.apache.logging.log4j.Logger;

import melderen.logging.LogHelper;

/**
 * A browser view on the embedded Chromium engine (BrowserKind.JX). Page work is queued as tasks
 * and runs in order on one thread per view.
 */
public class EngineAccess extends JPanel implements BrowserComponent {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogHelper.getLogger();
	private static final AtomicInteger ids = new AtomicInteger();

	/**
	 * E.g. "JX[1] " with a trailing space; the counter is shared by all instances and starts at 1,
	 * and the label prefixes log lines and the thread name.
	 */
	private final String label = "JX[" + ids.incrementAndGet() + "] ";
	/**
	 * One thread, so tasks run in submission order; daemon, so queued tasks do not keep the JVM
	 * running.
	 */
	private final ExecutorService tasks = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, label + "tasks");
		thread.setDaemon(true);
		return thread;
	});
	@Nullable
	private final ComponentHolder holder;
	private final Engine engine;
	private final Browser browser;
	/** Cleared when a new page starts loading. */
	public volatile boolean loading;
	/** False while the view shows about:blank; events are only sent to a page. */
	private volatile boolean contentPresent;
	private volatile boolean disposed;
	private String url;
	private StateListener handler = new PopupPolicyHandler(this);

	public EngineAccess(@Nullable ComponentHolder holder, boolean headless, boolean isolateAppId) {
		super(new BorderLayout());
		this.holder = holder;
		// The app id is passed only when isolation is asked for and a holder exists; otherwise
		// null.
		engine = JxBrowserPreloader.engineFor(isolateAppId && holder != null ? holder.getAppId() : null);
		browser = engine.newBrowser();
		BrowserDiagnostics.registerBrowser(browser);
		BrowserView view = BrowserView.newInstance(browser);
		BrowserDiagnostics.registerBrowserView(view);
		add(view, BorderLayout.CENTER);
	}

	public Browser getBrowser() {
		return browser;
	}

	public static String instanceLabel(EngineAccess engine) {
		return engine.label;
	}

	public static Logger logger() {
		return logger;
	}

	/**
	 * Returns null instead of throwing when the string is not a valid URL.
	 */
	public static String normalizeUrl(String s) {
		try {
			return new URL(s).toExternalForm();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public static void setContentPresent(EngineAccess engine, boolean present) {
		engine.contentPresent = present;
	}

	/** Logs and returns true when the view is closed, so the task leaves the page alone. */
	public static boolean checkDisposed(EngineAccess engine, String message, String subject) {
		if (engine.isClosed()) {
			logger.warn(engine.label + message + ": " + subject);
			return true;
		}
		return false;
	}

	@Override
	public BrowserKind getKind() {
		return BrowserKind.JX;
	}

	@Override
	public String getBrowserName() {
		return label;
	}

	@Override
	public String getBrowserVersion() {
		return AppletUtils.archLabel;
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void loadUrl(String url) {
		enqueue(new LoadUrlTask(this, url));
	}

	@Override
	public void setHtmlContent(String html) {
		enqueue(new LoadHtmlTask(this, html));
	}

	@Override
	public void executeScript(String script) {
		enqueue(() -> {
			// Closure is checked when the task runs, not when it is queued.
			if (!checkDisposed(this, "Browser is disposed while executing script", script)) {
				// Without a main frame the script is skipped with no log.
				browser.mainFrame().ifPresent(frame -> frame.executeJavaScript(script));
			}
		});
	}

	@Override
	public void callFunction(String target, String function, Object... args) {
		// A marker exception recording the caller's stack is created only when AppletUtils.ready
		// is set.
		enqueue(new CallFunctionTask(this, function, args, target, AppletUtils.ready ? new Exception("Called by:") : null));
	}

	@Override
	public void bindObject(String name, Object value) {
		enqueue(new InjectObjectTask(this, name, value));
	}

	@Override
	public void queueEvent(String name, String payload, boolean flag) {
		// Events go to the page's window.Loader like in the JavaFX view; without a page or holder
		// they are dropped.
		if (!disposed && contentPresent && holder != null) {
			callFunction("window.Loader", "onSendEventReceived", holder.getWindowId(), name, payload, flag);
		}
	}

	@Override
	public void checkSendEventsFromQueue() {
	}

	@Override
	public void clear2(String name, String payload, boolean flag, boolean secondFlag) {
	}

	@Override
	public void reload() {
		enqueue(() -> browser.navigation().reload());
	}

	@Override
	public void clear() {
		loadUrl(null);
	}

	@Override
	public void dispose() {
		// Order matters: the flag first so tasks already queued see the view as closed, then close
		// queued behind them, then shutdown so later tasks are rejected and logged.
		disposed = true;
		enqueue(browser::close);
		tasks.shutdown();
	}

	private void enqueue(Runnable task) {
		try {
			tasks.execute(task);
		} catch (RejectedExecutionException e) {
			logger.warn(label + "Browser is disposed, task dropped");
		}
	}

	@Override
	public boolean isClosed() {
		// True as soon as dispose() runs, even before the queued close has taken effect.
		return disposed || browser.isClosed();
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public CompletableFuture<Void> clearCache() {
		// Runs at once on the caller's thread, not through the task queue, and clears the cache of
		// the whole engine.
		return engine.httpCache().clear();
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setLinkHandling(BrowserOptions options) {
		((PopupPolicyHandler) handler).setPopupPolicy(options);
	}

	@Override
	public void setHandler(StateListener listener) {
		handler = listener;
	}

	@Override
	public StateListener getHandler() {
		return handler;
	}

	// The JX view is a heavyweight component that paints and takes focus by itself, so the canvas,
	// overlay, focus and window hand-overs the JavaFX view uses are not needed here.
	@Override
	public void setParent(SpriteCanvas canvas) {
	}

	@Override
	public void setClientHandler(WebOverlay overlay) {
	}

	@Override
	public void setFocusComponent(Component component) {
	}

	@Override
	public void setParentWindow(Frame frame, Frame chosen) {
	}

	/** A window of its own for a page the engine opens as a popup (closing it is watched by WindowCloseListener). */
	public static class PopupWindow extends javax.swing.JFrame {
		private static final long serialVersionUID = 1L;
	}
}

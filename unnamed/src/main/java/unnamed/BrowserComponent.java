package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.concurrent.CompletableFuture;

import javax.swing.border.Border;

/**
 * An embedded browser view as the client uses it, whichever engine draws it (see BrowserKind).
 */
public interface BrowserComponent {

	/** Receives the links a page wants to open in a new window. */
	interface StateListener {
		void openLink(String url, String target);
	}

	/**
	 * Tells which engine draws this view.
	 */
	BrowserKind getKind();

	/** Prefix for log lines of this view, ending with a space. */
	String getBrowserName();

	String getBrowserVersion();

	Component getComponent();

	void loadUrl(String url);

	void setHtmlContent(String html);

	void executeScript(String script);

	/** Calls target.function(args) in the page. */
	void callFunction(String target, String function, Object... args);

	/** Makes the value visible to the page's scripts as window[name]. */
	void bindObject(String name, Object value);

	/** Queues an event for the page's window.Loader. */
	void queueEvent(String name, String payload, boolean flag);

	void checkSendEventsFromQueue();

	void clear2(String name, String payload, boolean flag, boolean secondFlag);

	void reload();

	void clear();

	void dispose();

	boolean isClosed();

	boolean isLocked();

	/**
	 * The returned future carries no value and only signals that the cache clear has ended.
	 */
	CompletableFuture<Void> clearCache();

	void setUrl(String url);

	String getUrl();

	void setLinkHandling(BrowserOptions options);

	/**
	 * Only one listener is kept; getHandler returns the one set last.
	 */
	void setHandler(StateListener listener);

	StateListener getHandler();

	void setParent(SpriteCanvas canvas);

	void setClientHandler(WebOverlay overlay);

	void setFocusComponent(Component component);

	void setParentWindow(Frame frame, Frame chosen);

	void requestFocus();

	Dimension getSize();

	void setSize(Dimension size);

	void setPreferredSize(Dimension size);

	void setBorder(Border border);
}

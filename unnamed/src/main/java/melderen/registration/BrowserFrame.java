/*
 * A window that hosts an embedded browser page held by a ComponentHolder. The constructor creates
 * and registers the holder, attaches it to this frame and sets the page's links to open in the
 * system browser. It adds listeners on the holder's change support so that later page events act
 * on the frame. It then sizes, registers, tracks and places the window. dispose, loadUrl and the
 * getters work on the holder and browser that the constructor stores.
 */
package melderen.registration;

import java.awt.Dimension;

import javax.swing.JFrame;

import unnamed.AppContext2;
import unnamed.AppletUtils;
import unnamed.BrowserComponent;
import unnamed.BrowserKind;
import unnamed.BrowserOptions;
import unnamed.ComponentHolder;
import unnamed.FadingFrame;
import unnamed.FrameLocator;
import unnamed.ViewType;

public class BrowserFrame extends FadingFrame
{
	private static final long serialVersionUID = 8052819924116466198L;

	private ComponentHolder webview;
	private BrowserComponent browser;

	/**
	 * Passes a null browser kind and created=true to the full constructor.
	 */
	public BrowserFrame(AppContext2 appContext, boolean initialVisiblity, String url)
	{
		this(appContext, initialVisiblity, null, true, url);
	}

	public BrowserFrame(AppContext2 appContext, boolean initialVisiblity, BrowserKind kind, boolean created, String url)
	{
		setTitle("Plauderstube");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(200, 200));

		// getSize() is read here, before setClientSize runs at the end of the constructor, so the
		// holder receives the frame's size at that earlier point.
		webview = new ComponentHolder(url, null, appContext, ViewType.POPUP, getSize(), initialVisiblity, created, kind);
		AppContext2.shared.getComponentRegistry().register(webview);
		webview.attachTo(this);
		browser = webview.getBrowser();
		browser.setLinkHandling(BrowserOptions.OPEN_IN_SYSTEM_BROWSER);

		// Only JFX browsers get the console bridge. Because the listener runs on every pageLoaded
		// event, a fresh bridge is bound and the console hooks are reinstalled after each load.
		if (browser.getKind() == BrowserKind.JFX)
		{
			// route the page's console output to the Java side once it has loaded
			webview.changeSupport.addPropertyChangeListener("pageLoaded", event -> {
				BrowserComponent browser = getBrowser();
				JavaBridge bridge = new JavaBridge();
				browser.bindObject("java", bridge);
				// initTo must come after bindObject, because the scripts it installs call the
				// object bound under the name "java".
				bridge.initTo(browser);
			});
		}

		// Each change to the page's title property becomes the window title. The new value is cast
		// to String.
		webview.changeSupport.addPropertyChangeListener("title", event -> {
			try
			{
				setTitle((String) event.getNewValue());
			} catch (BrowserFrameException ignored)
			{
			}
		});

		getContentPane().add(browser.getComponent());

		// Gives a 400x500 client area. RegisterFrame overrides this with its own size after
		// super() returns.
		AppletUtils.setClientSize(this, 400, 500);
		AppContext2.registerFrame(this);
		FrameLocator.trackFrame(this);
		AppletUtils.setWindowIcons(this, appContext, AppletUtils.FRAME_ICONS);
		// Placement runs last, once the size and frame tracking are in place.
		FrameLocator.placeFrame(this);
	}

	@Override
	public void dispose()
	{
		try
		{
			// The frame is disposed before the holder. A BrowserFrameException from
			// super.dispose() skips webview.dispose().
			super.dispose();
			webview.dispose();
		} catch (BrowserFrameException ignored)
		{
		}
	}

	public void loadUrl(String url) {
		try
		{
			browser.loadUrl(url);
		} catch (BrowserFrameException ignored)
		{
		}
	}

	public BrowserComponent getBrowser() {
		return browser;
	}

	public ComponentHolder getWebview() {
		return webview;
	}
}

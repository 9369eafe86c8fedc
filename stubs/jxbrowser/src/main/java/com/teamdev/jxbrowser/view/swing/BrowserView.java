/* Stand-in for the embedded-browser engine, which no registry here serves: only what the client calls; it renders nothing. */
package com.teamdev.jxbrowser.view.swing;

import com.teamdev.jxbrowser.browser.Browser;
import java.awt.Component;

public class BrowserView extends Component {
    private final Browser browser;
    private BrowserView(Browser browser) { this.browser = browser; }
    public static BrowserView newInstance(Browser browser) { return new BrowserView(browser); }
    public Browser getBrowser() { return browser; }
}

/*
 * Checks a ComponentHolder web view: which browser engine it ends up with, a real HTML page
 * calling back through the Bridge, and the Bridge's rules for exposed functions and trusted page
 * events. The first test writes a temporary page whose Loader.initBridge sends a pageReady event,
 * which arrives on the static AppContext2.eventBus. The second test feeds AWT mouse and key events
 * to a holder and asks the Bridge which page time stamps they vouch for.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.webview.Bridge;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** A web view of the client: engine fallback, the page's calls through the Bridge, and the Bridge's rules. */
class WebViewBridgeTest {

    /** A popup view (as the web view store makes it) falls back to JavaFX and hands the page a Bridge. */
    @Test
    void pageCallsReachTheClientThroughTheBridge() throws Exception {
        AppContext2 ctx = new AppContext2("localhost", 1);
        // Only one event is expected; the poll below waits up to 20 seconds for the page to load
        // and answer.
        BlockingQueue<Object> events = new ArrayBlockingQueue<>(4);
        PropertyChangeListener listener = e -> events.add(e.getNewValue());
        AppContext2.eventBus.addPropertyChangeListener("pageReady", listener);
        Path page = Files.createTempFile("bridge", ".html");
        // The page's Loader.initBridge receives the Bridge and sends back the app id, whether
        // getNick is a function, and the browser type, joined by |.
        Files.writeString(page, "<html><head><title>Seite</title><script>window.Loader = { initBridge: function(b) {"
                + " b.sendClientEvent('pageReady', b.getAppId() + '|' + b.hasFunction('getNick') + '|' + b.getBrowserType()); } };"
                + "</script></head><body>x</body></html>");
        try {
            ComponentHolder holder = new ComponentHolder("K3StAppTest:7", null, ctx, ViewType.POPUP, new Dimension(300, 200), true, true, null);
            assertEquals(BrowserKind.JFX, holder.getBrowser().getKind(), "the JX stand-in is unsupported, so JavaFX serves");
            holder.loadUrl(page.toUri().toString());
            // The window id "K3StAppTest:7" yields the app id "K3StAppTest"; getNick counts as a
            // function; the engine reports jfx.
            assertEquals("K3StAppTest|true|jfx", events.poll(20, TimeUnit.SECONDS));
            holder.getBrowser().dispose();
        } finally {
            // The listener is removed and the page file deleted even when the page never answers.
            AppContext2.eventBus.removePropertyChangeListener("pageReady", listener);
            Files.delete(page);
        }
    }

    /** Only @JsAccessible methods count as functions; a page event is trusted within 10 ms of a real click or key. */
    @Test
    void bridgeFunctionsAndTrustedEvents() {
        AppContext2 ctx = new AppContext2("localhost", 1);
        ComponentHolder holder = new ComponentHolder("K3StAppTest:8", null, ctx, ViewType.POPUP, new Dimension(10, 10), false);
        Bridge bridge = new Bridge(holder.getBrowser(), holder);
        assertTrue(bridge.hasFunction("executeSlashCommand"));
        // hashCode exists on every object but does not count as a function, and neither does a
        // name with no method.
        assertFalse(bridge.hasFunction("hashCode"));
        assertFalse(bridge.hasFunction("nothing"));

        java.awt.Component c = holder.getComponent();
        holder.processEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 1000, 0, 1, 1, 1, false));
        // This later mouse move at 5000 vouches for nothing, so the check at 5000 below fails.
        holder.processEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 5000, 0, 1, 1, 0, false));
        assertTrue(bridge.isTrustedEvent("click", 991));
        assertTrue(bridge.isTrustedEvent("click", 1009));
        // Around the click at 1000, both 991 (9 ms before) and 1009 (9 ms after) count, while 1010
        // does not.
        assertFalse(bridge.isTrustedEvent("click", 1010));
        assertFalse(bridge.isTrustedEvent("click", 5000), "a move is no user action");
        assertFalse(bridge.isTrustedEvent("keydown", 1000), "a click does not vouch for a key press");
        holder.processEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 2000, 0, KeyEvent.VK_A, 'a'));
        // The key press at 2000 makes a keydown at 2005, 5 ms later, trusted.
        assertTrue(bridge.isTrustedEvent("keydown", 2005));
    }
}

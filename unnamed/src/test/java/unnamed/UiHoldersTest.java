/*
 * Tests the web views that ProfileStore keeps and the Bridge a page uses to reach a
 * ComponentHolder. The first test opens a view through an OpenViewTask and looks it up by key and
 * by group. It then gives the same server id a new key, and finally checks that the view is
 * dropped once its frame is disposed. The second test calls Bridge methods on a holder and records
 * the property changes they cause, in order.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import base.webview.Bridge;

/** The web views the client keeps (ProfileStore, ComponentHolder) and the page's bridge to them. */
public class UiHoldersTest {

    /**
     * Builds a task for a 320x200 popup with no browser engine; id is the server window id, key is
     * the lookup key, and the title comes from the key, so "app:1" gives "Titel app:1".
     */
    private static OpenViewTask open(ProfileStore store, String id, String key, boolean reuse) {
        return new OpenViewTask(store, "open", "webviews", id, key, null, "about:blank", false,
                new Dimension(320, 200), ViewType.POPUP, false, "Titel " + key, reuse, BrowserKind.NONE, null, null);
    }

    @Test
    public void openedViewIsFoundRenamedByItsIdAndDroppedWhenItsWindowCloses() throws Exception {
        ProfileStore store = new ProfileStore(new AppContext2("localhost", 1));
        open(store, "7", "app:1", false).run();
        ComponentHolder holder = store.findComponentHolder("app:1", null);
        assertNotNull(holder);
        assertEquals("Titel app:1", holder.getTitle());
        assertEquals("7", holder.getWindowId());
        Frame frame = holder.getFrame();
        assertTrue(frame.isShowing());
        // The view was opened with a null group, so a lookup under any other group finds nothing.
        assertNull(store.findComponentHolder("app:1", "other group"));

        // the same server id under a new key takes over the open view instead of opening another
        open(store, "7", "app:2", false).run();
        assertNull(store.findComponentHolder("app:1", null));
        assertSame(holder, store.findComponentHolder("app:2", null));
        assertEquals("Titel app:2", holder.getTitle());

        SwingUtilities.invokeAndWait(frame::dispose);
        // This empty task runs after any window events that dispose queued on the event thread, so
        // the store has handled the close before it is checked.
        SwingUtilities.invokeAndWait(() -> { });
        assertNull(store.findComponentHolder("app:2", null));
        assertTrue(holder.isClosed());
    }

    @Test
    public void pageCallsThroughTheBridgeReachTheHolder() {
        ComponentHolder holder = new ComponentHolder("app:3", null, new AppContext2("localhost", 1), ViewType.OVERLAY,
                new Dimension(100, 100), false, true, BrowserKind.NONE);
        Bridge bridge = new Bridge(holder.getBrowser(), holder);
        List<String> seen = new ArrayList<>();
        // Each change is recorded as name=value, so the list shows the order of the bridge calls.
        holder.changeSupport.addPropertyChangeListener(e -> seen.add(e.getPropertyName() + "=" + e.getNewValue()));

        bridge.setTitle("Hallo");
        bridge.sendEvent("ping", "[1]");
        assertEquals(List.of("title=Hallo", "ping=[1]"), seen);
        // The app id is the window id up to the colon: "app:3" gives "app".
        assertEquals("app", bridge.getAppId());
        assertTrue(bridge.getPageData().contains("\"windowId\":\"app:3\""));

        assertFalse(holder.isActive());
        bridge.onAppReady();
        assertTrue(holder.isActive() && holder.isAppReady());

        // only a real click within 10 ms of the page's time stamp counts as trusted
        holder.processEvent(new MouseEvent(new JPanel(), MouseEvent.MOUSE_CLICKED, 5000L, 0, 1, 1, 1, false));
        // The click is stamped 5000; 5009 is 9 ms later and counts, 5010 is 10 ms later and does
        // not, so the limit is strictly below 10 ms.
        assertTrue(bridge.isTrustedEvent("click", 5009L));
        assertFalse(bridge.isTrustedEvent("click", 5010L));
        // A mouse click does not make a key event trusted.
        assertFalse(bridge.isTrustedEvent("keydown", 5000L));
    }
}

package ui.paint;

import java.awt.Component;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.swing.Timer;

/**
 * Repaints that text components ask for while they paint: a later repaint for the blinking caret,
 * and a repaint of the owner after an embedded component has painted. Requests for a component
 * that already has one pending are merged.
 */
public class PaintScheduler {
    /** Caret blink interval in milliseconds. */
    public static final int BLINK_MILLIS = 500;

    /**
     * Identity-based, so two components that are equal() still get separate pending entries.
     * Synchronized so that adds and removes from different threads do not clash.
     */
    private static final Set<Component> pending = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<>()));

    /** Repaints the component once the blink interval has passed. */
    public static void scheduleRepaint(final Component component) {
        // A null component is ignored. add returns false while a repaint is pending, and that is
        // where requests get merged.
        if (component == null || !pending.add(component)) {
            return;
        }
        Timer timer = new Timer(BLINK_MILLIS, e -> {
            // Removed before repainting, so a request made during this repaint schedules a fresh
            // one instead of being merged away.
            pending.remove(component);
            component.repaint();
        });
        // One-shot: each pending entry fires exactly once.
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Repaints the owner of a component that has just painted, so the owner shows its new look;
     * at most once per blink interval, since the owner's paint may paint the component again.
     */
    public static void afterPaint(final Component owner) {
        scheduleRepaint(owner);
    }
}

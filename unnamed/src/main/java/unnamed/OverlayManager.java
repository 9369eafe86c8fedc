/*
 * Tracks popup overlays by id and removes them after a delay. display builds a popup for an id,
 * picking its type by whether the options carry an app URL, and replaces any earlier popup under
 * that id. scheduleRemoval queues an Expirable on the shared TaskQueue whose expiry calls remove,
 * which fires the popup's listeners before dropping it from the map.
 */
package unnamed;

import java.awt.Frame;
import java.awt.Rectangle;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OverlayManager {

    private final TaskQueue tasks = new TaskQueue();

    private Map<String, PopupPanel> overlays = new ConcurrentHashMap<>();

    public void handleRequest(ConfigReader config) {
        try {
            scheduleRemoval(config.getId(), config.getDelay());
        } catch (OverlayStateException e) {
        }
    }

    /**
     * A repeat request for an already scheduled id is ignored, so the first deadline stands; a
     * negative delay clamps to zero, and delay 250 gives a deadline 250,000,000 ns after now.
     */
    public void scheduleRemoval(String id, int delay) {
        if (tasks.isScheduled(id)) {
            return;
        }

        long timing = AppletUtils.nanoTime();

        long time = Math.max(delay, 0);

        // delay is in milliseconds, timing in nanoseconds
        timing += time * 1000000L;

        // Copied into a variable that is never reassigned so the anonymous class can capture it.
        long timings = timing;
        tasks.schedule(
            new Expirable(timings, id) {

                @Override
                public void onExpire() {
                    try {
                        OverlayManager.this.remove(id);
                    } catch (OverlayStateException e) {
                    }
                }

            }
        );
    }

    /**
     * Listeners fire while the popup is still in the map; an unknown id does nothing.
     */
    public void remove(String id) {
        PopupPanel add = overlays.get(id);
        if (add != null) {
            add.fireListeners();
        }
        overlays.remove(id);
    }

    public boolean display(AppContext2 context, Frame frame, TextLabel2 label, String text, OverlayConfig options, Rectangle bounds) {
        PopupPanel printer = null;
        final String id = options.getId();

        // With keepOld and an existing popup, the pending removal is cancelled so the old popup
        // stays, and no new one is built.
        if (options.isKeepOld() && overlays.get(id) != null) {
            tasks.cancel(id);
            return false;
        }

        if (label.getComponent() == null || label.container == null) {
            return false;
        }

        // Null bounds is the only path returning true, and it builds no popup.
        if (bounds == null) {
            return true;
        }

        if (options.getAppUrl().isEmpty()) {
            printer = new TabWindowClone(context, frame, label, text, options, bounds, this);
        } else {
            printer = new NativeComponentHost(context, frame, label, text, options, bounds, this);
        }

        // The displaced popup's listeners fire as if it had been removed.
        final PopupPanel previous = overlays.put(id, printer);

        if (previous != null) {
            previous.fireListeners();
        }

        return false;
    }

    public void cancel(String id) {
        try {
            tasks.cancel(id);
        } catch (OverlayStateException e) {
        }
    }

    public void dismiss(String label) {
        try {
            PopupPanel target = find(label);

            if (target != null) {
            }
        } catch (OverlayStateException e) {
        }
    }

    /**
     * Returns the first popup whose subtitle equals label; iteration order is unspecified, so with
     * duplicate subtitles which one wins is not fixed.
     */
    private PopupPanel find(String label) {
        try {
            for (Map.Entry<String, PopupPanel> entry : overlays.entrySet()) {
                PopupPanel target = entry.getValue();
                if (target.getSubtitle().equals(label)) {
                    return target;
                }
            }

            return null;
        } catch (OverlayStateException e) {
            return null;
        }
    }
}

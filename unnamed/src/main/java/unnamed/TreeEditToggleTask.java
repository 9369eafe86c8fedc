/*
 * Runnable that sets the canvas's "xMasTreeEdit" property to the captured flag and then schedules
 * an overlay update, doing nothing when the controller already reports that state for the canvas.
 */
package unnamed;

public class TreeEditToggleTask
    implements Runnable {

    public final DebugOverlayController controller;
    public final CacheUpdate cache;
    public final boolean enabled;

    @Override
    public void run() {
        SpriteCanvas canvas = cache.getCanvas();
        // The check keeps a repeated toggle from writing the property again and queuing a
        // redundant update.
        if(enabled != DebugOverlayController.isTreeEditEnabledFor(controller, canvas))
        {
            canvas.putProperty("xMasTreeEdit", enabled);
            DebugOverlayController.scheduleUpdateFor(controller, cache, false);
        }
    }

    public TreeEditToggleTask(DebugOverlayController controller, CacheUpdate cache, boolean enabled)
    {
        this.controller = controller;
        this.cache = cache;
        this.enabled = enabled;
    }
}

package unnamed;

/**
 * Sets the tree-edit flag on the cache's canvas and schedules an update only when the value
 * changes.
 */
public class DebugOverlayController$9
    implements Runnable {

    public final DebugOverlayController this$0;
    public final CacheUpdate val$cache;
    public final boolean val$enabled;

    @Override
    public void run() {
        SpriteCanvas canvas = val$cache.getCanvas();
        // Comparing first avoids redundant updates when the state is already as requested.
        if(val$enabled != DebugOverlayController.isTreeEditEnabledFor(this$0, canvas))
        {
            canvas.putProperty("xMasTreeEdit", val$enabled);
            DebugOverlayController.scheduleUpdateFor(this$0, val$cache, false);
        }
    }

    public DebugOverlayController$9(DebugOverlayController this$0, CacheUpdate cache, boolean enabled)
    {
        this.this$0 = this$0;
        val$cache = cache;
        val$enabled = enabled;
    }
}

package unnamed;

import java.util.Iterator;
import java.util.Vector;

/**
 * Runnable that places each Xmas present from the captured list on the canvas, then records it and
 * re-enables room input.
 */
public class DebugOverlayController$1 implements Runnable {

    public final DebugOverlayController this$0;
    public final Vector val$items;
    public final SpriteCanvas val$canvas;
    public final CacheUpdate val$cache;
    public final ConfigNode val$message;

    @Override
    public void run() {
        try
        {
        // A RenderException on any item ends the loop silently, so later presents in the list are
        // not placed.
        for(Iterator i = val$items.iterator(); i.hasNext();)
        {
			ConfigNode configNode = (ConfigNode)i.next();
			ConfigNode present = configNode.getChild("XMAS_PRESENT");
			short presentId = configNode.getShort("XMAS_PRESENT_POSITION_ID");
			DebugOverlayController.addDecorationItem(this$0, present, presentId, val$canvas, 1000, val$cache.getChannelKey());
			// Flushes after each item so the present is drawn before setPresent records it.
			val$canvas.flushQueue();
			this$0.setPresent(val$message, present, presentId);
			val$canvas.putProperty("w2RoomInputEnabled", true);
        }
        }
        catch(RenderException e) { }
    }

    public DebugOverlayController$1(DebugOverlayController this$0, Vector items, SpriteCanvas canvas, CacheUpdate cache, ConfigNode message)
    {
        this.this$0 = this$0;
        val$items = items;
        val$canvas = canvas;
        val$cache = cache;
        val$message = message;
    }
}

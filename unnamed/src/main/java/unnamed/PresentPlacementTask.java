package unnamed;

import java.util.Iterator;
import java.util.Vector;

/**
 * Runnable that places each Xmas present from the captured list on the canvas, then records it and
 * re-enables room input.
 */
public class PresentPlacementTask implements Runnable {

    public final DebugOverlayController controller;
    public final Vector items;
    public final SpriteCanvas canvas;
    public final CacheUpdate cache;
    public final ConfigNode message;

    /**
     * The input flag is set only inside the loop, so an empty list places nothing and leaves room
     * input untouched.
     */
    @Override
    public void run() {
        try
        {
        // A RenderException on any item ends the loop silently, so later presents in the list are
        // not placed.
        for(Iterator i = items.iterator(); i.hasNext();)
        {
			ConfigNode configNode = (ConfigNode)i.next();
			ConfigNode present = configNode.getChild("XMAS_PRESENT");
			short presentId = configNode.getShort("XMAS_PRESENT_POSITION_ID");
			// Each present is added before it is drawn and recorded, using the channel key of the
			// captured cache.
			DebugOverlayController.addDecorationItem(controller, present, presentId, canvas, 1000, cache.getChannelKey());
			// Flushes after each item so the present is drawn before setPresent records it.
			canvas.flushQueue();
			controller.setPresent(message, present, presentId);
			// Room input is re-enabled after every placed present, not only after the last one.
			canvas.putProperty("w2RoomInputEnabled", true);
        }
        }
        catch(RenderException e) { }
    }

    public PresentPlacementTask(DebugOverlayController controller, Vector items, SpriteCanvas canvas, CacheUpdate cache, ConfigNode message)
    {
        this.controller = controller;
        this.items = items;
        this.canvas = canvas;
        this.cache = cache;
        this.message = message;
    }
}

package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Hover handler for a candle: grows and lifts the candle on enter, restores it on exit.
 */
public class DebugOverlayController$4 extends MouseAdapter {

    public final DebugOverlayController this$0;
    public final CandleEditor val$candle;
    public final int val$slot;
    public final HoverImage val$hover;
    public final int val$width;
    public final int val$height;
    public final boolean val$fadeOut;

    @Override
    public void mouseEntered(MouseEvent e) {
        // Skips only when input is explicitly disabled; a missing property counts as enabled.
        if(!Boolean.FALSE.equals(val$candle.getProperty("w2RoomInputEnabled"))) {
			// Zoom is 1.1, so the candle grows by ten percent.
			float zoom = 1.0F + (float)10 / 100F;
            // lift the candle by half a tenth of its height while it grows
            ShapeRule candleGrowRule = new ShapeRule(100, 0, val$slot + val$candle.getHeight3() / 10 / 2, zoom, zoom);
            val$candle.addStep(candleGrowRule);
            // The hover image shrinks by the inverse, 1/1.1, centred horizontally.
            ShapeRule hoverShrinkRule = new ShapeRule(100, val$width / 2, val$height, 1.0F / zoom, 0.0F, 255, false);
            val$hover.addStep(hoverShrinkRule);
        }
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        if(!Boolean.FALSE.equals(val$candle.getProperty("w2RoomInputEnabled")))
        {
            // Returns the candle to its slot at normal scale over the same 100 units.
            ShapeRule candleShrinkRule = new ShapeRule(100, 0, val$slot, 1.0F, 1.0F);
            val$candle.addStep(candleShrinkRule);
            // With fadeOut the hover image ends fully transparent, otherwise fully opaque.
            ShapeRule hoverFadeRule = new ShapeRule(100, val$width, val$height, 1.0F, 0.0F, val$fadeOut ? 0 : 255, false);
            val$hover.addStep(hoverFadeRule);
        }
    }

    public DebugOverlayController$4(DebugOverlayController this$0, CandleEditor candle, int slot, HoverImage hover, int width, int height, boolean fadeOut)
    {
        super();
        this.this$0 = this$0;
        val$candle = candle;
        val$slot = slot;
        val$hover = hover;
        val$width = width;
        val$height = height;
        val$fadeOut = fadeOut;
    }
}

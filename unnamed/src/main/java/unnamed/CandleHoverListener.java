/*
 * Queues paired shape steps on a candle and a hover image as the mouse enters and leaves, unless
 * the candle's "w2RoomInputEnabled" property is Boolean.FALSE; a missing property still counts as
 * enabled. Entering grows the candle by the zoom and shrinks the hover image by its reciprocal,
 * and leaving returns the candle to scale 1 at slot.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class CandleHoverListener extends MouseAdapter {

    public final DebugOverlayController controller;
    public final CandleEditor candle;
    public final int slot;
    public final HoverImage hover;
    public final int width;
    public final int height;
    public final boolean fadeOut;

    @Override
    public void mouseEntered(MouseEvent e) {
        if(!Boolean.FALSE.equals(candle.getProperty("w2RoomInputEnabled"))) {
			// 10 / 100F is 0.1, so zoom is 1.1, and the hover image gets 1 / 1.1, about 0.91.
			float zoom = 1.0F + (float)10 / 100F;
            // lift the candle by half a tenth of its height while it grows
            ShapeRule candleGrowRule = new ShapeRule(100, 0, slot + candle.getWidgetHeight() / 10 / 2, zoom, zoom);
            candle.addStep(candleGrowRule);
            ShapeRule hoverShrinkRule = new ShapeRule(100, width / 2, height, 1.0F / zoom, 0.0F, 255, false);
            hover.addStep(hoverShrinkRule);
        }
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        if(!Boolean.FALSE.equals(candle.getProperty("w2RoomInputEnabled")))
        {
            ShapeRule candleShrinkRule = new ShapeRule(100, 0, slot, 1.0F, 1.0F);
            candle.addStep(candleShrinkRule);
            // With fadeOut set, this passes 0 where entering passed 255.
            ShapeRule hoverFadeRule = new ShapeRule(100, width, height, 1.0F, 0.0F, fadeOut ? 0 : 255, false);
            hover.addStep(hoverFadeRule);
        }
    }

    public CandleHoverListener(DebugOverlayController controller, CandleEditor candle, int slot, HoverImage hover, int width, int height, boolean fadeOut)
    {
        super();
        this.controller = controller;
        this.candle = candle;
        this.slot = slot;
        this.hover = hover;
        this.width = width;
        this.height = height;
        this.fadeOut = fadeOut;
    }
}

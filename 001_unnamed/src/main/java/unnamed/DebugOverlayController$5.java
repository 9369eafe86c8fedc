package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the placeholder at full alpha while hovered and nearly hides it on exit.
 */
public class DebugOverlayController$5 extends MouseAdapter {

    public final DebugOverlayController this$0;
    public final PlaceholderShape val$placeholder;

    @Override
    public void mouseEntered(MouseEvent e) {
        try
        {
            val$placeholder.addStep(new ShapeRule(0, 255, false));
        }
        catch(RenderException ex)
        {
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        try
        {
            // Alpha 1 rather than 0 keeps the shape barely present instead of fully removed.
            val$placeholder.addStep(new ShapeRule(0, 1, false));
        }
        catch(RenderException ex)
        {
        }
    }

    public DebugOverlayController$5(DebugOverlayController this$0, PlaceholderShape placeholder)
    {
        super();
        this.this$0 = this$0;
        val$placeholder = placeholder;
    }
}

/*
 * Mouse listener that appends a ShapeRule step to a placeholder shape when the pointer enters or
 * leaves, with 255 as the second argument on enter and 1 on exit.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class PlaceholderHoverListener extends MouseAdapter {

    public final DebugOverlayController controller;
    public final PlaceholderShape placeholder;

    @Override
    public void mouseEntered(MouseEvent e) {
        // A RenderException from addStep is caught and ignored, so a failed hover event adds no
        // step and never throws.
        try
        {
            placeholder.addStep(new ShapeRule(0, 255, false));
        }
        catch(RenderException ex)
        {
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        try
        {
            placeholder.addStep(new ShapeRule(0, 1, false));
        }
        catch(RenderException ex)
        {
        }
    }

    public PlaceholderHoverListener(DebugOverlayController controller, PlaceholderShape placeholder)
    {
        super();
        this.controller = controller;
        this.placeholder = placeholder;
    }
}

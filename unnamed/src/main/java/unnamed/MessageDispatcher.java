/*
 * Handles a sprite's change by parsing its value into parameters and looking up the sprite named
 * by the id parameter on the sender's canvas. Whichever of the two sprites is a ToolbarWidget is
 * then configured with the other one and the parameters.
 */
package unnamed;

import java.util.Map;

public class MessageDispatcher extends ParamParser {

    @Override
    public void onChange(Sprite sender, String value) {
        try {
            final Map params = parseParams(value);
            SpriteCanvas canvas = sender.getParent();
            // The parameters must contain id, or toString throws.
            Sprite receiver = canvas.getSprite(params.get("id").toString());

            Sprite target = null;
            // The looked-up sprite wins when both sprites are toolbar widgets.
            if (receiver instanceof ToolbarWidget)
                target = receiver;
            else if (sender instanceof ToolbarWidget)
                target = sender;

            if (target instanceof ToolbarWidget)
                ((ToolbarWidget) target).configure(
                        target == receiver ? sender : receiver, params);
        } catch (ParamException e) {
        }
    }
}

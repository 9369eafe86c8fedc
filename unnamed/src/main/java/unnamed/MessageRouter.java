/*
 * Ties a sprite to "W2E_ACTION" messages. onChange parses the sprite's parameters, reaches the
 * client context through the sprite's canvas, stores itself as the sprite's user data and
 * registers with that context's menu registry. onMessage then uses the stored session, parameters
 * and sprite, so it depends on onChange having run first. A matching message for this session and
 * this recipient sets the header of the sprite when it is a ZoomPanel.
 */
package unnamed;

import java.awt.Container;
import java.util.Map;

public class MessageRouter extends ParamParser implements MessageListener
{
    private ClientContext session = null;
    private Map parameters = null;
    private Sprite controller = null;

    @Override
    public void onChange ( Sprite sprite, String params )
    {
        parameters = parseParams(params);
        controller = sprite;
        SpriteCanvas canvas = sprite.getCanvas();
        session = canvas.getClientContext();
        sprite.setUserData(this);
        
        WeakListenerRegistry registry = session.getMenu();
        Object[] a = new Object[1];
        a[0] = "W2E_ACTION";
        registry.register(a, this);
    }
    
    @Override
    public boolean onMessage ( Payload event )
    {
        if (event instanceof ConfigNode && "W2E_ACTION".equals(event.getBody()))
        {
            ConfigNode message = (ConfigNode)event;
            String owner = message.getString("OWNER_NICK");
            // Messages whose owner differs from this session's token are ignored.
            if (owner.equals(session.getSessionToken()))
            {
                ConfigNode entry = message.getChild("W2E_ENTRY");
                String key = entry.getString("STRING_ID");
                // the recipient is taken from the parameters, else from the sprite's name
                if (key.equals(parameters.containsKey("rcptid") ? parameters.get("rcptid") : controller.getName())
                    && controller instanceof ZoomPanel)
                {
                    ((ZoomPanel)controller).setHeader(entry.getString("STRING_VALUE"));
                }
            }
        }
        // false is returned for every message, matched or not.
        return false;
    }
    
    /**
     * Walks up the parent chain from the canvas and stops at the first WhoisEditWindow; it returns
     * null when the chain ends without one.
     */
    public static WhoisEditWindow findAncestor ( SpriteCanvas from )
    {
        Container window = from, parent;
        do
        {
            parent = window;
            window = window.getParent();
        } while (!(window instanceof WhoisEditWindow) && (window != null && window != parent));
        return (WhoisEditWindow)window;
    }
}

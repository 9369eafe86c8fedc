/*
 * Declares what a host of AWT components provides: registering factories that turn a component
 * into a Sprite on a SpriteCanvas, setting or removing component arrays, and exposing content
 * bounds, container and root.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;

public interface ComponentHost {

    void registerFactory(final Component source, final ComponentFactory factory);
    
    void setComponents(final Component[] components);
    
    void removeComponents(final Component[] components);
    
    Rectangle getContentBounds();
    public Container getContainer();

    public DialogHost getRoot();

    public interface ComponentFactory {
        Sprite create(Component c, String un, final SpriteCanvas canvas);

    }

}

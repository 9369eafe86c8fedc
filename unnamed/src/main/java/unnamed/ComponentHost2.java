/*
 * Contract for an object that hosts an AWT component, exposing the component, its parent and a
 * containment test, plus image observers for still images and animated sprites.
 */
package unnamed;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.ImageObserver;

public interface ComponentHost2
    extends Nameable
{
    public abstract Component getComponent();

    public abstract String getName();

    public abstract boolean containsComponent(Component component);

    public abstract Component getParent();

    public abstract ImageObserver getImageObserver(Image image);

    public abstract ImageObserver getSpriteObserver(AnimatedImage animatedimage);
}

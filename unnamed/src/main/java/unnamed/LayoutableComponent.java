/*
 * Adapts an AWT Component to the ShapeTarget interface so that a layout can place, size and show
 * it. The positioning methods add the parent's insets and the stored offsets to the requested
 * coordinates and call validate only when the result differs from the current location or bounds.
 * setModel ties the wrapper to a LayoutContainer, and preferredSize changes on the component then
 * make that owner revalidate. Equality and hashing depend only on the wrapped component, so two
 * wrappers of the same component compare equal.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class LayoutableComponent implements ShapeTarget, PropertyChangeListener {

    private Component    component;
    private int          offsetX;
    private int          offsetY;
    private LayoutContainer owner;

    public LayoutableComponent(Component component) {
        this.component = component;
    }

    public Component getComponent() {
        return (component);
    }

    
    /**
     * Moves the component to the requested point shifted by the offsets and parent insets, and
     * always returns false.
     */
    @Override
    public boolean containsPoint(int x, int y) {
        final Insets insets = getParentInsets();
        final Point existing = component.getLocation();
        final Point next = new Point(x + offsetX + insets.left, y + offsetY + insets.top);
        if (!existing.equals(next)){
            component.setLocation(next);
            component.validate();
        }
        return false;
    }

    /**
     * A component without a parent gets zero insets, so coordinates are applied unchanged.
     */
    private final Insets getParentInsets() {
        try {
            Container parent = component.getParent();
            if(parent != null) {
                return parent.getInsets();
            } else {
                return new Insets(0, 0, 0, 0);
            }
        } catch(ComponentAccessException ex) {
            return null;
        }
    }

    @Override
    public boolean hitTestBorder(int width, int height) {
        try {
            boolean changed = (component.getWidth() != width) || (component.getHeight() != height);
            if(changed) {
                component.setSize(width, height);
                component.validate();
            }
            return changed;
        } catch(ComponentAccessException ex) {
            return false;
        }
    }

    /**
     * Example: with parent insets left 5 and top 10 and zero offsets, (20, 30, 100, 50) becomes
     * bounds (25, 40, 100, 50), and the call returns true only if those bounds differ from the
     * current ones.
     */
    @Override
    public boolean containsRect(int x, int y, int w, int h) {
        final Insets insets = getParentInsets();
        x += offsetX + insets.left;
        y += offsetY + insets.top;
        Rectangle existing = component.getBounds();
        Rectangle next = new Rectangle(x, y, w, h);
        if (!existing.equals(next)){
            component.setBounds(next);
            component.validate();
            return true;
        }
        return false;
    }
    
    
    @Override
    public int getWidgetWidth() {
        try {
            return component.getWidth();
        } catch(ComponentAccessException ex) {
            return 0;
        }
    }

    @Override
    public int getWidgetHeight() {
        try {
            return component.getHeight();
        } catch(ComponentAccessException ex) {
            return 0;
        }
    }

    @Override
    public boolean isHidden() {
        try {
            return component.isVisible();
        } catch(ComponentAccessException ex) {
            return false;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        try {
            component.setVisible(selected);
        } catch(ComponentAccessException ex) {
            
        }
    }

    @Override
    public Dimension getPreferredSize() {
        try {
            return component.getPreferredSize();
        } catch(ComponentAccessException ex) {
            return null;
        }
    }

    /**
     * Returns the component's actual x within its parent, which includes any insets added by the
     * positioning methods.
     */
    @Override
    public int getOffsetX() {
        try {
            return component.getX();
        } catch(ComponentAccessException ex) {
            return 0;
        }
    }

    /**
     * Returns the component's actual y within its parent, which likewise includes any added
     * insets.
     */
    @Override
    public int getOffsetY() {
        try {
            return component.getY();
        } catch(ComponentAccessException ex) {
            return 0;
        }
    }

    /**
     * Removing the listener first means repeated calls never register it twice, and passing null
     * detaches the wrapper from any owner.
     */
    @Override
    public void setModel(LayoutContainer owner) {
        this.owner = owner;
        component.removePropertyChangeListener("preferredSize", this);
        if (owner != null){
            component.addPropertyChangeListener("preferredSize", this);
        }
    }

    /**
     * Fires only for "preferredSize", the single property registered in setModel, so the owner can
     * lay out again with the new size.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (owner != null){
            owner.revalidate();
        }
    }

    @Override
    public void setClip(Shape clip) {
        // not implemented for Component
    }

    
    @Override
    public String toString() {
        return new StringBuilder().append("LayoutableComponent[").append(component).append("]").toString();
    }

    /**
     * Uses the same single field as equals, so equal wrappers always hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((component == null) ? 0 : component.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof LayoutableComponent))
                return false;
            LayoutableComponent other = (LayoutableComponent) obj;
            if (component == null) {
                if (other.component != null)
                    return false;
            } else if (!component.equals(other.component))
                return false;
            return true;
        } catch(ComponentAccessException ex) {
            return false;
        }
    }

}

package unnamed;

import java.beans.PropertyChangeListener;

/**
 * A property listener that belongs to an owner (usually the window that registered it).
 */
public abstract class PropertyListener implements PropertyChangeListener {
    /**
     * Set once at construction; subclasses can read it but never reassign it.
     */
    protected final Object owner;

    public PropertyListener(Object owner) {
        this.owner = owner;
    }
}

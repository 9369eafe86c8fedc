/*
 * Implementations expose the PropertyChangeSupport object through which their property changes are
 * published.
 */
package unnamed;

import java.beans.PropertyChangeSupport;

public interface ChangeSupplier {

    public PropertyChangeSupport changeSupport();
    
}

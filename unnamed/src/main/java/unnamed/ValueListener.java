/*
 * Property change listener that can also report a current value through getValue.
 */
package unnamed;

import java.beans.PropertyChangeListener;

public interface ValueListener extends PropertyChangeListener {
	Object getValue();
}

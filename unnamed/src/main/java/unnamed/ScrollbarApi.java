package unnamed;

import java.awt.Component;

/**
 * The scroll bar of a text view.
 */
public interface ScrollbarApi {
	/**
	 * Returns the component that displays this scroll bar.
	 */
	Component getComponent();
}

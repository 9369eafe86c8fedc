package unnamed;

import java.awt.Frame;

/**
 * One-method interface that returns an AWT Frame on request.
 */
public interface ParentWindowProvider {
    Frame getParentWindow();
}

/*
 * AWT panel that gives back one stored dimension as both its minimum and preferred size, under the
 * old and the current accessor names.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Panel;

public class FixedSizePanel extends Panel {
    /**
     * Public and mutable, so reassigning it changes what later size queries return.
     */
    public Dimension size;

    public FixedSizePanel(Dimension size) {
        this.size = size;
    }

    public Dimension minimumSize() {
        return this.size;
    }

    public Dimension preferredSize() {
        return this.minimumSize();
    }

    public Dimension getPreferredSize() {
        return this.minimumSize();
    }

    public Dimension getMinimumSize() {
        return this.minimumSize();
    }
}

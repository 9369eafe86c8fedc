/*
 * Declares a single repaint callback for objects that can redraw themselves.
 */
package unnamed;

public interface Repaintable {

    public void repaint();
}

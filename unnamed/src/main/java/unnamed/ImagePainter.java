/*
 * Interface for anything that paints itself into a graphics context within a view.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

public interface ImagePainter {
	void paintTo( final Graphics g, final Rectangle view, final ImageObserver observer);
}

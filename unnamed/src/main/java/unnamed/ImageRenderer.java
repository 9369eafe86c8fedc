/*
 * Declares an image drawer with separate background and foreground layers.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;

public interface ImageRenderer {
	void drawBackground(Graphics g, int x, int y, ImageObserver observer);

	void drawForeground(Graphics g, int x, int y, ImageObserver observer);
}

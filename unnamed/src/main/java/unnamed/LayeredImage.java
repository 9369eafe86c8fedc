/*
 * Draws an image with an optional overlay painted before it, but only on the first limit draw
 * calls. The wrapper methods turn a RenderException16 from the image into false, null or 0.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

public class LayeredImage {
  private final int limit;
  private final AnimatedImage overlay;
  private final AnimatedImage image;

  /**
   * Counts draw calls made while an overlay exists. It keeps rising past limit.
   */
  private int counter;

  public LayeredImage(int limit, AnimatedImage overlay, AnimatedImage image) {
    this.limit = limit;
    this.overlay = overlay;
    this.image = image;
  }

  /**
   * Uses one position for both the overlay and the image.
   */
  public boolean drawSafely(Graphics graphics, int x, int y, ImageObserver imageObserver) {
    try {
      return this.drawLayer(graphics, x, y, x, y, imageObserver);
    } catch (RenderException16 e) {
      return false;
    }
  }

  /**
   * For example, with limit 2, calls one and two draw the overlay (counter 0 and 1) and later
   * calls draw only the image. The result is always the image's draw result.
   */
  public boolean drawLayer(Graphics g, int ovX, int ovY, int imgX, int imgY, ImageObserver observer) {
    if (this.overlay != null) {
      // the overlay is only drawn for the first "limit" calls
      int cnt = this.counter;
      this.counter = cnt + 1;
      if (cnt < this.limit) {
        this.overlay.drawAt(g, ovX, ovY, observer);
      }
    }
    return this.image.drawAt(g, imgX, imgY, observer);
  }

  public Image getImage() {
    try {
      return this.image.getDisplayImage();
    } catch (RenderException16 e) {
      return null;
    }
  }

  public AnimatedImage getImageHolder() {
    return this.image;
  }

  /**
   * Returns the held image's width, and 0 when it cannot be read.
   */
  public int getImageWidth(ImageObserver imageObserver) {
    try {
      return this.image.getWidth(imageObserver);
    } catch (RenderException16 e) {
      return 0;
    }
  }

  /**
   * Returns the held image's height, and 0 when it cannot be read.
   */
  public int getImageHeight(ImageObserver imageObserver) {
    try {
      return this.image.getHeight(imageObserver);
    } catch (RenderException16 e) {
      return 0;
    }
  }
}

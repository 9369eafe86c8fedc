/*
 * Builds a per-pixel bitmap marking which pixels of an image are fully transparent, then answers
 * hit tests against it. The constructor draws the image into an ARGB buffer. If the image is not
 * fully loaded yet, this object stays registered as observer, and imageUpdate retries the load
 * once a frame is complete, all bits have arrived, or loading has failed or stopped. hitTest turns
 * a point into the bit index y * width + x. Points outside the image or with no mask built yet
 * report true.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.WritableRaster;
import java.util.BitSet;

/**
 * Bitmap mask of the fully transparent pixels of an image, used to perform pixel-hit tests.
 */
public class ImageHitMask implements ImageObserver {

    public ImageHitMask(Image image) {
        loadImage(image, true);
    }

    private final void loadImage(Image image, boolean progressive) {
        // Passing this as observer makes AWT call imageUpdate later when the size is not yet
        // known, which is when width or height come back as -1.
        this.width = image.getWidth(this);
        this.height = image.getHeight(this);
        if (this.width <= 0 || this.height <= 0) {
            return;
        }
        BufferedImage buffer = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);

        Graphics g = buffer.getGraphics();
        // The retry from imageUpdate passes a null observer, so a load that still fails there
        // registers no further callbacks.
        boolean successful = g.drawImage(image,0, 0, progressive ? this : null);
        if (successful) {
            buildMask(buffer);
        }
        buffer.flush();
    }

    private final void buildMask(BufferedImage image) {
        // One bit per pixel, row-major: for a 100-pixel-wide image, pixel (5, 2) is bit 205.
        BitSet bits = new BitSet(this.width * this.height);
        WritableRaster raster = image.getAlphaRaster();
        int[] data = new int[1];
        for (int x = 0; x < this.width; x++) {
            for (int y = 0; y < this.height; y++) {
                data = (int[])raster.getDataElements(x, y, data);
                // The top byte of the packed ARGB value is the alpha, so a set bit means alpha 0.
                bits.set(y * this.width + x, data[0] >>> 24 == 0);
            }
        }
        this.mask = bits;
    }

    @Override
    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
        try {
            ThreadKiller.registerImage(img, this.getClass().getName());
            System.out.println("" + img + " : " + flags);
            // keep waiting until a frame is complete or loading has ended
            if ((flags & (FRAMEBITS|ALLBITS|ERROR|ABORT)) == 0) {
                return true;
            }
            loadImage(img, false);
            // Returning false tells AWT this observer wants no further updates for the image.
            return false;
        } catch (ImageUpdateException e) {
            return false;
        }
    }

    private int width;
    private int height;
    /**
     * Stays null until a draw completes; hitTest's catch turns the resulting exception into true.
     */
    private BitSet mask;

    /**
     * Returns true if the point lies outside the image or on a fully transparent pixel.
     */
    public boolean hitTest(Point2D p) {
        int x = (int)p.getX();
        int y = (int)p.getY();
        if (isOutside(x, 0, this.width) || isOutside(y, 0, this.height)) {
            return true;
        }
        try {
            return this.mask.get(y * this.width + x);
        } catch (RuntimeException e) {
            // Also covers the case where width and height are known but the mask was never built.
            return true;
        }
    }

    private final boolean isOutside(int value, int lowerBound, int upperBound) {
        return (value < lowerBound || value >= upperBound);
    }
}

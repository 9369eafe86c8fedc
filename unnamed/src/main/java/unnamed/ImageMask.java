/*
 * Builds a per-pixel transparency mask from an AWT image, so callers can ask whether a point or
 * pixel index is fully transparent. The constructor draws the image into an ARGB copy and, if the
 * draw completes, records one bit per pixel. While the image is still loading, the mask stays
 * empty. imageUpdate retries the load once the toolkit reports the image complete, a frame, an
 * error or an abort.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.WritableRaster;
import java.util.BitSet;

public class ImageMask implements ImageObserver {

    private BitSet transparent;
    private int width;
    private int height;

    public ImageMask(Image image) {
        load(image, true);
    }

    private final void load(final Image image, final boolean blocking) {
        // Width and height are -1 while the image is still loading, which skips the build below
        // until a later imageUpdate.
        width = image.getWidth(this);
        height = image.getHeight(this);
        if (width > 0 && height > 0) {
            final BufferedImage copy = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            final Graphics g = copy.getGraphics();
            // Passing this only on the first load lets the toolkit call imageUpdate later.
            // drawImage returns false when not all pixels are available yet, and the mask is then
            // left unbuilt.
            final boolean loaded = g.drawImage(image, 0, 0, blocking ? this : null);
            if (loaded) {
                buildMask(copy);
            }
            copy.flush();
        }
    }

    private final void buildMask(final BufferedImage image) {
        final BitSet mask = new BitSet(width * height);
        final WritableRaster raster = image.getAlphaRaster();
        int pixel[] = new int[1];

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                pixel = (int[]) raster.getDataElements(x, y, pixel);
                final boolean transparent = isAlphaZero(pixel[0]) ? true : false;
                // Bits are row-major: with width 4, pixel (1, 2) maps to index 1 + 2 * 4 = 9.
                mask.set(x + y * width, transparent);
            }
        }
        transparent = mask;
    }

    public boolean isAlphaZero(final int pixel) {
        return (pixel >>> 24) == 0;
    }

    @Override
    public boolean imageUpdate(final Image image, final int flags, final int x, final int y, final int w, final int h) {
        try {
            ImageLogger.registerImage(image, getClass().getName());
            // Returning true keeps notifications coming for partial progress; after a reload, or
            // if registration throws, false stops them.
            if ((flags & (ALLBITS | FRAMEBITS | ERROR | ABORT)) != 0) {
                load(image, false);
            } else {
                return true;
            }
        } catch (final ImageRegistrationException e) {
        }
        return false;
    }

    /**
     * Tests if a point is transparent in the mask. Points outside the image,
     * or points that cannot be looked up, count as transparent.
     */
    public boolean isTransparentAt(final Point2D point) {
        final int xPos = (int) point.getX();
        final int yPos = (int) point.getY();
        if (!isOutOfRange(xPos, 0, width) && !isOutOfRange(yPos, 0, height)) {
            try {
                return transparent.get(xPos + yPos * width);
            } catch (final RuntimeException e) {
                return true;
            }
        }
        return true;
    }

    private final boolean isOutOfRange(final int value, final int min, final int max) {
        return value < min || value >= max;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getPixelCount() {
        try {
            return width * height;
        } catch (final ImageRegistrationException e) {
        }
        return 0;
    }

    public boolean isMasked(final int pixelId) {
        // Unlike isTransparentAt, this reports false when no mask has been built.
        return transparent != null && transparent.get(pixelId);
    }

}

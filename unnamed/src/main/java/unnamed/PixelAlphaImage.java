/*
 * Image mask whose per-pixel test looks only at bit 24 of the pixel value.
 */
package unnamed;

import java.awt.Image;

public class PixelAlphaImage extends ImageMask {
    public PixelAlphaImage(Image image) {
        super(image);
    }

    @Override
    public boolean isAlphaZero(int pixel) {
        try {
            return (pixel >>> 24 & 1) == 1;
        } catch (ConfigException6 e) {
            return false;
        }
    }
}

/*
 * Composite context that ignores the destination pixels and copies the source raster straight into
 * the output.
 */
package unnamed;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class RasterCopyContext implements CompositeContext {
    @Override
    public void dispose() {
    }

    @Override
    public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
        try {
            // A RasterException here leaves the output as it was.
            dstOut.setRect(src);
        } catch (RasterException e) {
        }

    }
}

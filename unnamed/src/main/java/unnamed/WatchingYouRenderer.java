/*
 * A list-entry renderer that draws one of five preloaded animated images to the left of an entry.
 * The image is chosen by parsing the string stored under the entry's key in the map given to
 * configure. Each image has its own vertical offset. Only paint draws anything; paintShadow
 * instead shifts the shared render context right by SHIFT, and the remaining hooks return false.
 */
package unnamed;

import base.HyperList;

import java.awt.Graphics;
import java.util.Map;

public class WatchingYouRenderer implements Renderer {

    private HyperList list;
    private static final int SHIFT = 43;
    /**
     * Indices 0 and 1 load the same file but are kept as separate slots; the stored value must be
     * 0 to 4 to index both arrays.
     */
    private final AnimatedImage[] images = new AnimatedImage[5];
    private final int[] offsets = new int[5];
    private Map <String, String > values;

    public WatchingYouRenderer(final ImageLoader loader, final HyperList list) {

        super();

        this.list = list;
        images[0] = loader.loadImage("pics/features/watching_you/boy...alwayscopy.gif", list);
        images[1] = loader.loadImage("pics/features/watching_you/boy...alwayscopy.gif", list);
        images[2] = loader.loadImage("pics/features/watching_you/girl...alwayscopy.gif", list);
        images[3] = loader.loadImage("pics/features/watching_you_ad/watchingyou_devil...alwayscopy.gif", list);
        images[4] = loader.loadImage("pics/features/watching_you_ad/watchingyou_angel...alwayscopy.gif", list);

        this.offsets[0] = 20;
        this.offsets[1] = 20;
        this.offsets[2] = 22;
        this.offsets[3] = 23;
        this.offsets[4] = 28;

    }

    private final Integer lookupValue(final String key) {
        try {
            // The map value is parsed as a decimal integer, so configure must have been called
            // before any lookup.
            return Integer.valueOf(values.get(key));
        }
        catch (FrameRuntimeException e) {
            return null;
        }
    }

    @Override
    public void configure(final Map <String, String > values) {
        try {
            // The map is kept by reference, so later changes to it show up in lookups.
            this.values = values;

        }
        catch (FrameRuntimeException e) {

        }
    }

    @Override
    public boolean paint(final Graphics graphics, final RenderContext context) {
        final String key = context.key;

        final int intValue = this.lookupValue(key);

        AnimatedImage currentImage;
        currentImage = this.images[intValue];
        final int offset = this.offsets[intValue];
        final int posY = context.y;
        // A positive alpha lowers the image by alpha minus 2 pixels, so alpha 5 adds 3, while zero
        // or negative adds nothing.
        final int alphaOffset = context.alpha > 0 ? context.alpha - 2 : 0;

        // the image is drawn left of the entry, raised by the offset of its type
        graphics.drawImage(currentImage.getDisplayImage(), context.x - SHIFT
                , posY - offset + 7 + alphaOffset, this.list);

        return true;
    }

    @Override
    public boolean paintOverlay(final Graphics graphics, final RenderContext context) {

        return false;
    }

    @Override
    public boolean isBlocking() {

        return false;
    }

    @Override
    public boolean paintForeground(final Graphics graphics, final RenderContext context) {

        return false;
    }

    @Override
    public boolean shouldPaint(final Graphics graphics, final RenderContext context) {

        return false;
    }

    @Override
    public boolean isDirty() {

        return true;
    }

    @Override
    public boolean isInteractive() {

        return false;
    }

    @Override
    public boolean paintShadow(final Graphics graphics, final RenderContext context) {
        // Mutates the caller's context, so any later painter using the same context sees x and
        // bounds.x moved 43 pixels right.
        context.x += SHIFT;
        context.bounds.x = context.bounds.x + SHIFT;

        return false;
    }
}

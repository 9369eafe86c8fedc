package unnamed;

import java.awt.Graphics2D;
import java.util.Set;

/**
 * Composite widget that renders three images as NinePatch-like slices.
 * <p>
 * The object keeps references to the current left/middle/right {@link AnimatedImage} instances and drives horizontal or vertical layout based on {@link #tiled}.
 */
public class ThreePartImage extends Sprite {
    /**
     * A single image may fill all three slots when built through the single-image constructor.
     */
    private AnimatedImage leftPart, middlePart, rightPart;
    private boolean tiled = false;

    /**
     * Creates a widget from three separate images.
     *
     * @param left left/top slice
     * @param middle middle image source
     * @param right right/bottom slice
     * @param width widget width
     * @param height widget height
     */
    public ThreePartImage(int id, String uid, AnimatedImage left, AnimatedImage middle, AnimatedImage right, int width, int height) {
        super(id, uid);

        this.leftPart = left;
        this.middlePart = middle;
        this.rightPart = right;

        this.width = width;
        this.height = height;

    }

    /**
     * Convenience constructor accepting an array of three images.
     *
     * @param images left/middle/right array
     */
    public ThreePartImage(int id, String uid, AnimatedImage[] images, int width, int height) {
        // The array needs at least three elements, otherwise the constructor throws
        // ArrayIndexOutOfBoundsException.
        this(id, uid, images[0], images[1], images[2], width, height);
    }

    /**
     * Convenience constructor when only single image is available.
     *
     * @param image single source image replicated to all three parts
     * @param width widget width
     * @param height widget height
     */
    public ThreePartImage(int id, String uid, AnimatedImage image, int width, int height) {
        this(id, uid, image, image, image, width, height);
    }

    /**
     * Creates a widget with explicit tiling axis mode.
     *
     * @param images left/middle/right image array
     * @param width widget width
     * @param height widget height
     * @param tiled true for vertical slice layout, false for horizontal slice layout
     */
    public ThreePartImage(int id, String uid, AnimatedImage[] images, int width, int height, boolean tiled) {
        this(id, uid, images, width, height);
        this.tiled = tiled;
    }

    /** A click on the image sends this command to the canvas listeners. */
    public void setAction(String command) {
        setClickCommand(command);
    }

    /**
     * Paints slices into the graphics context according to horizontal or vertical mode.
     * <p>
     * @param gc paint context supplying the graphics handle.
     */
    @Override
    public void paintSelf(GraphicsContext gc) {
        try {
            Graphics2D g2 = gc.getGraphics();
            // When not tiled, the ends keep their own widths and stretch to full height, and the
            // middle fills the gap. Example: width 100 with end widths 10 and 12 gives a middle at
            // x=10 that is 78 wide.
            if (!tiled) {
                g2.drawImage(leftPart.getDisplayImage(),
                        0, 0, leftPart.getWidth(null), height,
                        null);

                // If the end widths add up to more than the widget width, the middle width is
                // negative.
                g2.drawImage(middlePart.getDisplayImage(),
                        leftPart.getWidth(null), 0,
                        width - (leftPart.getWidth(null) + rightPart.getWidth(null)), height,
                        null);

                g2.drawImage(rightPart.getDisplayImage(),
                        width - rightPart.getWidth(null), 0,
                        rightPart.getWidth(null), height,
                        null);
            } else {
                // When tiled, the first and last images keep their heights and stretch to full
                // width, and the middle fills the vertical gap between them.
                g2.drawImage(leftPart.getDisplayImage(),
                        0, 0,
                        width, leftPart.getHeight(null),
                        null);

                g2.drawImage(middlePart.getDisplayImage(),
                        0, leftPart.getHeight(null),
                        width, height - (leftPart.getHeight(null) + rightPart.getHeight(null)),
                        null);

                g2.drawImage(rightPart.getDisplayImage(),
                        0, height - rightPart.getHeight(null),
                        width, rightPart.getHeight(null),
                        null);
            }
        } catch (Exception ignore) {}
    }

    @Override
    public void collectImages(Set images) {
        // The same image can be collected up to three times when it is reused across slots.
        // Duplicates are handled by the Set.
        collectOne(images, leftPart);
        collectOne(images, middlePart);
        collectOne(images, rightPart);
    }
}

/*
 * Abstract base for building scene objects. It keeps the application context, the image loader
 * fetched from that context and the sprite canvas, and re-exports orientation, anchor and
 * size-mode values as constants. The create methods either build SceneNode boxes directly or load
 * an AnimatedImage for a label through the stored loader, passing the canvas along.
 */
package unnamed;

import java.awt.Component;

public abstract class WidgetFactory
implements Provider {
    /**
     * These aliases let subclasses and callers name the enum values through this class.
     */
    public static final Orientation VERTICAL = Orientation.Vertical;
    public static final Orientation HORIZONTAL = Orientation.Horizontal;
    public static final Anchor2 ANCHOR_TOP_RIGHT = Anchor2.TOP_RIGHT;
    public static final Anchor2 ANCHOR_TOP = Anchor2.TOP;
    public static final Anchor2 ANCHOR_TOP_LEFT = Anchor2.TOP_LEFT;
    public static final Anchor2 ANCHOR_LEFT = Anchor2.LEFT;
    public static final Anchor2 ANCHOR_CENTER = Anchor2.CENTER;
    public static final Anchor2 ANCHOR_RIGHT = Anchor2.RIGHT;
    public static final Anchor2 ANCHOR_BOTTOM_RIGHT = Anchor2.BOTTOM_RIGHT;
    public static final Anchor2 ANCHOR_BOTTOM = Anchor2.BOTTOM;
    public static final Anchor2 ANCHOR_BOTTOM_LEFT = Anchor2.BOTTOM_LEFT;
    public static final LayoutSpec.SizeMode MAX_WIDTH_POLICY = LayoutSpec.SizeMode.MaxWidth;
    public static final LayoutSpec.SizeMode MAX_HEIGHT_POLICY = LayoutSpec.SizeMode.MaxHeight;
    public static final LayoutSpec.SizeMode RELATIVE_POLICY = LayoutSpec.SizeMode.Relative;
    public static final LayoutSpec.SizeMode ABSOLUTE_POLICY = LayoutSpec.SizeMode.Absolute;
    public static final LayoutSpec.SizeMode PREFERRED_POLICY = LayoutSpec.SizeMode.Preferred;
    public static final LayoutSpec.SizeMode PREFERRED_MAX_POLICY = LayoutSpec.SizeMode.PreferredMax;
    public static final LayoutSpec.SizeMode PREFERRED_MIN_POLICY = LayoutSpec.SizeMode.PreferredMin;
    public final AppContext context;
    public final AppContext2 factory;
    public final SpriteCanvas handler;

    public WidgetFactory(AppContext appContext, SpriteCanvas spriteCanvas) {
        this.context = appContext;
        // getImageLoader is called only once, here; all later icon loads go through the stored
        // result.
        this.factory = appContext.getImageLoader();
        this.handler = spriteCanvas;
    }

    public SceneNode createNamedBox(String name) {
        return new SceneNode(name);
    }

    public SceneNode createBox() {
        return new SceneNode();
    }

    public SceneNode createBoxWith(Sprite sprite, ElementNode ... nodes) {
        return new SceneNode(sprite, nodes);
    }

    public AnimatedImage createLabelled(LabelSource labelSource) {
        // The label text, the flag true and the canvas go to loadIcon, and its AnimatedImage is
        // returned as it is.
        return this.factory.loadIcon(labelSource.getLabel(), true, this.handler);
    }

    public static interface LabelSource {
        /**
         * Supplies the text that createLabelled passes to the image loader.
         */
        public String getLabel();
    }
}

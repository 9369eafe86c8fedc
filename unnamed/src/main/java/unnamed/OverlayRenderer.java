/*
 * Paints an overlay for a PathNode. Two static switches, shared by every instance, can turn all
 * drawing off. Otherwise a backdrop image and an alpha level are chosen from the node's
 * highlighted, dimmed and enabled flags before the inherited painting runs. The node may be null,
 * in which case the backdrop is always drawn and no alpha is set.
 */
package unnamed;

public class OverlayRenderer extends HoverImage {
    private static boolean drawSuppressed;
    private final PathNode state;
    private AnimatedImage backdrop;
    //绘制可用
    private static boolean drawEnabled;

    static { //静态成员变量
        try {
            OverlayRenderer.drawSuppressed = false; //是否取消绘制
            OverlayRenderer.drawEnabled = true;     //是否启用绘制
        }
        catch (StateRuntimeException2 ex) {}
    }

    public OverlayRenderer(final int n, final AnimatedImage animatedImage, final AnimatedImage backdrop, final PathNode state) {
        // The three null arguments leave those base-class slots empty; only n and the animated
        // image reach HoverImage.
        super(n, animatedImage, null, null, null);
        this.backdrop = backdrop;
        this.state = state;
    }

    @Override
    public void paintSelf(final GraphicsContext graphicsContext) {
        final boolean enabled = OverlayRenderer.drawEnabled;
        final boolean notSuppressed = !OverlayRenderer.drawSuppressed;
        // Either switch blocks painting: nothing is drawn, not even the backdrop or the inherited
        // image, unless drawEnabled is true and drawSuppressed is false.
        if (!enabled || !notSuppressed) {
            return;
        }
        if (this.state == null || this.state.getHighlighted()) {
            graphicsContext.getGraphics().drawImage(this.backdrop.getDisplayImage(), 0, 0, graphicsContext.getDrawableObserver(this.backdrop));
        }
        if (this.state != null) {
            // Alpha choice when the node is not highlighted: undimmed gives 0.0, dimmed and
            // disabled gives 0.3, dimmed and enabled gives 0.7. A highlighted node keeps whatever
            // alpha the graphics already has.
            if (!this.state.dimmed) {
                if (!this.state.getHighlighted()) {
                    GraphicsUtil.setAlpha(graphicsContext.getGraphics(), 0.0f);
                }
            }
            else if (!this.state.getEnabled() && !this.state.getHighlighted()) {
                GraphicsUtil.setAlpha(graphicsContext.getGraphics(), 0.3f);
            }
            else if (this.state.getEnabled() && !this.state.getHighlighted()) {
                GraphicsUtil.setAlpha(graphicsContext.getGraphics(), 0.7f);
            }
        }
        super.paintSelf(graphicsContext);
    }

    /**
     * The field is static, so this affects every OverlayRenderer at once.
     */
    public static void setDrawEnabled(final boolean drawEnabled) {
        OverlayRenderer.drawEnabled = drawEnabled;
    }

    public static void setDrawSuppressed(final boolean drawSuppressed) {
        OverlayRenderer.drawSuppressed = drawSuppressed;
    }

    public static boolean getDrawSuppressed() {
        return OverlayRenderer.drawSuppressed;
    }
}

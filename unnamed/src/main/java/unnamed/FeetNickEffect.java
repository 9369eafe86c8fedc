/*
 * Nickname renderer that puts an animated feet icon above the text and draws the text itself with
 * a translucent white outline. Both icons are loaded once in the constructor with the HyperList as
 * image observer. paintForeground picks the white or black icon from the text colour, and paint
 * handles the outlined text. All other hooks report false, and configure accepts no options.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Map;

/**
 * Nickname effect showing the feet icon.
 */
public class FeetNickEffect implements Renderer {

    private final HyperList hyperList;

    private static final Color TRANSLUCENT_WHITE = new Color(255, 255, 255, 50);

    private static final String BLACK_ICON_PATH = "pics/features/feet_nickeffect/schwarz.gif";

    private static final String WHITE_ICON_PATH = "pics/features/feet_nickeffect/weiss.gif";

    /**
     * Loaded with hyperList as observer so that list is notified as animation frames arrive.
     */
    private final AnimatedImage blackImage;
    private final AnimatedImage whiteImage;

    public FeetNickEffect(AppContext2 ctx, HyperList hyperList) {
        this.hyperList = hyperList;
        this.blackImage = ctx.loadImage(BLACK_ICON_PATH, hyperList);
        this.whiteImage = ctx.loadImage(WHITE_ICON_PATH, hyperList);
    }

    @Override
    public boolean paintForeground(Graphics g, RenderContext ctx) {
        // dark colors get the white icon, light ones the black icon
        boolean color_is_dark = AppletUtils.rgbSum(ctx.color) < 400;
        final AnimatedImage img = color_is_dark ? whiteImage : blackImage;

        // getDisplayImage is read on every paint, so each repaint shows whichever frame the
        // animated image currently offers.
        final Image anim_img = img.getDisplayImage();
        // Offset places the icon 10 px left of and 18 px above the text anchor point.
        g.drawImage(anim_img, ctx.x - 10, ctx.y - 18, hyperList);
        return true;
    }

    @Override
    public boolean paint(Graphics g, RenderContext ctx) {
        Color color = g.getColor();
        // A white pen colour is swapped for black before outlining, since the outline itself is
        // near-white; any other colour is kept.
        color = color.equals(Color.white) ? Color.black : color;
        // The outline colour is white at alpha 50 of 255.
        TextDrawing.drawOutlinedColored(g, ctx, color, true, 2, TRANSLUCENT_WHITE, 2);
        return false;
    }

    @Override
    public void configure(Map<String, String> configuration) {
        // no options
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean paintShadow(Graphics g, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean shouldPaint(Graphics g, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean paintOverlay(Graphics g, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

}

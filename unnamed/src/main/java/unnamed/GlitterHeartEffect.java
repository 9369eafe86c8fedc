/*
 * Renders a text with outlined glyphs in paint and overlays animated heart and sparkle sprites in
 * paintForeground, picking one of three styles for each text from the map given to configure. The
 * blue flag picks both the palette and the sprite file set. Both drawing passes take their frame
 * from the wall clock through currentFrame, so hearts and sparkles animate in step. Each sprite's
 * "imgstripe" string is rewritten just before it is drawn, so that string is shared, mutable
 * drawing state. configure must run before either paint method, because getParam reads the stored
 * map.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Map;

public class GlitterHeartEffect implements Renderer {

    /**
     * Twelve frames at one frame per 100 ms gives a 1.2 second loop.
     */
    private static final int FRAME_COUNT = 12;
    private boolean blue;
    private Color baseColor;
    private Map<String, String> params;
    private AnimatedImage smallLeftHeart;
    private AnimatedImage smallRightHeart;
    private AnimatedImage bigLeftHeart;
    private AnimatedImage bigRightHeart;
    private AnimatedImage sparkle;
    private HyperList hyperList;

    public GlitterHeartEffect(AppContext2 appContext, HyperList hyperList, boolean blue) {
        this.blue = blue;
        this.hyperList = hyperList;
        baseColor = blue ? new Color(199, 222, 255) : new Color(252, 199, 255);
        // Inserted into every sprite file name; the pink set has no suffix.
        String base = blue ? "-blue" : "";
        smallLeftHeart = appContext.loadImage("pics/features/glitzerherz/glitzerherz" + base + "_heartl_sprite_" + FRAME_COUNT + "f...w_33.h_29.png", hyperList);
        // Before each draw, the second field is replaced with the frame index, and drawSparkles
        // also replaces the third field with a clipped width.
        smallLeftHeart.putString("imgstripe", "0,0,33,29," + FRAME_COUNT);
        bigLeftHeart = appContext.loadImage("pics/features/glitzerherz/glitzerherz" + base + "_heartbigl_sprite_" + FRAME_COUNT + "f...w_37.h_34.png", hyperList);
        bigLeftHeart.putString("imgstripe", "0,0,37,34," + FRAME_COUNT);
        smallRightHeart = appContext.loadImage("pics/features/glitzerherz/glitzerherz" + base + "_heartr_sprite_" + FRAME_COUNT + "f...w_33.h_29.png", hyperList);
        smallRightHeart.putString("imgstripe", "0,0,33,29," + FRAME_COUNT);
        bigRightHeart = appContext.loadImage("pics/features/glitzerherz/glitzerherz" + base + "_heartbigr_sprite_" + FRAME_COUNT + "f...w_37.h_34.png", hyperList);
        bigRightHeart.putString("imgstripe", "0,0,37,34," + FRAME_COUNT);
        sparkle = appContext.loadImage("pics/features/glitzerherz/glitzerherz" + base + "_sparkle_sprite_" + FRAME_COUNT + "f_50...w_64.h_41.png", hyperList);
        sparkle.putString("imgstripe", "0,0,64,41," + FRAME_COUNT);
    }

    @Override
    public void configure(Map<String, String> map) {
        this.params = map;
    }

    /**
     * A missing key and a SilentException both give the empty string, so callers fall through to
     * the default style.
     */
    private final String getParam(String key) {
        try {
            String value = params.get(key);
            return value == null ? "" : value;
        } catch (SilentException e) {
            return "";
        }
    }

    @Override
    public boolean paint(Graphics g, RenderContext ctx) {
        try {
            // A text with no mapped value yields an empty string, which takes the default style.
            switch (getParam(ctx.text)) {
                case "3":
                    // The alpha rises from 5 to 20 to 30 across the three outline colors, all
                    // drawn around the opaque base color.
                    Color faintColor = blue ? new Color(0, 106, 255, 5) : new Color(30, 0, 255, 5);
                    Color midColor = blue ? new Color(0, 106, 255, 20) : new Color(145, 0, 255, 20);
                    Color strongColor = blue ? new Color(26, 121, 255, 30) : new Color(255, 0, 255, 30);
                    return TextDrawing.drawMultiOutlined(g, ctx, baseColor, false, 3, faintColor, 3, midColor, 2, strongColor, 1);
                case "2":
                case "1":
                default:
                    // Styles "1" and "2", and any other value, draw with the graphics object's
                    // current color rather than the palette.
                    return TextDrawing.drawOutlinedOffset(g, ctx, g.getColor(), false, 3);

            }
        } catch (SilentException e) {
            // A SilentException while drawing reports the text as not painted.
            return false;
        }
    }

    @Override
    public boolean paintForeground(Graphics g, RenderContext ctx) {
        // Style "2" draws sparkles and then falls through to the small hearts, while style "3"
        // uses the big hearts.
        switch (getParam(ctx.text)) {
            case "3":
                drawSparkles(g, ctx);
                drawHearts(true, g, ctx);
                break;
            case "2":
                drawSparkles(g, ctx);
            case "1":
            default:
                drawHearts(false, g, ctx);
                break;
        }
        // Reports success whatever style was drawn.
        return true;
    }

    // Tiles the sparkle strip over the text with alternating frames; the last tile is clipped to the remaining width.
    private final void drawSparkles(Graphics g, RenderContext ctx) {
        FontMetrics fm = g.getFontMetrics();
        int textWidth = fm.stringWidth(ctx.text);
        int frameWidth = 64;
        // For textWidth 150 this gives partition 2: full tiles are drawn at x and x+64, then a 22
        // px tile at x+128. When partition is 0, one tile textWidth wide is drawn with the left
        // frame.
        int partition = textWidth / frameWidth;
        int left = currentFrame();
        // Mirrors the frame, so left 4 gives right 7, and neighbouring tiles run in opposite
        // directions.
        int right = FRAME_COUNT - 1 - left;
        int x = ctx.x;
        int frame = left;
        for (int i = 0; i < partition; i++) {
            // The clipped tile after the loop reuses the frame of the last full tile.
            frame = (i % 2 == 0) ? left : right;
            sparkle.putString("imgstripe", "0," + frame + ",64,41," + FRAME_COUNT);
            // Places the strip 10 px above the font size, measured up from the baseline y.
            sparkle.drawAt(g, x, ctx.y - g.getFont().getSize() - 10, this.hyperList);
            x += frameWidth;
        }
        int rest = textWidth - (partition * frameWidth);
        sparkle.putString("imgstripe", "0," + frame + "," + rest + ",41," + FRAME_COUNT);
        sparkle.drawAt(g, x, ctx.y - g.getFont().getSize() - 10, this.hyperList);
    }

    @Override
    public boolean shouldPaint(Graphics g, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean paintOverlay(Graphics g, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean paintShadow(Graphics g, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    private final void drawHearts(boolean big, Graphics g, RenderContext ctx) {
        FontMetrics fm = g.getFontMetrics();
        int textWidth = fm.stringWidth(ctx.text);
        AnimatedImage leftHeart = big ? bigLeftHeart : smallLeftHeart;
        AnimatedImage rightHeart = big ? bigRightHeart : smallRightHeart;
        // This inset is smaller than the sprite widths of 37 and 33 px, so the hearts overhang
        // their anchor points.
        int heartWidth = big ? 25 : 20;
        int y = big ? ctx.y - g.getFont().getSize() - 7 : ctx.y - g.getFont().getSize() - 5;
        String imgstripe = big ? ",37,34," + FRAME_COUNT : ",33,29," + FRAME_COUNT;
        int left = currentFrame();
        int right = FRAME_COUNT - 1 - left;
        // Texts narrower than 40 px get only the left heart.
        boolean small = textWidth < 40;
        // At textWidth 60 the hearts sit at x-3 and x+40. At textWidth 100 with small hearts,
        // leftX = x+30-20 = x+10 and rightX = x+60.
        int leftX = (textWidth < 75) ? ctx.x - 3 : ctx.x + (int) (textWidth * 0.3) - heartWidth;
        int rightX = (textWidth < 75) ? ctx.x + textWidth - heartWidth : ctx.x + (int) (textWidth * 0.6);
        leftHeart.putString("imgstripe", "0," + left + imgstripe);
        leftHeart.drawAt(g, leftX, y, hyperList);
        if (!small) {
            rightHeart.putString("imgstripe", "0," + right + imgstripe);
            rightHeart.drawAt(g, rightX, y, hyperList);
        }
    }

    // Animation frame index, advancing every 100 ms.
    private final int currentFrame() {
        // At 123456789 ms, 1234567 % 12 gives frame 7.
        return (int) ((System.currentTimeMillis() / 100) % FRAME_COUNT);
    }

}

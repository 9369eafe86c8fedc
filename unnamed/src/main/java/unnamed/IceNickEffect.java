/*
 * Paints a nickname as styled text over an ice strip made of tiles placed 16 pixels apart. The
 * constructor loads fade-in, loop and fade-out images in two variants each. paintShadow sizes the
 * strip from the text width, and drawIcon picks a variant for each tile from the current period
 * and the tile's column. Only paint and paintShadow draw; the other painting hooks return false at
 * once.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Map;

public class IceNickEffect
    implements Renderer
{

    /**
     * The list is kept because drawIcon passes it to drawImage as the image observer for every
     * tile.
     */
    public IceNickEffect(AppContext2 appContext, HyperList hypercomponent)
    {
        list = hypercomponent;
        AppContext2 appcontext = appContext;
        String s = "pics/features/icenick/icefadein_a.png";
        fadeInA = appcontext.loadImage(s, hypercomponent);
        appcontext = appContext;
        s = "pics/features/icenick/icefadein_b.png";
        fadeInB = appcontext.loadImage(s, hypercomponent);
        appcontext = appContext;
        s = "pics/features/icenick/iceloop_a.png";
        loopA = appcontext.loadImage(s, hypercomponent);
        appcontext = appContext;
        s = "pics/features/icenick/iceloop_b.png";
        loopB = appcontext.loadImage(s, hypercomponent);
        appcontext = appContext;
        s = "pics/features/icenick/icefadeout_a.png";
        fadeOutA = appcontext.loadImage(s, hypercomponent);
        appcontext = appContext;
        s = "pics/features/icenick/icefadeout_b.png";
        fadeOutB = appcontext.loadImage(s, hypercomponent);
    }

    @Override
    public void configure(Map<String, String> map)
    {
    }

    @Override
    public boolean paint(Graphics g, Renderer.RenderContext ctx)
    {
        Graphics graphics = g;
        Renderer.RenderContext ctx2 = ctx;
        Color color = new Color(255, 255, 255, 255);
        Color color2 = new Color(168, 174, 234, 50);
        Color color4 = new Color(144, 152, 229, 255);
        // Passes opaque white, a translucent blue with alpha 50 and an opaque blue, and returns
        // whatever drawStyledText returns.
        return TextDrawing.drawStyledText(graphics, ctx2, color, true, 8, color2, 2, color4, 1);
    }

    @Override
    public boolean shouldPaint(Graphics g, Renderer.RenderContext ctx)
    {
        return false;
    }

    @Override
    public boolean isInteractive()
    {
        return false;
    }

    @Override
    public boolean paintForeground(Graphics g, Renderer.RenderContext ctx)
    {
        return false;
    }

    @Override
    public boolean paintOverlay(Graphics g, Renderer.RenderContext ctx)
    {
        return false;
    }

    @Override
    public boolean isBlocking()
    {
        return false;
    }

    @Override
    public boolean isDirty()
    {
        return false;
    }

    @Override
    public boolean paintShadow(Graphics g, Renderer.RenderContext ctx)
    {
        // alternates the two image variants on every period
        boolean valueA = ctx.time / ctx.period % 2 == 0;
        // Bold is set before measuring, so the width comes from the bold font's metrics.
        TextDrawing.makeBold(g);
        FontMetrics fontmetrics = g.getFontMetrics();
        String s = ctx.text;
        // The loop tile count is (width + 16) / 16, rounded, minus one. Example: width 40 gives
        // 3.5, rounded to 4, so valueF is 3: fade-in at column -1, loops at columns 0 to 2,
        // fade-out at column 3. Empty text gives 1 - 1 = 0 loops.
        int valueB = fontmetrics.stringWidth(s) + 16;
        int valueC = 1;
        double valueD = (double)valueB / (double)16;
        long valueE = Math.round(valueD);
        int valueF = (int)(valueE - (long)valueC);
        int valueG = ctx.y + -24;
        AnimatedImage animatedimage = fadeInA;
        AnimatedImage animatedimage2 = fadeInB;
        drawIcon(g, ctx.x, valueA, valueG, animatedimage, animatedimage2, -1);
        int i = 0;
        for(; i < valueF; i++)
        {
            AnimatedImage animatedimage3 = loopA;
            AnimatedImage animatedimage4 = loopB;
            drawIcon(g, ctx.x, valueA, valueG, animatedimage3, animatedimage4, i);
        }

        AnimatedImage animatedimage5 = fadeOutA;
        AnimatedImage animatedimage6 = fadeOutB;
        drawIcon(g, ctx.x, valueA, valueG, animatedimage5, animatedimage6, valueF);
        return false;
    }

    private final void drawIcon(Graphics g, int x, boolean flag, int y, AnimatedImage animatedimage, 
            AnimatedImage animatedimage1, int col)
    {
        Graphics graphics = g;
        // Column col starts at x + 8 + 16 * col, so column 0 sits at x + 8 and column -1 at x - 8.
        int valueB = x + ICON_OFFSET + (col << 4);
        int mx = y;
        // Uses the second variant when the column's evenness matches the flag, so neighbouring
        // tiles alternate. Java's remainder keeps the sign, so column -1 gives -1 and counts as
        // odd.
        if(col % 2 == 0 == flag)
        {
            Image image = animatedimage1.getDisplayImage();
            HyperList imageobserver = list;
            graphics.drawImage(image, valueB, mx, imageobserver);
            return;
        } else
        {
            Image image1 = animatedimage.getDisplayImage();
            HyperList imageobserver1 = list;
            graphics.drawImage(image1, valueB, mx, imageobserver1);
            return;
        }
    }

    private static final int ICON_OFFSET = 8;
    private HyperList list;
    private AnimatedImage fadeInA;
    private AnimatedImage fadeInB;
    private AnimatedImage loopA;
    private AnimatedImage loopB;
    private AnimatedImage fadeOutA;
    private AnimatedImage fadeOutB;
}

/*
 * Draws a text label decorated like a music analyzer: a strip of animated bar images behind the
 * text, a row of animated note images above it, and the text centered over the strip. All three
 * painting methods size themselves from the same bar count, so the text, bars and notes line up.
 * The bar images come in a bright set and a dark set, chosen on each paint by comparing two
 * colours.
 */
package unnamed;

import base.HyperList;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Map;

public class AnalyzerRenderer implements Renderer {
    private AppContext2 imageLoader;
    private HyperList hyperList;
    /**
     * Each array holds eight images. Bar i of a strip uses image i % 8, so strips longer than
     * eight bars repeat the pattern.
     */
    private AnimatedImage[] brightBars = new AnimatedImage[8];
    private AnimatedImage[] darkBars = new AnimatedImage[8];
    /**
     * Horizontal pixel step from one bar to the next; barsFor also divides the text width by it.
     */
    private int barSpacing = 13;
    private AnimatedImage[] noteImages = new AnimatedImage[3];
    /**
     * Horizontal pixel step between notes; a note is drawn only for each whole 30 pixels of strip
     * width.
     */
    private int noteSpacing = 30;
    public AnalyzerRenderer(AppContext2 imageLoader, HyperList hyperList) {
        this.imageLoader = imageLoader;
        this.hyperList = hyperList;
        // Both bar arrays have length 8, so one loop fills them, loading index i from matching
        // bright and dark file names.
        for (int i = 0; i < brightBars.length; i++) {
            brightBars[i] = imageLoader.loadImage("pics/features/musicnick/analyzer_bright_" + i + ".gif", hyperList);
            darkBars[i] = imageLoader.loadImage("pics/features/musicnick/analyzer_dark_" + i + ".gif", hyperList);
        }

        for (int i = 0; i < noteImages.length; i++) {
            noteImages[i] = imageLoader.loadImage("pics/features/musicnick/note_" + i + ".gif", hyperList);
        }
    }

    /**
     * Ignores every setting; all sizes come from the fields above.
     */
    @Override
    public void configure(Map<String, String> map) {

    }

    @Override
    public boolean paint(Graphics g, RenderContext ctx) {
        FontMetrics fm = g.getFontMetrics();
        int textWidth = fm.stringWidth(ctx.text);
        // Center the text over the bar strip
        int offset = (int) ((barsFor(textWidth) * barSpacing - textWidth) / 2.0);
        return TextDrawing.drawOffsetLabel(g, ctx, offset);
    }

    /**
     * Adds one bar to the whole-bar count, so the strip is always 1 to 13 px wider than the text:
     * 25 px gives 2 bars (26 px) and 26 px gives 3 bars (39 px). Empty text still gets one bar.
     */
    private final int barsFor(int width) {
        try {
            return width / barSpacing + 1;
        } catch (ArithmeticFault e) {
            return 0;
        }
    }

    @Override
    public boolean paintForeground(Graphics g, RenderContext ctx) {
        FontMetrics fm = g.getFontMetrics();
        int total = barsFor(fm.stringWidth(ctx.text)) * barSpacing;
        // Counts the whole notes that fit the strip and splits the leftover evenly on both sides.
        // For example, a 52 px strip holds 1 note starting 11 px in. A one-bar 13 px strip holds
        // none.
        int w = total / noteSpacing;
        int x = ctx.x + (int) ((total - w * noteSpacing) / 2.0);
        for (int i = 0; i < w; i++) {
            AnimatedImage image2D = noteImages[i % noteImages.length];
            // Notes and bars are both drawn 19 px above ctx.y.
            g.drawImage(image2D.getDisplayImage(), x, ctx.y - 19, hyperList);
            x += noteSpacing;
        }

        return true;
    }

    @Override
    public boolean shouldPaint(Graphics g, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean paintShadow(Graphics g, RenderContext ctx) {
        // Dark bars are used when the label colour has a lower luma than the colour currently set
        // on the graphics.
        boolean dark = AppletUtils.luma(ctx.color) < AppletUtils.luma(g.getColor());
        AnimatedImage[] images = dark ? darkBars : brightBars;
        FontMetrics fm = g.getFontMetrics();
        int w = barsFor(fm.stringWidth(ctx.text));
        int x = ctx.x;
        for (int i = 0; i < w; i++) {
            AnimatedImage image2D = images[i % images.length];
            g.drawImage(image2D.getDisplayImage(), x, ctx.y - 19, hyperList);
            x += barSpacing;
        }

        return true;
    }

    @Override
    public boolean paintOverlay(Graphics g, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public boolean isDirty() {
        return false;
    }
}

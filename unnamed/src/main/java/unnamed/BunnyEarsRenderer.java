/*
 * Draws a text label and, in a separate foreground pass, one of three images above it, chosen by a
 * colour looked up for the label's key. The constructor loads the images once through the icon
 * loader, and configure swaps in the key-to-colour map that paintForeground reads. paint moves
 * ctx.x right by the gap, so when the same context then reaches paintForeground, the image lines
 * up with the shifted text. The other hooks only return false.
 */
package unnamed;

import base.HyperList;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

public class BunnyEarsRenderer implements Renderer {
    private static final String BROWN_PATH = "pics/features/hasenohren/bunny-ears_brown.png";
    private static final String PINK_PATH = "pics/features/hasenohren/bunny-ears_pink.png";
    private static final String BLUE_PATH = "pics/features/hasenohren/bunny-ears_blue.png";
    /**
     * Horizontal padding in pixels, added both to the bounds width and to ctx.x in paint.
     */
    private static int gap = 4;
    private static final int NO_OFFSET = 0;
    private static final int yOffset = 15;
    private HyperList list;
    private Map<String, String> colorMap;
    private AnimatedImage brownIcon;
    private AnimatedImage pinkIcon;
    private AnimatedImage blueIcon;
    private AppContext2 iconLoader;

    public BunnyEarsRenderer(AppContext2 iconLoader, HyperList list) {
        this.list = list;
        this.colorMap = new HashMap<String, String>();
        this.iconLoader = iconLoader;
        this.pinkIcon = iconLoader.loadIcon(PINK_PATH, this.list);
        this.brownIcon = iconLoader.loadIcon(BROWN_PATH, this.list);
        this.blueIcon = iconLoader.loadIcon(BLUE_PATH, this.list);
    }

    @Override
    public void configure(Map<String, String> colorMap) {
        this.colorMap = colorMap;
    }

    private final String colorFor(String s) {
        return colorMap.get(s);
    }

    @Override
    public boolean paint(Graphics g, RenderContext ctx) {
        FontMetrics metrics = g.getFontMetrics();
        // Example: text 40 px wide and a gap of 4 give a bounds width of 44, and the text starts 4
        // px right of the incoming x.
        int stringWidth = metrics.stringWidth(ctx.text);
        FontMetrics metrics2 = g.getFontMetrics();
        int stringWidth2 = metrics2.stringWidth(ctx.key);
        ctx.bounds.width = NO_OFFSET + (stringWidth + gap);
        ctx.x += gap;// apply gap
        // Splits the text at the key's length, so the text must be at least as long as the key;
        // the rest is drawn after the key's measured width.
        String prefix = ctx.text.substring(0, ctx.key.length());
        String rest = ctx.text.substring(ctx.key.length());
        g.drawString(prefix, ctx.x, ctx.y);
        g.drawString(rest, ctx.x + stringWidth2, ctx.y);
        return false;
    }

    @Override
    public boolean paintShadow(Graphics g
    , RenderContext ctx) {
        return false;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public boolean shouldPaint(Graphics g
    , RenderContext ctx) {
        return false;
    }

    @Override
    public boolean paintOverlay(Graphics g
    , RenderContext ctx) {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean paintForeground(Graphics g
    , RenderContext ctx) {
        AnimatedImage icon = null;
        String motive = colorFor(ctx.key);
        // Colour brown picks the brown image, blue or grey picks the blue one, and any other value
        // picks the pink one.
        if (motive.equals("brown")) {
            icon = this.brownIcon;
        } else if (motive.equals("blue") || motive.equals("grey")) {
            icon = this.blueIcon;
        } else {
            icon = this.pinkIcon;
        }
        // Places the image 2 px left of x, with its top above the baseline by the font size plus
        // yOffset; for example, y 100 with font size 12 gives a top of 73.
        g.drawImage(icon.getDisplayImage(), ctx.x - 2
                , ctx.y - g.getFont().getSize() - yOffset
                , this.list
        );
        return false;
    }
}

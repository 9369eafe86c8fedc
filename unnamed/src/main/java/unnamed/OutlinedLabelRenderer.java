/*
 * Draws a text label in bold with a faint red halo and a black or white face, and reports through
 * its return value whether the label's measured width changed. paint falls back to a plain
 * drawString if outlined drawing throws. All other painting hooks return false, and configure
 * ignores its properties.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Map;

public class OutlinedLabelRenderer implements Renderer {
    public final AppContext2 owner;

    private static final Color haloColor = new Color(255, 0, 0, 50);

    public OutlinedLabelRenderer(AppContext2 owner) {
        this.owner = owner;
    }

    @Override
    public void configure(Map<String, String> properties) {
        // no-op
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
    public boolean paintShadow(Graphics g, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean paint(Graphics g, RenderContext ctx) {
        try {
            return drawOutlinedText(g, ctx);
        }
        catch (Exception e) {
            g.drawString(ctx.text, ctx.x, ctx.y);
        }

        return true;
    }

    public boolean drawOutlinedText(Graphics g, RenderContext ctx) {
        Color foreground = ctx.color;
        int brightness = AppletUtils.rgbSum(foreground);
        // The label colour only decides contrast: a sum under 400 selects white text, otherwise
        // black.
        boolean dark = brightness < 400;

        Font old = g.getFont();
        Font font = new Font(old.getName(), Font.BOLD, old.getSize());
        g.setFont(font);

        Color oldColor = g.getColor();

        g.setColor(haloColor);
        int stroke = 1;
        // i runs from -1 to 2 and j from -1 to 1, giving 12 offset copies in the translucent halo
        // colour, plus one more at x+2 below.
        for (int i = -stroke; i < stroke + 2; i++) {
            for (int j = -stroke; j < stroke + 1; j++) {
                g.drawString(ctx.text, ctx.x + i, ctx.y + j);
            }
        }
        g.drawString(ctx.text, ctx.x + 2, ctx.y);

        g.setColor(dark ? Color.WHITE : Color.BLACK);
        g.drawString(ctx.text, ctx.x, ctx.y);
        // Drawing the face twice, one pixel apart, thickens it horizontally.
        g.drawString(ctx.text, ctx.x + 1, ctx.y);

        int width = g.getFontMetrics().stringWidth(ctx.text) + 2;

        g.setColor(oldColor);
        g.setFont(old);

        // Returns true only when the stored width had to change: a label measuring 40 pixels,
        // stored as 0, becomes 42.
        if (ctx.bounds.width != width) {
            ctx.bounds.width = width;
            return true;
        }

        return false;
    }

    @Override
    public boolean paintForeground(Graphics g, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public boolean paintOverlay(Graphics g, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean shouldPaint(Graphics g, RenderContext ctx) {
        return true;
    }
}

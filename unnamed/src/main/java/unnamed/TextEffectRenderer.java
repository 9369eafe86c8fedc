/*
 * Draws a text whose leading part, as long as the key, flips horizontally and then vertically on a
 * repeating cycle, while the rest is drawn plainly after it. Only paint does any work; the other
 * Renderer hooks report nothing to do, and configure ignores its settings.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Map;

public class TextEffectRenderer implements Renderer {

    private static final long nanosPerMilli = 1000000;
    private static long nanosPerSecond = 1000 * nanosPerMilli;

    private AppContext2 host;

    public TextEffectRenderer(AppContext2 host) {
        this.host = host;
    }

    @Override
    public void configure(Map<String, String> settings) { }

    @Override
    public boolean paint(Graphics g, Renderer.RenderContext ctx) {
        String text = ctx.text;
        // Splits the text at the key's length, so the text must be at least as long as ctx.key or
        // substring throws.
        String part1 = text.substring(0, ctx.key.length());
        String part2 = text.substring(ctx.key.length());
        int offsetX = g.getFontMetrics().stringWidth(part1);
        Graphics2D gr = (Graphics2D) g;
        // Saved so each branch starts from the caller's transform and the transform can be
        // restored before the rest is drawn.
        final AffineTransform transform = gr.getTransform();

        long now = System.currentTimeMillis();
        int period = 7000;

        // Places the current moment in a 7000 ms cycle; adding part1's hash shifts the phase, so
        // different prefixes do not flip together.
        double time = ((double) ((now + part1.hashCode()) % period));

        // During the first 1500 ms the width scale runs along cos over one full turn: 1, then 0,
        // then -1, then 0, then 1. For example, time 750 gives scale -1, a mirrored prefix.
        // Shifting x by textWidth*(1-scale)/2 keeps it centred: at -1 the origin moves one full
        // width right, so the mirror covers the same span.
        if (time >= 1 && time < 1500) {
            gr.setTransform(transform);
            double scale = time / 1500.0;
            scale = Math.cos(scale * 2 * Math.PI);
            int textWidth = g.getFontMetrics().stringWidth(part1);
            gr.translate(ctx.x +
                    textWidth * ((1.0 - scale) / 2),
                    ctx.y);
            gr.scale(scale, 1.0);
            g.drawString(part1, 0, 0);

        } else if (time >= 3000 && time < 4500) {
            gr.setTransform(transform);
            double frac = (time - 3000) / 1500;
            double scale = Math.cos(frac * 2 * Math.PI);
            int ascent = g.getFontMetrics().getAscent();
            int midTextR = ctx.bounds.height / 2;
            int diff = ascent - midTextR;
            gr.translate(ctx.x,
                    ctx.y + diff * scale -
                            diff);
            gr.scale(1.0, scale);
            g.drawString(part1, 0, 0);

        } else {
            g.drawString(part1, ctx.x, ctx.y);
        }

        gr.setTransform(transform);
        // Placed at the measured width of the prefix, so it follows the unflipped prefix whatever
        // the transform did.
        g.drawString(part2, ctx.x + offsetX, ctx.y);

        // Update the bounds when the width of the full text has changed
        final int textWidth = g.getFontMetrics().stringWidth(ctx.text);
        // Returns true only when the stored width had to change, which tells the caller the bounds
        // grew or shrank.
        if (ctx.bounds.width != textWidth) {
            ctx.bounds.width = textWidth;
            return true;
        }

        return false;
    }

    @Override
    public boolean paintShadow(Graphics g, Renderer.RenderContext ctx) { return false; }

    @Override
    public boolean isDirty() { return false; }

    @Override
    public boolean paintForeground(Graphics g, Renderer.RenderContext ctx) { return false; }

    @Override
    public boolean shouldPaint(Graphics g, Renderer.RenderContext ctx) { return true; }

    @Override
    public boolean isBlocking() { return false; }

    @Override
    public boolean isInteractive() { return false; }

    @Override
    public boolean paintOverlay(Graphics g, Renderer.RenderContext ctx) { return false; }

}

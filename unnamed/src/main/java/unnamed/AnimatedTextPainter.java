/*
 * A text renderer that draws the part of rc.text the length of rc.key with a repeating horizontal
 * colour gradient that drifts with the wall clock, then draws the rest of the text plainly right
 * after it. Of all the hooks, only paint and shouldPaint return true. paint hands off to
 * paintGradientText and, if that throws, draws the whole text plainly instead. No frame state is
 * kept between calls: the position is worked out again from the current time on each paint.
 */
package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Map;

public class AnimatedTextPainter implements Renderer {
    public final AppContext2 host;
    public Color[] gradientColors = new Color[]{Color.MAGENTA, Color.RED, Color.ORANGE, Color.YELLOW, new Color(0, 215, 0), Color.BLUE, Color.MAGENTA, Color.RED, Color.ORANGE, Color.YELLOW, new Color(0, 215, 0), Color.BLUE};

    public AnimatedTextPainter(AppContext2 host) {
        this.host = host;
    }

    @Override
    public void configure(Map<String, String> props) {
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
    public boolean paintShadow(Graphics g, Renderer.RenderContext rc) {
        return false;
    }

    @Override
    public boolean paint(Graphics g, Renderer.RenderContext rc) {
        try {
            return this.paintGradientText(g, rc);
        } catch (Exception exception) {
            // Covers a key longer than the text (substring throws) or a Graphics that is not a
            // Graphics2D (the cast fails).
            g.drawString(rc.text, rc.x, rc.y);
        }
        return true;
    }

    @Override
    public boolean paintForeground(Graphics g, Renderer.RenderContext rc) {
        return false;
    }

    @Override
    public boolean paintOverlay(Graphics g, Renderer.RenderContext rc) {
        return false;
    }

    @Override
    public boolean shouldPaint(Graphics g, Renderer.RenderContext rc) {
        return true;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    /**
     * Draws the key part of the text with a moving rainbow gradient,
     * then the rest of the text plainly after it.
     */
    public boolean paintGradientText(Graphics g, Renderer.RenderContext rc) {
        // The key is only used for its length, so the prefix is the first key.length() characters
        // whatever they are.
        String s1 = rc.text.substring(0, rc.key.length());
        String tt = rc.text.substring(rc.key.length());
        int w1 = g.getFontMetrics().stringWidth(s1);
        FontMetrics fm = g.getFontMetrics();
        int w2 = fm.stringWidth(s1);
        // A prefix narrower than 100 px gets 50 px added, which widens every band and the swept
        // range. w1 is then no longer the drawn width, so w2 keeps the true width for placing the
        // tail.
        if (w1 < 100) {
            w1 += 50;
        }
        Graphics2D g2d2 = (Graphics2D) g;
        Paint originalPaint = g2d2.getPaint();
        Shape originalClip = g.getClip();
        Color[] colors = gradientColors;
        // width of one gradient band
        int gt = (w1 + 1) / ((colors.length + 1) / 2);
        // animation offset, advancing every 100 ms
        long t = System.currentTimeMillis() / 100L;
        // Example: a 60 px prefix becomes w1 = 110, and 12 colours give gt = 111 / 6 = 18. The
        // offset cycles over 18*12/2 = 108 px, moving one pixel per 100 ms. The loop then draws 14
        // bands, starting from rc.x - 110 + offset.
        t %= (long) (gt * colors.length / 2);
        int offset = (int) t;
        int startX = rc.x - w1 + offset;
        int startY = rc.y;
        int endX = rc.x + gt - w1 + offset;
        int endY = rc.y;
        fm = g.getFontMetrics();
        Rectangle clip = new Rectangle();
        clip.y = rc.y - fm.getHeight();
        // The strip starts one line height above the baseline and is three line heights tall, so
        // ascenders and descenders stay inside it.
        clip.height = fm.getHeight() * 3;
        clip.width = gt + 1;

        int idx = 0;
        for (int x = 0; x < (w1 << 1) + gt; x += gt) {
            idx++;
            Paint gradient = new GradientPaint(
                    startX,
                    startY,
                    colors[idx % colors.length],
                    endX,
                    endY,
                    colors[(idx + 1) % colors.length],
                    false);
            g2d2.setPaint(gradient);
            // Each pass clips to a vertical strip gt+1 px wide and redraws the whole prefix, so
            // only that strip shows this band's gradient. idx is incremented first, so the first
            // band uses colours 1 and 2.
            clip.x = startX;
            g.setClip(clip);
            g.drawString(s1, rc.x, rc.y);
            startX += gt;
            endX += gt;
        }

        g2d2.setPaint(originalPaint);
        // set the original clipping region
        g.setClip(originalClip);
        // Runs after the paint and the clip are restored, so the tail uses the caller's own paint
        // and is placed at the unpadded prefix width.
        g.drawString(tt, rc.x + w2, rc.y);
        return true;
    }
}

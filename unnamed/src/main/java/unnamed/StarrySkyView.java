/*
 * Draws a fading night sky over a region of the channel window until its end time or until the
 * channel window's state id changes. The constructor records the channel's state id, scatters 60
 * stars at random fractional positions with random twinkle offsets, and sets endTime on the
 * nanosecond scale that now() returns. Each paintRegion call checks those two end conditions first
 * and returns true once either holds. Otherwise it draws the gradient, stars, shooting star and
 * message, all scaled by one fade alpha, and returns false. dispose pulls endTime to the present,
 * so the next paint ends the sky.
 */
package unnamed;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Random;

/**
 * Darkens the channel window to a night sky for a while: twinkling stars, now and then a shooting
 * star, and the optional message "msg" in the middle. The sky fades in and out and ends early when
 * the channel window shows another channel.
 */
public class StarrySkyView extends CachedImage {
    /**
     * Converts millisecond settings to the nanosecond scale that now() and endTime use.
     */
    private static final long NANOS_PER_MILLI = 1_000_000L;
    private static final int DURATION_MILLIS = 20_000;
    private static final int FADE_MILLIS = 2_000;
    private static final int STAR_COUNT = 60;

    private final ChatFrame channel;
    private final String stateId;
    private final String message;
    private final float[] starX = new float[STAR_COUNT];
    private final float[] starY = new float[STAR_COUNT];
    /**
     * Offset in ms (0 to 1999) into the two-second twinkle cycle, so the stars do not pulse in
     * step.
     */
    private final int[] starPhase = new int[STAR_COUNT];
    /**
     * Not final because dispose moves it forward to end the effect early.
     */
    private long endTime;

    public StarrySkyView(ClientContext context, Hashtable params, ChatFrame channel) {
        super(context, params, 5_000);
        this.channel = channel;
        // Snapshot compared in paintRegion against the channel's current state id.
        this.stateId = channel.getStateId();
        String msg = getStringOr("msg", null);
        // The literal "\\<" is backslash plus '<', so an escaped "\<" in the parameter is shown as
        // a plain "<".
        this.message = msg == null ? null : msg.replace("\\<", "<");
        Random random = new Random();
        for (int i = 0; i < STAR_COUNT; i++) {
            starX[i] = random.nextFloat();
            starY[i] = random.nextFloat();
            starPhase[i] = random.nextInt(2_000);
        }
        // The int duration is widened to long by the multiplication, so 20_000 ms becomes
        // 20_000_000_000 ns without int overflow.
        this.endTime = now() + getIntOr("duration", DURATION_MILLIS) * NANOS_PER_MILLI;
    }

    @Override
    public boolean paintRegion(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
        if (!stateId.equals(channel.getStateId()) || now() > endTime) {
            return true;
        }
        int elapsed = elapsedMillis();
        int left = (int) ((endTime - now()) / NANOS_PER_MILLI);
        // fade in at the start, out at the end
        float alpha = Math.min(1f, Math.min(elapsed, left) / (float) FADE_MILLIS);
        // Works on a copy so the paint and colour changes below do not leak into the caller's
        // Graphics; it is disposed in finally.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setPaint(new GradientPaint(0, y, new Color(5, 10, 40, (int) (220 * alpha)), 0, y + height,
                    new Color(30, 30, 90, (int) (160 * alpha))));
            g2.fillRect(x, y, width, height);
            for (int i = 0; i < STAR_COUNT; i++) {
                // each star twinkles with its own phase over two seconds
                double twinkle = 0.5 + 0.5 * Math.sin((elapsed + starPhase[i]) * Math.PI / 1_000.0);
                // Stars are 1 to 3 pixels across, larger when brighter.
                int size = 1 + (int) (2 * twinkle);
                g2.setColor(new Color(255, 255, 220, (int) (255 * alpha * (0.3 + 0.7 * twinkle))));
                // Positions are fractions of the region, so stars keep their relative places when
                // the region is resized.
                int sx = x + (int) (starX[i] * width);
                int sy = y + (int) (starY[i] * height);
                g2.fillOval(sx - size / 2, sy - size / 2, size, size);
            }
            // a shooting star crosses the upper half once every four seconds
            int cycle = elapsed % 4_000;
            // Visible for the first 800 ms of each 4000 ms cycle. At cycle 400, t = 0.5, so the
            // head sits at 50% of the width and 20% of the height and is drawn at half the fade
            // alpha.
            if (cycle < 800) {
                float t = cycle / 800f;
                int sx = x + (int) (width * (0.1 + 0.8 * t));
                int sy = y + (int) (height * (0.05 + 0.3 * t));
                g2.setColor(new Color(255, 255, 255, (int) (255 * alpha * (1 - t))));
                // The tail trails 40 px left of and 15 px above the head.
                g2.drawLine(sx, sy, sx - 40, sy - 15);
            }
            if (message != null) {
                g2.setColor(new Color(255, 255, 200, (int) (255 * alpha)));
                int w = g2.getFontMetrics().stringWidth(message);
                // Centred horizontally, with its baseline at the vertical middle of the region.
                g2.drawString(message, x + (width - w) / 2, y + height / 2);
            }
        } finally {
            g2.dispose();
        }
        // False while the sky is still running.
        return false;
    }

    @Override
    public void paintImage(Graphics g, int x, int y, ImageObserver observer) {
    }

    @Override
    public void dispose() {
        // Once the clock passes this value, the next paintRegion call returns true without
        // drawing.
        endTime = now();
    }

    @Override
    public String getWidgetName() {
        return "StarrySky";
    }

    @Override
    public int getWidgetWidth() {
        return 0;
    }

    @Override
    public int getWidgetHeight() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}

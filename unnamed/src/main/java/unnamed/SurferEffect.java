/*
 * Animates a surfer riding a wave across the bottom of a region of the channel window for a fixed
 * 12 seconds, or until the channel window's state id changes. The constructor records that state
 * id, loads the surfer picture against the given label, and sets endTime on now()'s nanosecond
 * scale. Each paintRegion call first returns true if either end condition holds. Otherwise it
 * turns progressFraction over the same 12 s into the surfer's x position, builds a wave polygon
 * whose crest follows the surfer, draws the surfer on top with the message trailing to its left,
 * and returns false. dispose ends the ride at the next paint.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * A surfer rides a rolling wave along the bottom of the channel window from left to right, with
 * the optional message "msg" trailing behind. Ends when the surfer has left the window or the
 * channel window shows another channel.
 */
public class SurferEffect extends CachedImage {
    private static final long NANOS_PER_MILLI = 1_000_000L;
    /**
     * Sets both the end time and the progress span, so the surfer finishes crossing when the
     * effect ends.
     */
    private static final int RIDE_MILLIS = 12_000;
    private static final int WAVE_HEIGHT = 40;
    private static final String SURFER_IMAGE = "features/surfer/surfer...alwayscopy.gif";

    private final ChatFrame channel;
    private final String stateId;
    private final String message;
    private final AnimatedImage surfer;
    private long endTime;

    public SurferEffect(ClientContext context, Hashtable params, TextLabel2 label, ChatFrame channel) {
        super(context, params, 5_000);
        this.channel = channel;
        this.stateId = channel.getStateId();
        String msg = getStringOr("msg", null);
        this.message = msg == null ? null : msg.replace("\\<", "<");
        this.surfer = loadPicFor(SURFER_IMAGE, label);
        this.endTime = now() + RIDE_MILLIS * NANOS_PER_MILLI;
    }

    @Override
    public boolean paintRegion(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
        if (!stateId.equals(channel.getStateId()) || now() > endTime) {
            return true;
        }
        float progress = Math.min(1f, progressFraction(RIDE_MILLIS));
        int elapsed = elapsedMillis();
        // Keeps both sizes at least 1, so the position arithmetic holds even when the picture
        // reports 0 or -1.
        int surferWidth = Math.max(1, surfer.getWidth(observer));
        int surferHeight = Math.max(1, surfer.getHeight(observer));
        // the surfer starts left of the window and ends right of it
        int surferX = x - surferWidth + (int) ((width + surferWidth) * progress);
        // The wave's midline lies WAVE_HEIGHT / 2 = 20 px above the region's bottom.
        int base = y + height - WAVE_HEIGHT / 2;
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            Polygon wave = new Polygon();
            // The polygon starts at the bottom-left corner, samples the surface every 8 px, and
            // closes at the bottom-right corner.
            wave.addPoint(x, y + height);
            for (int px = x; px <= x + width; px += 8) {
                // Ripples repeat every 2π·40 px along the x axis and drift as elapsed grows.
                double phase = (px - x) / 40.0 - elapsed / 300.0;
                // the crest rises under the surfer
                double crest = Math.max(0, 1 - Math.abs(px - (surferX + surferWidth / 2)) / 120.0);
                // Subtracting moves points upward: a ripple of ±6 px plus up to 24 px of crest.
                int py = base - (int) (6 * Math.sin(phase) + WAVE_HEIGHT * 0.6 * crest);
                wave.addPoint(px, py);
            }
            wave.addPoint(x + width, y + height);
            g2.setColor(new Color(40, 120, 200, 170));
            g2.fillPolygon(wave);
            g2.setColor(new Color(255, 255, 255, 200));
            // Leaves out the closing bottom-right corner, so the white line runs from the
            // bottom-left corner along the surface only.
            g2.drawPolyline(wave.xpoints, wave.ypoints, wave.npoints - 1);
            // Puts the picture's bottom 6 px below the full crest height (base - 24), bobbing ±3
            // px with a period of 2π·200 ≈ 1257 ms.
            int surferY = base - (int) (WAVE_HEIGHT * 0.6) - surferHeight + 6
                    + (int) (3 * Math.sin(elapsed / 200.0));
            cacheImage(surfer.getDisplayImage());
            surfer.drawAt(g2, surferX, surferY, observer);
            if (message != null) {
                g2.setColor(Color.WHITE);
                int w = g2.getFontMetrics().stringWidth(message);
                // The text ends 10 px left of the surfer, with its baseline at the surfer's
                // vertical middle.
                g2.drawString(message, surferX - w - 10, surferY + surferHeight / 2);
            }
        } finally {
            g2.dispose();
        }
        return false;
    }

    @Override
    public void paintImage(Graphics g, int x, int y, ImageObserver observer) {
    }

    @Override
    public void dispose() {
        // The next paintRegion call, once the clock moves past this value, returns true.
        endTime = now();
    }

    @Override
    public String getWidgetName() {
        return "Surfer";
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

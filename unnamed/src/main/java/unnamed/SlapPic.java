/*
 * Runs a timed slap effect on a 64-pixel picture. The picture is drawn just left of the given
 * point and a hand animation appears beside it. A sound plays once, then the picture shakes before
 * the effect ends. On each repaint, paintRegion compares the nanosecond reading of now() against
 * startTime, which the constructor fixes, to pick the phase. drawStill and drawSlapping draw the
 * same framed picture and differ only in the horizontal shake offset. dispose ends the effect
 * early by moving endTime to the present.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class SlapPic extends CachedImage {
    private static final long NANOS_PER_MS = 1000000L;
    private static long NANOS_PER_SECOND;
    /**
     * Used only to set endTime: these 4 s plus SECOND_DELAY's 2 s give the 6 s lifetime.
     */
    private static final long FIRST_DELAY;
    private static final long SECOND_DELAY;
    /**
     * Nanoseconds as a double (1.5 s), added to the 2 s mark so the shake starts at 3.5 s.
     */
    private static final double SLAP_DELAY;
    /**
     * Side length in pixels of the drawn picture; the picture's right edge sits at the x passed to
     * paintRegion.
     */
    private static final int PIC_SIZE = 64;
    private static final String HAND_ANIM_PATH = "features/ohrfeige20/hand_ani.gif";
    private static final String SLAP_SOUND_PATH = "pics/features/ohrfeige20/slap.mp";
    
    private AnimatedImage handSprite;
    private AnimatedImage picSprite;
    private long startTime;
    private long endTime;
    /**
     * Set by the first frame that plays the sound, so later frames in either the pre-slap or the
     * shaking phase do not replay it.
     */
    private boolean slapped;
    private AudioClip slapSound;

    public SlapPic(MainWindow mainWindow, ClientContext context, TextLabel2 label, Hashtable params) {
        super(context, params, 6000);
        this.slapped = false;
        this.picSprite = loadPic(this.getStringOr("pic", ""));
        this.handSprite = loadPic(HAND_ANIM_PATH).copy();
        this.startTime = now();
        this.endTime = this.startTime + FIRST_DELAY + SECOND_DELAY;
        this.slapSound = context.loadMusic(SLAP_SOUND_PATH);
    }

    @Override
    public String getWidgetName() {
        return "SlapPic";
    }

    @Override
    public void paintImage(Graphics graphics, int x, int y, ImageObserver observer) {
    }

    /**
     * The widget reports zero size and is not enabled; all drawing happens in paintRegion, to the
     * left of x.
     */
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
        return false;
    }

    @Override
    public boolean paintRegion(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
        long currentTime = now();
        // Phases relative to startTime: picture only until 2 s, hand shown from 3.3 s (SLAP_DELAY
        // minus 0.2 s), slap at 3.5 s, shake after that until 6 s.
        if (currentTime < this.startTime + SECOND_DELAY) {
            this.drawStill(graphics, x, y, width, height, observer);
        } else if ((double)currentTime > (double)(this.startTime + SECOND_DELAY) + SLAP_DELAY) {
            this.drawSlapping(graphics, x, y, width, height, observer);
            this.cacheImage(this.handSprite.getDisplayImage());
            // Hand at x - 94, y + 5, which is 30 pixels left of the picture's left edge at x - 64.
            this.handSprite.drawAt(graphics, x - PIC_SIZE - 30, y + 5, observer);
            
            if (!this.slapped) {
                this.slapped = true;
                this.slapSound.play();
            }
        } else {
            // 1.5 s minus 0.2 s gives 1.3e9 ns, so this branch covers 3.3 s up to 3.5 s and the
            // sound starts just before the shake.
            double handOffset = SLAP_DELAY - 0.2D * (double)NANOS_PER_SECOND;
            if ((double)currentTime > (double)(this.startTime + SECOND_DELAY) + handOffset) {
                this.drawStill(graphics, x, y, width, height, observer);
                this.cacheImage(this.handSprite.getDisplayImage());
                this.handSprite.drawAt(graphics, x - PIC_SIZE - 30, y + 5, observer);
                
                if (!this.slapped) {
                    this.slapped = true;
                    this.slapSound.play();
                }
            } else {
                // Between 2 s and 3.3 s the picture and hand are drawn, with no sound yet.
                this.drawStill(graphics, x, y, width, height, observer);
                this.cacheImage(this.handSprite.getDisplayImage());
                this.handSprite.drawAt(graphics, x - PIC_SIZE - 30, y + 5, observer);
            }
        }
        // True once the 6 s end time has passed, or at once after dispose moved endTime to now.
        return now() > this.endTime;
    }

    private final void drawSlapping(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
        int left = x - PIC_SIZE;
        // Integer division by NANOS_PER_MS truncates the clock reading to whole milliseconds
        // before it becomes a double.
        double elapsed = (double)(now() / NANOS_PER_MS);
        double shakeStart = this.startTime + SECOND_DELAY;
        double slapTime = shakeStart + SLAP_DELAY;
        // Milliseconds since the slap began: shake start is 2 s plus 1.5 s after startTime.
        elapsed = elapsed - slapTime / 1000000.0D;
        // The amplitude halves every 200 ms: 40 px at 0 ms, 20 px at 200 ms, and 40/64 = 0.625 px
        // at 1200 ms, where the exponent reaches -6. Past that the shake stops, so it runs from
        // 3.5 s to 4.7 s.
        double exponent = -0.005D * elapsed;
        // shake horizontally with an exponentially decaying amplitude
        if (exponent >= -6.0D) {
            double amplitude = Math.pow(2.0D, exponent);
            amplitude *= 40.0D;
            // sin takes the elapsed milliseconds times 50 as radians, so the sign and size of the
            // offset change from frame to frame around x - 64.
            left = (int)((double)left + amplitude * Math.sin(50.0D * elapsed));
        }
        int top = y;
        Color previousColor = graphics.getColor();
        graphics.setColor(Color.black);
        // Black frame one pixel outside the 64x64 picture, spanning left-1 to left+64; the
        // caller's colour is restored afterwards.
        graphics.drawRect(left - 1, top - 1, PIC_SIZE + 1, PIC_SIZE + 1);
        graphics.setColor(previousColor);
        this.cacheImage(this.picSprite.getDisplayImage());
        TextLabel2.drawScaled(graphics, this.picSprite, left, top, PIC_SIZE, observer, new AnimatedImage.RenderOptions(observer));
    }

    private final void drawStill(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
        int left = x - PIC_SIZE;
        int top = y;
        Color previousColor = graphics.getColor();
        graphics.setColor(Color.black);
        graphics.drawRect(left - 1, top - 1, PIC_SIZE + 1, PIC_SIZE + 1);
        graphics.setColor(previousColor);
        this.cacheImage(this.picSprite.getDisplayImage());
        TextLabel2.drawScaled(graphics, this.picSprite, left, top, PIC_SIZE, observer, new AnimatedImage.RenderOptions(observer));
    }

    @Override
    public void dispose() {
        try {
            this.endTime = now();
        } catch (SilentException ignored) {
        }
    }

    static {
        // Assigned first because the three delays below are derived from it; as a non-final field
        // without an initializer, it holds 0 until this line runs.
        NANOS_PER_SECOND = 1000000000L;
        FIRST_DELAY = 4L * NANOS_PER_SECOND;
        SECOND_DELAY = 2L * NANOS_PER_SECOND;
        SLAP_DELAY = 1.5D * NANOS_PER_SECOND;
    }
}

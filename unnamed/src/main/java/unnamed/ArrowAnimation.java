/*
 * Plays a timed effect in which arrows appear at random spots over the drawing area, each with a
 * sound, a fade-in and a fixed lifetime, while a text message is drawn above them. The constructor
 * reads the arrow count and message from params, then builds one Arrow per count with a position,
 * a staggered start time and a rotating sound clip. Each paintRegion call draws the message and
 * then asks every Arrow to draw itself for the current now(). Arrows decide what to show only from
 * the clock, so the caller just repeats paintRegion until it returns true once now() passes
 * endTime.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

public class ArrowAnimation extends CachedImage {
    private final TextLabel2 label;
    private int count;
    private String message;
    /**
     * Total run time in now() units: 10 × 10⁹, which Arrow.draw's 1E06 millisecond conversion
     * turns into ten seconds.
     */
    private long duration = 10L * 1000L * 1000L * 1000L;
    private long endTime;
    private AudioClip[] sounds = new AudioClip[4];
    /**
     * One base unit of 10⁹. An arrow lives three of them and fades in over the first 0.7.
     */
    private static long baseDuration;
    private static final String ARROW_PIC = "features/arrow/arrow_ani.gif";
    private static final long NANOS_PER_MILLI = 1000L * 1000L;
    private static final String SOUND_PATH = "pics/features/arrow/zwoosh-and-plopp.mp";
    private ArrayList<Arrow> arrows;

    @Override
    public void dispose() {
    }

    static {
        try {
            baseDuration = 1L * 1000L * 1000L * 1000L;
        } catch (LevelError e) {
        }
    }

    public ArrowAnimation(ClientContext context, Hashtable params, TextLabel2 label) {
        super(context, params, 6000);
        this.label = label;

        long start = now();
        // Four clips are loaded from the same file. Arrows take them in turn by index % 4, so
        // arrow 5 uses clip 1.
        sounds[0] = context.loadMusic(SOUND_PATH);
        sounds[1] = context.loadMusic(SOUND_PATH);
        sounds[2] = context.loadMusic(SOUND_PATH);
        sounds[3] = context.loadMusic(SOUND_PATH);

        // A non-numeric "nr" makes parseInt throw NumberFormatException out of the constructor.
        count = Integer.parseInt(getStringOr("nr", "3"));
        message = getStringOr("msg", "");

        endTime = start + duration;

        Random random = new Random();
        arrows = new ArrayList<Arrow>();
        long remaining = duration - count * 700 * 1000L * 1000L;
        // The gap between start times is the time left after one three-unit arrow life, split into
        // count + 1 parts by long division. With count 3 it is (10e9 − 3e9) / 4 = 1.75e9, so
        // arrows start at 0, 1.75e9 and 3.5e9, and the last stops at 6.5e9, before endTime.
        double spacing = (duration - 3L * baseDuration) / (count + 1);
        double scale = 1.0;
        // Arrows shrink as the count grows: 11 to 15 gives 0.8, 16 to 20 gives 0.6 and above 20
        // gives 0.5.
        if (count > 20) {
            scale = 0.5;
        } else if (count > 15) {
            scale = 0.6;
        } else if (count > 10) {
            scale = 0.8;
        }

        for (int index = 0; index < count; index++) {
            double posX = randomX(random);
            double posY = randomY(random);
            // Only the directly preceding arrow is checked, so older arrows may still overlap.
            if (index > 0) {
                Arrow previous = arrows.get(index - 1);
                double prevX = Arrow.getX(previous);
                double prevY = Arrow.getY(previous);

                // keep each arrow away from the one before it
                for (; posX < (prevX + 0.3) && (posX > (prevX - 0.3) && posY < (prevY + 0.2) && posY > (prevY - 0.2)); posY = randomY(random)) {
                    posX = randomX(random);
                }
            }

            // Each arrow's delay is index × spacing.
            arrows.add(new Arrow(posX, posY, (double) index * spacing, remaining, scale, sounds[index % 4]));
        }
    }

    /**
     * Horizontal fraction of the width: nextDouble − 0.2, clamped at 0, plus 0.15, giving [0.15,
     * 0.95). A fifth of all draws land exactly on 0.15.
     */
    private final double randomX(Random random) {
        double value = random.nextDouble();
        double shifted = value - 0.2;
        if (shifted < 0.0) {
            shifted = 0.0;
        }

        return 0.15 + shifted;
    }

    /**
     * Vertical fraction in [0.2, 1.0]. Draws of 0.8 or more are clamped, so about a fifth land
     * exactly on 1.0.
     */
    private final double randomY(Random random) {
        double value = random.nextDouble() + 0.2;
        if (value > 1.0) {
            value = 1.0;
        }

        return value;
    }

    @Override
    public boolean paintRegion(Graphics graphics, int left, int top, int width, int height, ImageObserver observer) {
        this.drawMessage(graphics, left, top, width, height, observer);
        Iterator<Arrow> iterator = arrows.iterator();

        while (iterator.hasNext()) {
            Arrow arrow = iterator.next();
            arrow.draw(graphics, left, top, width, height, observer);
        }

        // True tells the caller the effect is over. In the count-3 example all arrows have already
        // stopped drawing by this point.
        boolean finished = now() > endTime;
        return finished;
    }

    /**
     * The position and size arguments are not used. The message is drawn in white with constant
     * offsets.
     */
    private final void drawMessage(Graphics graphics, int left, int top, int width, int height, ImageObserver observer) {
        try {
            label.textLabel.drawText(graphics, 1.0F, 0, 0, 30, message, Color.WHITE, (byte) 2);
        } catch (LevelError e) {
        }
    }

    @Override
    public void paintImage(Graphics graphics, int x, int y, ImageObserver observer) {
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
    public String getWidgetName() {
        return "Arrow";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public static long getBaseDuration() {
        return baseDuration;
    }

    /**
     * One arrow, with a fixed relative position, scale and clip, and absolute start and stop times
     * taken when it is constructed.
     */
    private class Arrow {
        private AnimatedImage image;
        private final double relX;
        private final double relY;
        private final double scale;
        private final long startTime;
        private final long stopTime;
        private final AudioClip sound;
        /**
         * Set on the first fade-in frame, so each arrow plays its sound only once.
         */
        private boolean played;

        public Arrow(double relX, double relY, double delay, long remaining, double scale, AudioClip sound) {
            this.relX = relX;
            this.relY = relY;
            this.scale = scale;
            this.sound = sound;
            // Each arrow draws from its own copy of the loaded animation.
            image = loadPic("features/arrow/arrow_ani.gif").copy();
            // Start times count from construction, not from the first paint, so the stagger runs
            // from when the animation was built.
            startTime = (long) (delay + now());
            stopTime = startTime + 3L * getBaseDuration();
        }

        public void draw(Graphics graphics, int left, int top, int width, int height, ImageObserver observer) {
            try {
                long current = now();
                // Timeline for each arrow: nothing before startTime or after stopTime, a fade-in
                // for the first 0.7 base units, then full opacity until startTime + 3 base units.
                if (current <= stopTime) {
                    if (current > startTime + 0.7 * getBaseDuration()) {
                        trackImage(image.getImage());
                        // x is width × relX minus half the unscaled image width. For example,
                        // width 800, relX 0.5 and a 60-pixel image give x 370.
                        image.drawScaled(graphics, (int) ((double) width * relX) - image.getWidth(observer) / 2, (int) ((double) height * relY - (double) image.getHeight(observer) / 2.5), (int) ((double) image.getWidth(observer) * scale), (int) ((double) image.getHeight(observer) * scale), observer);
                    } else if (current > startTime) {
                        if (!played) {
                            played = true;
                            sound.play();
                        }

                        // fade in over the first 70% of the base duration, in milliseconds
                        double fadeMillis = 0.7 * getBaseDuration() / 1E06;
                        // fractionSince gets the fade length as an int in milliseconds, which is
                        // 700 for a base of 10⁹.
                        float alpha = fractionSince(startTime, (int) fadeMillis);
                        GraphicsUtil.setAlpha(graphics, alpha);
                        trackImage(image.getImage());
                        image.drawScaled(graphics, (int) ((double) width * relX) - image.getWidth(observer) / 2, (int) ((double) height * relY - (double) image.getHeight(observer) / 2.5), (int) ((double) image.getWidth(observer) * scale), (int) ((double) image.getHeight(observer) * scale), observer);
                        // Restores full opacity so later drawing on the same Graphics is not
                        // faded.
                        GraphicsUtil.setAlpha(graphics, 1.0F);
                    }

                }
            } catch (LevelError e) {
            }
        }

        public static double getX(Arrow arrow) {
            return arrow.relX;
        }

        public static double getY(Arrow arrow) {
            return arrow.relY;
        }

    }
}

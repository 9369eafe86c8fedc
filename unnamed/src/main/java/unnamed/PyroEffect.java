package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Full-screen firework show drawn over a chat frame for LIFETIME (30 s). Fade in for 1 s, launch
 * bursts in three phases, stop launching 6 s before the end, then fade out over the last second.
 */
public class PyroEffect extends CachedImage
{

    /**
     * Number of nanoseconds in one millisecond.
     */
    private static final long MILLISECOND_NANOS = 1000000L;

    /**
     * Total number of nanoseconds in one second.
     * Used as base for timing calculations across the spark system.
     */
    private static long NANOS_PER_SECOND;

    /**
     * Total duration for the firework effect in nanoseconds.
     * Set to 30 seconds by default (30 * NANOS_PER_SECOND).
     */
    private static long LIFETIME;

    /**
     * Label handed to the constructor.
     */
    private TextLabel2 settings;

    /**
     * Chat frame this effect is shown for.
     */
    private ChatFrame session;

    /**
     * Session id of the chat frame when the effect started.
     * The effect stops once the frame reports a different id.
     */
    private String sessionId;

    /**
     * Time when the firework effect should end (in nanoseconds)
     * Calculated as startTime + LIFETIME
     */
    private long endTime;

    /**
     * Colors a burst may pick; each index matches the same index in SPARK_PATHS.
     */
    private static Color[] PALETTE;

    /**
     * Paths to spark sprite images for different colors
     */
    private static String[] SPARK_PATHS;

    /**
     * Spark sprites loaded from SPARK_PATHS.
     */
    private static AnimatedImage[] SPARK_SPRITES;

    /**
     * Array of points defining the shape of certain effect elements.
     * Even indices represent X coordinates, odd indices represent Y coordinates.
     */
    private static double[] CURVE_POINTS;

    public String sparklePath;

    private AnimatedImage sparkSprite;

    /**
     * Sprite image reference for trail sparkles.
     */
    private static final String SPARKLE_PATH = "features/starlight/sparkle_medium.png";
    private static AnimatedImage starSprite;

    private static final int MAX_BURSTS = 100;
    private static final int ZERO_INDEX = 0;

    /**
     * Time a burst takes to rise before it explodes.
     * Set to (2 * NANOS_PER_SECOND) nanoseconds.
     */
    private static long BURST_LIFE;

    private static long SPARK_LIFE;
    private static long TRAIL_WINDOW;
    private static final double SPARK_RADIUS = 15.0;
    private static final double BURST_RADIUS = 120.0;

    /**
     * Duration of the fade-in effect when starting the animation.
     */
    private static long FADE_IN;

    /**
     * Duration of the fade-out effect when ending the animation.
     */
    private static long FADE_OUT;

    /**
     * List of all active burst effects currently being displayed.
     */
    public ArrayList<Burst> bursts;

    private long startTime;
    private double rangeBase;
    private double rangeStep;
    private double rangeScale;

    static
    {
        try
        {
            NANOS_PER_SECOND = 1000000000L;
            LIFETIME = 30L * NANOS_PER_SECOND;
            PALETTE = new Color[] {
                new Color(255, 255, 255),
                new Color(248, 12, 12),
                new Color(248, 12, 223),
                new Color(251, 184, 244),
                new Color(14, 58, 244),
                new Color(7, 206, 249),
                new Color(7, 249, 201),
                new Color(178, 253, 238),
                new Color(5, 248, 102),
                new Color(31, 246, 46),
                new Color(253, 250, 8),
                new Color(249, 248, 124),
                new Color(249, 5, 124),
                new Color(212, 3, 48),
                new Color(49, 169, 36),
                new Color(49, 169, 246),
                new Color(152, 19, 191),
                new Color(203, 103, 232),
                new Color(203, 251, 250),
                new Color(15, 1, 208),
                new Color(243, 142, 20)
            };
            // Index-aligned with PALETTE: entry i is the sprite for colour i. Both tables must
            // keep the same length.
            SPARK_PATHS = (new String[] {
                   "features/fireworks/spark_255,255,255.png", "features/fireworks/spark_248,12,12.png", "features/fireworks/spark_248,12,223.png", "features/fireworks/spark_251,184,244.png", "features/fireworks/spark_14,58,244.png", "features/fireworks/spark_7,206,249.png", "features/fireworks/spark_7,249,201.png", "features/fireworks/spark_178,253,238.png", "features/fireworks/spark_5,248,102.png", "features/fireworks/spark_31,246,46.png", "features/fireworks/spark_253,250,8.png", "features/fireworks/spark_249,248,124.png", "features/fireworks/spark_249,5,124.png", "features/fireworks/spark_212,3,48.png", "features/fireworks/spark_49,169,36.png", "features/fireworks/spark_49,169,246.png", "features/fireworks/spark_152,19,191.png", "features/fireworks/spark_203,103,232.png", "features/fireworks/spark_203,251,250.png", "features/fireworks/spark_15,1,208.png", "features/fireworks/spark_243,142,20.png"
            });

            // Fixed at 21 slots. The constructor fills one per SPARK_PATHS entry, so SPARK_PATHS
            // must not grow past 21.
            SPARK_SPRITES = new AnimatedImage[21];
            CURVE_POINTS = new double[] {
                0.0, -20.0, 10.0, -36.0, 20.0, -44.0, 30.0, -47.0, 40.0, -47.0, 50.0, -44.0, 55.0, -41.0,
                60.0, -37.0, 65.0, -26.0, 67.0, -18.0, 66.0, -10.0, 62.0, 0.0, 55.0, 8.0, 50.0, 9.0,
                40.0, 21.0, 25.0, 31.0, 10.0, 42.0, 0.0, 50.0
            };
            BURST_LIFE = 2L * NANOS_PER_SECOND;
            SPARK_LIFE = 3L * NANOS_PER_SECOND;
            TRAIL_WINDOW = 2L * NANOS_PER_SECOND;
            FADE_IN = 1L * NANOS_PER_SECOND;
            FADE_OUT = 1L * NANOS_PER_SECOND;
        }
        catch (GameFaultA ex)
        {
        }
    }

    /**
     * Creates a new firework effect animation.
     * Initializes timing, loads sprites, and sets up initial state.
     *
     * @param context the client context containing application state
     * @param parent the table passed on to the base image
     * @param settings the label stored with this effect
     * @param session the chat frame whose session this effect belongs to
     */
    public PyroEffect(ClientContext context, Hashtable parent, TextLabel2 settings, ChatFrame session)
    {
        super(context, parent, 2000);

        this.sparklePath = "features/starlight/sparkle_medium.png";
        this.bursts = new ArrayList <Burst>();
        this.settings = settings;
        this.session = session;
        this.sessionId = session.getSessionId();
        this.startTime = now();
        this.endTime = startTime + LIFETIME;

        // sparklePath holds the same path as SPARKLE_PATH, so both fields load the same file.
        this.sparkSprite = loadPic(this.sparklePath);
        starSprite = loadPic(SPARKLE_PATH);

        for (int i = 0; i < SPARK_PATHS.length; ++i)
        {
            // The sprite tables are static, so every new effect reloads them and overwrites the
            // previous ones.
            PyroEffect.SPARK_SPRITES[i] = loadPic(SPARK_PATHS[i]);
        }
        // Limits for the three phases: rangeBase is in [3, 5), rangeStep in [4, 8) and rangeScale
        // in [8, 12). The highest cap is therefore under about 5 + 8 + 12 * 1.3 ≈ 28.6 bursts.
        rangeBase = 3.0 + (Math.random() * 2.0);
        rangeStep = 4.0 + (Math.random() * 4.0);
        rangeScale = 8.0 + (Math.random() * 4.0);
    }

    /**
     * Main paint method that renders the firework effect.
     * Manages burst creation, spark animation, and frame timing.
     *
     * @param g the graphics context to draw on
     * @param x the x-coordinate of the region (unused)
     * @param y the y-coordinate of the region (unused)
     * @param width the width of the drawing area
     * @param height the height of the drawing area
     * @param observer the image observer for asynchronous image loading
     * @return true when the effect should be removed, false to continue showing
     */
    @Override
    public boolean paintRegion(Graphics g, int x, int y, int width, int height, ImageObserver observer)
    {
        // A null frame or a changed session id ends the effect at once, because true tells the
        // caller to remove it.
        if (session != null && this.session.getSessionId().equals(this.sessionId))
        {
            this.drawFadeOverlay(g, width, height);
            long currentTime = now();
            boolean antialiasing = GraphicsUtil.isAntialiasing(g);
            // Antialiasing is switched on for the bursts and the caller's setting is put back at
            // line 284.
            GraphicsUtil.setAntialiasing(g, true);
            long showStart = this.startTime + FADE_IN;
            if (currentTime > showStart)
            {
                // The first burst skips the phase limits, so the list is never empty after the
                // fade-in.
                if (this.bursts.isEmpty())
                {
                    Burst firstBurst = new Burst(0.5, randomOffsetX(), randomOffsetY(), currentTime, BURST_LIFE,
                        sparkSprite, false);
                    this.bursts.add(firstBurst);
                }
                else
                {
                    // The show time is split into three phases that allow more and more bursts at once
                    double t = (LIFETIME - FADE_IN) - 2L * SPARK_LIFE;
                    double third = t / 3.0;

                    // Launching stops 2 * SPARK_LIFE (6 s) before endTime. A burst launched then
                    // rises for BURST_LIFE (2 s) and its sparks are drawn for up to 3 s more, so
                    // it is gone by endTime - 1 s, before the fade-out.
                    if (currentTime <= endTime - 2L * SPARK_LIFE)
                    {
                        if (currentTime > showStart + 2.0 * third)
                        {
                            final long phaseStart = (long) (showStart + 2.0 * third);
                            // fractionSince takes its span in milliseconds, hence third / 1E06.
                            final float fractionSince2 = fractionSince(phaseStart, third / 1E06);

                            // Jitters the third-phase level by up to ±0.3, so the limit wobbles
                            // instead of growing smoothly.
                            double posNegSign = Math.random() < 0.5 ? -1 : 1;
                            posNegSign *= 0.3 * Math.random();
                            float level = (float) (fractionSince2 + posNegSign);
                            double rangeBase2 = this.rangeBase + this.rangeStep;
                            rangeBase2 = rangeBase2 + this.rangeScale * level;
                            // Bursts stay in the list after they finish, so the size counts every
                            // burst launched so far and the limit caps that total. At most one
                            // burst is added per paint.
                            if (this.bursts.size() < rangeBase2)
                            {
                                this.spawnBurst(currentTime);
                            }
                        }
                        else if (currentTime > showStart + third)
                        {
                            final long phaseStart = (long) (showStart + third);
                            final float fractionSince3 = fractionSince(phaseStart, third / 1E06);

                            double rangeBase3 = this.rangeBase;
                            double rangeStep3 = this.rangeStep * fractionSince3;
                            rangeBase3 = rangeBase3 + rangeStep3;
                            if (this.bursts.size() < rangeBase3)
                            {
                                this.spawnBurst(currentTime);
                            }
                        }
                        else
                        {
                            final float fractionSince5 = fractionSince(showStart, third / 1E06);
                            // Example: with rangeBase 4, halfway through the first phase the limit
                            // is 2, so a third burst waits.
                            double rangeBase5 = this.rangeBase * fractionSince5;
                            final int size3 = this.bursts.size();
                            if (size3 < rangeBase5)
                            {
                                this.spawnBurst(currentTime);
                            }
                        }
                    }
                }
                for (Burst burst : this.bursts)
                {
                    Burst.drawBurst(burst, g, width, height, observer);
                }
            }
            GraphicsUtil.setAntialiasing(g, antialiasing);
            return now() > this.endTime;
        }
        return true;
    }

    /**
     * Spawns a new burst effect at the specified time.
     * Creates burst with randomized properties and adds to active bursts.
     *
     * @param currentTime the current system time in nanoseconds
     */
    private final void spawnBurst(long currentTime) {
        try
        {
            Burst burst = new Burst(
                0.5, randomOffsetX(), randomOffsetY(),
                currentTime, BURST_LIFE, sparkSprite,
                Math.random() >= 0.8
            );
            bursts.add(burst);
        }
        catch (GameFaultA e)
        {
        }
    }

    /**
     * Generates a random X coordinate offset for burst positioning.
     * Ensures bursts are distributed across the drawing area.
     *
     * @return a random X coordinate between 0.15 and 0.95
     */
    private final double randomOffsetX() {
        try
        {
            double offsetX = Math.random();
            // Values below 0.2 are clamped to 0, so about one launch in five lands exactly at 0.15
            // of the width.
            offsetX -= 0.2;
            if (offsetX < 0) offsetX = 0;
            offsetX += 0.15;
            return offsetX;
        }
        catch (GameFaultA e)
        {
            return 0.0;
        }
    }

    /**
     * Generates a random Y coordinate offset for burst positioning.
     * Positions bursts in the upper portion of the drawing area.
     *
     * @return a random Y coordinate between 0.15 and 0.35
     */
    private final double randomOffsetY() {
        double offsetY = 0.3;
        // 0.3 * random lies in [0, 0.3). Subtracting 0.1 and clamping at 0 puts one draw in three
        // exactly at 0.15 of the height.
        offsetY *= Math.random();
        offsetY -= 0.1;
        if (offsetY < 0) offsetY = 0;
        offsetY += 0.15;
        return offsetY;
    }

    /**
     * Draws a fade overlay for smooth entrance and exit effects.
     * Applies gradual alpha changes during fade periods.
     *
     * @param g the graphics context to draw on
     * @param width the width of the drawing area
     * @param height the height of the drawing area
     */
    private final void drawFadeOverlay(Graphics g, int width, int height) {
        long currentTime = now();
        Color savedColor = g.getColor();
        float savedAlpha = GraphicsUtil.getScale(g);
        float fadeFactor;

        // The dimming runs to 40% black. It ramps 0 → 0.4 during the first FADE_IN, holds at 0.4,
        // then ramps 0.4 → 0 during the last FADE_OUT.
        if (currentTime > endTime - FADE_OUT) {
            long endTimeNanos = endTime - FADE_OUT;
            int fadeOutMillis = (int) (FADE_OUT / MILLISECOND_NANOS);
            fadeFactor = fractionSince(endTimeNanos, fadeOutMillis);

            GraphicsUtil.setAlpha(g, (float) (0.4 * (1.0F - fadeFactor)));
            g.setColor(Color.BLACK);
            g.fillRect(0, 0, width, height);
        }
        else if (currentTime > startTime + FADE_IN)
        {
            GraphicsUtil.setAlpha(g, 0.4F);
            g.setColor(Color.BLACK);
            g.fillRect(0, 0, width, height);
        }
        else
        {
            long durationMs = FADE_IN / MILLISECOND_NANOS;
            fadeFactor = fractionSince(startTime, (int) durationMs);
            GraphicsUtil.setAlpha(g, (float) (0.4 * fadeFactor));
            g.setColor(Color.BLACK);
            g.fillRect(0, 0, width, height);
        }

        // The caller's colour and alpha are restored, so the bursts and later painting are not
        // dimmed.
        g.setColor(savedColor);
        GraphicsUtil.setAlpha(g, savedAlpha);
    }

    @Override
    public void paintImage(Graphics g, int x, int y, ImageObserver io)
    {
    }

    @Override
    public int getWidgetHeight()
    {
        return 0;
    }

    @Override
    public int getWidgetWidth()
    {
        return 0;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    /**
     * Ends the effect by moving its end time to now.
     */
    @Override
    public void dispose()
    {
        try {
            endTime = now();
        }
        catch (GameFaultA ex)
        {
        }
    }

    @Override
    public String getWidgetName()
    {
        return "Pyro";
    }

    /**
     * Returns SPARK_LIFE (3 s). Normal sparks and the burst explosion window use this value, while
     * bright trail sparks use getBrightTrailWindow (TRAIL_WINDOW, 2 s).
     */
    public static long getTrailWindow()
    {
        return SPARK_LIFE;
    }

    public static Color[] getPalette()
    {
        return PALETTE;
    }

    public static AnimatedImage[] getSparkSprites()
    {
        return PyroEffect.SPARK_SPRITES;
    }

    public static void assignImage(PyroEffect sparkEffect, Image img)
    {
        try {
            sparkEffect.cacheImage(img);
        }
        catch (GameFaultA ex)
        {
        }
    }

    public static AnimatedImage getStarSprite()
    {
        return starSprite;
    }

    public static double[] getCurvePoints()
    {
        return CURVE_POINTS;
    }

    public static long getBrightTrailWindow()
    {
        return TRAIL_WINDOW;
    }

    public static long getNanosPerSecond() {
        return NANOS_PER_SECOND;
    }

    public static void assignImageChecked(PyroEffect e, Image img) {
        try {
            e.cacheImage(img);
        } catch (GameFaultA ex) {
        }
    }

    /**
     * One streak with a sprite at its head, moving at constant velocity plus a downward pull of 15
     * px/s².
     */
    private class Spark
    {
        private double velocityX;
        private double velocityY;
        private final int startX;
        private final int startY;
        private final Color color;
        private final AnimatedImage sprite;
        private final long birthTime;
        private final double maxDistance;
        private final boolean bright;
        private final float alpha;

        public Spark(final double speed, final long birthTime, final int x, final int y, final Color color, final AnimatedImage sprite, final double maxDistance, final boolean shaped, final boolean bright) {
            this.birthTime = birthTime;
            this.startX = x;
            this.startY = y;
            this.color = color;
            this.sprite = sprite;
            this.maxDistance = maxDistance;
            this.bright = bright;
            // Bright sparks get alpha = (random / 1.2)^4, which is below about 0.48. Example: a
            // factor of 0.6 gives 0.1296, so the spark lives 13% of its window. Normal sparks get
            // 1.
            float factor = (float) (bright ? Math.random() / 1.2 : 1.0);
            this.alpha = factor * factor * factor * factor;
            // vx = speed·cosθ and vy = cosφ·sqrt(speed² - vx²), so the total speed never exceeds
            // speed.
            this.velocityX = Math.cos(Math.random() * 3.141592653589793) * speed;
            double cos = Math.cos(Math.random() * 3.141592653589793);
            double velocityX = this.velocityX;
            this.velocityY = cos * Math.sqrt(speed * speed - velocityX * velocityX);
            if (shaped) {
                // Scales the speed by the curve point whose slope matches the spark's direction
                double abs = Math.abs(this.velocityX);
                // Slope is vy / |vx|, so left and right sparks with the same angle get the same
                // scale. A vertical spark is treated as slope 0.
                double slope = abs == 0.0 ? 0.0 : this.velocityY / abs;
                double scale = 0.0;
                // For the table shown: the first slope is -36 / 10 = -3.6 with length 20, and the
                // last slope is 42 / 10 = 4.2 with length 50.
                double firstSlope = PyroEffect.getCurvePoints()[2] == 0.0 ? 0.0 : PyroEffect.getCurvePoints()[3] / PyroEffect.getCurvePoints()[2];
                double firstLength = length(PyroEffect.getCurvePoints()[0], PyroEffect.getCurvePoints()[1]);
                int last = PyroEffect.getCurvePoints().length - 4;
                double lastSlope = PyroEffect.getCurvePoints()[2] == 0.0 ? 0.0 : PyroEffect.getCurvePoints()[last + 1] / PyroEffect.getCurvePoints()[last];
                double lastLength = length(PyroEffect.getCurvePoints()[last + 2], PyroEffect.getCurvePoints()[last + 2 + 1]);
                if (slope < 0.0 && slope < firstSlope) {
                    scale = firstLength;
                } else if (slope > 0.0 && slope > lastSlope) {
                    scale = lastLength;
                } else {
                    for (int i = 0; i < PyroEffect.getCurvePoints().length; i += 2) {
                        double pointSlope = PyroEffect.getCurvePoints()[i] == 0.0 ? 0.0 : PyroEffect.getCurvePoints()[i + 1] / PyroEffect.getCurvePoints()[i];
                        double pointLength = length(PyroEffect.getCurvePoints()[i], PyroEffect.getCurvePoints()[i + 1]);
                        // Picks the first point whose slope is at or below the spark's slope while
                        // the next point's slope is above it. Points with x = 0 count as slope 0.
                        if (slope >= pointSlope) {
                            if (PyroEffect.getCurvePoints().length <= i + 2) {
                                scale = pointLength;
                                break;
                            }
                            if (slope < (PyroEffect.getCurvePoints()[i + 2] == 0.0 ? 0.0 : PyroEffect.getCurvePoints()[i + 3] / PyroEffect.getCurvePoints()[i + 2])) {
                                scale = pointLength;
                                break;
                            }
                        }
                    }
                }
                // Example: the point (60, -37) has length ≈ 70.5, so vy is scaled by about 1.08
                // and vx by about 0.76 (the extra 0.7 flattens the shape sideways).
                this.velocityX = this.velocityX * (scale / 65.0) * 0.7;
                this.velocityY *= scale / 65.0;
            }
        }

        public double length(final double x, final double y) {
            return Math.sqrt(Math.pow(x - 0.0, 2.0) + Math.pow(y - 0.0, 2.0));
        }

        /**
         * Draws this spark at its current position with appropriate effects.
         * Handles alpha blending, sprite rendering, and line drawing.
         *
         * @param g the graphics context to draw on
         */
        public void draw(final Graphics g) {
            final long now = CachedImage.now();
            final float lifetime = this.bright ? PyroEffect.getBrightTrailWindow() : PyroEffect.getTrailWindow();
            final long life = (long) (lifetime * this.alpha);
            // Lifetime is the window times alpha. Progress reaches 1 when that span has passed.
            final float progress = fractionSince(this.birthTime, (int) (life / 1000000L));
            // Opacity stays at or above 255 until progress 0.5, so the line is solid for the first
            // half and fades over the second. It hits 0 at progress 1, which ends drawing.
            int opacity = (int) (255.0F * (2.0F * (1.0F - progress)));
            if (opacity <= 0) {
                return;
            }
            double elapsed = now - this.birthTime;
            elapsed /= (double) PyroEffect.getNanosPerSecond();
            double headX = this.startX;
            headX += elapsed * this.velocityX;
            double headY = this.startY;
            headY += elapsed * this.velocityY;
            headY += Math.pow(elapsed, 2.0) * 15.0;
            // The tail trails the head by maxDistance * progress seconds of flight, so the streak
            // lengthens as the spark ages. Until elapsed reaches that delay, the tail sits on the
            // head.
            double tailDelay = this.maxDistance;
            tailDelay *= progress;
            double tailTime = elapsed < tailDelay ? elapsed : elapsed - tailDelay;
            double tailX = this.startX;
            tailX += tailTime * this.velocityX;
            double tailY = this.startY;
            tailY += tailTime * this.velocityY;
            tailY += Math.pow(tailTime, 2.0) * 15.0;
            Color savedColor = g.getColor();
            g.setColor((progress < 0.5) ? this.color : new Color(this.color.getRed(), this.color.getGreen(), this.color.getBlue(), (opacity > 255) ? 255 : ((opacity < 0) ? 0 : opacity)));
            g.drawLine((int) headX, (int) headY, (int) tailX, (int) tailY);
            final float old = GraphicsUtil.getScale(g);
            // The head sprite fades from alpha 0.5 to 0 over the spark's life.
            GraphicsUtil.setAlpha(g, (1.0f - progress) / 2.0f);
            final AnimatedImage sprite = this.bright ? PyroEffect.getStarSprite() : this.sprite;
            // The sprite's top-left corner is placed 4 px (bright) or 8 px (normal) up and left of
            // the head.
            final int offset = this.bright ? 4 : 8;
            PyroEffect.assignImageChecked(PyroEffect.this, sprite.getDisplayImage());
            sprite.drawAt(g, (int) (headX - offset), (int) (headY - offset), null);
            GraphicsUtil.setAlpha(g, old);
            g.setColor(savedColor);
        }
    }

    /**
     * A rocket that rises for its duration leaving a trail of white sparks, then explodes at
     * (originRadius, spread) into one-coloured sparks.
     */
    private class Burst
    {
        // Horizontal launch position as a fraction of the width
        private final double radius;
        // Horizontal explosion position as a fraction of the width
        private final double originRadius;
        // Vertical explosion position as a fraction of the height
        private final double spread;
        // Time at which the burst explodes
        private final long expireTime;
        public ArrayList<Spark> sparks = null;
        private final AnimatedImage burstSprite;
        private int originX;
        private int originY;
        private long burstStart;
        private long duration;
        private boolean bite;
        public ArrayList<Spark> trailSparks;

        /**
         * spawnBurst sets secondBite for about 20% of bursts. It doubles the spark count and
         * shapes the sparks along CURVE_POINTS.
         */
        public Burst(final double radius, final double originRadius, final double spread, final long startTime, final long duration, AnimatedImage animatedImage, final boolean secondBite) {
            this.radius = radius;
            this.originRadius = originRadius;
            this.spread = spread;
            this.expireTime = startTime + duration;
            this.burstSprite = animatedImage;
            this.burstStart = startTime;
            this.duration = duration;
            this.bite = secondBite;
            this.trailSparks = new ArrayList<Spark>();
        }

        /**
         * Moves the rising burst with its trail, then explodes it into sparks and draws them.
         */
        private final void updateAndDraw(Graphics g, int width, int height, ImageObserver observer) {
            long now = CachedImage.now();

            // After expireTime the explosion is drawn for getTrailWindow() (3 s). After that only
            // the trail sparks are drawn.
            if (now <= this.expireTime + getTrailWindow()) {
                if (now > this.expireTime) {
                    // 0 means not yet set. The position is fixed from the width and height of the
                    // first frame after the explosion.
                    this.originX = ((this.originX == 0) ? ((int) (this.originRadius * width)) : this.originX);
                    this.originY = ((this.originY == 0) ? ((int) (this.spread * height)) : this.originY);

                    // Sparks are created once, on the first frame after expireTime, all starting
                    // at the same time and point.
                    if (this.sparks == null) {
                        this.sparks = new ArrayList<Spark>();
                        // One index picks both the colour and its sprite, so the two tables must
                        // stay aligned.
                        final int colorIndex = (int) (Math.random() * PyroEffect.getPalette().length);
                        final Color color = PyroEffect.getPalette()[colorIndex];
                        final AnimatedImage animatedImage = PyroEffect.getSparkSprites()[colorIndex];
                        final double maxDistance = 0.5 * Math.random();
                        // The random term is multiplied by 0.0, so the count is always 100 (200
                        // when bite).
                        int count = 100 + (int) (0.0 * Math.random());
                        if (this.bite) {
                            count <<= 1;
                        }
                        for (int i = 0; i < count; ++i) {
                            this.sparks.add(new Spark(120.0, now, this.originX, this.originY, color, animatedImage, maxDistance, this.bite, false));
                        }
                    }
                    for (int i = 0; i < this.sparks.size(); ++i) {
                        this.sparks.get(i).draw(g);
                    }
                } else {
                    final long burstStart = this.burstStart;
                    final double durationMs = (int) (this.duration / 1000000L);
                    final float alpha = fractionSince(burstStart, durationMs);
                    int drawX;
                    // X moves linearly from the launch fraction (radius) to the explosion fraction
                    // (originRadius) as alpha goes from 0 to 1.
                    if (this.originRadius >= this.radius) {
                        drawX = (int) ((this.radius + (this.originRadius - this.radius) * alpha) * width);
                    } else {
                        drawX = (int) ((this.radius - (this.radius - this.originRadius) * alpha) * width);
                    }
                    double y = this.spread;
                    y *= height;
                    // Y moves from the bottom edge up to spread * height. Example: with height 400
                    // and spread 0.2 it runs from 400 to 80.
                    y += (height - y) * (1.0f - alpha);
                    final int drawY = (int) y;
                    PyroEffect.assignImage(getOuter(), this.burstSprite.getDisplayImage());
                    this.burstSprite.drawAt(g, drawX, drawY, observer);
                    // Two trail sparks are added on every rising frame and kept in trailSparks.
                    // Each stops drawing once its life is over.
                    Spark spark = new Spark(12.0, now, (int) (drawX + Math.random() * 3.0), (int) (drawY + Math.random() * 20.0), Color.white, PyroEffect.getStarSprite(), 0.0, this.bite, true);
                    this.trailSparks.add(spark);
                    Spark spark2 = new Spark(12.0, now, (int) (drawX + Math.random() * 3.0), (int) (drawY + Math.random() * 20.0), Color.white, PyroEffect.getStarSprite(), 0.0, this.bite, true);
                    this.trailSparks.add(spark2);
                }
            }
            // Runs even outside the window, so trail sparks finish fading after the explosion
            // ends.
            for (int i = 0; i < this.trailSparks.size(); ++i) {
                this.trailSparks.get(i).draw(g);
            }
        }

        /**
         * Draws a single burst effect, managing spark lifecycle and rendering.
         * Static utility method for burst rendering operations.
         *
         * @param burst the burst instance to draw
         * @param graphics the graphics context to draw on
         * @param width the width of the drawing area
         * @param height the height of the drawing area
         * @param imageObserver the image observer for asynchronous image loading
         */
        public static void drawBurst(final Burst burst, final Graphics graphics, final int width, final int height, final ImageObserver imageObserver) {
            try {
                burst.updateAndDraw(graphics, width, height, imageObserver);
            }
            catch (GameFaultA gameFaultA) {
            }
        }

        private PyroEffect getOuter() {
            return PyroEffect.this;
        }
    }
}

/*
 * Animates rose petals that drift down over a region, settle near its bottom edge and fade away,
 * and reports when the whole effect is over. Each paintRegion call paints every Petal in the
 * falling list against the region's bottom coordinate, then, for the first 30 seconds after
 * construction, may add a new Petal at a random spot across the region's width. A Petal either
 * falls straight with a steady spin or swings in half-cycles eased through the shared
 * CosineEasing. Once below its ground level it sinks to a frozen spot, holds for a second and
 * fades over five. paintRegion returns true only after the 30 seconds are up and every petal has
 * finished its fade.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Widget width and height are 0 and paintImage draws nothing, so all drawing happens in
 * paintRegion.
 */
public class BedOfRoses extends CachedImage {

    private static final long NANOS_PER_SECOND = 1_000_000_000L;

    private static final long NANOS_PER_MILLI = 1_000_000L;

    /**
     * Spawning stops once this much time has passed since construction; petals already in flight
     * still finish afterward.
     */
    private static final long LIFETIME_NANOS = 30 * NANOS_PER_SECOND;

    /**
     * Indexed in parallel with SHADOW_PATHS, so entry i of each is a petal and its shadow; the
     * constructor loops over PETAL_PATHS.length and reads both arrays at each index.
     */
    private static final String[] PETAL_PATHS = new String[]{
            "features/bedofroses/rosepetal_001.png",
            "features/bedofroses/rosepetal_002.png",
            "features/bedofroses/rosepetal_003.png",
            "features/bedofroses/rosepetal_004.png",
            "features/bedofroses/rosepetal_005.png",
            "features/bedofroses/rosepetal_006.png"
    };

    private static final String[] SHADOW_PATHS = new String[]{
            "features/bedofroses/rosepetal_shadow_001.png",
            "features/bedofroses/rosepetal_shadow_002.png",
            "features/bedofroses/rosepetal_shadow_003.png",
            "features/bedofroses/rosepetal_shadow_004.png",
            "features/bedofroses/rosepetal_shadow_005.png",
            "features/bedofroses/rosepetal_shadow_006.png"
    };

    /**
     * Taken when the instance is created, so the spawn phases and the 30-second lifetime count
     * from construction rather than from the first paint.
     */
    private long startTime = now();

    private long endTime = startTime + LIFETIME_NANOS;

    private AnimatedImage[] petals = new AnimatedImage[PETAL_PATHS.length];

    private AnimatedImage[] shadows = new AnimatedImage[PETAL_PATHS.length];

    /**
     * Only grows: finished petals stay in the list and draw nothing, so paintRegion and
     * allPetalsFinished walk every petal spawned during the effect.
     */
    public ArrayList<Petal> falling;

    /**
     * Shared by all swaying petals through getRenderer to ease their progress along each half
     * swing.
     */
    private CosineEasing renderer;


    /**
     * One petal is placed at once at an x between 100 and 200 so something shows from the first
     * paint; the rest are added by paintRegion.
     */
    public BedOfRoses(
            ClientContext gameContext,
            Hashtable hashtable,
            TextLabel2 textLabel2,
            ChatFrame chatFrame
    ) {
        super(gameContext, hashtable, 2000);
        for (int i = 0; i < PETAL_PATHS.length; i++) {
            petals[i] = loadPic(PETAL_PATHS[i]);
            shadows[i] = loadPic(SHADOW_PATHS[i]);
        }

        falling = new ArrayList<>();
        int startPetal = (int) (Math.random() * petals.length);
        falling.add(new Petal(petals[startPetal], shadows[startPetal], (int) (100.0 + Math.random() * 100.0)));
        renderer = new CosineEasing();
    }

    /**
     * Here k serves as the region width for spawn positions and l as the y that petals treat as
     * the floor; i and j are not read.
     */
    @Override
    public boolean paintRegion(Graphics g, int i, int j, int k, int l, ImageObserver imageobserver) {
        // The alpha read here is put back after the petals are painted at 0.95, so that
        // translucency does not carry into later drawing on this Graphics.
        float scale = GraphicsUtil.getScale(g);
        GraphicsUtil.setAlpha(g, 0.95F);
        for (Petal petal : falling)
            BedOfRoses.Petal.paintPetal(petal, g, imageobserver, l);

        // Check to spawn more petals.
        GraphicsUtil.setAlpha(g, scale);
        long nowNanos = now();
        if (nowNanos < endTime) {

            // Vary the likelihood of spawning a petal by time.
            long phaseNanos = 10_000L * NANOS_PER_MILLI;
            // Spawn chance per call: 4% during the first 10 seconds, 7% from 10 to 20 seconds,
            // then 4% again until endTime; being per paint, the spawn rate follows the paint rate.
            double spawnProb = 0.4 / 10.0;
            if (nowNanos > startTime + 2 * phaseNanos)
                spawnProb = 0.4 / 10.0;
            else if (nowNanos > startTime + phaseNanos)
                spawnProb = 0.7 / 10.0;

            // Spawn petal?
            if (Math.random() < spawnProb) {

                // Which petal?
                int petal = (int) (Math.random() * petals.length);

                // Spawn.
                int drawX = (int) (100 + (k - 200) * Math.random());
                // x lies in [100, k - 100), keeping a 100-pixel margin on both sides; for k = 800
                // a random of 0.5 gives 100 + 600 * 0.5 = 400.
                falling.add(new Petal(petals[petal], shadows[petal], drawX));
            }
        }

        // Done once the time is up and every petal has faded out.
        return allPetalsFinished();
    }

    /**
     * Before endTime this is false even if every current petal has faded, so a lull in spawning
     * cannot end the effect early.
     */
    private final boolean allPetalsFinished() {
        return now() > endTime ? falling.stream().allMatch(BedOfRoses.Petal::isFinished) : false;
    }

    @Override
    public void paintImage(Graphics g, int i, int j, ImageObserver imageobserver) {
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

    @Override
    public void dispose() {
    }

    @Override
    public String getWidgetName() {
        return "BedOfRoses";
    }

    /**
     * Static accessor that lets Petal reach the outer instance's easing object in drawSwaying.
     */
    public static CosineEasing getRenderer(BedOfRoses bedOfRoses) {
        return bedOfRoses.renderer;
    }

    /**
     * Passes the image to cacheImage and drops a PlacementErrorI so a failed cache does not stop
     * the draw; drawAt calls this with the shadow's display image.
     */
    public static void applyPetalImage(BedOfRoses bedOfRoses, Image image) {
        try {
            bedOfRoses.cacheImage(image);
        }
        catch (PlacementErrorI ignored) {
            // Nothing to do.
        }
    }

    /**
     * Same body as applyPetalImage; drawAt calls it with the petal's own display image just before
     * drawing the petal.
     */
    public static void applyShadowImage(BedOfRoses bedOfRoses, Image image) {
        try {
            bedOfRoses.cacheImage(image);
        }
        catch (PlacementErrorI ignored) {
            // Nothing to do.
        }
    }

    /**
     * A petal's life runs in three stages driven by paint: moving (drawFalling or drawSwaying),
     * settling once it passes groundLevel, and frozen once frameIndex is set, after which paint
     * holds it, fades it and marks it finished.
     */
    private class Petal {

        private final AnimatedImage petalImage;

        private final AnimatedImage shadowImage;

        /**
         * True for about half of petals; true selects drawFalling with a steady fall and spin,
         * false selects the drawSwaying half-cycles.
         */
        private final boolean spinsInPlace;

        /**
         * Horizontal origin of the motion in pixels, despite its name; swaying may shift it
         * between cycles.
         */
        private int width;

        /**
         * Top of the current sway cycle; starts just above the region and moves down by each
         * completed cycle's drop.
         */
        private int startY;

        /**
         * Turns per second for spinning petals, in [-0.2, 0.3); negative values spin the other
         * way.
         */
        private double rotationRate;

        /**
         * Total sideways shift over a full straight fall, between -50 and 50 pixels.
         */
        private double drift;

        private double swayScale;

        private double angle;

        /**
         * Half-width of a swing in pixels; its sign gives the swing direction.
         */
        private double horizontalSpeed;

        /**
         * Fall speed in pixels per second for spinning petals, 45 to 55; also the roll distance
         * that ends settling.
         */
        private double tumbleSpeed;

        /**
         * Time origin of the motion; drawFalling always measures from it, drawSwaying moves it
         * forward by fallPeriod each cycle.
         */
        private long lastTime;

        private long fallPeriod;

        /**
         * Distance in pixels between the settling y and the floor drawY; a frozen petal is drawn
         * at drawY minus this. -1 until the first settling frame.
         */
        public int offsetX = -1;

        public long settleStart = -1;

        public boolean finished = false;

        public long fadeStart = -1;

        /**
         * Frozen x position despite the name; -1 while moving, and paint uses it as the flag for
         * the frozen stage.
         */
        private int frameIndex = -1;

        public int shadowOffsetX = 3;

        public int shadowOffsetY = 3;

        /**
         * Angle at the start of the current swing; drawSwaying adds the swing's progress to it.
         */
        private double previousAngle = 0.0;

        public Petal(
                AnimatedImage petal,
                AnimatedImage shadowImage,
                int drawX
        ) {
            this.petalImage = petal;
            this.shadowImage = shadowImage;
            width = drawX;
            // Starts 5 pixels above the region's top so the petal enters from out of view.
            startY = (0 - petalImage.getHeight(null)) - 5;
            lastTime = now();
            fallPeriod = 1_500 * NANOS_PER_MILLI;
            spinsInPlace = (Math.random() < 0.5);
            rotationRate = 0.05 + 0.5 * (Math.random() - 0.5);
            drift = 50.0 * Math.random();
            if (Math.random() > 0.5) {
                drift *= -1.0;
            }
            if (spinsInPlace) {
                tumbleSpeed = (45.0 + 10.0 * Math.random());
            } else {
                horizontalSpeed = (20.0 + 5.0 * Math.random());
                swayScale = (20.0 + 5.0 * Math.random());
            }
            // Random start angle; for spinning petals drawFalling replaces it on the first frame.
            angle = Math.random() * rotationRate * Math.PI;
            previousAngle = angle;
        }

        public boolean isFinished() {
            return finished;
        }

        /**
         * Once frozen: full opacity for 1 second after fadeStart, fading from 1 to 6 seconds, then
         * finished and no longer drawn.
         */
        private final void paint(Graphics graphics, ImageObserver imageobserver, int drawY) {

            // Check if the petal is settled and how long it's been settled.
            if (frameIndex != -1) {

                // Hold the settled petal for the first second.
                long nowNanos = now();
                if (nowNanos < (fadeStart + NANOS_PER_SECOND)) {
                    drawAt(
                            graphics,
                            imageobserver,
                            frameIndex,
                            drawY - offsetX,
                            angle
                    );
                }

                // Fade the petal out over 5 seconds.
                else if (nowNanos < (fadeStart + 6 * NANOS_PER_SECOND)) {
                    // Progress through the 5000 ms fade that starts one second after fadeStart;
                    // alpha is scaled by 1 minus it.
                    float fadeProgress = CachedImage.fractionSince(fadeStart + 1 * NANOS_PER_SECOND, 5_000.0);
                    float alpha = GraphicsUtil.getScale(graphics);
                    GraphicsUtil.setAlpha(graphics, alpha * (1.0F - fadeProgress));
                    drawAt(
                            graphics,
                            imageobserver,
                            frameIndex,
                            drawY - offsetX,
                            angle
                    );
                    // Restores the alpha read before the fade so the next petal starts from the
                    // same opacity.
                    GraphicsUtil.setAlpha(graphics, alpha);
                } else {
                    finished = true;
                }

                // End method here.
                return;
            }

            // Animate according to the animation type.
            if (spinsInPlace) {
                drawFalling(
                        graphics,
                        imageobserver,
                        drawY
                );
            } else {
                drawSwaying(graphics, imageobserver, drawY);
            }
        }

        /**
         * Position is computed from the time since lastTime alone: straight down at tumbleSpeed
         * with a sideways shift in proportion to drift, until the petal reaches the ground.
         */
        private final void drawFalling(Graphics graphics, ImageObserver imageobserver, int drawY) {

            // Update the position.
            long nowNanos = now();
            double elapsedSeconds = (double) (nowNanos - lastTime) / NANOS_PER_SECOND;
            // Fraction of the time needed to fall drawY pixels at tumbleSpeed; drawY 400,
            // tumbleSpeed 50 and 4 seconds elapsed give 4 / 8 = 0.5, so with drift 40 the petal is
            // 20 pixels right of width.
            float fallingPortion = (float) (elapsedSeconds / ((double) drawY / tumbleSpeed));
            double petalX = width;
            petalX += fallingPortion * drift;
            double petalY = startY + (elapsedSeconds * tumbleSpeed);

            // Check if we've hit the ground.
            if (petalY > groundLevel(drawY)) {

                // Settled.
                if (settleStart == -1) {
                    settleStart = now();
                }

                // Settled drift and roll.
                double settleDrift = 20.0;
                // Settling lasts until rolled, growing at 40 px/s, reaches tumbleSpeed: a
                // tumbleSpeed of 48 ends it after 1.2 seconds.
                long settledNanos = now() - settleStart;
                double settleSeconds = settledNanos / 1e9;
                double rolled = settleSeconds * settleDrift * 2;
                if (rolled >= tumbleSpeed) {

                    // First valid draw?
                    if (frameIndex == -1) {
                        // The first frozen frame fixes x and starts the fade; later frames reuse
                        // it with the offsetX kept from the last settling frame.
                        frameIndex = (int) petalX;
                        fadeStart = now();
                    }

                    // Draw settled.
                    drawAt(
                            graphics,
                            imageobserver,
                            frameIndex,
                            drawY - offsetX,
                            angle
                    );

                    // Done.
                    return;
                }

                // Lifts the petal by 20 * t² pixels against its continuing fall, so it slows and
                // eventually rises while settling.
                petalY -= settleSeconds * settleSeconds * settleDrift;
                offsetX = (int) Math.abs(petalY - drawY);

                // Settling.
                if (petalY > restLevel(drawY)) {

                    // First valid draw?
                    if (frameIndex == -1) {
                        frameIndex = (int) petalX;
                        fadeStart = now();
                    }

                    // Draw settled.
                    drawAt(
                            graphics,
                            imageobserver,
                            frameIndex,
                            drawY - offsetX,
                            angle
                    );

                    // Done.
                    return;
                }
            }

            // Update angle.
            double spin = elapsedSeconds;
            // Angle in radians is elapsed seconds times rotationRate turns: at 0.25 turns per
            // second, 2 seconds gives π.
            spin *= rotationRate;
            spin = spin * 2.0 * Math.PI;
            angle = spin;

            // Draw falling.
            drawAt(
                    graphics,
                    imageobserver,
                    (int) petalX,
                    (int) petalY,
                    angle
            );
        }

        /**
         * Each half cycle swings x from width - horizontalSpeed to width + horizontalSpeed while y
         * bulges by swayScale and drops 3 * swayScale overall; lastTime, startY and width carry
         * the motion into the next cycle.
         */
        private final void drawSwaying(Graphics graphics, ImageObserver imageobserver, int drawY) {

            // Update the sway progress.
            long nowNanos = now();
            double rawPortion = (double) (nowNanos - lastTime) / fallPeriod;
            // Progress within a cycle is eased; past 1 the raw value is used, so phase can exceed
            // π and start the next cycle.
            double fallingPortion = rawPortion > 1.0
                    ? rawPortion
                    : BedOfRoses.getRenderer(BedOfRoses.this).ease((float) rawPortion, 0L);
            double phase = fallingPortion * Math.PI;
            double swayDrop = swayScale * 3.0;
            // -cos(phase) runs from -1 to 1 over the half cycle, so with width 300 and speed 20
            // the petal moves from x 280 to 320.
            double petalX = -Math.cos(phase) * horizontalSpeed + width;
            double petalY = Math.sin(phase);
            petalY *= swayScale;
            petalY += startY;
            petalY = petalY + fallingPortion * swayDrop;

            // Check if we've hit the ground.
            if (petalY > groundLevel(drawY)) {

                // Settled.
                if (settleStart == -1) {
                    settleStart = now();
                }

                // Settled drift and sway.
                double settleDrift = 30;
                long settledNanos = now() - settleStart;
                double settleSeconds = settledNanos / 1e9;
                double rolled = settleSeconds * settleDrift * 2;
                // Settling ends when rolled, at 60 px/s, reaches 1.5 * swayScale: for swayScale 20
                // that is after 0.5 seconds.
                if (rolled >= swayScale + (swayScale / 2.0)) {

                    // First valid draw?
                    if (frameIndex == -1) {
                        frameIndex = (int) petalX;
                        fadeStart = now();
                    }

                    // Draw settled.
                    drawAt(
                            graphics,
                            imageobserver,
                            frameIndex,
                            drawY - offsetX,
                            angle
                    );

                    // Done.
                    return;
                }

                // Lifts the petal by 30 * t² pixels; the clamp below keeps it from going higher
                // than the offset already reached.
                petalY -= settleSeconds * settleSeconds * settleDrift;

                // Never rise above the previously reached offset.
                if (offsetX != -1 && petalY < (drawY - offsetX)) {
                    petalY = drawY - offsetX;
                }
                offsetX = (int) Math.abs(petalY - (double) drawY);

                // Settling.
                if (petalY > restLevel(drawY)) {

                    // First valid draw?
                    if (frameIndex == -1) {
                        frameIndex = (int) petalX;
                        fadeStart = now();
                    }

                    // Draw settled.
                    drawAt(
                            graphics,
                            imageobserver,
                            frameIndex,
                            drawY - offsetX,
                            angle
                    );

                    // Done.
                    return;
                }
            }

            // Half cycle done?
            else if (phase > Math.PI) {

                // Reconfigure for a new sway cycle.
                startY += (int) (fallingPortion * swayDrop);
                // The next cycle is timed from the end of this one rather than from now, so time
                // beyond the period carries over.
                lastTime += fallPeriod;
                // Reverses the swing so it starts where the last one ended: after ending at width
                // + speed, the negated speed starts from that same x.
                horizontalSpeed *= -1.0;
                previousAngle = angle;

                // Sometimes shift the sway origin and keep the direction.
                if (Math.random() < 0.5) {
                    // With width 300 and speed now -20, width becomes 340 and speed returns to 20,
                    // so the next swing runs from 320 to 360: it starts where the last one ended
                    // and keeps the same direction.
                    width = (int) (width - horizontalSpeed * 2.0);
                    horizontalSpeed *= -1.0;
                }

                //  Update fraction.
                long restartNanos = now();
                // Progress is recomputed against the new lastTime for the angle below; petalX and
                // petalY for this frame stay as computed above.
                double restartPortion = (double) (restartNanos - lastTime) / fallPeriod;
                fallingPortion = restartPortion > 1.0
                        ? restartPortion
                        : BedOfRoses.getRenderer(BedOfRoses.this).ease((float) restartPortion, 0L);
            }

            // Track the rotation.
            fallingPortion *= horizontalSpeed < 0.0 ? -1 : 1;
            // The angle turns by the eased progress in radians, about one radian per swing, in the
            // swing's direction.
            angle = previousAngle + fallingPortion;

            // Draw swaying.
            drawAt(
                    graphics,
                    imageobserver,
                    (int) petalX,
                    (int) petalY,
                    angle
            );
        }

        /**
         * A third of the petal's height above the floor, by integer division: a 20-pixel petal
         * gives drawY - 6.
         */
        private final int restLevel(int drawY) {
            return drawY - petalImage.getHeight(null) / 3;
        }

        /**
         * One full petal height above the floor; if getHeight throws PlacementErrorI the level
         * falls back to 0.
         */
        private final int groundLevel(int drawY) {
            try {
                return drawY - petalImage.getHeight(null);
            } catch (PlacementErrorI ignored) {
                return 0;
            }
        }

        /**
         * Draws the shadow, then the petal, at (drawX, drawY), each rotated by angle around its
         * own centre.
         */
        private final void drawAt(
                Graphics graphics,
                ImageObserver imageobserver,
                int drawX,
                int drawY,
                double angle
        ) {
            // Save the original configuration to restore.
            Graphics2D g2 = (Graphics2D) graphics;
            // Kept so each image's translate and rotate starts from the caller's transform and the
            // caller gets it back unchanged.
            AffineTransform transforms = g2.getTransform();

            // Draw shadow first.
            if (true) {
                // The translation puts the image's top-left corner at the target, so it is drawn
                // at 0, 0; the rotation pivots on the image centre.
                g2.translate(drawX + shadowOffsetX, drawY + shadowOffsetY);
                g2.rotate(
                        angle,
                        shadowImage.getWidth(imageobserver) / 2.0,
                        shadowImage.getHeight(imageobserver) / 2.0
                );
                BedOfRoses.applyPetalImage(BedOfRoses.this, shadowImage.getDisplayImage());
                shadowImage.drawAt(graphics, 0, 0, imageobserver);
                // Restored before the petal's own transform; otherwise the petal would carry the
                // shadow offsets and be rotated twice.
                g2.setTransform(transforms);
            }

            // Transform.
            g2.translate(drawX, drawY);
            g2.rotate(
                    angle,
                    petalImage.getWidth(imageobserver) / 2.0,
                    petalImage.getHeight(imageobserver) / 2.0
            );

            // Draw the petal.
            BedOfRoses.applyShadowImage(BedOfRoses.this, petalImage.getDisplayImage());
            petalImage.drawAt(graphics, 0, 0, imageobserver);
            g2.setTransform(transforms);
        }

        /**
         * Static entry point used by paintRegion; a PlacementErrorI from one petal is dropped so
         * the loop goes on to the rest.
         */
        public static void paintPetal(Petal petal, Graphics graphics, ImageObserver imageobserver, int drawY) {
            try {
                petal.paint(graphics, imageobserver, drawY);
            }
            catch (PlacementErrorI ignored) {
                // Nothing to do.
            }
        }
    }
}

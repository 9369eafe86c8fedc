/*
 * Draws a timed snowfall overlay. Flakes fall from the top, and each one that lands raises one
 * column of a tiled snow pile along the bottom edge, while a snowman sprite is uncovered from the
 * bottom up as the landed count grows. The constructor seeds the pile from the "nr" parameter and
 * sets the end time from "timeleft". spawnFlakes adds flakes until that end time, and paintImage
 * draws the pile and then each live flake, dropping finished ones. The pile layout comes from a
 * Random seeded with the channel name, so drawSedimentPile and Flake.drawFlake replay the same
 * tile sequence and agree on column edges.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class LetItSnowScreen extends CachedImage {
    private static final long NANOS_PER_MILLI = 1_000_000L;
    private static final long NANOS_PER_SECOND = 1_000_000_000L;
    private static final int UNIT_STEP = 1;
    private static final String SNOWMAN_BACK_PATH = "pics/features/letitsnow/snowman_back.gif";
    private static final String SNOWMAN_FRONT_PATH = "pics/features/letitsnow/snowman_front.gif";
    private static final int SNOWMAN_WIDTH = 100;
    private static final int SNOWMAN_HEIGHT = 134;
    private static final String SEDIMENT_PREFIX = "pics/features/letitsnow/sediment_";
    private static final String FRONT_SUFFIX = "_front.png";
    private static final String BACK_SUFFIX = "_back.png";
    private static final int SEDIMENT_COUNT = 4;
    /**
     * Tile widths in pixels, one per sediment image. A tile is drawn OFFSET-30 wide, but the strip
     * advances by only OFFSET-60, so neighbouring tiles overlap by 30 px. For 101, a tile is 71 px
     * wide and the next one starts 41 px later.
     */
    private static final int[] SEDIMENT_OFFSETS = { 101, 91, 117, 111 };

    private ChatFrame screenState;
    /**
     * Name captured at construction. Its hashCode seeds every layout Random, and paintRegion
     * compares it with the channel's current name.
     */
    private String stateName;
    private TextLabel2 config;
    /**
     * Times are nanoseconds from CachedImage.now(). endTime closes spawning, and the fade, the
     * visibility and paintRegion's answer are all measured from it.
     */
    private long createdAt;
    private long endTime;
    /**
     * Synchronized list: spawnFlakes adds to it, and paintImage iterates and removes while holding
     * the list's own lock, as Collections.synchronizedList requires for iteration.
     */
    private List<Flake> flakes;
    private AnimatedImage frontSprite;
    private AnimatedImage backSprite;
    /**
     * Left edge of the snowman as a fraction of the painted width, in [0.1, 0.9).
     */
    private double anchorRatio;
    private AnimatedImage[] frontSediments;
    private AnimatedImage[] backSediments;
    /**
     * Per-column rise of the pile in pixels, capped at 128, which is the tile height. The index
     * follows the tile order of the seeded layout, and the list grows past its first 10 entries
     * when a wide area needs more columns.
     */
    private ArrayList<Integer> sedimentHeights;
    /**
     * Count of landed flakes, including the initial "nr". A third of it is the number of snowman
     * rows shown.
     */
    private int pileSize = 0;

    private static final String[] FLAKE_PATHS = {
            "pics/features/letitsnow/flake_1.png",
            "pics/features/letitsnow/flake_2.png",
            "pics/features/letitsnow/flake_3.png"
    };
    /**
     * For every full 100 px of height (integer division), each flake's fall time gains two
     * seconds.
     */
    private static final long FLAKE_LIMIT = NANOS_PER_SECOND * 2L;

    private static long MAX_DELAY = NANOS_PER_SECOND * 2L;
    /**
     * Each flake falls for 3 s plus up to 5 s more, before the height-based extra is added.
     */
    private static long BASE_DURATION = NANOS_PER_SECOND * 3L;
    private static long DURATION_RANGE = NANOS_PER_SECOND * 5L;
    /**
     * Pixels above the top edge where a flake starts; it is also the margin used when mapping fall
     * progress to y.
     */
    private static int FRAME_STEP = 33;
    private int flakeCount;

    public LetItSnowScreen(ClientContext context, Hashtable hashtable, TextLabel2 config, ChatFrame channel) {
        super(context, hashtable, 6000);
        this.screenState = channel;
        this.stateName = channel.getName();
        this.config = config;

        this.setVisible(true);
        this.flakes = Collections.synchronizedList(new ArrayList<Flake>());
        // Both parameters default to "0"; a non-numeric value makes parseInt throw out of the
        // constructor.
        this.flakeCount = Integer.parseInt(getStringParam("nr", "0"));
        int timeLeftMillis = Integer.parseInt(getStringParam("timeleft", "0"));
        this.frontSprite = context.loadImage(SNOWMAN_FRONT_PATH, this.config.contentComponent);
        this.backSprite = context.loadImage(SNOWMAN_BACK_PATH, this.config.contentComponent);
        this.frontSediments = new AnimatedImage[SEDIMENT_COUNT];
        this.backSediments = new AnimatedImage[SEDIMENT_COUNT];

        for (int n = 0; n < SEDIMENT_COUNT; ++n) {
            this.frontSediments[n] = context.loadImage(SEDIMENT_PREFIX + (n + 1) + FRONT_SUFFIX, this.config.contentComponent);
            this.backSediments[n] = context.loadImage(SEDIMENT_PREFIX + (n + 1) + BACK_SUFFIX, this.config.contentComponent);
        }

        // spread the flakes that already fell over the sediment columns
        this.sedimentHeights = new ArrayList<Integer>();
        // Start with 10 columns; drawSedimentPile adds more when the width needs them.
        for(int n = 0; n < 10; n++) {
            sedimentHeights.add(0);
        }
        // Each initial flake picks a random column. A column already at 128 gains nothing, but
        // pileSize below still counts that flake.
        for(int n = 0; n < flakeCount; n++) {
            int positionIndex = (int)(sedimentHeights.size()*Math.random());
            if(sedimentHeights.get(positionIndex) < 128) {
                sedimentHeights.set(positionIndex, sedimentHeights.get(positionIndex) + 1);
            }
        }

        this.anchorRatio = this.randomAnchor();
        this.pileSize = 0 + flakeCount;

        this.createdAt = now();
        // timeleft is in milliseconds; the product is computed in long because NANOS_PER_MILLI is
        // long.
        this.endTime = this.createdAt + timeLeftMillis * NANOS_PER_MILLI;
    }

    @Override
    public boolean paintRegion(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
        // While the channel keeps its name, the answer turns true only 30 s after endTime, which
        // is after paintImage's 27 s delay and 2 s fade. A missing or renamed channel gives true
        // at once.
        if (this.screenState != null && this.screenState.getName().equals(this.stateName)) {
            return now() > this.endTime + NANOS_PER_SECOND * 30L;
        }
        return true;
    }

    @Override
    public void paintImage(Graphics graphics, int width, int height, ImageObserver imageObserver) {
        long now = now();
        // Width is clamped to at least 300 px, so the pile columns and flake x positions are
        // computed against that width even for narrow areas.
        if (width < 300) {
            width = 300;
        }
        // The value from GraphicsUtil.getScale is read before fading and restored after drawing,
        // so the alpha set here does not carry past this frame.
        float opacity = GraphicsUtil.getScale(graphics);
        long fadeStart = this.endTime + NANOS_PER_SECOND * 27L;
        // The fade starts 27 s after endTime: alpha is 1 minus fractionSince over 2000 ms.
        if (now > fadeStart) {
            GraphicsUtil.setAlpha(graphics, 1.0f - fractionSince(fadeStart, 2000.0));
        }
        this.drawSedimentPile(graphics, width, height, imageObserver);
        // Finished flakes are removed here, on the paint after the one in which they landed.
        synchronized (this.flakes) {
            Flake flake;
            Iterator<Flake> iterator2 = this.flakes.iterator();
            while (iterator2.hasNext()) {
                flake = iterator2.next();
                if (flake.finished) {
                    iterator2.remove();
                }
                else {
                    Flake.paintFlake(flake, graphics, width, height, imageObserver);
                }
            }
        }
        GraphicsUtil.setAlpha(graphics, opacity);
        // Once no flakes remain and the fade has ended, the screen hides itself.
        this.setVisible(!this.flakes.isEmpty() || now <= fadeStart + 2000L * NANOS_PER_MILLI);
    }

    public void spawnFlakes(Hashtable hashtable) {
        try {
            // Requests after endTime add nothing, and that includes requests after dispose.
            if (now() > endTime) {
                return;
            }
            int count = Integer.parseInt(this.getParam("nr", "0", hashtable));
            boolean delayed = false;
            // Only the first flake of a request starts at once; the rest start after a random
            // delay of up to MAX_DELAY. Each flake's scale is its x as a fraction of width, in [0,
            // 0.98).
            for (int i = 0; i < count; ++i) {
                for (int j = 0; j < 1; ++j) {
                    double scale = this.randomFraction();
                    Flake flake = new Flake(delayed, scale);
                    LetItSnowScreen.this.flakes.add(flake);
                }
                delayed = true;
            }
        }
        catch (IgnoredException e) {
            return;
        }
    } 

    private final void drawSedimentPile(Graphics graphics, int width, int height, ImageObserver imageObserver) {
        try {
        Shape originalClip = graphics.getClip();
        // The snowman shows pileSize/3 rows, capped at its full 134. With fewer than 3 landed
        // flakes the method returns before drawing anything, pile included.
        int offset = this.pileSize / 3;
        if (offset < 1) {
            return;
        }
        if (offset >= SNOWMAN_HEIGHT) {
            offset = SNOWMAN_HEIGHT;
        }
        // Seeded by the channel name, so every frame and every landing flake sees the same tile
        // sequence and column edges.
        Random rng = new Random(this.stateName.hashCode());
        boolean stopFilling = false;
        int sedimentType = 0;
        int sheetWidth = 0;
        while (!stopFilling) {
            int index = rng.nextInt(SEDIMENT_COUNT);
            AnimatedImage sedimentSprite = this.backSediments[index];
            // Grow the list so a wide area has a column for every tile. The front pass below reads
            // these entries without growing the list, so it relies on this pass having run with
            // the same width.
            if (this.sedimentHeights.size() <= sedimentType) {
                this.sedimentHeights.add(0);
            }
            // A column of height h draws its tile h pixels above the bottom edge, so a column at 0
            // starts right at the edge.
            int translatedY = height - this.sedimentHeights.get(sedimentType);
            LetItSnowScreen.this.cacheImage(sedimentSprite.getDisplayImage());
            sedimentSprite.drawScaled(graphics, sheetWidth, translatedY, SEDIMENT_OFFSETS[index] - 30, 128, imageObserver);
            sedimentType++;
            // Advance by OFFSET-60, overlapping the previous tile by 30 px, until the strip
            // reaches the width.
            if ((sheetWidth += SEDIMENT_OFFSETS[index] - 60) < width) {
                continue;
            }
            stopFilling = true;
        }
        // Clip to the bottom offset+1 rows of the back sprite, one row more than the front, so the
        // snowman rises out of the snow. With pileSize 30, offset is 10 and 11 rows of the back
        // image show.
        graphics.setClip(new Rectangle((int)(width * this.anchorRatio), height - offset - 1, SNOWMAN_WIDTH, SNOWMAN_HEIGHT));
        this.cacheImage(this.backSprite.getDisplayImage());
        this.backSprite.drawScaled(graphics, (int)(width * this.anchorRatio), height - SNOWMAN_HEIGHT, SNOWMAN_WIDTH, SNOWMAN_HEIGHT, imageObserver);
        graphics.setClip(originalClip);
        // The front sprite is drawn after the back sediments and before the front ones, so it sits
        // between the two snow layers.
        graphics.setClip(new Rectangle((int)(width * this.anchorRatio), height - offset, SNOWMAN_WIDTH, SNOWMAN_HEIGHT));
        this.cacheImage(this.frontSprite.getDisplayImage());
        this.frontSprite.drawScaled(graphics, (int)(width * this.anchorRatio), height - SNOWMAN_HEIGHT, SNOWMAN_WIDTH, SNOWMAN_HEIGHT, imageObserver);
        graphics.setClip(originalClip);
        // Reseed so this pass replays exactly the tile choices of the back pass.
        rng = new Random(this.stateName.hashCode());
        stopFilling = false;
        sedimentType = 0;
        sheetWidth = 0;
        while (!stopFilling) {
            int index = rng.nextInt(SEDIMENT_COUNT);
            AnimatedImage sedimentSprite = this.frontSediments[index];
            int y = height;
            y -= this.sedimentHeights.get(sedimentType);
            LetItSnowScreen.this.cacheImage(sedimentSprite.getDisplayImage());
            sedimentSprite.drawScaled(graphics, sheetWidth, y, SEDIMENT_OFFSETS[index] - 30, 128, imageObserver);
            sedimentType++;
            if ((sheetWidth += SEDIMENT_OFFSETS[index] - 60) < width) {
                continue;
            }
            stopFilling = true;
        }
        graphics.setClip(originalClip);
        } catch (IgnoredException e) {
            return;
        }
    }

    /**
     * Returns the string stored under name, or value when the key is absent or the lookup throws,
     * for example when the stored object is not a String.
     */
    public String getParam(String name,  String value,  Hashtable parameters) {
        try {
            return parameters.containsKey(name) ? ((String)parameters.get(name)) : value;
        } catch (Exception e) {
            return value;
        }
    }

    @Override
    public void dispose() {
        try {
            // Ending now stops spawnFlakes, and the fade and paintRegion's 30 s limit then count
            // from this moment.
            this.endTime = now();
        }
        catch (IgnoredException e) {
            return;
        }
    }

    @Override
    public int getWidgetHeight() {
        return 0;
    }

    @Override
    public int getWidgetWidth() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getWidgetName() {
        return "LetItSnow";
    }

    private final double randomFraction() {
        try {
            return Math.random() * 0.98;
        } catch (IgnoredException e) {
            return 0.0;
        }
    }

    /**
     * Snowman left edge fraction, in [0.1, 0.9).
     */
    private final double randomAnchor() {
        try {
            return 0.1 + Math.random() * 0.8;
        } catch (IgnoredException e) {
            return 0.0;
        }
    }

    public static long getBaseDuration() {
        return BASE_DURATION;
    }

    public static long getDurationRange() {
        return DURATION_RANGE;
    }

    public static String[] getFlakePaths() {
        return FLAKE_PATHS;
    }

    public static TextLabel2 getConfig(LetItSnowScreen outerInstance) {
        return outerInstance.config;
    }

    public static ClientContext getLoader(LetItSnowScreen outerInstance) {
        return outerInstance.host;
    }

    public static long getMaxDelay() {
        return MAX_DELAY;
    }

    /**
     * Post-increment: returns the count as it was before this landing.
     */
    public static int incrementPileSize(LetItSnowScreen outerInstance) {
        try {
            return outerInstance.pileSize++;
        } catch (IgnoredException e) {
            return 0;
        }
    }

    public static String getStateName(LetItSnowScreen screen) {
        return screen.stateName;
    }

    /**
     * Returns the live list, so Flake writes its landings straight into the pile.
     */
    public static ArrayList getSedimentHeights(LetItSnowScreen screen) {
        return screen.sedimentHeights;
    }

    public static int[] getSedimentOffsets() {
        return SEDIMENT_OFFSETS;
    }

    public static int getFrameStep() {
        return FRAME_STEP;
    }

    public static void applyImage(LetItSnowScreen screen, Image image) {
        try {
            screen.cacheImage(image);
        } catch (IgnoredException e) {
            return;
        }
    }

    /**
     * A falling flake picks its fall time, sprite and start time when created. It then moves from
     * above the top edge to the bottom, and on landing adds itself to the pile and marks itself
     * finished.
     */
    private class Flake {
        public double scale;
        public AnimatedImage sprite;
        public long startTime;
        public long fallDuration;
        public boolean finished;

        public Flake(boolean delayed,  double scale) {
            this.finished = false;
            // Fall time in [3 s, 8 s), before the height-based extra.
            this.fallDuration = (long)(LetItSnowScreen.getBaseDuration() + Math.random() * LetItSnowScreen.getDurationRange());
            this.sprite = LetItSnowScreen.getLoader(LetItSnowScreen.this).loadImage(
                    FLAKE_PATHS[(int)(Math.random()*FLAKE_PATHS.length)],
                    LetItSnowScreen.getConfig(LetItSnowScreen.this).contentComponent);
            this.scale = scale;
            if (delayed) {
                // A delayed flake starts up to 2 s later, and until then drawFlake draws nothing.
                this.startTime = (long)(CachedImage.now() + Math.random() * LetItSnowScreen.getMaxDelay());
            }
            else {
                this.startTime = CachedImage.now();
            }
        }

        private final void drawFlake(Graphics graphics, int width, int height, ImageObserver imageObserver) {
            if (this.finished) {
                return;
            }
            long now = CachedImage.now();
            if (now < this.startTime) {
                return;
            }
            // Extra time from height: 250 px gives 250/100 = 2, so 4 s. Below 100 px the extra is
            // 0.
            long spawnDuration = height / 100L * FLAKE_LIMIT;
            double x = width * this.scale;
            // Landing is detected on the first paint after the total fall time, so the flake's
            // last drawn position may be above the bottom.
            if (now > this.startTime + this.fallDuration + spawnDuration) {
                if (!this.finished) {
                    this.finished = true;
                    LetItSnowScreen.incrementPileSize(LetItSnowScreen.this);
                    // replay the sediment layout to find the column the flake landed on
                    Random rng = new Random(LetItSnowScreen.getStateName(LetItSnowScreen.this).hashCode());
                    boolean stopSimulation = false;
                    int sedimentType = 0;
                    int sheetWidth = 0;
                    while (!stopSimulation) {
                        // nextInt is called before the size check, in the same order as
                        // drawSedimentPile's loops, so both read the same index sequence.
                        int index = rng.nextInt(SEDIMENT_COUNT);
                        // If the flake lies past every known column, the last column takes it,
                        // still capped at 128.
                        if (sedimentType >= LetItSnowScreen.getSedimentHeights(LetItSnowScreen.this).size()) {
                            if ((int)LetItSnowScreen.getSedimentHeights(LetItSnowScreen.this).get(LetItSnowScreen.getSedimentHeights(LetItSnowScreen.this).size() - 1) >= 128) {
                                return;
                            }
                            LetItSnowScreen.getSedimentHeights(LetItSnowScreen.this).set(LetItSnowScreen.getSedimentHeights(LetItSnowScreen.this).size() - 1, (int)LetItSnowScreen.getSedimentHeights(LetItSnowScreen.this).get(LetItSnowScreen.getSedimentHeights(LetItSnowScreen.this).size() - 1) + 1);
                            return;
                        }
                        sheetWidth += LetItSnowScreen.getSedimentOffsets()[index] - 60;
                        // The first column whose right edge passes x takes the flake. If the first
                        // two tiles have offsets 101 and 91, their edges are at 41 and 72, so x =
                        // 60 lands in column 1.
                        if (sheetWidth > x) {
                            if ((int)LetItSnowScreen.getSedimentHeights(LetItSnowScreen.this).get(sedimentType) >= 128) {
                                return;
                            }
                            LetItSnowScreen.getSedimentHeights(LetItSnowScreen.this).set(sedimentType, (int)LetItSnowScreen.getSedimentHeights(LetItSnowScreen.this).get(sedimentType) + 1);
                            return;
                        }
                        if (sheetWidth < width) {
                            ++sedimentType;
                            continue;
                        }
                        stopSimulation = true;
                    }
                }
            }
            else {
                // Progress runs from 0 to 1 over the total fall time, given in milliseconds.
                float fractionSince = CachedImage.fractionSince(this.startTime, (int)((this.fallDuration + spawnDuration) / NANOS_PER_MILLI));
                // Maps progress to y from -33 down to height. At height 300 and progress 0.5, this
                // gives 333 * 0.5 - 33 = 133.
                int fade = (int)((height + LetItSnowScreen.getFrameStep()) * fractionSince) - LetItSnowScreen.getFrameStep();
                LetItSnowScreen.applyImage(LetItSnowScreen.this, this.sprite.getDisplayImage());
                // The flake is drawn at its natural size, and x stays fixed for the whole fall.
                this.sprite.drawScaled(graphics, (int)x, fade, this.sprite.getWidth(imageObserver), this.sprite.getHeight(imageObserver), imageObserver);
            }
        }

        /**
         * Entry point for paintImage's loop; an IgnoredException ends only this flake's draw.
         */
        public static void paintFlake(Flake flake,  Graphics graphics, int width, int height, ImageObserver observer) {
            try {
                flake.drawFlake(graphics, width, height, observer);
            } catch (IgnoredException e) {
                return;
            }
        }
    }
}

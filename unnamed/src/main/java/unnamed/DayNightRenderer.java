/*
 * Paints a text string and, in the foreground pass, an animated sprite placed at a random
 * horizontal spot along that text. It picks between a day set and a night set of sprites by the
 * local hour. Each render key gets its own cached SpriteState, while the active sprite list and
 * its index-aligned offset and duration arrays are renderer-wide fields shared by every key.
 * paintForeground calls resolveState, which creates the key's state or rebuilds it when the set
 * changes. The state then moves to a new random sprite once its current one has played for two
 * durations, and configure prunes cached states to the given keys.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class DayNightRenderer implements Renderer {
    private static final int SPACING = 15;

    private AppContext2 context;
    /**
     * HyperList handed to image loading, sprite copying and drawing.
     */
    private HyperList hyperList;

    private List<AnimatedImage> daySprites = new ArrayList();
    private List<AnimatedImage> nightSprites = new ArrayList();
    /**
     * Points at whichever of daySprites or nightSprites is in use; resolveState compares it by
     * identity to detect a switch between day and night.
     */
    private List<AnimatedImage> activeSprites = new ArrayList();

    /**
     * Day arrays are index-aligned with daySprites: entry i is the horizontal extent checked
     * against the text width, the vertical shift, and the play time in milliseconds for sprite i.
     */
    private final int[] dayXOffsets = {45, 52, 53, 56, 48};
    private final int[] dayYOffsets = {-20, -6, -15, -2, 1};
    private final int[] dayDurations = {4800, 11500, 4700, 9600, 6600};

    /**
     * Night arrays cover eight sprites; their last five entries repeat the day values because
     * nightSprites ends with the five day images in the same order.
     */
    private final int[] nightXOffsets = {55, 38, 84, 45, 52, 53, 56, 48};
    private final int[] nightYOffsets = {-6, -8, -9, -20, -6, -15, -2, 1};
    private final int[] nightDurations = {6540, 3750, 19900, 4800, 11500, 4700, 9600, 6600};

    /**
     * Current arrays, swapped together with activeSprites in resolveState; SpriteState and
     * SpriteFrame read them through the static getters at the moment a frame is built.
     */
    private int[] xOffsets = dayXOffsets;
    private int[] yOffsets = dayYOffsets;
    private int[] durations = dayDurations;

    private boolean ready = false;

    private static class Palette {
        public final Color primary;
        public final Color secondary;

        private Palette(Color primary, Color secondary) {
            super();
            this.primary = primary;
            this.secondary = secondary;
        }
    }

    /**
     * The night list is the three night images followed by the same five day images, so night
     * indices 3 to 7 show day sprites 0 to 4 with identical offsets and durations.
     */
    public DayNightRenderer(AppContext2 context, HyperList hyperList) {
        super();
        this.context = context;
        this.hyperList = hyperList;
        String unholyPath = "pics/features/unholynick/";

        this.daySprites.add(this.loadSprite(unholyPath + "unholy_day_1...alwayscopy.gif"));
        this.daySprites.add(this.loadSprite(unholyPath + "unholy_day_2...alwayscopy.gif"));
        this.daySprites.add(this.loadSprite(unholyPath + "unholy_day_3...alwayscopy.gif"));
        this.daySprites.add(this.loadSprite(unholyPath + "unholy_day_4...alwayscopy.gif"));
        this.daySprites.add(this.loadSprite(unholyPath + "unholy_day_5...alwayscopy.gif"));

        this.nightSprites.add(this.loadSprite(unholyPath + "unholy_night_1...alwayscopy.gif"));
        this.nightSprites.add(this.loadSprite(unholyPath + "unholy_night_2...alwayscopy.gif"));
        this.nightSprites.add(this.loadSprite(unholyPath + "unholy_night_3...alwayscopy.gif"));
        this.nightSprites.add(this.loadSprite(unholyPath + "unholy_day_1...alwayscopy.gif"));
        this.nightSprites.add(this.loadSprite(unholyPath + "unholy_day_2...alwayscopy.gif"));
        this.nightSprites.add(this.loadSprite(unholyPath + "unholy_day_3...alwayscopy.gif"));
        this.nightSprites.add(this.loadSprite(unholyPath + "unholy_day_4...alwayscopy.gif"));
        this.nightSprites.add(this.loadSprite(unholyPath + "unholy_day_5...alwayscopy.gif"));
    }

    /**
     * If ScrollBarException is thrown, the list receives null at that position, so later entries
     * keep their alignment with the offset arrays.
     */
    private AnimatedImage loadSprite(String path) {
        try {
            return this.context.loadImage(path, this.hyperList);
        } catch (ScrollBarException e) {
            return null;
        }
    }

    /**
     * Per-key animation state keyed by RenderContext.key; entries are replaced when the mode
     * switches and pruned by configure.
     */
    private Map<String, SpriteState> stateCache = new ConcurrentHashMap();
    public Palette palette = new Palette(new Color(255, 134, 162), new Color(25, 4, 4));

    /**
     * Of the Renderer hooks, only paint and paintForeground draw; the other hooks here report
     * false.
     */
    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public boolean paintShadow(Graphics graphics, RenderContext renderContext) {
        return false;
    }

    @Override
    public boolean paint(Graphics graphics, RenderContext renderContext) {
        try {
            // Draws the plain text at the context position; a ScrollBarException yields false
            // instead of propagating.
            graphics.drawString(renderContext.text, renderContext.x, renderContext.y);
            return true;
        } catch (ScrollBarException e) {
            return false;
        }
    }

    @Override
    public boolean paintForeground(Graphics graphics, RenderContext renderContext) {
        try {
            SpriteState state = this.resolveState(graphics, renderContext);
            SpriteFrame frame = state.current;
            AnimatedImage sprite = SpriteFrame.getSprite(frame);
            // The sprite goes at x plus the frame's random offset and at y minus 13 plus the
            // frame's vertical shift; for day sprite 0 the shift is -20, so it is drawn at y - 33.
            sprite.drawAt(graphics, renderContext.x + SpriteFrame.getOffset(frame), renderContext.y - 13 + SpriteFrame.getXOffset(frame), this.hyperList);
            return true;
        } catch (ScrollBarException e) {
            return false;
        }
    }

    @Override
    public boolean shouldPaint(Graphics graphics, RenderContext renderContext) {
        return false;
    }

    @Override
    public boolean paintOverlay(Graphics graphics, RenderContext renderContext) {
        return false;
    }

    @Override
    public void configure(Map<String, String> config) {
        try {
            // Keeps only cached states whose key appears in config, so a key that is dropped and
            // later returns starts with a fresh random sprite.
            this.stateCache.keySet().retainAll(config.keySet());
        } catch (ScrollBarException e) {
        }
    }

    // Returns the cached sprite state for the context, switching between the day and night sprite sets
    private SpriteState resolveState(Graphics graphics, RenderContext renderContext) {
        SpriteState state = this.stateCache.get(renderContext.key);
        LocalDateTime time = LocalDateTime.now();
        // Text width is measured on every call because both new states and advance use it to bound
        // the random offset.
        FontMetrics fontMetrics = graphics.getFontMetrics();
        int stringWidth = fontMetrics.stringWidth(renderContext.text);
        // A first-seen key resets the shared fields to the day set, even at night; the check below
        // then sees the day set active and builds a second state from the night set for this key.
        if (state == null) {
            this.xOffsets = this.dayXOffsets;
            this.yOffsets = this.dayYOffsets;
            this.durations = this.dayDurations;
            this.activeSprites = this.daySprites;
            state = new SpriteState(stringWidth, this.activeSprites);
            this.stateCache.put(renderContext.key, state);
        }
        // nightMode is 1 from 22:00 until 06:00 and 0 for the rest of the day.
        int nightMode = time.getHour() >= 22 || time.getHour() < 6 ? 1 : 0;
        // Only the key being painted gets a fresh state here; other cached keys keep their current
        // frame and draw from the new set only when advance next replaces it.
        if (nightMode != 0 && this.activeSprites == this.daySprites) {
            this.xOffsets = this.nightXOffsets;
            this.yOffsets = this.nightYOffsets;
            this.durations = this.nightDurations;
            this.activeSprites = this.nightSprites;
            state = new SpriteState(stringWidth, this.activeSprites);
            this.stateCache.put(renderContext.key, state);
        } else if (nightMode == 0 && this.activeSprites == this.nightSprites) {
            this.xOffsets = this.dayXOffsets;
            this.yOffsets = this.dayYOffsets;
            this.durations = this.dayDurations;
            this.activeSprites = this.daySprites;
            state = new SpriteState(stringWidth, this.activeSprites);
            this.stateCache.put(renderContext.key, state);
        }
        // Runs on every resolve, so an expired frame is replaced before it is drawn.
        SpriteState.update(state, stringWidth);
        return state;
    }

    /**
     * Returns 0 to max inclusive, since nextInt's bound is exclusive: max 4 (five day sprites)
     * gives 0..4, and max of 0 or less returns 0 without touching random.
     */
    private int randomIndex(Random random, int max) {
        try {
            if (max <= 0) {
                return 0;
            }
            return random.nextInt(1 + max);
        } catch (ScrollBarException e) {
            return 0;
        }
    }

    /**
     * Static bridge used by the inner classes; falls back to 0 if ScrollBarException is thrown.
     */
    public static int pickRandomIndex(DayNightRenderer renderer, Random random, int max) {
        try {
            return renderer.randomIndex(random, max);
        } catch (ScrollBarException e) {
            return 0;
        }
    }

    /**
     * These getters return the renderer's live arrays and list, so callers see whichever set is
     * active at call time, not the one in force when a state was built.
     */
    public static int[] getXOffsets(DayNightRenderer renderer) {
        return renderer.xOffsets;
    }

    public static List getActiveSprites(DayNightRenderer renderer) {
        return renderer.activeSprites;
    }

    public static HyperList getHyperList(DayNightRenderer renderer) {
        return renderer.hyperList;
    }

    public static int[] getYOffsets(DayNightRenderer renderer) {
        return renderer.yOffsets;
    }

    public static int[] getDurations(DayNightRenderer renderer) {
        return renderer.durations;
    }

    /**
     * Animation state for one render key: the frame being shown and the sprite list it was first
     * built from.
     */
    private class SpriteState {
        public SpriteFrame current;
        public List<AnimatedImage> sprites;

        public SpriteState(int width, List<AnimatedImage> sprites) {
            super();
            Random random = new Random();
            this.sprites = sprites;

            int index;
            // current is still null during construction, so this loop accepts the first random
            // index without retrying.
            for (index = DayNightRenderer.pickRandomIndex(DayNightRenderer.this, random, sprites.size() - 1);
                 this.current != null && SpriteFrame.getIndex(this.current) == index;
                 index = DayNightRenderer.pickRandomIndex(DayNightRenderer.this, random, sprites.size() - 1)) {
            }

            SpriteFrame frame = DayNightRenderer.this.new SpriteFrame(index, sprites);
            this.current = frame;
            // Offset is 4 plus a random amount below width - 8; for width 100 this gives 4 to 95.
            // With sprite 0 (extent 45) and offset 70, 115 > 100, so the offset falls back to 4.
            int margin = 4;
            SpriteFrame.setOffset(frame, margin + (int) (Math.random() * (double) (width - 2 * margin)));
            if (SpriteFrame.getOffset(frame) + DayNightRenderer.getXOffsets(DayNightRenderer.this)[index] > width) {
                SpriteFrame.setOffset(frame, margin);
            }
        }

        /**
         * Swallows ScrollBarException from advance.
         */
        public static void update(SpriteState state, int width) {
            try {
                state.advance(width);
            } catch (ScrollBarException e) {
            }
        }

        /**
         * A frame lives for its duration times maxRepeats (2); day sprite 1 at 11500 ms is
         * replaced once 23000 ms have passed since the frame was created.
         */
        private void advance(int width) {
            long startTime = SpriteFrame.getStartTime(this.current);
            int duration = SpriteFrame.getDuration(this.current);
            long lifetime = (long) (duration * SpriteFrame.getMaxRepeats(this.current));
            if (startTime + lifetime < System.currentTimeMillis()) {
                Random random = new Random();
                // The new index comes from the renderer's currently active list, not this.sprites,
                // and is re-drawn until it differs from the current frame's index.
                int index = DayNightRenderer.pickRandomIndex(DayNightRenderer.this, random, DayNightRenderer.getActiveSprites(DayNightRenderer.this).size() - 1);

                while (SpriteFrame.getIndex(this.current) == index) {
                    index = DayNightRenderer.pickRandomIndex(DayNightRenderer.this, random, DayNightRenderer.getActiveSprites(DayNightRenderer.this).size() - 1);
                }

                SpriteFrame frame = DayNightRenderer.this.new SpriteFrame(index, DayNightRenderer.getActiveSprites(DayNightRenderer.this));
                this.current = frame;
                int margin = 4;
                SpriteFrame.setOffset(frame, margin + (int) (Math.random() * (double) (width - 2 * margin)));
                int offset = SpriteFrame.getOffset(frame);
                if (offset + DayNightRenderer.getXOffsets(DayNightRenderer.this)[index] > width) {
                    SpriteFrame.setOffset(frame, margin);
                }
            }
        }
    }

    /**
     * One displayed sprite: its image, list index, vertical shift, duration, repeat count,
     * creation time and mutable horizontal offset.
     */
    private class SpriteFrame {
        private final AnimatedImage sprite;
        private final int xOffset;
        private final int duration;
        private final int maxRepeats;
        private final int index;
        private final long startTime;
        private int offset;

        private SpriteFrame(int index, List<AnimatedImage> sprites) {
            super();
            // Image, shift and duration are read at the same index from the list passed in and
            // from the renderer's current arrays, so both must belong to the same set.
            this.sprite = sprites.get(index).copyIfAlwaysCopy(DayNightRenderer.getHyperList(DayNightRenderer.this));
            this.index = index;
            // The field named xOffset stores the active yOffsets entry; paintForeground adds it to
            // the vertical position.
            this.xOffset = DayNightRenderer.getYOffsets(DayNightRenderer.this)[index];
            this.duration = DayNightRenderer.getDurations(DayNightRenderer.this)[index];
            this.maxRepeats = 2;
            // Creation time is the start point for the lifetime check in advance.
            this.startTime = System.currentTimeMillis();
        }

        public static int getOffset(SpriteFrame frame) {
            return frame.offset;
        }

        public static int getXOffset(SpriteFrame frame) {
            return frame.xOffset;
        }

        public static AnimatedImage getSprite(SpriteFrame frame) {
            return frame.sprite;
        }

        public static int getIndex(SpriteFrame frame) {
            return frame.index;
        }

        /**
         * Returns the value it stores.
         */
        public static int setOffset(SpriteFrame frame, int offset) {
            try {
                frame.offset = offset;
                return offset;
            } catch (ScrollBarException e) {
                return 0;
            }
        }

        public static long getStartTime(SpriteFrame frame) {
            return frame.startTime;
        }

        public static int getDuration(SpriteFrame frame) {
            return frame.duration;
        }

        public static int getMaxRepeats(SpriteFrame frame) {
            return frame.maxRepeats;
        }
    }
}

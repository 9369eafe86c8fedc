/*
 * Draws one background strip and sixteen sprite strips, keyed as colour name plus index such as
 * "blue1", and keeps one Spark per configured key to schedule animations. configure must have run
 * for a key before painting it, because shouldPaint and paintForeground fetch that key's Spark
 * directly. Each Spark cycle is a random pause, then eight frames of a left sprite and eight of a
 * right sprite. Each half goes to paintForeground when its flag is set, otherwise to shouldPaint.
 * paintForeground also scrolls the background behind the text.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Overlay that scrolls the Electric Nick background strip and plays randomly timed
 * sprite animations for each configured key.
 */

public class ElectricNickFeature implements Renderer {
    /**
     * Shared by every Spark for start offsets, pause lengths, side flags and sprite choices.
     */
    private static final Random random = new Random();
    private final AnimatedImage background;
    private final Map<String, AnimatedImage> sprites = new HashMap<>();
    private final Map<String, Spark> sparks = new HashMap<>();
    private static final int BASE_Y = 219;
    private static final int FRAME_WIDTH = 192;
    private static final int STRIP_STRIDE = 200;
    private static final int STRIP_COUNT = 2;
    private ImageLoader resources;
    private HyperList hyperList;
    private Map<String, String> params;

    public ElectricNickFeature(ImageLoader resources, HyperList hyperList) {
        this.resources = resources;
        this.hyperList = hyperList;
        background = resources.loadImage("pics/features/electric_nick/en_bg.png", hyperList);
        for (String color : new String[]{"blue", "pink", "green", "yellow"}) {
            for (int j = 1; j <= 4; j++) {
                // For colour "blue" and j = 1 this loads the file ending
                // "en_sprite_blue_01...w_192.h_51.png" and stores it under "blue1".
                String path = "pics/features/electric_nick/en_sprite_" + color + "_0" + j + "...w_" + FRAME_WIDTH + ".h_51.png";
                sprites.put(color + j, resources.loadImage(path, hyperList));
            }
        }
    }

    @Override
    public void configure(Map<String, String> params) {
        this.params = params;
        // An existing key keeps its timing and only has its colour value replaced. A new key gets
        // a Spark that reads its value through lookup. Keys dropped from a later map keep their
        // Spark.
        for (String key : params.keySet()) {
            if (sparks.containsKey(key)) {
                Spark.applyValue(sparks.get(key), params.get(key));
            } else
                sparks.put(key, new Spark(key));
        }
    }

    /**
     * Returns the configured value for the key, or null if the map access throws GuardException.
     */
    private final String lookup(String key) {
        try {
            return params.get(key);
        } catch (GuardException ex) {
            return null;
        }
    }

    @Override
    public boolean paint(Graphics graphics, RenderContext drawParams) {
        // Opaque dark blue, used both as the current colour and as the colour passed to
        // drawOutlinedOffset.
        Color outlineColor = new Color(0, 6, 132, 255);
        graphics.setColor(outlineColor);
        TextDrawing.makeBold(graphics);
        TextOutline.drawOutline(graphics, drawParams.x + 5, drawParams.y, drawParams.text, 2, new Color[]{new Color(255, 255, 255, 100)});
        return TextDrawing.drawOutlinedOffset(graphics, drawParams, outlineColor, true, 5);
    }

    @Override
    public boolean shouldPaint(Graphics graphics, RenderContext drawParams) {
        // Draws only the halves whose side flag is clear and returns true only when it drew one.
        return Spark.tryDrawSafely(sparks.get(drawParams.key), graphics, drawParams);
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public boolean paintShadow(Graphics graphics, RenderContext drawParams) {
        return false;
    }

    @Override
    public boolean paintOverlay(Graphics graphics, RenderContext drawParams) {
        return false;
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
    public boolean paintForeground(Graphics graphics, RenderContext drawParams) {
        // Order matters: the trail goes first so sprites land on top. tick runs before draw so a
        // finished cycle is replaced before its frame is used. Without tick, the frame count would
        // run past 15 and nothing more would be drawn.
        try {
            // The Spark for the key is looked up without checking that configure() has created one.
            Spark s = sparks.get(drawParams.key);
            Spark.drawTrailSafely(s, graphics, drawParams);
            Spark.advance(s);
            Spark.drawSafely(s, graphics, drawParams);
            return true;
        } catch (GuardException ex) {
            return false;
        }
    }

    /**
     * Per-key animation state. The values are measured in 100 ms frames counted from this Spark's
     * creation.
     */
    private class Spark {
        private final String key;
        private final long startTime;
        private final int offset;
        private String value;
        private int baseOffset;
        /**
         * Pause length in frames before the sprites show. It is zero only until the first reset,
         * which keeps baseOffset from moving then.
         */
        private int duration = 0;
        private boolean leftSide;
        private int stripIndex;
        private boolean rightSide;
        private int frameIndex;

        /**
         * startTime is fixed here, so the background scroll and every later cycle are timed from
         * construction.
         */
        private Spark(String key) {
            this.key = key;
            startTime = System.currentTimeMillis();
            // Random start in -200..-1, so different keys scroll their backgrounds out of step.
            offset = ElectricNickFeature.random.nextInt(STRIP_STRIDE) - STRIP_STRIDE;
            value = lookup(key);
            reset();
        }

        private final long elapsedMillis() {
            try {
                return System.currentTimeMillis() - startTime;
            } catch (GuardException ex) {
                return 0L;
            }
        }

        // Schedules the next cycle: a random pause, then which pass draws each half and which sprites to use.
        private final void reset() {
            if (duration > 0) {
                // Moves the cycle origin past the cycle that just ended. For example, baseOffset 0
                // with duration 10 becomes 26, so currentFrame restarts at 0.
                baseOffset = baseOffset + duration + 16;
            }
            switch (ElectricNickFeature.random.nextInt(3)) {
                case 0:
                    duration = 5;
                    break;
                case 1:
                    duration = 10;
                    break;
                case 2:
                    duration = 20;
                    break;
            }
            // Each side flag is true with a 30% chance (values 70..99 out of 0..99). True sends
            // that half to paintForeground, false to shouldPaint.
            leftSide = ElectricNickFeature.random.nextInt(100) >= 70;
            // Yields 1 or 3, so the left half always uses an odd-numbered sprite.
            stripIndex = ElectricNickFeature.random.nextInt(STRIP_COUNT) * 2 + 1;
            rightSide = ElectricNickFeature.random.nextInt(100) >= 70;
            // Yields 2 or 4, so the right half always uses an even-numbered sprite.
            frameIndex = (ElectricNickFeature.random.nextInt(STRIP_COUNT) << 1) + 2;
        }

        // Scrolls the background left, wrapping within one tile, and draws three tiles side by side.
        private final void drawTrail(Graphics graphics, RenderContext drawParams) {
            // Elapsed time in tenths of a second, moved 2 px each, so the strip scrolls 20 px per
            // second.
            double elapsed = elapsedMillis() / (double) 100;
            int slide = (int) (elapsed * 2);
            int x = this.offset - slide;
            // Integer division truncates toward zero, which keeps x in -199..0. For example,
            // offset -50 after 20 s gives x = -450 and repeats = -2, so x ends at -50.
            int repeats = x / STRIP_STRIDE;
            x -= repeats * STRIP_STRIDE;
            graphics.drawImage(background.getDisplayImage(), x, drawParams.y - 28, hyperList);
            graphics.drawImage(background.getDisplayImage(), x + STRIP_STRIDE, drawParams.y - 28, hyperList);
            // Three 200 px tiles from x cover at least 400 px to the right of the origin.
            graphics.drawImage(background.getDisplayImage(), x + STRIP_STRIDE * 2, drawParams.y - 28, hyperList);
        }

        private final int currentFrame() {
            long elapsed = elapsedMillis();
            // Frame number within the current cycle. Values below duration are the pause.
            return (int) (elapsed / 100d) - baseOffset;
        }

        private final void tick() {
            int frame = currentFrame();
            // A cycle lasts duration plus 16 frames: the pause, then 8 left frames and 8 right
            // frames.
            if (frame < duration + 16) {
                return;
            }
            reset();
        }

        private final void draw(Graphics graphics, RenderContext drawParams) {
            int frame = currentFrame();
            if (frame < duration) {
                return;
            }
            frame = frame - duration;
            // Frames 0..7 after the pause belong to the left half and 8..15 to the right half.
            // Only the half whose flag is set is drawn here.
            boolean leftSide = frame < 8;
            if (leftSide && this.leftSide) {
                drawLeft(graphics, drawParams, frame);
            } else if (!leftSide && rightSide) {
                frame = frame - 8;
                drawRight(graphics, drawParams, frame);
            }
        }

        private final boolean tryDraw(Graphics graphics, RenderContext drawParams) {
            try {
                int frame = currentFrame();
                if (frame < duration) {
                    return false;
                }
                frame = frame - duration;
                boolean leftSide = frame < 8;
                // This is the mirror of draw, so each half of a cycle is painted by exactly one of
                // the two passes.
                if (leftSide && !this.leftSide) {
                    drawLeft(graphics, drawParams, frame);
                    return true;
                } else if (!leftSide && !rightSide) {
                    frame = frame - 8;
                    drawRight(graphics, drawParams, frame);
                    return true;
                }
                return false;
            } catch (GuardException ex) {
                return false;
            }
        }

        private final void drawLeft(Graphics graphics, RenderContext drawParams, int frame) {
            // The key is colour plus odd index, for example value "pink" with stripIndex 3 gives
            // "pink3".
            AnimatedImage img = sprites.get(new StringBuilder().append(value).append(stripIndex).toString());
            // The frame passed in is 0..7, counted from the start of this half.
            img.putString("imgstripe", "0," + frame + "," + FRAME_WIDTH + ",51,8");
            img.drawAt(graphics, drawParams.x - 5, drawParams.y - 28, hyperList);
        }

        private final void drawRight(Graphics graphics, RenderContext drawParams, int frame) {
            AnimatedImage img = sprites.get(new StringBuilder().append(value).append(frameIndex).toString());
            img.putString("imgstripe", "0," + frame + "," + FRAME_WIDTH + ",51,8");
            // Places the 192 px sprite so its right edge sits 6 px past the right edge of the
            // bounds. The left sprite starts 5 px left of x, and both sit 28 px above y like the
            // background.
            img.drawAt(graphics, (drawParams.x + drawParams.bounds.width) - FRAME_WIDTH + 6, drawParams.y - 28, hyperList);
        }

        public static String applyValue(Spark spark, String value) {
            try {
                // Changes only the colour. Timing and the current cycle carry on unchanged.
                spark.value = value;
                return value;
            } catch (GuardException ex) {
                return null;
            }
        }

        public static boolean tryDrawSafely(Spark spark, Graphics graphics, RenderContext drawParams) {
            try {
                return spark.tryDraw(graphics, drawParams);
            } catch (GuardException ex) {
            }
            return false;
        }

        public static void drawTrailSafely(Spark spark, Graphics graphics, RenderContext drawParams) {
            try {
                spark.drawTrail(graphics, drawParams);
            } catch (GuardException ex) {
            }
        }

        public static void advance(Spark spark) {
            // Unlike the other static helpers, this one has no GuardException handler.
            spark.tick();
        }

        public static void drawSafely(Spark spark, Graphics graphics, RenderContext drawParams) {
            try {
                spark.draw(graphics, drawParams);
            } catch (GuardException ex) {
            }
        }
    }
}

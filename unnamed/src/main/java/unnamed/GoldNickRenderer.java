/*
 * Draws a decorated name bar in three passes. paintShadow lays out a left piece, a computed number
 * of alternating center tiles and a right piece. paint draws the text in a loaded font, and
 * paintForeground scatters short-lived animated glints over the bar. paint, paintShadow and
 * measureWidth all derive the tile count from the text's pixel width through cellsFor, so bar size
 * and text placement agree. Glints are kept per RenderContext key in glintsByKey, so they persist
 * between calls.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Renderer for GoldNick users
 */
public class GoldNickRenderer implements Renderer {
    private static final String FONT_PATH = "fonts/PoetsenOne-Regular.ttf";

    private static final int PIECE_WIDTH = 3;

    private static final int PAD = 16;
    private static final int BAR_HEIGHT = 19;
    private static final int HEIGHT = BAR_HEIGHT + 17;
    private static final int DIVISOR = 39;
    private static final int OFFSET = 23;

    private static final Color HIGHLIGHT_COLOR;
    private static final Color GLOW_COLOR;
    private static final Color SHADOW_COLOR;

    /**
     * Shared by every instance and used only for glint positions; the chance of spawning a glint
     * comes from Math.random instead.
     */
    public static Random random;

    static {
        HIGHLIGHT_COLOR = new Color(0x70f7ff);
        GLOW_COLOR = new Color(255, 255, 86, 80);
        SHADOW_COLOR = new Color(12, 67, 134);

        random = new Random();
    }

    private ImageLoader loader;
    private HyperList imageObserver;

    private AnimatedImage leftPiece;
    private AnimatedImage centerPiece1;
    private AnimatedImage centerPiece2;
    private AnimatedImage rightPiece;
    private AnimatedImage blingImage;

    private Map<String, List<Glint>> glintsByKey = new HashMap<>();

    /**
     * Bar layout is 33 px before the first tile, 28 px per tile (16 * 7 / 4) and 61 px after the
     * last; paint and measureWidth use these same three values.
     */
    private int startX = 3 * 11;
    private int scale = PAD * 7 / 4;
    private int endPadding = 61;

    public GoldNickRenderer(ImageLoader loader, HyperList imageObserver) {
        this.loader = loader;
        this.imageObserver = imageObserver;

        leftPiece = loader.loadImage("pics/features/goldnick/left_piece.png",
                imageObserver);
        centerPiece1 = loader.loadImage(
                "pics/features/goldnick/center_piece_1.png", imageObserver);
        centerPiece2 = loader.loadImage(
                "pics/features/goldnick/center_piece_2.png", imageObserver);
        rightPiece = loader.loadImage(
                "pics/features/goldnick/right_piece.png", imageObserver);

        blingImage = loader
                .loadImage("pics/features/goldnick/gold_bling...alwayscopy.gif",
                        imageObserver);
    }

    @Override
    public void configure(Map<String, String> entries) {
    }

    @Override
    public boolean paint(Graphics graphics, RenderContext params) {
        Font originalFont = graphics.getFont();
        Font font = loader.loadFont(FONT_PATH, true, false,
                originalFont.getSize());
        // The bar font is loaded at the current font's size, and the original font is restored
        // before returning so later drawing is unaffected.
        graphics.setFont(font);

        FontMetrics fontMetrics = graphics.getFontMetrics();
        String text = params.text;
        int totalTextPadding = fontMetrics.stringWidth(text);
        int tiles = cellsFor(totalTextPadding);

        int barWidth = startX + (tiles * scale) + endPadding;

        int dropShadowHeight = 1;
        // Example: for 100 px text, cellsFor gives 3 tiles, barWidth is 33 + 84 + 61 = 178, and
        // (178 - 100) / 2 * 19 / 39 gives a textY of 19.
        int textY = (int) ((barWidth - totalTextPadding) / 2.0 * BAR_HEIGHT
                / DIVISOR);

        boolean result = TextDrawing.drawStyledText(graphics, params, HIGHLIGHT_COLOR,
                true, textY, GLOW_COLOR, 3, SHADOW_COLOR, dropShadowHeight);

        graphics.setFont(originalFont);
        return result;
    }

    /**
     * @return How many tiles needed to draw the specified amount of px
     */
    private final int cellsFor(int pixelSize) {
        // Example: 100 + 19 + 39 = 158; subtracting 33 and 61 leaves 64; 64 / 28 ≈ 2.29, which
        // rounds up to 3. Text 36 px or narrower gives 0, and text 8 px or narrower gives a
        // negative count.
        int paddedSize = pixelSize + BAR_HEIGHT + DIVISOR;
        int centerPiecePadding = paddedSize - startX - endPadding;
        double perScaleUnitEstimate = (double) centerPiecePadding / scale;
        return (int) Math.ceil(perScaleUnitEstimate);
    }

    @Override
    public boolean paintForeground(Graphics graphics, RenderContext params) {
        long now = System.currentTimeMillis();
        String key = params.key;
        List<Glint> glints = glintsByKey.get(key);
        if (glints == null) {
            glints = new ArrayList<>();
            glintsByKey.put(key, glints);
        }

        // A new glint is added only while fewer than two exist, with a 2% chance per call, so a
        // key holds at most two glints.
        boolean createNewGlint = glints.size() < 2
                && Math.random() < 2.0 / 100.0;
        if (createNewGlint) {
            AnimatedImage image = blingImage.copyIfAlwaysCopy(
                    new ImageObserver[] { imageObserver });
            int minX = params.x + PAD;
            // The right limit is the full bar width minus HEIGHT (36). randomBetween needs maxX to
            // be at least minX.
            int maxX = params.x + measureWidth(graphics, params.text) - HEIGHT;
            int minY = params.y - OFFSET + 7;
            // PIECE_WIDTH / 9 is 0 in integer division, so maxY is y + bounds height - 23, while
            // minY is y - 16.
            int maxY = params.y + params.bounds.height - PIECE_WIDTH / 9 * 9 - OFFSET;

            int x = randomBetween(minX, maxX);
            int y = randomBetween(minY, maxY);
            glints.add(new Glint(new LayeredImage(1, null, image), x, y));
        }

        boolean removeOldest = false;
        // A glint expires after 1200 ms (2 * 3 * 200). Only the first, earliest-added glint is
        // removed, at most one per call. Removal waits until after the loop because removing
        // inside the for-each would throw ConcurrentModificationException.
        for (Glint glint : glints) {
            glint.sprite.drawSafely(graphics, glint.x, glint.y, imageObserver);
            if (glint.createdAt + 2 * 3 * 200 < now) {
                removeOldest = true;
            }
        }
        if (removeOldest) {
            glints.remove(0);
        }
        return true;
    }

    /**
     * Inclusive
     */
    private final int randomBetween(int start, int end) {
        // nextInt requires a positive bound, so end must be at least start or
        // IllegalArgumentException is thrown. For example, start 5 and end 7 yields 5, 6 or 7.
        return random.nextInt(end - start + 1) + start;
    }

    /**
     * Returns the same bar width paint computes, but leaves the Graphics font unchanged.
     */
    private final int measureWidth(Graphics graphics, String text) {
        FontMetrics fontMetrics = graphics.getFontMetrics(loader.loadFont(
                FONT_PATH, true, false, graphics.getFont().getSize()));
        int textWidth = fontMetrics.stringWidth(text);
        int cells = cellsFor(textWidth);
        return startX + (cells * scale) + endPadding;
    }

    @Override
    public boolean isBlocking() {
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
    public boolean paintShadow(Graphics graphics, RenderContext params) {
        FontMetrics fontMetrics = graphics.getFontMetrics(loader.loadFont(
                FONT_PATH, true, false, graphics.getFont().getSize()));
        int size = fontMetrics.stringWidth(params.text);
        int tiles = cellsFor(size);

        int x = params.x;
        // Each drawPiece returns the x where the next piece begins. centerPiece1 is used at even
        // indices and centerPiece2 at odd ones; a tile count of zero or less draws no center
        // pieces.
        x = drawPiece(graphics, params, leftPiece, x);
        for (int i = 0; i < tiles; i++) {
            if ((i % 2) == 0) {
                x = drawPiece(graphics, params, centerPiece1, x);
            } else {
                x = drawPiece(graphics, params, centerPiece2, x);
            }
        }
        drawPiece(graphics, params, rightPiece, x);

        return false;
    }

    private final int drawPiece(Graphics graphics, RenderContext params,
            AnimatedImage piece, int x) {
        try {
            // Every piece is drawn with its top at params.y - 23, the same OFFSET used for the
            // glint y bounds.
            graphics.drawImage(piece.getDisplayImage(), x, params.y - OFFSET,
                    imageObserver);
            return x + piece.getWidth(null);
        } catch (AssetLoadException2 exception) {
            return 0;
        }
    }

    @Override
    public boolean paintOverlay(Graphics graphics, RenderContext params) {
        return false;
    }

    @Override
    public boolean shouldPaint(Graphics graphics, RenderContext params) {
        return false;
    }

    /**
     * Holds one glint's image wrapper, its fixed draw position and its creation time in
     * milliseconds, which paintForeground compares with the current time to expire it.
     */
    private static class Glint {
        public LayeredImage sprite;
        public int x;
        public int y;
        public long createdAt;

        public Glint(LayeredImage sprite, int x, int y) {
            this.sprite = sprite;
            this.x = x;
            this.y = y;
            createdAt = System.currentTimeMillis();
        }
    }
}

/*
 * Decorates an entry's text with a row of animated flower images drawn behind it, and draws the
 * text itself in styled colors. The constructor loads six images into a list. paintShadow uses the
 * text width to decide how many 14-pixel cells to fill, then draws one flower per cell from left
 * to right, alternating above and below a baseline. Flowers are picked through a shuffled order
 * that loadOrder builds once per key and stores in orderCache, so a key keeps the same flower
 * sequence across repaints. paint centers the text inside the same cell-based width.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Flower sprite decoration.
 * Loads individual flower GIFs from pics/features/hanami/ and draws
 * a row of them alternating up and down around the entry text.
 */
public class FlowerSprites implements Renderer {
    
    private static final int margin = 3;
    private static final int cellWidth = 14;
    private static final int flowerTypes = 6;
      private HyperList observer;
    private List<AnimatedImage> flowerImages = new ArrayList<AnimatedImage>();
    
    private static Random random;
    /**
     * Maps an entry key to its shuffled permutation of image indexes 0 to 5. Entries are added by
     * loadOrder and are not removed in this class.
     */
    private Map<String, Byte[]> orderCache = new HashMap<String, Byte[]>();
    
    public FlowerSprites(AppContext2 context, HyperList ul) {
        this.observer = ul;
        random = new Random();
        // Load the 6 flower GIFs
        for (int i = 1; i <= flowerTypes; i++) {
            String path = "pics/features/hanami/flower_" + i + ".gif";
            AnimatedImage gif = context.loadImage(path, ul);
            flowerImages.add(gif);
        }
    }
    
    @Override
    public void configure(Map<String, String> args) {}
    
    @Override
    public boolean paintOverlay(Graphics g, RenderContext rc) { return false; }
    @Override
    public boolean paintForeground(Graphics g, RenderContext rc) { return false; }
    @Override
    public boolean paintShadow(Graphics g, RenderContext rc) {
        // Applied before measuring, so that cellCount reads the metrics of the font set here.
        TextDrawing.makeBold(g);
        // cellCount determines number of flowers based on the text width
        int flowerCount = cellCount(g, rc.text);
        int rootY = rc.y - 15;
        // Generate the flower order if not cached
        Byte[] order;
        if (orderCache.containsKey(rc.key)) {
            order = orderCache.get(rc.key);
        }
        else {
            order = loadOrder(rc.key);
        }

        // Draw one flower per cell, each at a small upward/downward offset
        for (int t = 0; t < flowerCount; t++) {
            // Alternate up/down offset for visual variety
            int offset = 6;
            // Even cells sit 6 pixels below rootY and odd cells 6 pixels above it. With rc.y = 100
            // the flowers alternate between y = 91 and y = 79.
            int dir = (t % 2 == 0) ? 1 : -1;
            int startY = rootY + dir * offset;
            // The order holds six indexes, so the pattern repeats every six cells. For example, t
            // = 6 reuses order[0].
            AnimatedImage img = flowerImages.get(order[t % flowerTypes].byteValue());
            g.drawImage(img.getImage(), rc.x + t * cellWidth, startY, observer);
        }
        
        return false;
    }

    @Override
    public boolean paint(Graphics g, RenderContext rc) {
        boolean useGradient = true;
        Color topColor = new Color(255, 255, 255, 255);
        Color bottomColor = new Color(236, 107, 128, 20);
        Color outlineColor = new Color(236, 107, 128, 50);
        int shadowOffset = 2;
        int shadowDepth = 1;
        int cx = centerX(g, rc.text);
        return TextDrawing.drawStyledText(g, rc, topColor, useGradient, cx, bottomColor, shadowOffset, outlineColor, shadowDepth);
    }

    @Override
    public boolean shouldPaint(Graphics g, RenderContext rc) { return false; }
    @Override
    public boolean isBlocking() { return false; }
    @Override
    public boolean isInteractive() { return false; }
    @Override
    public boolean isDirty() { return false; }

    private final int cellCount(Graphics g, String text) {
        FontMetrics fontMetrics = g.getFontMetrics();

        // Adds 6 pixels of padding and rounds up to whole cells. A 50-pixel string gives (50+6)/14
        // = 4 cells, while a 51-pixel string gives 57/14 ≈ 4.07, which rounds up to 5.
        return (int)Math.ceil((fontMetrics.stringWidth(text) + 6) / (double)cellWidth);
    }

    private final int measureWidth(Graphics aGraphic, String content) {
        try {
            return (cellCount(aGraphic, content)) * cellWidth + 4;
        } catch (RenderException e) {
            return 0;
        }
    }

    private final int centerX(Graphics aGraphic, String content) {
        int cw = measureWidth(aGraphic, content);
        int textWidth = aGraphic.getFontMetrics().stringWidth(content);
        // Returns the left offset that centers the text within the cell row. For a 50-pixel
        // string, measureWidth is 4*14+4 = 60, so the text starts (60-50)/2 = 5 pixels in.
        return (cw - textWidth) / 2;
    }


    private final Byte[] loadOrder(String key) {
        List<Byte> nums;

        nums = new ArrayList<Byte>();

        for (byte i = 0; i < flowerTypes; i++) {
            nums.add(i);
        }
        // The shared Random produces one of the 720 possible orderings of the six indexes. The
        // result is then cached under the key.
        Collections.shuffle(nums, random);
        Byte[] array = new Byte[flowerTypes];
        Byte[] order = nums.toArray(array);
        orderCache.put(key, order);
        return order;
    }


}

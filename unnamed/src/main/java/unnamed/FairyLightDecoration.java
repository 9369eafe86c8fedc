/*
 * Draws a string of animated lights above a piece of text, and also paints the text itself in two
 * fixed colours. The constructor loads two design variants into static tables shared by every
 * instance, each with back and front images in three sizes and two frames. The shadow pass draws
 * the back images and the foreground pass the front ones, both through drawLights. drawLights
 * picks image sizes to span the text width and picks a variant for each image from a generator
 * seeded by the text, so the choice stays the same between repaints. The clock selects the current
 * animation frame.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

public class FairyLightDecoration implements Renderer {
    private AppContext2 client;
    private HyperList hyperList;
    private int spacing = 0;
    public ArrayList<AnimatedImage> leftSprites;
    public ArrayList<AnimatedImage> rightSprites;


    /**
     * Ordered largest to smallest; drawLights relies on this order when it picks sizes greedily,
     * and index 2 is the smallest.
     */
    private static final String[] sizeNames = {"large", "medium", "small"};
    /**
     * Pixel width for each size name, used both to choose sizes and to advance the x position;
     * refilled on each constructor call.
     */
    private static final Hashtable<String, Integer> sizeWidths = new Hashtable<String, Integer>();
    /**
     * Frame arrays per size name for variants 1 and 2, back and front; being static, they are
     * reloaded and replaced whenever a new instance is built.
     */
    private static final Hashtable<String, AnimatedImage[]> backSprites1 = new Hashtable<String, AnimatedImage[]>();
    private static final Hashtable<String, AnimatedImage[]> frontSprites1 = new Hashtable<String, AnimatedImage[]>();
    private static final Hashtable<String, AnimatedImage[]> backSprites2 = new Hashtable<String, AnimatedImage[]>();
    private static final Hashtable<String, AnimatedImage[]> frontSprites2 = new Hashtable<String, AnimatedImage[]>();

    public FairyLightDecoration(AppContext2 client, HyperList hyperList) {
        sizeWidths.put("large", 64);
        sizeWidths.put("medium", 32);
        sizeWidths.put("small", 19);

        this.client = client;
        this.hyperList = hyperList;

        // The keys come from sizeWidths, so its three entries must be put before these loops run.
        for (String size : sizeWidths.keySet()) {
            AnimatedImage[] back = new AnimatedImage[2];
            AnimatedImage[] front = new AnimatedImage[2];
            for (int i = 1; i <= 2; ++i) {
                back[i - 1] = client.loadAnimated("pics/features/lichterkette/lk_" + size + "_v1_back_f" + i + ".png", hyperList);
                front[i - 1] = client.loadAnimated("pics/features/lichterkette/lk_" + size + "_v1_front_f" + i + ".png", hyperList);
            }
            backSprites1.put(size, back);
            frontSprites1.put(size, front);
        }

        for (String size : sizeWidths.keySet()) {
            AnimatedImage[] back = new AnimatedImage[2];
            AnimatedImage[] front = new AnimatedImage[2];
            for (int i = 1; i <= 2; ++i) {
                back[i - 1] = client.loadAnimated("pics/features/lichterkette/lk_" + size + "_v2_back_f" + i + ".png", hyperList);
                front[i - 1] = client.loadAnimated("pics/features/lichterkette/lk_" + size + "_v2_front_f" + i + ".png", hyperList);
            }

            FairyLightDecoration.backSprites2.put(size, back);
            frontSprites2.put(size, front);

        }
    }

    @Override
    public boolean paint(Graphics g, RenderContext ctx) {
        // Shifts both the draw position and the bounds before the text is drawn; the bounds move 3
        // pixels further, the same 3 that drawLights uses as padding.
        ctx.x += spacing;
        ctx.bounds.x = ctx.bounds.x + spacing + 3;
        Color lightColor = new Color(237, 220, 73);
        Color darkColor = new Color(121, 45, 7);
        return TextDrawing.drawStyledText(g, ctx,
                lightColor, false, 1,
                lightColor, 0, darkColor, 1);
    }

    @Override
    public boolean paintForeground(Graphics g, RenderContext ctx) {
        // A LoadException4 raised while drawing becomes a false result instead of propagating.
        try {
            drawLights(g, ctx, true);
            return true;
        } catch (LoadException4 ex) {
            return false;
        }
    }

    @Override
    public boolean paintShadow(Graphics g, RenderContext ctx) {
        try {
            drawLights(g, ctx, false);
            return true;
        } catch (LoadException4 ex) {
            return false;
        }
    }

    private final void drawLights(Graphics g, RenderContext ctx,
                                  boolean front) {
        // The time in 200 ms steps feeds a sine scaled to -0.5..0.5, and adding 0.5 and rounding
        // gives 0 or 1: f = 0.3 gives round(0.8) = 1 and f = -0.3 gives round(0.2) = 0, so frame
        // always indexes one of the two loaded frames.
        double f = 0.5;
        f *= Math.sin(System.currentTimeMillis() / 200);
        final long t = Math.abs(Math.round(0.5 + f));
        final int frame = (int) t;
        // Seeding with the text hash makes the variant sequence the same on every repaint of the
        // same text, so each position keeps its variant.
        Random rng = new Random(ctx.text.hashCode());
        final FontMetrics fm = g.getFontMetrics();
        final int width = fm.stringWidth(ctx.text);
        final int padding = 3;
        // Text width plus 3 pixels of padding on each side.
        int requiredWidth = width + padding * 2;

        /*
         * requiredWidth is the width still to cover; sizeWidths gives the
         * width of each image size.
         */
        final ArrayList<String> sizes = new ArrayList<String>();
        /*
         * Pick sizes, largest first, until the remaining width is no more
         * than one small image.
         */
        while (requiredWidth > sizeWidths.get(sizeNames[2])) {
            // Each pass takes every size still narrower than what remains. Example: text 100 px
            // wide gives 106; large leaves 42, medium leaves 10, small is skipped, and the loop
            // ends with large and medium covering 96 px.
            for (int k = 0; k < sizeNames.length; ++k) {
                if (requiredWidth > sizeWidths.get(sizeNames[k])) {
                    sizes.add(sizeNames[k]);
                    requiredWidth -= sizeWidths.get(sizeNames[k]);
                }
            }
        }
        /*
         * If nothing was picked, one small image covers the text.
         */
        if (sizes.size() == 0) {
            // Reached when the padded width is 19 or less from the start.
            sizes.add(sizeNames[2]);
        }
        int currentX = ctx.x;
        for (String s : sizes) {
            // nextInt(2)+1 is 1 or 2; a result of 1 selects variant 1.
            final boolean isVersion = rng.nextInt(2) + 1 == 1;
            final AnimatedImage[] images;
            if (isVersion) {
                if (front) {
                    images = frontSprites1.get(s);
                } else {
                    images = backSprites1.get(s);
                }
            } else {
                if (front) {
                    images = frontSprites2.get(s);
                } else {
                    images = backSprites2.get(s);
                }
            }
            // Drawn 2 pixels above ctx.y minus imageHeight, with hyperList as the image observer;
            // the x position then advances by that size's width.
            g.drawImage(images[frame].getDisplayImage(), currentX,
                    ctx.y - ctx.imageHeight - 2, hyperList);
            currentX += sizeWidths.get(s);
        }
    }

    /**
     * The lights take no input and draw no overlay; the remaining hooks report false, and
     * configure ignores its settings.
     */
    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean shouldPaint(Graphics g, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean paintOverlay(Graphics g, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public void configure(Map<String, String> cfg) {
    }

    @Override
    public boolean isDirty() {
        return false;
    }

}

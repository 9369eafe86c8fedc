/*
 * Simulates fire as a grid of integer heat values and renders it through an animated
 * MemoryImageSource, with a separate overlay of white dots. advance turns elapsed wall time into
 * tick calls; each tick seeds the bottom row, stamps random hot blocks near the bottom, then cools
 * the grid by averaging each cell with the cells below it, which makes heat rise and fade. render
 * samples the grid at the pixel scale, mapping hot cells through firePalette and faint regions
 * above flames through coolPalette, and draw tiles that image horizontally. drawSparks works only
 * on the sparks array.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

/**
 * Low-resolution animated fire effect, plus a simple falling-dot overlay.
 */
public class FireEffect
{
    private static final int spawnDepthUnused = 3;
    /**
     * How many sampled rows below an empty pixel render searches for heat to draw a glow.
     */
    private static final int spreadDepth = 5;
    /**
     * Amount of spawnCarry that buys one spark.
     */
    private static final int spawnThreshold = 160;
    /**
     * Spark rows are chosen within this many rows above the bottom block.
     */
    private static final int spawnRange = 24;
    private static final int sparkWidth = 7;
    private static final int sparkHeight = 4;
    /**
     * Highest heat value, one less than firePalette's length; cooling only averages and lowers
     * values, so render's palette lookup stays in range.
     */
    private static final int hotValue = 1224;
    private static final int baseHeat = 280;
    /**
     * Heat a cell below an empty pixel must reach to count as glow strength 1 to 4.
     */
    private static final int []heatThresholds = {
        4, 12, 20, 30
    };
    /**
     * Black with rising alpha for the glow around flames, or opaque black where alpha colours
     * cannot be built.
     */
    private static final int []coolPalette;
    /**
     * Colour per heat value: black to blue over 0-31, blue to red over 32-95, red to yellow over
     * 96-159, yellow to white over 160-255, white above.
     */
    private static final int []firePalette;
    private int pixels[];
    /**
     * Heat per grid cell, row-major, at full grid resolution.
     */
    private int heat[];
    private int gridWidth;
    private int gridHeight;
    private int pixelWidth;
    private int pixelHeight;
    /**
     * Grid cells per output pixel in each direction.
     */
    private int scale;
    private int spawnCarry;
    private Image image;
    private MemoryImageSource source;
    /**
     * Size multiplier for dots: 2 when built with quad, else 1.
     */
    private int pixelScale;
    private long lastUpdate = 0L;
    /**
     * Per-dot age, 0 when idle; the age also serves as the dot's y coordinate.
     */
    private int sparks[];
    private long lastFlicker;

    static 
    {
        // Probes whether colours with alpha can be built; an Error here makes the glow palette
        // fully opaque.
        int alphaSupport = 1;
        try {
            new Color(0, 0, 0, 12);
        } catch (Error error) {
            alphaSupport = 0;
        }
        coolPalette = new int[5];
        gradientFill(coolPalette,
                           0,
                           5,
                           0,
                           0,
                           0,
                           alphaSupport == 0 ? 255 : 0,
                           0,
                           0,
                           0,
                           alphaSupport == 0 ? 255 : 212);
        firePalette = new int[1225];
        gradientFill(firePalette, 0, 32, 0, 0, 0, 255, 0, 0, 255, 255);
        gradientFill(firePalette, 32, 96, 0, 0, 255, 255, 255, 0, 0, 255);
        gradientFill(firePalette, 96, 160, 255, 0, 0, 255, 255, 255, 0, 255);
        gradientFill(firePalette, 160, 256, 255, 255, 0, 255, 255, 255, 255, 255);
        gradientFill(firePalette, 256, firePalette.length, 255, 255, 255, 255, 255, 255, 255, 255);
    }

    /**
     * Fills target[start..end-1] with a linear blend that never reaches the end colour itself;
     * alpha 0 to 212 over 5 entries gives 0, 42, 84, 127, 169, and an empty range writes nothing.
     */
    public static void gradientFill(int[] target, int start, int end, int red0, int green0, int blue0, int alpha0, int red1, int green1, int blue1, int alpha1)
    {
        int count = end - start;
        for(int idx = 0; idx < count; idx++)
            target[start + idx] = 
                argb((red0 * (count - idx) + red1 * idx) / count, (green0 * (count - idx) + green1 * idx) / count, (blue0 * (count - idx) + blue1 * idx) / count, (alpha0 * (count - idx) + alpha1 * idx) / count);

    }

    /**
     * Packs components as ARGB; red, green and blue are clamped to 0-255, alpha is shifted as
     * given.
     */
    public static int argb(int red, int green, int blue, int alpha)
    {
        return alpha << 24 | (red < 0 ? 0 : red > 255 ? 255 : red) << 16 | (green < 0 ? 0 : green > 255 ? 255 : green) << 8 | (blue < 0 ? 0 : blue > 255 ? 255 : blue) << 0;
    }

    /**
     * Sets up only the dot overlay; the heat grid, pixels and image keep their unset values.
     */
    public FireEffect(int numSparks, boolean quad)
    {
        gridWidth = -1;
        gridHeight = -1;
        pixelWidth = -1;
        pixelHeight = -1;
        scale = -1;
        spawnCarry = 0;
        lastFlicker = System.currentTimeMillis();
        sparks = new int[numSparks];
        pixelScale = quad ? 2 : 1;
    }

    /**
     * Width rounds screenW/scale up; height is the given percentage of the rounded-up height, so
     * screenW 100, screenH 60, 50 percent and scale 3 give a 34 by 10 image over a 100 by 60 grid.
     */
    public FireEffect(int screenW, int screenH, int screenH_in_percent, int scale)
    {
        gridWidth = -1;
        gridHeight = -1;
        pixelWidth = -1;
        pixelHeight = -1;
        this.scale = -1;
        spawnCarry = 0;
        lastFlicker = System.currentTimeMillis();
        gridWidth = screenW;
        gridHeight = screenH;
        pixelWidth = (screenW + scale - 1) / scale;
        pixelHeight = (screenH + scale - 1) * screenH_in_percent / scale / 100;
        this.scale = scale;
        heat = new int[screenH * screenW];
        pixels = new int[pixelHeight * pixelWidth];
        source = new MemoryImageSource(pixelWidth, pixelHeight, pixels, 0, pixelWidth);
        source.setAnimated(true);
        image = AppletUtils.getToolkit().createImage(source);
    }

    /**
     * Runs one tick per frame boundary crossed at numFrames per second, using floored frame
     * numbers so fractions carry over; calls within 14 ms do nothing, a clock that went backwards
     * restarts timing, and at most 20 ticks run, e.g. about 3 for 50 ms at 60 frames per second.
     */
    public void advance(int numFrames)
    {
        long time = System.currentTimeMillis();
        if(time < lastUpdate)
            lastUpdate = time;
        if(time - lastUpdate > 14L)
        {
            int nticks = (int)((time * numFrames) / 1000L - (lastUpdate * numFrames) / 1000L);
            lastUpdate = time;
            if(nticks > 20)
                nticks = 20;
            for(; nticks > 0; nticks--)
                tick();

        }
    }

    /**
     * Seeding and sparks add heat before cool spreads it upward in the same tick.
     */
    public void tick()
    {
        seedBottom();
        spawnSparks();
        cool();
    }

    private final void seedBottom()
    {
        fillRange(heat, gridWidth * (gridHeight - 1), gridWidth * gridHeight, baseHeat);
    }

    private final void fillRange(int[] target, int from, int to, int value)
    {
        for(; from < to; from++)
            target[from] = value;

    }

    private final void spawnSparks()
    {
        // Each tick adds gridWidth to the budget and spends it in units of spawnThreshold, so
        // wider grids get more sparks and the remainder carries over.
        spawnCarry += gridWidth;
        for(; spawnCarry > spawnThreshold; spawnCarry -= spawnThreshold)
        {
            int x = (int)(Math.random() * (double)gridWidth);
            int y = (int)(Math.random() * (double)spawnRange);
            stampSpark(x - sparkWidth, gridHeight - sparkHeight - y);
        }

    }

    private final void stampSpark(int x, int y)
    {
        for(int dx = 0; dx < sparkWidth; dx++)
        {
            for(int dy = 0; dy < sparkHeight; dy++)
                heat[(y + dy) * gridWidth + dx + x] = hotValue;

        }

    }

    private final void cool()
    {
        // Stops where the below-right neighbour would leave the array, so the bottom row is never
        // cooled and keeps its seeded heat.
        int limit = heat.length - gridWidth - 1;
        for(int idx = 0; idx < limit; idx++)
        {
            // Rounded mean of the cell and the three cells below, minus 3; going top-down in place
            // means the cells below still hold their uncooled values.
            int value = ((heat[idx] + heat[idx + gridWidth] + heat[idx + gridWidth - 1] + heat[idx + gridWidth + 1] + 2) >> 2) - 3;
            heat[idx] = value >= 0 ? value : 0;
        }

    }

    /**
     * Renders the current heat, then tiles the unscaled image across width starting at x.
     */
    public void draw(Graphics graphics, int x, int y, int width)
    {
        render();
        for(int dx = 0; dx < width; dx += pixelWidth)
            graphics.drawImage(image, x + dx, y, null);

    }

    public int getPixelHeight()
    {
        return pixelHeight;
    }

    public void render()
    {
        int previousReach = 0;
        int rowStride = gridWidth * scale;
        for(int yout = 0; yout < pixelHeight; yout++)
        {
            // Each output pixel samples the grid cell at (xout*scale, yout*scale); rowStride spans
            // scale grid rows.
            int yin = yout * rowStride;
            for(int xout = 0; xout < pixelWidth; xout++)
            {
                int in = yin + xout * scale;
                int intensity = heat[in];
                int value;
                if(intensity > 0)
                    value = firePalette[intensity];
                else
                {
                    int maxReach = 0;
                    // A cell dy sampled rows down with glow strength s reaches up by s-dy+1, e.g.
                    // heat 25 two rows down gives strength 3 and reach 2.
                    for(int dy = 1; dy <= spreadDepth; dy++)
                    {
                        int in2 = in + rowStride * dy;
                        if(in2 >= heat.length)
                            continue;
                        int intensity2 = heat[in2];
                        int transparency = 0;
                        for(int t = heatThresholds.length - 1; t >= 0; t--)
                        {
                            if(intensity2 < heatThresholds[t])
                                continue;
                            transparency = t + 1;
                            break;
                        }

                        int reach = transparency - dy + 1;
                        if(reach > maxReach)
                            maxReach = reach;
                    }

                    // Blend with the previous pixel's reach to soften the glow.
                    int level = (previousReach + maxReach + 1) >> 2;
                    // Reach is at most 4, so level is at most (4+4+1)>>2 = 2; level 0 leaves the
                    // pixel transparent black.
                    previousReach = maxReach;
                    if(level == 0)
                        value = 0;
                    else
                        value = coolPalette[level];
                }
                pixels[yout * pixelWidth + xout] = value;
            }

        }

        // Tells the animated source its whole area changed so the image shows the new frame.
        source.newPixels(0, 0, pixelWidth, pixelHeight);
    }

    /**
     * Steps the dots at 20 updates per second of elapsed time, capped at 20, then draws each live
     * dot; bright is the age past which a dot restarts at 1.
     */
    public void drawSparks(Graphics graphics, int width, int bright)
    {
        graphics.setColor(Color.white);
        long time = System.currentTimeMillis();
        int nticks = (int)(time - lastFlicker) * 20 / 1000;
        if(nticks > 20)
            nticks = 20;
        for(; nticks > 0; nticks--)
        {
            // An idle dot starts with chance 1/length per step; a live one ages by 1 or 2, with 2
            // likelier for low indices.
            for(int i = 0; i < sparks.length; i++)
                if(sparks[i] == 0)
                {
                    if(Math.random() < 1.0F / (float)sparks.length)
                        sparks[i] = 1;
                } else
                {
                    boolean changed;
                    if((sparks[i] += 1 + (Math.random() > (float)i / (float)sparks.length ? 1 : 0)) > bright)
                    {
                        sparks[i] = 1;
                        changed = true;
                    }
                }

            // Updated only when a step ran, so short intervals accumulate.
            lastFlicker = time;
        }

        Color color = Color.gray;
        Color color2 = new Color(158, 157, 211);
        for(int i = 0; i < sparks.length; i++)
        {
            int age = sparks[i];
            if(age > 0)
            {
                // Fixed per-index spread plus a slow sine wobble of up to 3, 6 or 9 pixels,
                // wrapped into width+37.
                int xmod = i * 3571 + (int)(Math.sin((double)time / 700D + (double)(i * 49)) * (double)(i % 3 + 1) * 3D);
                int x = xmod % (width + 37);
                // Each axis is 1 or 2 pixels, taken from bits of i^age, so dots change size as
                // they fall.
                int sizeX = 1 + (1 & (i ^ age) >> 1);
                int sizeY = 1 + (1 & (i ^ age));
                boolean skipThis = (sizeX | sizeY) == 1 && ((x ^ age) / 3 & 1) == 0;
                graphics.setColor(Color.white);
                if(pixelScale > 1)
                {
                    x -= sizeX;
                    age -= sizeY;
                }
                // The age is used as y, so a dot moves down as it ages; sizes are multiplied by
                // pixelScale.
                graphics.fillRect(x, age, sizeX * pixelScale, sizeY * pixelScale);
            }
        }

    }

}

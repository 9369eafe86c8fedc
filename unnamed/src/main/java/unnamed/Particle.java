/*
 * Animates one coloured 2x2 dot that falls with a sideways sine wobble and then settles at a grid
 * spot. Each draw call takes the caller's elapsed time, derives how far the dot still has to fall,
 * and eases it in from off-screen once it crosses a row line set by its palette. Only then is it
 * painted. The shadowColor and palette tables are built once and shared by every instance.
 * compareTo orders dots by how long they take to land.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

public class Particle implements Comparable
{
    /**
     * Black at alpha 51 of 255, which is 20% opacity, for the outline around a moving dot.
     */
    private static Color shadowColor;
    /**
     * Five rows of three colours: base, lighter and darker; makeColor leaves a null entry if it
     * catches ScriptSaveException.
     */
    private static Color palettes[][];
    private int position;
    private Color[] colors;
    private int span;
    private double amplitude;
    private double period;
    public boolean done;
    /**
     * Stays -1 until the dot first drops below its landing line; it then holds that call's
     * elapsedTime as the start of the one-second ease.
     */
    public int startTime = -1;
    private final int paletteIndex;

    private static final Color makeColor(int r, int g, int b)
    {
        try
        {
            return new Color(r, g, b);
        }
        catch ( ScriptSaveException e ) {}
        return null;
    }

    static
    {
        try
        {
            shadowColor = new Color(0, 0, 0, 51);
            palettes = (new Color[][] {
                    {
                            makeColor(255, 0, 0), makeColor(255, 148, 148), makeColor(178, 0, 0)
                    },
                    {
                            makeColor(0, 170, 237), makeColor(148, 219, 247), makeColor(0, 118, 165)
                    },
                    {
                            makeColor(255, 255, 0), makeColor(255, 255, 148), makeColor(178, 178, 0)
                    },
                    {
                            makeColor(50, 220, 0), makeColor(169, 240, 148), makeColor(35, 154, 0)
                    },
                    {
                            makeColor(145, 0, 255), makeColor(209, 148, 255), makeColor(100, 0, 178)
                    }
            });
        }
        catch ( ScriptSaveException e ) {}
    }

    /**
     * Randomises each dot: position in start to start+2000, one of five palettes, fall speed span
     * of 100 to 140 units per second, wobble amplitude of 10 to 20 pixels to either side, and
     * period 30 to 50.
     */
    public Particle(int start)
    {
        position = (int)(start + Math.random() * 1000D * 2D);
        paletteIndex = (int)(Math.random() * (double)palettes.length);
        colors = palettes[paletteIndex];
        span = (int)(100D + Math.random() * 40D);
        amplitude = Math.random() < 0.5D ? -1D : 1.0D;
        amplitude *= 10D + Math.random() * 10D;
        period = 30D + Math.random() * 20D;
    }

    /**
     * Paints the dot at rest with no wobble or easing, the same spot draw uses once progress is
     * zero, since sin(0) is 0; cornerSetting must be 0 to 2 to index the palette.
     */
    public void drawDot(Graphics graphics, int x, int y, int width,
            int height, int progress, int cornerSetting)
    {
        width /= 2;
        x *= 2;
        int px = width + x;
        y *= 2;
        int by = height - y - 2;
        graphics.setColor(colors[cornerSetting == 0 ? 1 : cornerSetting == 1 ? 0 : cornerSetting]);
        graphics.fillRect(px, by, 2, 2);
    }

    public boolean draw(Graphics graphics, int x, int y, int width, int height, int elapsedTime, int cornerSetting)
    {
        try
        {
            int timeElapsed = position;
            // Distance still to fall: with position 1500, span 120 and elapsedTime 5000 it is 1500
            // - 600 = 900; it is clamped at zero.
            float progress = (float)timeElapsed - (float)(elapsedTime * span) / 1000F;
            if(progress < 0.0F)
                progress = 0.0F;
            double d = progress;
            d /= period;
            d = Math.sin(d);
            int trailOffset = (int)(d * amplitude);
            int px = width / 2 + x * 2 + trailOffset;
            int py = height - y * 2 - 2 - (int)progress;
            boolean odd = (paletteIndex & 1) == 1;
            // Palette index halved gives row 0, 0, 1, 1 or 2 of height/5; odd palettes sit half a
            // row lower and enter from the left, even ones from the right.
            int landingY = height / 5 * (paletteIndex / 2);
            int targetX;
            if(odd)
            {
                targetX = -50;
                landingY = landingY + height / 10;
            } else
            {
                targetX = width + 50;
            }
            // once below the landing line, ease towards the side target over one second
            if(py > landingY)
            {
                if(startTime < 0)
                    startTime = elapsedTime;
                elapsedTime -= startTime;
                if(elapsedTime < 1000)
                {
                    float splashProgress = (float)elapsedTime / 1000F;
                    float splashWidth = 1.0F;
                    splashWidth -= splashProgress;
                    float splashFactor = 1.0F;
                    splashFactor *= splashWidth * splashWidth;
                    splashFactor = 1.0F - splashFactor;
                    // The factor 1 - (1 - t)^2 is 0 at the first crossing, placing the dot at the
                    // side target, and reaches 1 at 1000 ms, where it sits on its computed
                    // position; after that no easing applies.
                    px = interpolate(targetX, px, splashFactor);
                    py = interpolate(landingY, py, splashFactor);
                }
            }
            if(startTime >= 0)
            {
                // Parity bits from the position grow the dot by up to one pixel per axis and pick
                // its shade: for px 15, 15 ^ 2 = 13, giving 1.
                int startX = (px ^ px / 7) & 1;
                int startY = (py ^ py / 7) & 1;
                boolean needsBorder = true;
                if(progress == 0.0F)
                {
                    startX = startY = 0;
                    graphics.setColor(colors[cornerSetting == 0 ? 1 : cornerSetting == 1 ? 0 : cornerSetting]);
                    needsBorder = false;
                } else
                {
                    graphics.setColor(colors[startX + startY == 2 ? 1 : startX + startY == 0 ? 2 : 0]);
                }
                graphics.fillRect(px, py, 2 + startX, 2 + startY);
                if(needsBorder)
                {
                    graphics.setColor(shadowColor);
                    graphics.drawRect(px - 1, py - 1, 3 + startX, 3 + startY);
                }
                // At zero progress the first call sets done and doubles position, which adds the
                // old position to later progress at equal time; false comes only when done is
                // already set.
                if(progress > 0.0F)
                    return true;
                if(!done)
                {
                    done = true;
                    position <<= 1;
                    return true;
                }
                return false;
            }
        }
        catch ( ScriptSaveException e )
        {
            return false;
        }
        return true;
    }

    /**
     * Linear blend: progress 0 returns a, 1 returns b.
     */
    private final int interpolate(int a, int b, float progress)
    {
        float invprogress = 1.0F;
        return (int)((float)a * (invprogress -= progress) + (float)b * progress);
    }

    /**
     * position/span is the seconds a dot needs to land from time zero, e.g. 1500/120 = 12.5; any
     * argument that is not a Particle fails the cast.
     */
    @Override
    public int compareTo(Object obj)
    {
        Particle particle = (Particle)obj;
        float progress = (float)position / (float)span;
        float myPosition = (float)(particle.position) / (float)(particle.span);
        return progress < myPosition ? -1 : progress > myPosition ? 1 : 0;
    }

}

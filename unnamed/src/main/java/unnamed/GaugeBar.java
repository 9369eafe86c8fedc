/*
 * Draws a vertical gauge as a lightweight AWT component: a bar whose filled height follows a value
 * in 0..1, over a band marked by two bounds, with an optional fading flash around its edges. Two
 * scratch images hold the whole gauge drawn with the frame-0 and the frame-1 image sets, and paint
 * composites them into an off-screen buffer by copying only the rows between the previous and the
 * current bar top. setRange and image loading set dirty so the scratch images are rebuilt on the
 * next paint. setValue, reset and startFlash only change state and request a repaint.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class GaugeBar extends Component
{

    private int prefWidth;
    private int prefHeight;
    private int width;
    private int height;
    private int barWidth;
    private int topMargin;
    private double value;
    private double lowerBound;
    private double upperBound;
    /**
     * Set whenever the scratch images must be redrawn from the current bounds, size or newly
     * loaded images.
     */
    private boolean dirty = true;
    private Image scratchA;
    private Image scratchB;
    private Image buffer;
    private Graphics bufferGraphics;
    private Image okFrame0;
    private Image koFrame0;
    private Image trendFrame0;
    private Image okFrame1;
    private Image koFrame1;
    private Image trendFrame1;
    /**
     * Flash colours, fading from bright red to black; colorIndex selects an entry and -1 means no
     * margin colouring.
     */
    private Color palette[] = {
        new Color(250, 0, 0), new Color(245, 0, 0), new Color(230, 0, 0), new Color(225, 0, 0), new Color(220, 0, 0), new Color(215, 0, 0), new Color(210, 0, 0), new Color(205, 0, 0), new Color(200, 0, 0), new Color(190, 0, 0), new Color(180, 0, 0), new Color(170, 0, 0), new Color(160, 0, 0), new Color(150, 0, 0), new Color(140, 0, 0), new Color(130, 0, 0), new Color(
        120, 0, 0), new Color(110, 0, 0), new Color(100, 0, 0), new Color(85, 0, 0), new Color(65, 0, 0), new Color(40, 0, 0), new Color(20, 0, 0), Color.black
    };
    private int colorIndex;
    private long flashStart;
    private static final int FLASH_MILLIS = 600;
    private boolean painting;
    private boolean repaintPending;
    /**
     * Row of the bar top already composited into buffer; -1 forces buffer to be reset from
     * scratchA first.
     */
    private int lastBarTop;

    public GaugeBar(BilliardGameManager billiardgamemanager, int i, int j)
    {
        colorIndex = -1;
        flashStart = -1L;
        painting = false;
        repaintPending = false;
        lastBarTop = -1;
        width = i;
        height = j;
        prefWidth = i;
        prefHeight = j;
        barWidth = 8;
        // The vertical margin equals the horizontal margin around the centred bar, e.g. width 20
        // and bar 8 give 6.
        topMargin = (width - barWidth) / 2;
        setBackground(null);
        value = 0.0D;
        okFrame0 = billiardgamemanager.loadImage("pics/table/bar_ok0.gif");
        koFrame0 = billiardgamemanager.loadImage("pics/table/bar_ko0.gif");
        trendFrame0 = billiardgamemanager.loadImage("pics/table/bar_trend0.gif");
        okFrame1 = billiardgamemanager.loadImage("pics/table/bar_ok1.gif");
        koFrame1 = billiardgamemanager.loadImage("pics/table/bar_ko1.gif");
        trendFrame1 = billiardgamemanager.loadImage("pics/table/bar_trend1.gif");
        buffer = null;
        scratchB = null;
        scratchA = null;
        dirty = true;
    }

    private final void drawBar(Graphics g, boolean up)
    {
        g.setClip(0, 0, width, height);
        g.setColor(Color.black);
        g.fillRect(0, 0, width, height);
        Image bottom,top, trend;
        if(up)
        {
           bottom = koFrame1;
           top = okFrame1;
           trend = trendFrame1;
        bufferGraphics.setColor(new Color(250, 230, 30));
        }
        else{
            bottom = koFrame0;
           top = okFrame0;
           trend = trendFrame0;
        g.setColor(new Color(30, 30, 100));
        }
        // Worked example with height 200 and margin 6 (span 188): lowerBound 0.8 gives
        // 188*0.25=47, so endY=53; upperBound 0.6 gives 188*0.45=84.6, so y0=90, and the top image
        // fills rows 53 to 90.
        int endY = (int)((double)(height - 2 * topMargin) * (1.05D - lowerBound)) + topMargin;
        int y0 = (int)((double)(height - 2 * topMargin) * (1.05D - upperBound)) + topMargin;
        // If any of the three images for this frame is missing, the bar area is drawn as a plain
        // rectangle instead.
        if(bottom != null && top != null && trend != null)
        {
            g.setClip((width - barWidth) / 2, topMargin, barWidth, height - 2 * topMargin);
            // The bottom image is drawn twice, above endY and below y0, so that only the band
            // between the bounds shows the top image.
            g.drawImage(bottom, (width - barWidth) / 2, topMargin, barWidth, (endY - topMargin) + 1, this);
            g.drawImage(bottom, (width - barWidth) / 2, y0, barWidth, (height - y0) - topMargin, this);
            g.drawImage(top, (width - barWidth) / 2, endY, barWidth, y0 - endY, this);
            g.drawImage(trend, (width - barWidth) / 2, y0, this);
            BilliardGame.drawTiledImage(g, trend, (width - barWidth) / 2, endY - 20, barWidth, 20, width, height);
        } 
        else
        {
            bufferGraphics.fillRect(topMargin, topMargin, width - topMargin * 2, height - topMargin * 2);
        }
    }

    @Override
    public void repaint()
    {
        try
        {
            // A repaint asked for during paint is only recorded, and paint issues it once it has
            // finished.
            if(painting)
            {
                repaintPending = true;
            } 
            else
            {
                super.repaint();
            }
        }
        catch(IgnoredException e)
        {
        }
    }

    @Override
    public boolean imageUpdate(Image image, int i, int j, int k, int l, int i1)
    {
        try
        {
            ThreadKiller.registerImage(image, getClass().getName());
            // 0x30 is FRAMEBITS|ALLBITS: an image has finished loading or has a new frame, so the
            // scratch images must be redrawn with it; returning false stops further notifications.
            if((i & 0x30) != 0)
            {
                dirty = true;
                repaint();
                return false;
            }
            // 0xc0 is ERROR|ABORT; any other update asks to keep being notified.
            return (i & 0xc0) == 0;
        }
        catch(IgnoredException e)
        {
            return false;
        }
    }

    @Override
    public void update(Graphics g)
    {
        try
        {
            // Skips the default background clear, because the buffer covers the whole component.
            paint(g);
        }
        catch(IgnoredException e)
        {
        }
    }

    @Override
    public void paint(Graphics g)
    {
        painting = true;
        repaintPending = false;
        Dimension d = getSize();
        // A size change or the first paint recreates all three images at the new size and
        // recomputes the margin from the new width.
        if(d.width != width || d.height != height || scratchA == null || scratchB == null || buffer == null)
        {
            width = d.width;
            height = d.height;
            topMargin = (width - barWidth) / 2;
            scratchA = createImage(width, height);
            scratchB = createImage(width, height);
            buffer = createImage(width, height);
            bufferGraphics = buffer.getGraphics();
            dirty = true;
        }
        if(dirty)
        {
            dirty = false;
            Graphics graphics = scratchA.getGraphics();
            drawBar(graphics, false);
            graphics = scratchB.getGraphics();
            drawBar(graphics, true);
            lastBarTop = -1;
        }
        // After a rebuild the buffer starts as the empty gauge, with the bar top treated as the
        // bottom edge.
        if(lastBarTop == -1)
        {
            bufferGraphics.drawImage(scratchA, 0, 0, null);
            lastBarTop = height;
        }
        double valHeight = (double)(height - 2 * topMargin) * value + 0.5D;
        // Example with height 200, margin 6 and value 0.5: 188*0.5+0.5=94.5, truncated to 94, so
        // topY=200-94-6=100.
        int topY = (height - (int)valHeight) - topMargin;
        // only the strip between the old and the new bar top is copied
        if(topY != lastBarTop)
        {
            if(lastBarTop > topY)
            {
                // The bar grew, so rows from the new top down to the old top are taken from the
                // filled frame-1 image.
                bufferGraphics.drawImage(scratchB, 0, topY, width, lastBarTop, 0, topY, width, lastBarTop, null);
            } 
            else
            {
                // The bar shrank, so the uncovered rows are restored from the frame-0 image.
                bufferGraphics.drawImage(scratchA, 0, lastBarTop, width, topY, 0, lastBarTop, width, topY, null);
            }
        }
        lastBarTop = topY;
        if(flashStart > 0L)
        {
            long curTime = System.currentTimeMillis();
            if(flashStart + FLASH_MILLIS <= curTime)
            {
                flashStart = -1L;
                colorIndex = -1;
            } 
            else
            {
                // Maps the elapsed time to a palette entry, e.g. 300 ms gives 300*23/600=11; at
                // 600 ms the flash ends and the margins are no longer coloured.
                colorIndex = (int)((curTime - flashStart) * (long)(palette.length - 1)) / FLASH_MILLIS;
            }
            // While a flash is running, every paint queues another repaint, so the fade keeps
            // advancing.
            repaintPending = true;
        }
        if(colorIndex >= 0)
        {
            bufferGraphics.setColor(palette[colorIndex]);
            bufferGraphics.fillRect(0, 0, (width - barWidth) / 2, height);
            bufferGraphics.fillRect(width - (width - barWidth) / 2, 0, (width - barWidth) / 2, height);
            bufferGraphics.fillRect(0, 0, width, topMargin);
            bufferGraphics.fillRect(0, height - topMargin, width, topMargin);
        }
        g.drawImage(buffer, 0, 0, null);
        painting = false;
        if(repaintPending)
        {
            repaint();
        }
    }

    public void reset()
    {
        try
        {
            // Sets the brightest colour in the margins and arms startFlash, which does nothing
            // while colorIndex is -1.
            colorIndex = 0;
            repaint();
        }
        catch(IgnoredException e)
        {
        }
    }

    public void startFlash()
    {
        if(colorIndex >= 0)
        {
            // Only a flash armed by reset starts; after a flash ends, colorIndex is -1 until the
            // next reset.
            flashStart = System.currentTimeMillis();
        }
        repaint();
    }

    public double getValue()
    {
        return value;
    }

    public void setValue(double d)
    {
        // Only values above 1 are clamped.
        if(d > 1.0D)
        {
            d = 1.0D;
        }
        if(d != value)
        {
            int valHeight1 = (int)((double)(height - 2 * topMargin) * value + 0.5D);
            int valHeight2 = (int)((double)(height - 2 * topMargin) * d + 0.5D);
            value = d;
            // The repaint is skipped when the rounded pixel height stays the same, e.g. with a
            // span of 188 going from 0.500 to 0.502 keeps 94 pixels.
            if(valHeight1 != valHeight2)
            {
                repaint();
            }
        }
    }

    public double getLowerMargin()
    {
        try
        {
            // Distance from the value down to lowerBound, which setRange fills with the larger of
            // its two arguments.
            return value - lowerBound;
        }
        catch(IgnoredException e)
        {
            return 0.0D;
        }
    }

    public double getUpperMargin()
    {
        try
        {
            return upperBound - value;
        }
        catch(IgnoredException e)
        {
            return 0.0D;
        }
    }

    public void setRange(double d, double d1)
    {
        try
        {
            // After the swap d holds the smaller value, which becomes upperBound, and d1 the
            // larger, which becomes lowerBound.
            if(d > d1)
            {
               double tmp = d;
               d = d1;
               d1 = tmp;
            }
            upperBound = d;
            lowerBound = d1;
            if(upperBound > 1.0D)
            {
                upperBound = 1.0D;
            }
            if(upperBound < 0.0D)
            {
                upperBound = 0.0D;
            }
            if(lowerBound > 1.0D)
            {
                lowerBound = 1.0D;
            }
            // The bounds change the drawn band, so both scratch images are rebuilt on the next
            // paint.
            dirty = true;
            repaint();
        }
        catch(IgnoredException e)
        {
        }
    }

    @Override
    public Dimension preferredSize()
    {
        try
        {
            // Always the size given to the constructor, even after paint has adopted a different
            // actual size.
            return new Dimension(prefWidth, prefHeight);
        }
        catch(IgnoredException e)
        {
            return null;
        }
    }

}

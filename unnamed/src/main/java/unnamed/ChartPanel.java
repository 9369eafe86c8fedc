/*
 * Draws a vertical stack of balls in an off-screen buffer, newest at the bottom, and animates them
 * toward their resting slots. addBall, removeItem and clear change the shared list and key map
 * under the panel's lock, and paint reads them under the same lock. Each paint moves balls, eases
 * the stack upward through pendingShift and, while anything still changes, asks for another
 * repaint. The animation therefore runs as a chain of paints that ends on a paint in which nothing
 * changed.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Hashtable;
import java.util.Vector;

import pelnoTo.Ball;
import pelnoTo.BallHolderInterface;
import pelnoTo.PhysicalVector;

/**
 * Component that stacks copies of received balls from the bottom up, letting
 * them drop into place, and keeps them by key so that they can be removed
 * individually.
 */
public class ChartPanel
extends Component
implements BallHolderInterface
{
    /**
     * Vertical spacing per item in pixels, (int)(scale*2+1); a scale of 10 gives 21.
     */
    private int step;
    /**
     * Balls keyed by the decimal string of the index given to addBall, used only by removeItem to
     * find a ball.
     */
    private Hashtable itemsByKey;
    /**
     * Balls in insertion order; the position in this list picks the stacking slot.
     */
    private Vector items;
    private int width;
    private int height;
    private int prefWidth;
    private int prefHeight;
    /**
     * Extra downward offset added to every rest position; addBall raises it by step and each paint
     * lowers it by one, so older balls slide up one pixel per frame instead of jumping.
     */
    private int pendingShift;
    /**
     * True while paint runs, so repaint calls made meanwhile only set dirty and paint itself
     * schedules the next frame.
     */
    private boolean painting;
    private boolean dirty;
    private Image buffer;
    private Graphics bufferGraphics = null;
    /**
     * Time of the previous animated frame, or -1 when the animation has stopped, so the next frame
     * starts with zero elapsed time.
     */
    private long lastPaintTime;

    public ChartPanel(BilliardGameManager owner, int width, int height, double timeScale)
    {
        itemsByKey = new Hashtable();
        items = new Vector();
        step = -1;
        painting = false;
        dirty = false;
        lastPaintTime = -1L;
        this.width = width;
        this.height = height;
        prefWidth = width;
        prefHeight = height;
        step = (int)((timeScale * 2.0) + 1.0);
        pendingShift = 0;
        setBackground(null);
        buffer = null;
    }

    @Override
    public void repaint()
    {
        if(painting)
            dirty = true;
        else
            super.repaint();
    }

    /**
     * Skips the default background clear, since paint covers the whole area from its buffer.
     */
    @Override
    public void update(Graphics graphics)
    {
        try
        {
            paint(graphics);
        }
        catch(SilentException e)
        {
        }
    }

    // Resting height of the item at the given index, stacked up from the bottom.
    private final double computeY(int index)
    {
        // The last item rests half a step above the bottom and each earlier one a step higher;
        // with height 200, step 21 and three items, index 0 rests at 200-21*2.5 = 147.5 plus any
        // pending shift.
        return height - (step * ((items.size() - 1 - index) + 0.5)) + pendingShift;
    }

    @Override
    public synchronized void paint(Graphics graphics)
    {
        painting = true;
        dirty = false;
        Dimension dimension = getSize();
        // Recreate the buffer on the first paint or after a resize, adopting the new size for
        // layout.
        if(dimension.width != width || dimension.height != height || buffer == null)
        {
            width = dimension.width;
            height = dimension.height;
            buffer = createImage(width, height);
            bufferGraphics = buffer.getGraphics();
        }
        if(lastPaintTime < 0L)
            lastPaintTime = System.currentTimeMillis();
        long now = System.currentTimeMillis();
        double elapsed = (double)(now - lastPaintTime) / 1000D;
        lastPaintTime = now;
        bufferGraphics.setColor(Color.black);
        bufferGraphics.fillRect(0, 0, width, height);
        // Walks from the newest ball to the oldest; any ball not at its rest height keeps the
        // animation going.
        for(int i = items.size(); --i >= 0;)
        {
            Ball rollingball = (Ball)items.elementAt(i);
            PhysicalVector vector2 = rollingball.getPosition();
            double coords[] = vector2.getComponentsDbl();
            double restY = computeY(i);
            if(coords[1] < restY)
            {
                dirty = true;
                rollingball.forceMove(elapsed, -100D);
            }
            if(coords[1] > restY)
            {
                coords[1] = restY;
                rollingball.setSpeed(1.0D, 0.0D, PhysicalVector.parsePhysicalVector("0,1"));
                dirty = true;
            }
            rollingball.paint(bufferGraphics, 0.0D, true);
        }

        graphics.drawImage(buffer, 0, 0, null);
        if(pendingShift > 0)
        {
            dirty = true;
            pendingShift--;
        }
        painting = false;
        // Keep animating while something changed; otherwise mark the animation stopped.
        if(dirty)
            repaint();
        else
            lastPaintTime = -1L;
    }

    public synchronized void clear()
    {
        // Replaces both collections; pendingShift is left as it is.
        itemsByKey = new Hashtable();
        items = new Vector();
        repaint();
    }

    @Override
    public synchronized void addBall(int index, Ball ball)
    {
        // The stored ball is the result of getClone, placed off the table at the horizontal centre
        // of the new bottom slot with zero speed.
        Ball rollingball = ball.getClone();
        items.addElement(rollingball);
        pendingShift += step;
        rollingball.setOnTable(false);
        rollingball.setPosition(PhysicalVector.parsePhysicalVector((new StringBuilder()).append("").append(width / 2).append(",").append(computeY(items.size() - 1)).toString()));
        rollingball.setSpeed(0.0D, 0.0D, PhysicalVector.parsePhysicalVector("0,1"));
        // A repeated index replaces the map entry, so removeItem then finds only the later ball
        // while the earlier one stays in items.
        itemsByKey.put((new StringBuilder()).append("").append(index).toString(), rollingball);
        repaint();
    }

    public synchronized void removeItem(int i)
    {
        // An unknown key changes nothing and triggers no repaint.
        Ball rollingball = (Ball)itemsByKey.get((new StringBuilder()).append("").append(i).toString());
        if(rollingball != null)
        {
            items.removeElement(rollingball);
            itemsByKey.remove((new StringBuilder()).append("").append(i).toString());
            repaint();
        }
    }

    public void setScale(double d)
    {
        // Same spacing formula as the constructor; rest positions use it from the next paint.
        step = (int)((d * 2D) + 1.0D);
    }

    @Override
    public Dimension preferredSize()
    {
        try
        {
            // Reports the size given to the constructor, not the size adopted after a resize.
            return new Dimension(prefWidth, prefHeight);
        }
        catch(SilentException e)
        {
            return null;
        }
    }
}

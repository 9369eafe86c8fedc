/*
 * Paints a thrown-snowball animation at a random position fixed on the first paint, scaled to 710
 * by 560 pixels, and reports through paintRegion's result when it is finished. Drawing starts on
 * the first paint. Once the start time passes, or markShown is called, paints fade the image out,
 * and paintRegion returns true after the fade completes. Its own size is zero, and paintImage
 * draws nothing.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class SnowfightIntro extends CachedImage
{
    private final static String THROW_ANIMATION_PATH = "features/snowfight/snowfight_throwani.gif";

    private final static int FRAME_WIDTH = 710;
    private final static int FRAME_HEIGHT = 560;
    
    private final static long NANOS_PER_MILLI = 1000000L;
    private final static long NANOS_PER_SECOND = 1000 * NANOS_PER_MILLI;
    
    /**
     * 10 seconds when AppletUtils.ready is set and 30 otherwise, in nanoseconds, like the value
     * added at construction.
     */
    private final static long THROW_DELAY = (AppletUtils.ready ? 10 : 30)* NANOS_PER_SECOND;
    private final static long DISPLAY_DURATION = 2 * NANOS_PER_SECOND;
    
    private long startTime;
    private AnimatedImage animation;
    private long shownAt = 0;
    
    private boolean initialized = false;
    private int originX;
    private int originY;
    
    public SnowfightIntro(ClientContext ip, Hashtable resources, TextLabel2 toolbar, ChatFrame window)
    {
        super(ip, resources, 4000);
        
        this.animation = loadPictureFor(THROW_ANIMATION_PATH, window).copy();
        this.startTime = now() + THROW_DELAY;
    }
    
    @Override
    public boolean paintRegion ( Graphics g, int left, int top,
        int width, int height, ImageObserver panel )
    {
        long now = now();
        // The value read here is passed back to setAlpha after drawing, so the fade does not carry
        // over into later painting of g.
        float alpha = GraphicsUtil.getScale(g);

        // fade out once shown; finished when fully faded
        if (shownAt != 0)
        {
            float fraction = fractionSince(shownAt, 2000.0);
            if (fraction > 1.0f) return true;
            GraphicsUtil.setAlpha(g, 1.0f - fraction);
        }
        
        if (!initialized)
        {
            initialized = true;
            // With a width of 1000, x falls in -200 to 599; a width of 200 or less pins it at
            // -200.
            originX = -200 + (int)( Math.random()*Math.max(0, width-200) );
            originY = -200 + (int)( Math.random()*Math.max(0, height-FRAME_HEIGHT) );
        }
        
        cacheImage(animation.getDisplayImage());
        animation.drawScaled(g, originX, originY, FRAME_WIDTH, FRAME_HEIGHT, panel);
        GraphicsUtil.setAlpha(g, alpha);
        // After the start time, the fade is timed from that start time rather than from this
        // paint.
        if (shownAt == 0 && now > startTime) { shownAt = this.startTime; }
        // Before the start time this is false, because now cannot exceed the start time plus two
        // seconds; true comes only from the finished fade.
        return (shownAt != 0) ? false : (now > this.startTime+DISPLAY_DURATION);
    }
    
    public void markShown()
    {
        // Starts the fade at once, even before the delay has run out.
        shownAt = now();
    }
    
    /**
     * Drawing happens only in paintRegion.
     */
    @Override
    public void paintImage(Graphics g, int width, int height, ImageObserver div)
    {
    }
    
    @Override
    public int getWidgetHeight() { return 0; }
    @Override
    public int getWidgetWidth() { return 0; }
    
    @Override
    public boolean isEnabled() { return true; }
    
    @Override
    public void dispose() {}
    @Override
    public String getWidgetName() { return "Snowfight"; }
}

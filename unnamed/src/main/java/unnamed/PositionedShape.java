/*
 * Keyframe variant that tweens position along with scale, rotation and opacity toward a following
 * keyframe. Its constructors pass their arguments unchanged to the matching Keyframe constructors.
 * drawTween turns the graphics context's stamp into a progress fraction since startTime,
 * optionally reshapes it with the easing interpolator, gets the position from computePoint and
 * hands all interpolated values to drawFrame. interpolate reuses the superclass result and
 * overwrites only its position with computePoint's, so the drawing path and the snapshot path
 * share one position rule.
 */
package unnamed;

import java.awt.Point;
import java.awt.Shape;

public abstract class PositionedShape extends Keyframe
{
    // constructors follow all the Keyframe constructors:
    
    public PositionedShape(
        final int inDuration, final int inCount)
    {
        super(inDuration, inCount);
    }

    public PositionedShape(final int inDuration, 
                           final int inCount, 
                           final int inAlpha, 
                           final Shape inClipArea)
    {
        super(inDuration, inCount, inAlpha, inClipArea);
    }

    public PositionedShape(
        final int inFrames, final int inW, final Shape inClipArea)
    {
        super(inFrames, inW, inClipArea);
    }
        
    public PositionedShape(final int inFrames,
                           final int inHoldFrames,
                           final int inCount, 
                           final int inAlpha)
    {
        super(inFrames, inHoldFrames, inCount, inAlpha);
    }
    
    public PositionedShape(final int inFrames, 
                           final int inHoldFrames, 
                           final int inCount,
                           final int inAlpha, 
                           final boolean inFlipX)
    {
        super(inFrames, inHoldFrames, inCount, inAlpha, inFlipX);
    }
    
    public PositionedShape(final int inDuration, 
                           final int inHoldFrames, 
                           final int inCount)
    {
        super(inDuration, inHoldFrames, inCount);
    }
    
    public PositionedShape(final int inDuration, 
                           final int inHoldFrames, 
                           final int inCount, 
                           final float inScaleX, 
                           final float inScaleY,
                           final int inAlpha,
                           final boolean inMirrorX)
    {
        super(inDuration, inHoldFrames, inCount, 
              inScaleX, inScaleY, inAlpha, inMirrorX);
    }
    
    public PositionedShape(final int inDuration, 
                           final int inHoldFrames, 
                           final int inCount, 
                           final float inScaleX, 
                           final float inScaleY,
                           final int inAlpha,
                           final boolean inMirrorX,
                           final Shape inClipArea)
    {
        super(inDuration, inHoldFrames, inCount, 
              inScaleX, inScaleY, inAlpha, inMirrorX, 
              inClipArea);
    }
    
    public PositionedShape(final int inDuration, 
                           final int inHoldFrames, 
                           final int inCount, 
                           final float inScaleX, 
                           final float inScaleY,
                           final float inRotation,
                           final int inAlpha,
                           final boolean inMirrorX,
                           final Shape inClipArea)
    {
        super(inDuration, inHoldFrames, inCount, 
              inScaleX, inScaleY, 
              inRotation,
              inAlpha,
              inMirrorX,
              inClipArea);
    }
    
    /**
     * Builds the in-between position by calling lerpInt on x and y separately, with the target
     * keyframe's coordinate first and this one's second, the same argument order used for every
     * property in drawTween. If lerpInt throws LayoutException3 the method returns null rather
     * than a point.
     */
    public Point computePoint(final Keyframe to, 
                                 final float time)
    {
        Point retval = null;
        try{
            retval = new Point(lerpInt(to.posX, posX, time), 
                               lerpInt(to.posY, posY, time));
        }catch(LayoutException3 le){}
        return retval;
    }
    
    @Override
    public final void drawTween(final Keyframe end, 
                                final GraphicsContext gc,
                                final boolean draw,
                                final Sprite in_Stage)
    {
        // Progress is elapsed stamp units over duration; for example a stamp 500 past startTime
        // with duration 1000 gives 0.5. This step does not clamp it, so a stamp before startTime
        // or past the duration yields a value below 0 or above 1.
        long timeElapsedIn_Count = gc.getStamp() - startTime;
        float progressOfKeyframe = (float) timeElapsedIn_Count / duration;
        // With no interpolator the raw linear progress is used; otherwise the easing function
        // receives it together with duration divided by 1000000.
        if (interpolator != null)
        {
            Easing easing = interpolator;
            progressOfKeyframe = easing.ease(progressOfKeyframe, 
                                             duration/1000000);
        }
        
        final Point newPoint = computePoint(end, progressOfKeyframe);
        
        // Scale, rotation and opacity are interpolated with the same progress as the position, but
        // the clip area is taken from the end keyframe as is rather than blended.
        drawFrame(gc, draw, in_Stage, 
                  newPoint.x, newPoint.y, 
                  lerp(end.scaleX, scaleX, progressOfKeyframe), 
                  lerp(end.scaleY, scaleY, progressOfKeyframe), 
                  lerp(end.rotation, rotation, progressOfKeyframe),
                  lerpInt(end.opacity, opacity, progressOfKeyframe),
                  end.clipArea);
    }
    
    @Override
    public Keyframe interpolate(final Keyframe end, 
                                final float percentCompleted,
                                final boolean applyLerping)
    {
        // Position is computed from percentCompleted whether or not applyLerping is set, replacing
        // whatever the superclass wrote into posX and posY.
        final Keyframe retval = 
            super.interpolate(end, percentCompleted, applyLerping);
        Point p = computePoint(end, percentCompleted);
        retval.posX = p.x;
        retval.posY = p.y;
        
        return retval;
    }
}

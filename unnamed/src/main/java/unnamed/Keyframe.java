/*
 * Describes one step of a sprite animation: a position, a scale pair, a rotation, an opacity and
 * an optional clip shape, held for a duration counted in nanoseconds from startTime. A caller sets
 * the start with startAt, then either draws the step as it stands with draw, or blends it with the
 * following keyframe by elapsed time with drawTween. Both paths end in drawFrame, which moves,
 * turns, scales, clips and fades the GraphicsContext and then hands the values to the decorator.
 * Fields left as UNSET, NaN or emptyShape can be filled from another keyframe by overlay, and
 * isValid reports whether any such field remains.
 */
package unnamed;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;

public class Keyframe
{

  /**
   * Receives raw progress and the duration in whole milliseconds, and returns the progress that is
   * actually used for blending.
   */
  public interface Easing
  {
    float ease(float t, long duration);
  }

  /**
   * A sentinel meaning "clip not given", kept apart from null, which means "no clip"; overlay and
   * isValid compare against it with equals.
   */
  public static final Shape emptyShape;
  public static final int UNSET = Integer.MAX_VALUE;
  /**
   * 0 / 0f evaluates to NaN, so tests must use Float.isNaN: NaN never equals itself, not even this
   * constant.
   */
  public static final float UNSET_FLOAT = 0 / 0f;
  public final long duration;
  public final boolean delete;

  public ElementVisitor disposer;

  public int posX;
  public int posY;
  public float scaleX;
  public float scaleY;
  public float rotation;
  public int opacity;
  public Shape clipArea;
  public Handler sprite;
  public Painter decorator;
  /**
   * Zero means "not started", because startAt only records a stamp while this is still 0.
   */
  public long startTime;
  public Easing interpolator;

  static
  {
    Shape emptyShapeValue;
    try
    {
      emptyShapeValue = new Rectangle(-1, -1, -1, -1);
    }
    catch (RenderException ex)
    {
      emptyShapeValue = null;
    }
    emptyShape = emptyShapeValue;
  }

  public Keyframe(int posX, int posY)
  {
    this(0, posX, posY);
  }

  public Keyframe(int posX, int posY, Shape clipArea)
  {
    this(0, posX, posY, 1, 0, 255, false, clipArea);
  }

  public Keyframe(int duration, int posX, int posY)
  {
    this(duration, posX, posY, 1, 0, 255, false);
  }

  public Keyframe(int duration, int posX, int posY, int opacity)
  {
    this(duration, posX, posY, 1, 0, opacity, false);
  }

  public Keyframe(int duration, int posX, int posY, int opacity, boolean delete)
  {
    this(duration, posX, posY, 1, 0, opacity, delete);
  }

  public Keyframe(int duration, int posX, int posY, Shape clipArea)
  {
    this(duration, posX, posY, 1, 0, 255, false, clipArea);
  }

  public Keyframe(int duration, int posX, int posY, float scale, float rotation, int opacity, boolean delete)
  {
    this(duration, posX, posY, scale, rotation, opacity, delete, null);
  }

  /**
   * The single rotScale value goes to both scaleX and scaleY, so this chain only builds uniform
   * scaling.
   */
  public Keyframe(int duration, int posX, int posY, float rotScale, float rotation, int opacity, boolean delete, Shape clipArea)
  {
    this(duration, posX, posY, rotScale, rotScale, rotation, opacity, delete, clipArea);
  }

  public Keyframe(int duration, int posX, int posY, float scaleX, float scaleY, float rotation, int opacity, boolean delete, Shape clipArea)
  {
    this.delete = delete;
    // duration is given in milliseconds and kept in nanoseconds
    this.duration = (duration * 1_000_000l);
    this.posX = posX;
    this.posY = posY;
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    this.rotation = rotation;
    // UNSET is kept unmasked so overlay can still detect it; any other value is cut to its low 8
    // bits, so 300 becomes 44 and -1 becomes 255.
    this.opacity = (opacity == UNSET) ? UNSET : opacity & 0xff;
    this.clipArea = clipArea;
  }

  /**
   * Setters return this so calls can be chained while a keyframe is being built.
   */
  public Keyframe setInterpolator(Easing interpolator)
  {
    Keyframe resultValue;
    try
    {
      this.interpolator = interpolator;
      resultValue = this;
    }
    catch (RenderException ex)
    {
      resultValue = null;
    }
    return resultValue;
  }

  public Easing getInterpolator()
  {
    return interpolator;
  }

  public void draw(GraphicsContext g, boolean centerOrigin, Sprite clipShape)
  {
    try
    {
      drawFrame(g, centerOrigin, clipShape, posX, posY, scaleX, scaleY, rotation, opacity, clipArea);
    }
    catch (RenderException ex)
    {
    }
  }

  public void drawTween(Keyframe next, GraphicsContext g, boolean centerOrigin, Sprite clipShape)
  {
    long spriteTicksMillis = g.getStamp();
    spriteTicksMillis -= startTime;
    // The result is not clamped: with startTime 1,000,000,000, stamp 1,100,000,000 and duration
    // 200,000,000 it gives 0.5, and a stamp past the end gives more than 1.
    float progress = spriteTicksMillis / (float) duration;
    if (interpolator != null)
    {
      // The long division drops any fraction of a millisecond: 1,500,000 ns is passed as 1.
      progress = interpolator.ease(progress, duration / 1_000_000);
    }
    // When only one side has a clip, that clip is used unchanged; clips are blended only when both
    // sides have one.
    Shape tweenClip;
    if (next.clipArea == null)
    {
      tweenClip = clipArea;
    }
    else if (clipArea == null)
    {
      tweenClip = next.clipArea;
    }
    else
    {
      tweenClip = interpolateShape(next.clipArea, clipArea, progress);
    }
    drawFrame(g, centerOrigin, clipShape,
      lerpInt(next.posX, posX, progress),
      lerpInt(next.posY, posY, progress),
      lerp(next.scaleX, scaleX, progress),
      lerp(next.scaleY, scaleY, progress),
      lerp(next.rotation, rotation, progress),
      lerpInt(next.opacity, opacity, progress),
      tweenClip);
  }

  /**
   * Builds a fixed 10 ms keyframe from the blended values; when removeDecoration is true the
   * delete flag is forced to false, otherwise this keyframe's flag is kept.
   */
  public Keyframe interpolate(Keyframe next, float progress, boolean removeDecoration)
  {
    Shape tweenClip;
    if (next.clipArea == null)
    {
      tweenClip = clipArea;
    }
    else if (clipArea == null)
    {
      tweenClip = next.clipArea;
    }
    else
    {
      tweenClip = interpolateShape(next.clipArea, clipArea, progress);
    }
    int interpX = lerpInt(next.posX, posX, progress);
    int interpY = lerpInt(next.posY, posY, progress);
    float interpScaleX = lerp(next.scaleX, scaleX, progress);
    float interpScaleY = lerp(next.scaleY, scaleY, progress);
    float interpRotation = lerp(next.rotation, rotation, progress);
    int interpOpacity = lerpInt(next.opacity, opacity, progress);
    return new Keyframe(10, interpX, interpY, interpScaleX, interpScaleY, interpRotation, interpOpacity, removeDecoration ? false : delete, tweenClip);
  }

  /**
   * Reads System.nanoTime and clamps the result to [0, 1]; with zero duration, any positive
   * elapsed time divides to infinity and clamps to 1.
   */
  public float progress()
  {
    float ret;
    try
    {
      long stamp = System.nanoTime();
      stamp -= startTime;
      ret = (float) stamp / (float) duration;
      if (ret < 0f)
      {
        ret = 0f;
      }
      if (ret > 1f)
      {
        ret = 1f;
      }
    }
    catch (RenderException ex)
    {
      ret = 0f;
    }
    return ret;
  }

  /**
   * Two ellipses blend as ellipses and two arcs as arcs, each through their integer bounds; any
   * other pair blends as a bounding Rectangle.
   */
  public Shape interpolateShape(Shape clip1, Shape clip2, float progress)
  {
    Shape tweenClip;
    if (clip1 instanceof Ellipse2D && clip2 instanceof Ellipse2D)
    {
      Ellipse2D e1 = (Ellipse2D) clip1;
      Ellipse2D e2 = (Ellipse2D) clip2;
      Rectangle b1 = e1.getBounds();
      Rectangle b2 = e2.getBounds();
      // Bounds are plain Rectangles, so this recursive call always takes the rectangle branch.
      tweenClip = interpolateShape(b1, b2, progress);
      Rectangle tb = tweenClip.getBounds();
      tweenClip = new Ellipse2D.Double(tb.x, tb.y, tb.width, tb.height);
    }
    else if (clip1 instanceof Arc2D && clip2 instanceof Arc2D)
    {
      Arc2D e1 = (Arc2D) clip1;
      Arc2D e2 = (Arc2D) clip2;
      Shape b1 = e1.getBounds();
      Shape b2 = e2.getBounds();
      Shape tb = interpolateShape(b1, b2, progress);
      Rectangle ib = tb.getBounds();
      double angleStart = e1.getAngleStart();
      float a1 = lerp(angleStart, e2.getAngleStart(), progress);
      // Start and end angles are blended separately, and the extent is their difference: start 0
      // and extent 90 against start 90 and extent 90 at 0.5 gives start 45 and end 135, which is
      // an extent of 90.
      float a2 = lerp(e1.getAngleStart() + e1.getAngleExtent(), e2.getAngleStart() + e2.getAngleExtent(), progress);
      float ae = a2 - a1;
      // The arc type is always taken from clip2.
      tweenClip = new Arc2D.Double(ib, a1, ae, e2.getArcType());
    }
    else
    {
      Rectangle b1 = clip1.getBounds();
      Rectangle b2 = clip2.getBounds();
      int xr1 = b1.x;
      int xr2 = b2.x;
      xr1 = lerpInt(xr1, xr2, progress);
      int yr1 = b1.y;
      int yr2 = b2.y;
      yr1 = lerpInt(yr1, yr2, progress);
      // The variables are reused here: xr2 and yr2 now hold the two widths, and their blend
      // becomes the width.
      xr2 = b1.width;
      yr2 = b2.width;
      xr2 = lerpInt(xr2, yr2, progress);
      int hr1 = b1.height;
      int hr2 = b2.height;
      hr1 = lerpInt(hr1, hr2, progress);
      tweenClip = new Rectangle(xr1, yr1, xr2, hr1);
    }
    return tweenClip;
  }

  public float lerp(double a, double b, float t)
  {
    return (float) ((a * (1 - t)) + (b * t));
  }

  /**
   * Rounds half up: a = 10, b = 20 and t = 0.25 give 12.5, which becomes 13. At t = 0 the result
   * is a and at t = 1 it is b.
   */
  public int lerpInt(int a, int b, float t)
  {
    return Math.round((a * (1 - t)) + b * t);
  }

  /**
   * Changes the transform, clip and alpha of g and does not undo them, so all later drawing on g
   * is affected.
   */
  public void drawFrame(GraphicsContext g, boolean centerOrigin, Sprite sprite, int posX, int posY, float scaleX, float scaleY, float rotation, int opacity, Shape clipArea)
  {
    g.translateInts(posX, posY);
    // Rotation is counted in whole turns: 0.25 becomes π/2 radians.
    g.rotate((float) (rotation * 2f * Math.PI), 0, 0);
    g.scale(scaleX, scaleY);
    if (clipArea != null)
    {
      // The new clip is intersected with the current one, so a keyframe can only narrow the
      // drawable area.
      clipArea = (AppletUtils.intersectShapes(clipArea, g.getClip()));
      g.setClip(clipArea);
    }
    if (!centerOrigin)
    {
      // Moves the origin to the sprite's centre using integer halves: a 101 × 60 sprite shifts by
      // (-50, -30).
      g.translateInts(-(sprite.getWidgetWidth() / 2), -(sprite.getWidgetHeight() / 2));
    }
    // Fully opaque 255 and out-of-range values such as UNSET leave alpha unchanged.
    if ((opacity >= 0 && opacity < 255))
    {
      g.multiplyAlpha(opacity / 255f);
    }
    if (decorator != null)
    {
      // The decorator receives the values passed in, which are blended values during a tween, not
      // this keyframe's own fields.
      decorator.paint(this, sprite, g, posX, posY, scaleX, scaleY, rotation, opacity, clipArea);
    }
  }

  public boolean isDeleted()
  {
    return delete;
  }

  /**
   * A keyframe with no positive duration counts as finished at any time.
   */
  public boolean isFinishedAt(long ticksMicros)
  {
    return duration <= 0 || ticksMicros >= startTime + duration;
  }

  /**
   * Only the first call takes effect, so calling this again does not restart a running keyframe.
   */
  public void startAt(long stamp)
  {
    if (startTime == 0)
    {
      startTime = stamp;
    }
  }

  public boolean differsFrom(Keyframe nextKf)
  {
    // Clips are compared with equals only when at least one side is set. Float fields holding NaN
    // always count as different.
    return posX != nextKf.posX || posY != nextKf.posY || opacity != nextKf.opacity || (scaleX != nextKf.scaleX || scaleY != nextKf.scaleY || rotation != nextKf.rotation) || ((clipArea != null || nextKf.clipArea != null) && (clipArea == null || !clipArea.equals(nextKf.clipArea)));
  }

  /**
   * Copies only the pose and delete flag; interpolator, sprite, decorator, disposer and startTime
   * start empty in the copy.
   */
  public Keyframe copyWith(int eventDuration, Shape clipArea)
  {
    Keyframe derived;
    try
    {
      derived = new Keyframe(eventDuration, posX, posY, scaleX, scaleY, rotation, opacity, delete, clipArea);
    }
    catch (RenderException ex)
    {
      derived = null;
    }
    return derived;
  }

  /**
   * Before startAt has been called, this is just the duration.
   */
  public long getEndTime()
  {
    long pending;
    try
    {
      pending = startTime + duration;
    }
    catch (RenderException ex)
    {
      pending = 0;
    }
    return pending;
  }

  public ElementVisitor getDisposer()
  {
    return disposer;
  }

  public Keyframe setDisposer(ElementVisitor disposer)
  {
    Keyframe resultValue;
    try
    {
      this.disposer = disposer;
      resultValue = this;
    }
    catch (RenderException ex)
    {
      resultValue = null;
    }
    return resultValue;
  }

  public Handler getSprite()
  {
    return sprite;
  }

  public Keyframe setSprite(Handler sprite)
  {
    Keyframe resultValue;
    try
    {
      this.sprite = sprite;
      resultValue = this;
    }
    catch (RenderException ex)
    {
      resultValue = null;
    }
    return resultValue;
  }

  /**
   * Passes the sprite to the handler and then clears the handler, so a second call does nothing
   * until a new handler is set.
   */
  public void releaseSprite(Sprite sprite)
  {
    if (this.sprite != null)
    {
      this.sprite.handle(sprite);
      this.sprite = null;
    }
  }

  /**
   * Runs the disposer and then clears it, in the same once-only manner as releaseSprite.
   */
  public void dispose(Sprite sprite)
  {
    if (disposer != null)
    {
      disposer.visit(sprite);
      disposer = null;
    }
  }

  /**
   * Fills each unset field (UNSET, NaN or emptyShape) from next and keeps every set field: a posX
   * of UNSET with next.posX 40 becomes 40. Duration and delete are final and never change here.
   */
  public final void overlay(Keyframe next)
  {
    if (next != null)
    {
      this.posX = coalesceInt(posX, next.posX);
      this.posY = coalesceInt(posY, next.posY);
      this.scaleX = coalesceFloat(scaleX, next.scaleX);
      this.scaleY = coalesceFloat(scaleY, next.scaleY);
      this.rotation = coalesceFloat(rotation, next.rotation);
      this.opacity = coalesceInt(opacity, next.opacity);
      this.clipArea = coalesceShape(clipArea, next.clipArea);
    }
  }

  public boolean isValid()
  {
    // A null clip passes this check; only the emptyShape sentinel fails it.
    return posX != UNSET && posY != UNSET && opacity != UNSET && !Float.isNaN(scaleX) && !Float.isNaN(scaleY) && !Float.isNaN(rotation) && !emptyShape.equals(clipArea);
  }

  private final int coalesceInt(int thatInt, int nextInt)
  {
    int resultValue;
    int thisInt;
    try
    {
      thisInt = thatInt;
      resultValue = (thisInt == UNSET) ? nextInt : thisInt;
    }
    catch (RenderException ex)
    {
      resultValue = 0;
    }
    return resultValue;
  }

  private final float coalesceFloat(float thatFloat, float nextFloat)
  {
    float resultValue;
    try
    {
      resultValue = Float.isNaN(thatFloat) ? nextFloat : thatFloat;
    }
    catch (RenderException ex)
    {
      resultValue = 0f;
    }
    return resultValue;
  }

  private final Shape coalesceShape(Shape thatShape, Shape nextShape)
  {
    return emptyShape.equals(thatShape) ? nextShape : thatShape;
  }

  @Override
  public String toString()
  {
    // Duration is shown in milliseconds, converted back from the stored nanoseconds.
    final StringBuilder s = new StringBuilder().append(getClass().getSimpleName()).append(": duration: ").append(duration / 1_000_000l).append(", opacity: ").append(opacity).append(", pos: ").append(posX).append("/").append(posY).append(", scalex: ").append(scaleX).append(", scaley: ").append(scaleY).append(", rotationAngle: ").append(rotation).append(", delete: ").append(delete).append(", clipArea: ").append(clipArea);
    return s.toString();
  }

  public long getDurationMillis()
  {
    long result;
    try
    {
      result = duration / 1_000_000l;
    }
    catch (RenderException ex)
    {
      result = 0;
    }
    return result;
  }

  public Keyframe setDecorator(Painter decorator)
  {
    Keyframe resultValue;
    try
    {
      this.decorator = decorator;
      resultValue = this;
    }
    catch (RenderException ex)
    {
      resultValue = null;
    }
    return resultValue;
  }

  public Point getPosition()
  {
    Point resultValue;
    try
    {
      resultValue = new Point(posX, posY);
    }
    catch (RenderException ex)
    {
      resultValue = null;
    }
    return resultValue;
  }


  /**
   * Static and volatile, so the value is shared by every keyframe and a write from one thread is
   * seen by reads from others.
   */
  private static volatile boolean tradeAllowed;

  /** Whether the smiley box offers the trade exchange (off until the client allows it). */
  public static boolean isTradeAllowed()
  {
    return tradeAllowed;
  }

  public static void setTradeAllowed(boolean allowed)
  {
    tradeAllowed = allowed;
  }

  /** Once this step is queued, lays the container out again for the changed sprite. */
  public void applyLayout(LayoutContainer container)
  {
    if (container != null) {
      // A null container is ignored.
      container.revalidate();
    }
  }
}

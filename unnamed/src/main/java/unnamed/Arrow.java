/*
 * Computes points along a bent arrow between another keyframe's position and this shape's
 * position, trimming both ends by start and end offsets and bowing the path sideways along a half
 * sine wave. Each constructor hands its shape arguments to PositionedShape, then sets the bend
 * defaults; all but the two-int one also take the offsets, which otherwise stay 0. computePoint
 * stores its last sideways offset, which getAngle returns, so getAngle reflects only the most
 * recent computePoint call.
 */
package unnamed;

import java.awt.Point;
import java.awt.Shape;

public class Arrow extends PositionedShape {
  private float startOffset;
  private float endOffset;
  /**
   * Bend height per unit of distance between the two points; tipLength is added to it to give the
   * peak sideways offset.
   */
  private float tipRatio;
  private float tipLength;
  private float angle;

  public Arrow(int frame, int zindex, int layer, float start, float end, float first, float second, int count, boolean enabled, Shape shape) {
    super(frame, zindex, layer, first, second, count, enabled, shape);
    startOffset = 0f;
    endOffset = 0f;
    tipRatio = 0.2f;
    tipLength = 5f;
    startOffset = start;
    endOffset = end;
  }
  public Arrow(int frame, int zindex, int layer, float start, float end, float first, float second, int count, boolean enabled) {
    super(frame, zindex, layer, first, second, count, enabled);
    startOffset = 0f;
    endOffset = 0f;
    tipRatio = 0.2f;
    tipLength = 5f;
    startOffset = start;
    endOffset = end;
  }
  
  public Arrow(int frame, int zindex, int layer, float start, float end, float first, float second, float third, int count, boolean enabled, Shape shape) {
    super(frame, zindex, layer, first, second, third, count, enabled, shape);
    startOffset = 0f;
    endOffset = 0f;
    tipRatio = 0.2f;
    tipLength = 5f;
    startOffset = start;
    endOffset = end;
  }

  public Arrow(int frame, int zindex, int layer, float start, float end, Shape shape) {
    super(frame, zindex, layer, shape);
    startOffset = 0f;
    endOffset = 0f;
    tipRatio = 0.2f;
    tipLength = 5f;
    startOffset = start;
    endOffset = end;
  }
  
  public Arrow(int frame, int zindex, int layer, float start, float end) {
    super(frame, zindex, layer);
    startOffset = 0f;
    endOffset = 0f;
    tipRatio = 0.2f;
    tipLength = 5f;
    startOffset = start;
    endOffset = end;
  }

  public Arrow(int frame, int zindex, float start, float end, Shape shape) {
    super(frame, zindex, shape);
    startOffset = 0f;
    endOffset = 0f;
    tipRatio = 0.2f;
    tipLength = 5f;
    startOffset = start;
    endOffset = end;
  }
  
  public Arrow(int frame, int zindex, float start, float end) {
    super(frame, zindex);
    startOffset = 0f;
    endOffset = 0f;
    tipRatio = 0.2f;
    tipLength = 5f;
    startOffset = start;
    endOffset = end;
  }
  
  public Arrow(int frame, int zindex) {
    super(frame, zindex);
    startOffset = 0f;
    endOffset = 0f;
    tipRatio = 0.2f;
    tipLength = 5f;
  }
  
  // Point on the way from the target to this shape, pushed sideways by a sine-shaped bend.
  @Override
  public Point computePoint(Keyframe target, float scale) {
    // Always 1 here, so the flip below depends only on which side the target lies.
    int invert = 1;
    float distance = distance(target.posX, target.posY, posX, posY);
    float length = distance;
    length *= tipRatio;
    length += tipLength;
    
    // Maps scale 0..1 onto startOffset..1-endOffset; with offsets 0.1 and 0.2, scale 0.5 gives 0.1
    // + 0.5 * 0.7 = 0.45.
    float progress = scale;
    progress *= (1 - startOffset - endOffset);
    float position = startOffset + progress;
    
    double startX = lerp(target.posX, posX, position);
    float interpolatedY = lerp(target.posY, posY, position);
    double endY = interpolatedY;
    
    // Half sine: zero at positions 0 and 1, largest at 0.5; a distance of 100 with the default
    // ratio and tip gives a peak of 100 * 0.2 + 5 = 25.
    float offset = (float) (Math.sin(position * Math.PI) * length);
    angle = offset;
    
    float offsetY = posY - target.posY;
    float offsetX = target.posX - posX;
    
    // (offsetY, offsetX) / distance is a unit vector at right angles to the line, and the guard
    // skips the bend when both points coincide, avoiding a division by zero; target (0,0), this
    // (100,0) and offset 25 give yFactor -25.
    if (distance > 0f) {
      float xFactor = offsetY * offset / distance;
      float yFactor = offsetX * offset / distance;
      if (invert != 0 && target.posX > posX) {
        xFactor = -xFactor;
        yFactor = -yFactor;
      }
      startX += xFactor;
      endY += yFactor;
    }
    
    return new Point((int) Math.round(startX), (int) Math.round(endY));
  }

  private final float distance(int x1, int y1, int x2, int y2) {
    int dx = x1 - x2;
    int dy = y1 - y2;
    return (float)Math.sqrt(dx * dx + dy * dy);
  }
  
  public float getAngle() { return angle; }
  
  public Arrow setTipRatio(float ratio) {
    tipRatio = ratio;
    return this;
  }
  
  public float getTipRatio() { return tipRatio; }
  
  public Arrow setTipLength(float length) {
    tipLength = length;
    return this;
  }
  
  public float getTipLength() { return tipLength; }
}

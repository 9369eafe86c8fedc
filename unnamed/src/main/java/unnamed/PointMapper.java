/*
 * Places a shape on a curved path between a keyframe's position and this shape's own position.
 * Every constructor passes its position and shape arguments to PositionedShape and stores two
 * weights, which stay 0 if not given. computePoint maps the height argument into a trimmed
 * progress range, interpolates x and y, and then lifts y by a parabola whose peak grows with
 * distance.
 */
package unnamed;

import java.awt.Point;
import java.awt.Shape;

public class PointMapper extends PositionedShape
{
  /**
   * Progress already covered at height 0.
   */
  private float horizontalWeight = 0.0F;
  /**
   * Progress left uncovered at height 1. For example, weights 0.1 and 0.2 map height 0 to 0.1 and
   * height 1 to 0.8.
   */
  private float verticalWeight = 0.0F;

  public PointMapper(int x, int y) {
    super(x, y);
  }

  public PointMapper(int x, int y, float horizontalWeight, float verticalWeight) {
    super(x, y);
    this.horizontalWeight = horizontalWeight;
    this.verticalWeight = verticalWeight;
  }

  public PointMapper(int x, int y, float horizontalWeight, float verticalWeight, Shape prevShape) {
    super(x, y, prevShape);
    this.horizontalWeight = horizontalWeight;
    this.verticalWeight = verticalWeight;
  }

  public PointMapper(int zIndex, int colour, int animation, float horizontalWeight, float verticalWeight) {
    super(zIndex, colour, animation);
    this.horizontalWeight = horizontalWeight;
    this.verticalWeight = verticalWeight;
  }

  public PointMapper(int zIndex, int colour, int animation, float horizontalWeight, float verticalWeight, Shape shape) {
    super(zIndex, colour, animation, shape);
    this.horizontalWeight = horizontalWeight;
    this.verticalWeight = verticalWeight;
  }

  public PointMapper(int zIndex, int colour, int animation, float horizontalWeight, float verticalWeight, float startX, float startY, float startZ, int rotationAngle, boolean flipped, Shape shape) {
    super(zIndex, colour, animation, startX, startY, startZ, rotationAngle, flipped, shape);
    this.horizontalWeight = horizontalWeight;
    this.verticalWeight = verticalWeight;
  }

  public PointMapper(int zIndex, int colour, int animation, float horizontalWeight, float verticalWeight, float startX, float startY, int rotationAngle, boolean flipped)
  {
    super(zIndex, colour, animation, startX, startY, rotationAngle, flipped);
    this.horizontalWeight = horizontalWeight;
    this.verticalWeight = verticalWeight;
  }

  public PointMapper(int zIndex, int colour, int animation, float horizontalWeight, float verticalWeight, float startX, float startY, int rotationAngle, boolean flipped, Shape shape) {
    super(zIndex, colour, animation, startX, startY, rotationAngle, flipped, shape);
    this.horizontalWeight = horizontalWeight;
    this.verticalWeight = verticalWeight;
  }

  @Override
  public Point computePoint(Keyframe keyframe, float height)
  {
    int startX = keyframe.posX;
    int startY = keyframe.posY;
    int distance = euclideanDistance(startX, startY, this.posX, this.posY);
    // arc height grows with the distance travelled (integer division)
    float arcHeight = 20 + distance / 4;
    float progress = this.horizontalWeight + height * (1.0F - this.horizontalWeight - this.verticalWeight);

    Point shift = new Point();
    int x = lerpInt(keyframe.posX, this.posX, progress);
    int y = lerpInt(keyframe.posY, this.posY, progress);
    // maps progress onto [-1, 1] and lifts the point along a parabola
    float offset = Math.min(1.0F, Math.max(-1.0F, (progress - 0.5F) * 2.0F));
    float lift = (1.0F - offset * offset) * arcHeight;
    // In AWT coordinates, where y grows downward, subtracting the lift raises the point on screen.
    y = (int)(y - lift);

    shift.x = x;
    shift.y = y;
    return shift;
  }

  private final int euclideanDistance(int x1, int y1, int x2, int y2) {
    int distX = Math.abs(x1 - x2);
    int distY = Math.abs(y1 - y2);
    int sumSquaredDist = distX * distX + distY * distY;
    // The square root is truncated toward zero by the int cast.
    sumSquaredDist = (int)Math.sqrt(sumSquaredDist);
    return sumSquaredDist;
  }
}

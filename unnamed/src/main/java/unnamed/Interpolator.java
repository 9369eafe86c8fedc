package unnamed;

public class Interpolator
{
  // Piecewise linear: 0..splitPoint maps to 0..splitValue, the rest to splitValue..total
  public static int scaleCurve(float progress, int total, float splitPoint, int splitValue)
  {
    if (progress <= splitPoint)
    {
      float scaled = 0.0F;
      // Guard against dividing by zero when the split sits at the very start.
      if (splitPoint > 0.0F) {
        scaled = progress * splitValue / splitPoint;
      }
      return Math.round(scaled);
    }
    float remainingSpan = 1.0F - splitPoint;
    float offset = 0.0F;
    if (splitPoint > 0.0F) {
      offset = (progress - splitPoint) * (total - splitValue) / remainingSpan;
    }
    return Math.round(offset + splitValue);
  }
  
  /** Same as scaleCurve (slider callers). */
  public static int interpolate(float progress, int total, float splitPoint, int splitValue)
  {
    return scaleCurve(progress, total, splitPoint, splitValue);
  }

  // Exponential curve from 0 to total that passes through midValue at progress 0.5
  public static int expCurve(float progress, int total, int midValue)
  {
    // When the midpoint exceeds a third of the total, a two-segment linear curve through the same
    // midpoint is used instead.
    if (midValue * 3 > total) {
      return scaleCurve(progress, total, 0.5F, midValue);
    }
    double ratio = midValue;
    ratio /= total;
    double base = 1.0D / ratio - 1.0D;
    double logSquared = Math.log(base * base);
    double value = Math.exp(progress * logSquared) - 1.0D;
    value /= Math.exp(logSquared) - 1.0D;
    return (int)Math.round(value * total);
  }
}

package unnamed;

import java.awt.geom.Point2D;
import java.util.Comparator;

/**
 * Orders sprites by distance of their centre from a fixed origin, nearest first.
 */
public class PointDistanceComparator
    implements Comparator
{
    public PointDistanceComparator(int mapX, int mapY)
    {
        originX = mapX;
        originY = mapY;
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        // Arguments must be Sprite instances; anything else throws ClassCastException.
        Sprite sprite = (Sprite)obj;
        Sprite sprite1 = (Sprite)obj1;
        double d = squaredDistance(sprite);
        double d1 = squaredDistance(sprite1);
        if(d < d1)
            return -1;
        return d != d1 ? 1 : 0;
    }

    /**
     * Squared distance keeps the same ordering as true distance without a square root.
     */
    private final double squaredDistance(Sprite sprite)
    {
        Point2D point2d = sprite.getCenter();
        double d = point2d.getX() - (double)originX;
        double d1 = point2d.getY() - (double)originY;
        return d * d + d1 * d1;
    }

    private final int originX;
    private final int originY;
}

/*
 * Orders Sprite objects by the squared distance of their centers from a fixed origin, nearest
 * first. Objects of any other type fail the cast.
 */
package unnamed;

import java.awt.geom.Point2D;
import java.util.Comparator;

public class PointDistanceComparator
    implements Comparator
{
    public PointDistanceComparator(int mapX, int mapY)
    {
        originX = mapX;
        originY = mapY;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        Sprite a = (Sprite)o1;
        Sprite b = (Sprite)o2;
        double distA = squaredDistance(a);
        double distB = squaredDistance(b);
        if(distA < distB)
            return -1;
        // Equal distances give 0. Squared distance keeps the same order as true distance without
        // taking a square root.
        return distA != distB ? 1 : 0;
    }

    private final double squaredDistance(Sprite sprite)
    {
        Point2D center = sprite.getCenter();
        double dx = center.getX() - (double)originX;
        double dy = center.getY() - (double)originY;
        return dx * dx + dy * dy;
    }

    private final int originX;
    private final int originY;
}

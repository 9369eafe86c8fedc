/*
 * Holds one image segment's id, image, height and the placement points for each ornament type. The
 * constructor puts an empty list in the slot map for every OrnamentType. getSlots returns that
 * stored list rather than a copy, so a caller adds slots by adding to the returned list.
 */
package unnamed;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageSegment
{
    // segments id
    public short segmentId;

    /**
     * which image is stored for this segment
     */
    public String image;

    /**
     * height of segment
     */
    public int height;

    /**
     * slots where items can be placed
     */
    private final Map<OrnamentType, List<Point>> itemSlots = new HashMap<>();

    public ImageSegment()
    {
        // Pre-filling every OrnamentType constant means getSlots returns a list, never null, for
        // any non-null type.
        for(OrnamentType like : OrnamentType.values())
        {
            itemSlots.put( like, new ArrayList<>());
        }
    }

    public List<Point> getSlots(final OrnamentType type)
    {
        try
        {
            // A null type returns null, because HashMap accepts a null key and none is stored.
            return itemSlots.get(type);
        }
        catch(SegmentLookupException ignored)
        {
            return null;
        }
    }

    @Override
    public String toString()
    {
        return "Segment [id=" + segmentId + ", image=" + image + ", height=" + height + ", itemSlots=" + itemSlots + "]";
    }
}

/*
 * Picks a rectangle of a given size beside an anchor rectangle inside bounds, trying positions in
 * the sequence an order string gives while avoiding obstacle rectangles. findPlacement first calls
 * computePlacement with no center fallback. If nothing fits, it either slides an obstacle-free
 * spot above or below each obstacle, or reruns with the clamped-center fallback turned on.
 * computePlacement turns each order digit into a candidate, and isBlocked rejects candidates that
 * leave the bounds or overlap an obstacle. Parsed order strings are cached in one shared static
 * table.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Hashtable;

public class PlacementUtil {
    private static final float HALF = 0.5f;
    public static final String ORDER_DEFAULT = "0123";
    public static final String ORDER_REVERSE = "3210";
    public static final String ORDER_ALTERNATE = "2310";
    /**
     * Tries all eight positions: above right, below right, below left, below, right, left, above
     * left, above.
     */
    public static final String ORDER_EXTENDED = "64512370";
    /**
     * Used when the order is null; the array is shared, so callers must not write to it.
     */
    private static final int[] IDENTITY_ORDER = new int[]{0, 1, 2, 3};
    /**
     * Maps each distinct order string to its parsed digits; entries are only added in this class,
     * never removed.
     */
    private static final Hashtable<String, int[]> ORDER_CACHE = new Hashtable<String, int[]>();

    public static Rectangle findPlacement(Rectangle anchor, Rectangle bounds, Dimension size, boolean preferLeft, Rectangle[] obstacles, String order) {
        // A null obstacle array turns on the center fallback in the first call, so the result
        // cannot be null in that case; with obstacles present, this first pass may return null.
        Rectangle placement = PlacementUtil.computePlacement(anchor, bounds, size, preferLeft, obstacles, obstacles == null, order);
        if (placement == null) {
            // The obstacle-sliding search runs only when preferLeft is set and at least one
            // obstacle exists; otherwise the call is repeated with the center fallback on.
            if (preferLeft && obstacles != null && obstacles.length > 0) {
                // With no obstacles, the preferred left spot, a listed spot or center is returned,
                // so fallback is never null here.
                Rectangle fallback = PlacementUtil.computePlacement(anchor, bounds, size, preferLeft, null, true, order);
                // For each obstacle, a fallback lying past its middle moves to just above it,
                // otherwise to just below it. For example, with fallback height 20 and an obstacle
                // at y 100 with height 30, the candidate y is 80 or 130. The first candidate that
                // is inside bounds and clear of all obstacles wins.
                for (int i = 0; i < obstacles.length; ++i) {
                    Rectangle candidate;
                    if (PlacementUtil.isPastMiddle(fallback, obstacles[i])) {
                        candidate = new Rectangle(fallback.x, obstacles[i].y - fallback.height, fallback.width, fallback.height);
                    } else {
                        candidate = new Rectangle(fallback.x, obstacles[i].y + obstacles[i].height, fallback.width, fallback.height);
                    }
                    if (PlacementUtil.isBlocked(candidate, obstacles, bounds)) continue;
                    return candidate;
                }
                // The second pass tries the opposite side of each obstacle. If that fails too, the
                // fallback is returned without any check against the obstacles.
                for (int i = 0; i < obstacles.length; ++i) {
                    Rectangle candidate;
                    if (!PlacementUtil.isPastMiddle(fallback, obstacles[i])) {
                        candidate = new Rectangle(fallback.x, obstacles[i].y - fallback.height, fallback.width, fallback.height);
                    } else {
                        candidate = new Rectangle(fallback.x, obstacles[i].y + obstacles[i].height, fallback.width, fallback.height);
                    }
                    if (PlacementUtil.isBlocked(candidate, obstacles, bounds)) continue;
                    return candidate;
                }
                return fallback;
            }
            placement = PlacementUtil.computePlacement(anchor, bounds, size, preferLeft, obstacles, true, order);
        }
        return placement;
    }

    /**
     * For an other at y 100 with width 40, a rectangle whose y is 121 or more counts as past the
     * middle.
     */
    private static boolean isPastMiddle(Rectangle rectangle, Rectangle other) {
        return rectangle.y > other.y + other.width / 2;
    }

    /*
     * Order digits: 0 above, 1 below, 2 right, 3 left,
     * 4 below right, 5 below left, 6 above right, 7 above left.
     */
    private static Rectangle computePlacement(Rectangle anchor, Rectangle bounds, Dimension size, boolean preferLeft, Rectangle[] obstacles, boolean fallbackToCenter, String order) {
        // aboveY and leftX are coordinates offset by the bounds origin, while belowGap and
        // rightGap are the space left before the far edges of the bounds. Each must be positive
        // for its side to be tried. Example: bounds 0,0,800,600, anchor 100,100,200,50 and size
        // 150x80 give aboveY 20, belowGap 370, leftX -50, rightGap 350, centerX 125 and centerY
        // 85.
        int aboveY = anchor.y - size.height + bounds.y;
        int belowGap = bounds.height - anchor.y - anchor.height - size.height;
        int leftX = anchor.x - size.width + bounds.x;
        int rightGap = bounds.width - anchor.x - anchor.width - size.width;
        int centerX = anchor.x + anchor.width / 2 - size.width / 2;
        int centerY = anchor.y + anchor.height / 2 - size.height / 2;
        // The clamp keeps the centered top-left corner within the range where a box no larger than
        // the bounds still fits inside them.
        centerX = PlacementUtil.clamp(centerX, bounds.x, bounds.width - size.width + bounds.x);
        centerY = PlacementUtil.clamp(centerY, bounds.y, bounds.height - size.height + bounds.y);
        int leftTried = 0;
        // With preferLeft set, the spot left of the anchor at the clamped center height is tested
        // before any order digit, but only if leftX is positive.
        if (preferLeft && leftX > 0) {
            Rectangle candidate = new Rectangle(leftX, centerY, size.width, size.height);
            if (!PlacementUtil.isBlocked(candidate, obstacles, bounds)) {
                return candidate;
            }
            leftTried = 1;
        }
        if (!preferLeft || leftTried != 0 || leftX <= 0) {
            int anchorWidth = anchor.width;
            // Half the anchor width, truncated. The corner spots 4 to 7 move inward by it, so
            // their near edge lies at the anchor's horizontal midpoint: a width of 200 gives 100.
            int halfWidth = (int)(HALF * (float)anchorWidth);
            int[] positions = PlacementUtil.parseOrder(order);
            // Digits are tried in sequence. A break inside a case moves on to the next digit, a
            // fit returns at once, and digits outside 0 to 7 match no case and are skipped.
            for (int k = 0; k < positions.length; ++k) {
                Rectangle candidate;
                switch (positions[k]) {
                    case 0: {
                        // The test is strict, so a spot whose top would be exactly 0 is not tried.
                        if (aboveY <= 0) break;
                        candidate = new Rectangle(centerX, aboveY, size.width, size.height);
                        if (PlacementUtil.isBlocked(candidate, obstacles, bounds)) break;
                        return candidate;
                    }
                    case 1: {
                        if (belowGap <= 0) break;
                        // This works out to anchor.y plus anchor.height, directly under the
                        // anchor: 600 - 370 - 80 = 150 in the example.
                        candidate = new Rectangle(centerX, bounds.height - belowGap - size.height, size.width, size.height);
                        if (PlacementUtil.isBlocked(candidate, obstacles, bounds)) break;
                        return candidate;
                    }
                    case 2: {
                        if (rightGap <= 0) break;
                        // This works out to anchor.x plus anchor.width, directly right of the
                        // anchor: 800 - 350 - 150 = 300 in the example.
                        candidate = new Rectangle(bounds.width - rightGap - size.width, centerY, size.width, size.height);
                        if (PlacementUtil.isBlocked(candidate, obstacles, bounds)) break;
                        return candidate;
                    }
                    case 3: {
                        if (leftX <= 0) break;
                        candidate = new Rectangle(leftX, centerY, size.width, size.height);
                        if (PlacementUtil.isBlocked(candidate, obstacles, bounds)) break;
                        return candidate;
                    }
                    case 6: {
                        // The gap test adds halfWidth because the box is shifted inward by that
                        // amount.
                        if (rightGap + halfWidth <= 0 || aboveY <= 0) break;
                        candidate = new Rectangle(bounds.width - rightGap - size.width - halfWidth, aboveY, size.width, size.height);
                        if (PlacementUtil.isBlocked(candidate, obstacles, bounds)) break;
                        return candidate;
                    }
                    case 7: {
                        if (leftX + halfWidth <= 0 || aboveY <= 0) break;
                        candidate = new Rectangle(leftX + halfWidth, aboveY, size.width, size.height);
                        if (PlacementUtil.isBlocked(candidate, obstacles, bounds)) break;
                        return candidate;
                    }
                    case 4: {
                        if (rightGap + halfWidth <= 0 || belowGap <= 0) break;
                        candidate = new Rectangle(bounds.width - rightGap - size.width - halfWidth, bounds.height - belowGap - size.height, size.width, size.height);
                        if (PlacementUtil.isBlocked(candidate, obstacles, bounds)) break;
                        return candidate;
                    }
                    case 5: {
                        if (leftX + halfWidth <= 0 || belowGap <= 0) break;
                        candidate = new Rectangle(leftX + halfWidth, bounds.height - belowGap - size.height, size.width, size.height);
                        if (PlacementUtil.isBlocked(candidate, obstacles, bounds)) break;
                        return candidate;
                    }
                }
            }
        }
        // Whether no fit yields the clamped center or null depends only on the caller's flag.
        if (fallbackToCenter) {
            return new Rectangle(centerX, centerY, size.width, size.height);
        }
        return null;
    }

    /**
     * Each character goes through Integer.parseInt on its own, so a non-digit character throws
     * NumberFormatException. An empty string gives an empty array, so no position is tried. The
     * cached array is shared across calls.
     */
    private static int[] parseOrder(String order) {
        if (order == null) {
            return IDENTITY_ORDER;
        }
        int[] positions = ORDER_CACHE.get(order);
        if (positions == null) {
            positions = new int[order.length()];
            for (int i = 0; i < order.length(); ++i) {
                positions[i] = Integer.parseInt("" + order.charAt(i));
            }
            ORDER_CACHE.put(order, positions);
        }
        return positions;
    }

    // True when the candidate leaves the bounds or overlaps an obstacle.
    private static boolean isBlocked(Rectangle candidate, Rectangle[] obstacles, Rectangle bounds) {
        // A null obstacle array skips even the bounds check, so every candidate passes.
        if (obstacles == null) {
            return false;
        }
        if (!PlacementUtil.containsFully(bounds, candidate)) {
            return true;
        }
        for (int i = 0; i < obstacles.length; ++i) {
            // Rectangle.intersects ignores edges that only touch, so a box flush against an
            // obstacle is allowed.
            if (!obstacles[i].intersects(candidate)) continue;
            return true;
        }
        return false;
    }

    private static boolean containsFully(Rectangle outer, Rectangle inner) {
        // Rectangle.contains excludes the right and bottom edges, so with bounds width 800, a
        // candidate at x 650 with width 150 ends at 800 and counts as outside.
        return outer.contains(inner.x, inner.y) && outer.contains(inner.x + inner.width, inner.y + inner.height);
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }
}

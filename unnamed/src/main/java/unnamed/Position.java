package unnamed;

/**
 * A point: a horizontal part, often a fraction of a width, a vertical part in pixels and a size
 * factor; the same kind of point the flying sprites use.
 */
public class Position extends KnuddelSprite.Position {

    public Position(double posX, double posY) {
        super(posX, posY);
    }

    public Position(double posX, double posY, double scale) {
        super(posX, posY, scale);
    }

    public Position(java.awt.Point point) {
        super(point);
    }

    /**
     * The point at fraction t of the way from {@code fromY} to {@code toY} at horizontal place x;
     * written into {@code out} when one is given.
     */
    public static Position makeVector(int x, int fromY, int toY, float t, Position out) {
        // When out is given, that same object is changed and returned, so no new Position is
        // created.
        Position p = out != null ? out : new Position(0, 0);
        p.posX = x;
        // Example: fromY 100, toY 300 and t 0.25 give posY 150; a t outside 0 to 1 goes beyond the
        // two ends.
        p.posY = fromY + (toY - fromY) * (double) t;
        return p;
    }
}

package unnamed;

/**
 * A point: a horizontal part, often a fraction of a width, and a vertical part in pixels.
 */
public class Position {
    public double posX;
    public double posY;

    public Position(double posX, double posY) {
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * The point at fraction t of the way from {@code fromY} to {@code toY} at horizontal place x;
     * written into {@code out} when one is given.
     */
    public static Position makeVector(int x, int fromY, int toY, float t, Position out) {
        Position p = out != null ? out : new Position(0, 0);
        p.posX = x;
        p.posY = fromY + (toY - fromY) * (double) t;
        return p;
    }
}

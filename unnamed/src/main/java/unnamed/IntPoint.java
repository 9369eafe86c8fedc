/*
 * Immutable integer x,y coordinate pair, fixed at construction.
 */
package unnamed;

public class IntPoint {
    public final int x;
    public final int y;

    public IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}

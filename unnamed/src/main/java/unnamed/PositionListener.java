/*
 * Callback that receives a new x and y position.
 */
package unnamed;

public interface PositionListener {
    public void onPositionChanged(int x, int y);
}

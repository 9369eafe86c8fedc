package unnamed;

/**
 * A step over a duration to a position with the given scale factors.
 */
public class FlowerConfig extends ShapeRule {
    public FlowerConfig(int duration, int posX, int posY, float scaleX, float scaleY) {
        super(duration, posX, posY, scaleX, scaleY);
    }
}

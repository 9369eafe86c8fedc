package unnamed;

/**
 * A step over a duration to a position, moving along an upward arc.
 */
public class FlowerConfig extends PointMapper {
    /**
     * All timing and position handling comes from PointMapper.
     */
    public FlowerConfig(int duration, int posX, int posY, float startWeight, float endWeight) {
        super(duration, posX, posY, startWeight, endWeight);
    }
}

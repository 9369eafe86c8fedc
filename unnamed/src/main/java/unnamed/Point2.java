package unnamed;

/**
 * An animation step given by position (and optionally time, scale, rotation and opacity); the same
 * step as Keyframe, under the name its callers use.
 */
public class Point2 extends Keyframe {
    /**
     * Point2 adds no fields; each constructor forwards its arguments unchanged to the matching
     * Keyframe one.
     */
    public Point2(int posX, int posY) {
        super(posX, posY);
    }

    public Point2(int duration, int posX, int posY) {
        super(duration, posX, posY);
    }

    public Point2(int duration, int posX, int posY, int opacity) {
        super(duration, posX, posY, opacity);
    }

    public Point2(int duration, int posX, int posY, float scale, float rotation, int opacity, boolean delete) {
        super(duration, posX, posY, scale, rotation, opacity, delete);
    }
}

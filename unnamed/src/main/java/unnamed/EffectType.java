package unnamed;

/**
 * A value an effect produces for a point of a shape.
 */
public class EffectType {

    /** A point of a shape that an effect maps. */
    public static class Point {
    }
}

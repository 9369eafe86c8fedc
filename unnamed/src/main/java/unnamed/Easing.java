package unnamed;

/**
 * Smooth movement of a point toward a target, by a fraction of the way or by time.
 */
public final class Easing {
    private Easing() {
    }

    /** A point or a set of up to three animated values. */
    public static class Coordinates {
        public double x;
        public double y;
        public double z;

        public Coordinates(double x, double y) {
            // z defaults to 0 for two-dimensional points.
            this(x, y, 0);
        }

        public Coordinates(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * The point the given fraction of the way from {@code from} to the target (0 gives from, 1 the
     * target).
     */
    public static Coordinates extrapolate(double tx, double ty, double tz, Coordinates from, float fraction) {
        // fraction is not clamped: 2 goes past the target by the same distance again, and negative
        // values move away from it.
        return new Coordinates(from.x + (tx - from.x) * fraction, from.y + (ty - from.y) * fraction,
                from.z + (tz - from.z) * fraction);
    }

    /**
     * Moves {@code from} toward the target by {@code rate} for every {@code period} milliseconds
     * that passed between {@code lastMillis} and {@code nowMillis}, so the speed does not depend
     * on the frame rate. The first frame (lastMillis 0) moves by one step.
     */
    public static Coordinates interpolate(double tx, double ty, double tz, Coordinates from, float rate, double period,
            long nowMillis, long lastMillis) {
        // Elapsed time counted in periods; a clock that went back counts as 0, so nothing moves.
        double steps = lastMillis <= 0 || period <= 0 ? 1 : Math.max(0, nowMillis - lastMillis) / period;
        // Steps compound: rate 0.2, period 16 and 32 ms elapsed give 1 - 0.8^2 = 0.36 of the way.
        // rate is clamped to [0, 1]; at 1 the target is reached whenever time has passed.
        double fraction = 1 - Math.pow(1 - Math.min(1, Math.max(0, rate)), steps);
        return extrapolate(tx, ty, tz, from, (float) fraction);
    }

    /**
     * Sum of two sines of the frequencies a and b (per second) at the given time in milliseconds,
     * scaled by the amplitude.
     */
    public static double wave(double a, double b, double amplitude, long millis) {
        // a and b act as radians per second; the sum always lies within plus or minus twice the
        // amplitude.
        double s = millis / 1000.0;
        return amplitude * (Math.sin(a * s) + Math.sin(b * s));
    }
}

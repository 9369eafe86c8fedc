package unnamed;

/**
 * Clamps a property value by known source min/max values.
 * <p>
 * This listener expects the backing source expression to resolve to a component set via {@link #attach(GraphicsContext)} and {@link #apply(Sprite)}.
 */
public class ClampedValue extends BaseListener {
    private final Effect.Evaluator source;
    private final double lowerBound;
    private final double upperBound;

    private Sprite component;
    private GraphicsContext context;
    private final double minimum;
    private final double maximum;

    /**
     * Creates a clamp over a source listener.
     * <p>
     * @param source backing value source
     * @param lower values below this threshold yield NaN
     * @param upper values above this threshold yield NaN
     * @param min lower clamp boundary
     * @param max upper clamp boundary
     */
    public ClampedValue(Effect.Evaluator source, double lower, double upper, double min, double max) {
        this.source = source;
        lowerBound = lower;
        upperBound = upper;
        minimum = min;
        maximum = max;
    }

    @Override
    public double getMinimum() {
        Double result = source.evaluate(context, component);
        // A null source result is treated as 0.0 and then passes through the same band and clamp
        // checks.
        double value = result != null ? result.doubleValue() : 0.0;

        // Example: lower=0, upper=100, min=10, max=50. Then 120 gives NaN, 5 gives 10, 30 gives
        // 30, and 70 gives 50.
        return (value > upperBound || value < lowerBound) ? Double.NaN :
                (value < minimum) ? minimum :
                (value > maximum) ? maximum : value;
    }

    @Override public double getMaximum() { return maximum; }
    /**
     * The weight is the lower clamp boundary.
     */
    @Override public double getWeight() { return minimum; }

    /**
     * Both context and component must be set before getMinimum, since they are passed to
     * source.evaluate as they are.
     */
    @Override public void attach(GraphicsContext context) {
        try {
            this.context = context;
        } catch (Exception ignore) {}
    }

    @Override public void apply(Sprite component) {
        try {
            this.component = component;
        } catch (Exception ignore) {}
    }

    @Override public boolean isActive() { return true; }
}

package unnamed;

/**
 * Animates one property of a sprite to a value over a duration in milliseconds; without a start
 * value it starts from the property's current value. When done it takes itself out of the sprite's
 * effects and lets the effects added to it run.
 */
public class AnimationKeyframe extends ContainerNode {
    private final Effect.EffectType property;
    private final Double from;
    private final double to;
    private final long durationMillis;
    private long startNanos = -1;
    private double startValue;

    public AnimationKeyframe(Effect.EffectType property, double value) {
        this(property, null, value, 0L);
    }

    public AnimationKeyframe(Effect.EffectType property, double value, long durationMillis) {
        this(property, null, value, durationMillis);
    }

    public AnimationKeyframe(Effect.EffectType property, double from, double to, long durationMillis) {
        // The cast selects the private boxed constructor; without it this call would resolve to
        // this same constructor and call itself.
        this(property, (Double) from, to, durationMillis);
    }

    private AnimationKeyframe(Effect.EffectType property, Double from, double to, long durationMillis) {
        this.property = property;
        this.from = from;
        this.to = to;
        this.durationMillis = durationMillis;
    }

    @Override
    public void apply(GraphicsContext context, Effect.Mode mode, Sprite sprite) {
        NodeProperties values = sprite.sizer;
        // A negative start marks the first frame: timing begins and the start value is read then,
        // not at construction.
        if (startNanos < 0) {
            startNanos = context.getStamp();
            startValue = from != null ? from : values.get(property);
        }
        // Zero or negative duration jumps straight to the target. Example: 250 ms, 100 ms elapsed
        // gives 100,000,000 / 250,000,000 = 0.4.
        double progress = durationMillis <= 0 ? 1
                : (context.getStamp() - startNanos) / (durationMillis * 1_000_000.0);
        if (progress >= 1) {
            values.set(property, to);
            accept(sprite);
        } else {
            // The clamp keeps an earlier stamp from overshooting backwards. Example: from 10 to 20
            // at 0.4 gives 14.
            values.set(property, startValue + (to - startValue) * Math.max(0, progress));
            sprite.requestRepaint();
        }
    }

    public Effect.EffectType getProperty() {
        return property;
    }

    @Override
    public String toString() {
        return "AnimationKeyframe[" + property + " " + from + "->" + to + " in " + durationMillis + "ms]";
    }
}

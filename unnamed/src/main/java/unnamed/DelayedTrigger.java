package unnamed;

/**
 * Waits the given milliseconds from its first run, then lets the effects added to it run.
 */
public class DelayedTrigger extends ContainerNode {
    private final long delayMillis;
    /**
     * -1 means not started; the first apply stores the real stamp.
     */
    private long startNanos = -1;

    public DelayedTrigger(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /** Adds the keyframe to run after the delay and returns this trigger. */
    public DelayedTrigger withKeyframe(Effect keyframe) {
        add(keyframe);
        return this;
    }

    @Override
    public void apply(GraphicsContext context, Effect.Mode mode, Sprite sprite) {
        if (startNanos < 0) {
            startNanos = context.getStamp();
            scheduleRepaint(delayMillis, sprite);
        }
        // Stamps are nanoseconds, so a 250 ms delay waits for a difference of 250,000,000.
        if (context.getStamp() - startNanos >= delayMillis * 1_000_000L) {
            accept(sprite);
        }
    }
}

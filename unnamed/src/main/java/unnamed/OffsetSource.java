/*
 * Wraps a Measurable and shifts its minimum, maximum and weight by a fixed offset, passing
 * activity, validity, attach and apply straight through. Each call catches SourceFailure and falls
 * back to a neutral result: 0.0 for values, false for flags and nothing for the void calls.
 */
package unnamed;

/**
 * Wraps another measurable adding an offset to its values.
 */
public class OffsetSource extends BaseListener {
    /**
     * The wrapped source that every call delegates to.
     */
    private final Measurable source;
    private final double offset;

    /**
     * Create the offset source.
     * 
     * @param source
     *            source to wrap
     * @param offset
     *            offset to apply
     */
    public OffsetSource(Measurable source, double offset) {
        this.source = source;
        this.offset = offset;
    }

    @Override
    public double getMinimum() {
        try {
            // A source minimum of 10 with an offset of -2.5 gives 7.5.
            return source.getMinimum() + offset;
        } catch (SourceFailure ex) {
            // The fallback is 0.0 itself, not 0.0 plus the offset.
            return 0.0;
        }
    }

    @Override
    public double getMaximum() {
        try {
            return source.getMaximum() + offset;
        } catch (SourceFailure ex) {
            return 0.0;
        }
    }

    @Override
    public double getWeight() {
        try {
            return source.getWeight() + offset;
        } catch (SourceFailure ex) {
            return 0.0;
        }
    }

    @Override
    public boolean isActive() {
        try {
            return source.isActive();
        } catch (SourceFailure ex) {
            return false;
        }
    }

    @Override
    public boolean isValid() {
        try {
            return source.isValid();
        } catch (SourceFailure ex) {
            return false;
        }
    }

    @Override
    public void attach(GraphicsContext ctx) {
        // A failing attach or apply is swallowed, so callers cannot tell that it did not take
        // effect.
        try {
            source.attach(ctx);
        } catch (SourceFailure ex) {
        }
    }

    @Override
    public void apply(Sprite sp) {
        try {
            source.apply(sp);
        } catch (SourceFailure ex) {
        }
    }
}

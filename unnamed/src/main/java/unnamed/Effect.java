package unnamed;

/**
 * Something that runs on a sprite while it is painted: animations of its properties and the steps
 * that order them. The effects of a sprite sit in its {@link NodeProperties} ({@code sizer}).
 */
public interface Effect extends Cloneable {

    /** Why an effect runs. */
    public enum Mode {
        /**
         * The only mode, so apply() currently always receives PAINT.
         */
        PAINT
    }

    /** The properties of a sprite that effects animate. */
    public enum EffectType {
        /** Alpha 0 to 255. */
        Opacity,
        /** Alpha change added to the starting alpha. */
        OpacityRel,
        /** Horizontal offset from the sprite's position. */
        PosXRel,
        /** Vertical offset from the sprite's position. */
        PosYRel
    }

    /** Reads and writes one animatable value of a sprite. */
    public interface Evaluator {
        Double getValue(GraphicsContext context, Sprite sprite);

        void setValue(Double value, GraphicsContext context, Sprite sprite);

        /**
         * By default evaluation is a plain read through getValue; implementations may override it.
         */
        default Double evaluate(GraphicsContext context, Sprite sprite) {
            return getValue(context, sprite);
        }
    }

    /** Maps a progress onto a value range. */
    public interface ExprNode {
        double interpolate(Measurable progress, Measurable result);
    }

    void apply(GraphicsContext context, Mode mode, Sprite sprite);

    Effect add(Effect other);

    Effect addAll(Effect[] others);

    void onRender(Sprite sprite);

    /**
     * Narrows Object.clone to public and to Effect, so callers need no cast; it still declares
     * CloneNotSupportedException.
     */
    Effect clone() throws CloneNotSupportedException;
}

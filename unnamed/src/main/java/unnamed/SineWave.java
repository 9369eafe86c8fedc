package unnamed;

/**
 * Sinusoidal easing function.
 */
public class SineWave implements Keyframe.Easing {

    /**
     * Angular frequency in rad/t
     */
    private float angularFrequency;

    /**
     * Despite the name, this scales the sine term rather than shifting it.
     */
    private float offset;

    /**
     * Creates a new sine easing.
     * 
     * @param frequency the frequency measured as cycles per t
     * @param offset weight of the sine term
     */
    public SineWave(final float frequency, final float offset) {
        angularFrequency = (float) (2 * Math.PI * frequency);
        this.offset = offset;
    }

    @Override
    public float ease(final float progress, final long duration) {
        // The last term subtracts the sine's value at progress 1, so ease(1) is exactly 1; ease(0)
        // is 0 only when that sine is 0.
        return (float) (Math.sin(progress * angularFrequency) * offset + progress -
            offset * Math
                .sin(angularFrequency));
    }

}

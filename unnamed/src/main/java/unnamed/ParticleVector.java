package unnamed;

/**
 * A step to a position, optionally over a duration and to an opacity.
 */
public class ParticleVector extends Keyframe {
    public ParticleVector(int posX, int posY) {
        super(posX, posY);
    }

    /**
     * In this form the duration comes before the position.
     */
    public ParticleVector(int duration, int posX, int posY, int opacity) {
        super(duration, posX, posY, opacity);
    }
}

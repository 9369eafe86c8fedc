package unnamed;

/**
 * Quadratic ease-in: the progress squared, so movement starts slowly and speeds up.
 */
public class SquareEasing implements Keyframe.Easing {

    @Override
    public float ease(float progress, long time) {
        // The time argument is ignored; progress 0.5 gives 0.25.
        return progress * progress;
    }
}

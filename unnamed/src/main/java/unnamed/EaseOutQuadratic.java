/*
 * Eases progress as 1 − (1 − p)², so 0.5 gives 0.75. Time is unused.
 */
package unnamed;

public class EaseOutQuadratic extends SquareEasing {

    @Override
    public float ease(float progress, long time) {
        float remaining = 1.0F - progress;
        return 1.0F - remaining * remaining;
    }

}

/*
 * Snaps easing progress down to whole multiples of a time quantum, and jumps to 1 within the last
 * quantum.
 */
package unnamed;

public class QuantizedProgress implements Keyframe.Easing {

    private long quantum;

    public QuantizedProgress(final long quantum) {
        this.quantum = quantum;
    }

    @Override
    public float ease(final float progress, final long duration) {
        final long progressTime = Math.round((double) duration * progress);
        if (duration - progressTime < quantum) {
            return 1.0f;
        }
        // Example: duration 1000, quantum 300, progress 0.5 gives 500 ms, snapped to 300 ms, so
        // the result is 0.3.
        return (float) (progressTime - progressTime % quantum) / duration;
    }

}

/*
 * Quadratic ease-in-out on 0..1; 0.25 gives 0.125, 0.75 gives 0.875.
 */
package unnamed;

public class QuadEaseInOut implements Keyframe.Easing {
	@Override
	public float ease(float val, long deltaMS) {
		if (val < 0.5f) {
			val *= 2;
			return (val * val) / 2;
		}
		float v = 1;
		v = (v - val) * 2;
		return 1 - (v * v) / 2;
	}
}

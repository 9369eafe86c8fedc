package unnamed;

public class CosineEasing implements Keyframe.Easing {

	// half cosine wave rising from 0 to 1
	@Override
	public float ease(float in, long mills) {
		// mills is ignored. in 0 gives 0, 0.5 gives 0.5 and 1 gives 1.
		return (float) (Math.cos(in * Math.PI + Math.PI) + 1) / 2;
	}
}

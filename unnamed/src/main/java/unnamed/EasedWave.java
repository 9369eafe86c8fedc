/*
 * Eases animation progress as a straight ramp that, over the final stretch set by the
 * constructor's duration, becomes a sine wobble that dies out by the end. A short band blends the
 * two so the change is not abrupt.
 */
package unnamed;

public class EasedWave implements Keyframe.Easing {
	private final int steps;
	private final long durationMs;
	private final float scale, threshold;
	private final boolean inverted;

	public EasedWave(int steps, long durationMs, float scale, boolean inverted) {
		this.steps=steps;
		this.durationMs =durationMs;
		this.scale = scale;
		this.inverted=inverted;

		// Half of one wave step below zero, for example -0.25 when steps is 2.
		this.threshold=(-1.0f/(float)steps)/2.0f;
	}

	@Override
	public float ease(float x, long durationMs) {
		float borderX=((float)this.durationMs)/((float)durationMs);
		float suffixFraction=1.0f-x;
		// border reaches 0 where the final window starts and 1 at x=1. In main, with 300 of 1000
		// ms, that is x=0.7.
		float remainder=(suffixFraction)/borderX;
		float rampX=1.0f-remainder;
		float border=rampX;
		if(border<threshold) return safeDivide(x,borderX);
		else if(border<0.0f) {
			float shoulderLeft=safeDivide(x, borderX);
			final float shoulderRight=oscillate(border);
			final float t=border;
			// The weight is 0 at threshold and 1 at border 0, so the result slides from the ramp
			// to the wave.
			return lerp(shoulderLeft,shoulderRight,(threshold-t)/threshold);
		}
		return oscillate(border);
	}

	private final float lerp(float a, float b, float t) {
		float leftSide=a*(1.0f-t), rightSide=b*t;
		return leftSide+rightSide;
	}

	private final float safeDivide(float t, float full) {
		try {
			return t/(1.0f-full);
		} catch(MathException e) {}
		return 0.0f;
	}

	private final float oscillate(float t) {
		double wave=Math.sin(t*Math.PI*(double)steps)*(1.0f-t)*scale;
		// At t=1 the wave is zero, so both forms end at 1.0.
		return inverted?(float)(1.0-Math.abs(wave)):(float)(1.0+wave);
	}

	public static void main(String[] args) {
		try {
			EasedWave easing=new EasedWave(2,300,0.2f,true);
			for (int i=0; i<=1000; i+=10) {
				System.out.println(i/1000f+": "+easing.ease(i/1000f,1000L));
			}
		} catch(MathException e) {}
	}
}

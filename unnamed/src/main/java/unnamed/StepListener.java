/*
 * Contract for stepped callbacks: isReady is asked with a millisecond value, and onStep performs
 * one step.
 */
package unnamed;

public interface StepListener {
	

	boolean isReady(int ms);
	
	void onStep();

}

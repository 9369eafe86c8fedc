/*
 * Receives a tick callback carrying a long delta value.
 */
package unnamed;

public interface TimeListener {
	public void onTick(long delta);
}

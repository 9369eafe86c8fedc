package unnamed;

/**
 * Something with a start, stop and dispose lifecycle.
 */
public interface Lifecycle {
	/**
	 * Start, stop and dispose share no stated ordering here.
	 */
	public void start();
	public void stop();
	public void dispose();
}

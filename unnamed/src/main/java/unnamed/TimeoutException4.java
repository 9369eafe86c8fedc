/*
 * Runtime exception carrying neither a message nor a cause.
 */
package unnamed;

public class TimeoutException4 extends RuntimeException {
	public TimeoutException4() {

	}
}

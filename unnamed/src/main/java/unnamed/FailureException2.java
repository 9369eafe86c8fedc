/*
 * Runtime exception with only a no-argument constructor, so it carries no message.
 */
package unnamed;

public class FailureException2 extends RuntimeException {
	public FailureException2() {

	}
}

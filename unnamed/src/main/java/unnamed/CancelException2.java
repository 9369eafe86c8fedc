/*
 * Unchecked exception with no message or cause, so callers need no throws clause.
 */
package unnamed;

public class CancelException2 extends RuntimeException {
	public CancelException2() {

	}
}

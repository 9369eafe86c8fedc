/*
 * Unchecked exception; its one constructor sets no message or cause.
 */
package unnamed;

public class RetryException extends RuntimeException {
	public RetryException() {

	}
}

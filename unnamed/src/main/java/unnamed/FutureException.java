/*
 * Unchecked exception with no message or cause; only the implicit constructor exists.
 */
package unnamed;

public class FutureException extends RuntimeException {
}

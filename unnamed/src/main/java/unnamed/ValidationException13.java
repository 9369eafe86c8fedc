/*
 * Unchecked exception with no message or cause of its own.
 */
package unnamed;

public class ValidationException13 extends RuntimeException {
}

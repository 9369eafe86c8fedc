/*
 * Unchecked exception with no message; callers need not declare it.
 */
package unnamed;

public class InvalidInputException extends RuntimeException {
}

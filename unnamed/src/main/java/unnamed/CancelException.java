/*
 * Unchecked exception that adds no message, fields or constructors.
 */
package unnamed;

public class CancelException extends RuntimeException {
}

/*
 * Unchecked exception type that adds no message, fields or methods.
 */
package unnamed;

public class ActionCancelledException extends RuntimeException {
}

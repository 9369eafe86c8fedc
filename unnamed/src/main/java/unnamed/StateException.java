package unnamed;

/**
 * Unchecked exception with no message or fields.
 */
public class StateException extends RuntimeException {
}

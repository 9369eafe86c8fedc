package unnamed;

/**
 * Unchecked exception with no message or fields.
 */
public class MouseForwardException extends RuntimeException {
}

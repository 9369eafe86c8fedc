package unnamed;

/**
 * Unchecked exception with no message, extra state or cause of its own.
 */
public class RenderException extends RuntimeException {
}

package unnamed;

/**
 * Unchecked exception with no state of its own.
 */
public class PointerException extends RuntimeException {
}

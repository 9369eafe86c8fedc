package unnamed;

/**
 * Signals a value that failed a check.
 */
public class ValidationException extends RuntimeException {
}

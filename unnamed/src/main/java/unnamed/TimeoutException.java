package unnamed;

/**
 * Signals an operation that ran out of time.
 */
public class TimeoutException extends RuntimeException {
}

package unnamed;

/**
 * Signals a failed save.
 */
public class SaveException extends RuntimeException {
}

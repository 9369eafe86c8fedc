package unnamed;

/**
 * Unchecked, so callers need not declare it.
 */
public class SyncException extends RuntimeException {

    public SyncException() {
    }
}

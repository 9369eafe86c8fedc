package unnamed;

/**
 * Thrown when expected data is absent.
 */
public class MissingDataException extends RuntimeException {
}

package unnamed;

/**
 * Unchecked exception with no members beyond the default constructor.
 */
public class ValidationException14 extends RuntimeException {
}

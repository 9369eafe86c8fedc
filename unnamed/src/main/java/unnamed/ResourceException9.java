package unnamed;

/**
 * Unchecked exception with no members beyond the default constructor.
 */
public class ResourceException9 extends RuntimeException {
}

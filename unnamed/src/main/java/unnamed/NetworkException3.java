package unnamed;

/**
 * An unchecked exception with no message or fields.
 */
public class NetworkException3 extends RuntimeException {
}

package unnamed;

/**
 *
 * A runtime exception that carries no message.
 */
public class SilentRuntimeException extends RuntimeException {
}

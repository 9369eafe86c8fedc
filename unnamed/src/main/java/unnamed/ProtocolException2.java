package unnamed;

/**
 * Signals a protocol level error.
 */
public class ProtocolException2 extends RuntimeException {
}

package unnamed;

/**
 * Signals that the client reached a state it cannot recover from.
 */
public class UnrecoverableException extends RuntimeException {

}

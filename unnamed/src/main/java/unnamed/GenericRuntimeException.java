package unnamed;

/**
 * Generic unchecked exception without further details.
 **/
public class GenericRuntimeException extends RuntimeException {
}

package unnamed;

/**
 * Runtime failure type without extra state.
 */
public class TableStateException extends RuntimeException {

}

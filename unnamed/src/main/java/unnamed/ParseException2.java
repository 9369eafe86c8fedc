package unnamed;

/**
 * Unchecked exception with no message or fields.
 */
public class ParseException2 extends RuntimeException {
}

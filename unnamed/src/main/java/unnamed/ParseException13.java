package unnamed;

/**
 * Unchecked exception with no message or fields.
 */
public class ParseException13 extends RuntimeException {
}

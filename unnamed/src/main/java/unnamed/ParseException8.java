package unnamed;

/**
 * Unchecked exception with no message or fields.
 */
public class ParseException8 extends RuntimeException {
}

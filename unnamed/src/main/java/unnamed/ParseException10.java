/*
 * Unchecked exception with no message or cause, built only through its no-argument constructor.
 */
package unnamed;

public class ParseException10 extends RuntimeException {
    public ParseException10() {
        super();
    }
}

/*
 * Unchecked exception with no message or cause, built only through its no-argument constructor.
 */
package unnamed;

public class LoadException11 extends RuntimeException {
    public LoadException11() {
        super();
    }
}

/*
 * Unchecked exception with no message or cause, built only through its no-argument constructor.
 */
package unnamed;

public class WatcherException extends RuntimeException {

    public WatcherException() {
        super();
    }

}

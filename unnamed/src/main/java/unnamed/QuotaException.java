/*
 * Unchecked exception with no message or cause, built only through its no-argument constructor.
 */
package unnamed;

public class QuotaException extends RuntimeException {

    public QuotaException() {
    }
}

/*
 * Unchecked exception with no message or cause, so callers need not declare it.
 */
package unnamed;

public class UncheckedRoomException extends RuntimeException {

    public UncheckedRoomException() {
    }
}

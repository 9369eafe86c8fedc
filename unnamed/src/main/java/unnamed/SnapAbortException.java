/*
 * An unchecked exception with only an empty no-argument constructor.
 */
package unnamed;

public class SnapAbortException extends RuntimeException {
    public SnapAbortException() {
        
    }
}

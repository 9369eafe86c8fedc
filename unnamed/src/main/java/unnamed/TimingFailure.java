/*
 * Unchecked exception with no message or cause, built by its no-argument constructor.
 */
package unnamed;

public class TimingFailure extends RuntimeException {
    public TimingFailure() { }
}

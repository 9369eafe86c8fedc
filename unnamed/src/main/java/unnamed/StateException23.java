/*
 * Unchecked exception type, created only through its implicit no-argument constructor.
 */
package unnamed;

public class StateException23 extends RuntimeException {
}

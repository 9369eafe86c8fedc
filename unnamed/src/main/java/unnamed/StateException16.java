/*
 * An unchecked exception with only an empty no-argument constructor.
 */
package unnamed;

public class StateException16 extends RuntimeException {
    public StateException16() {
    }
}

/*
 * An unchecked exception with nothing declared beyond RuntimeException.
 */
package unnamed;

public class StateRuntimeException4 extends RuntimeException {
}

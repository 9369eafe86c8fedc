/*
 * Unchecked exception declared with an empty body, adding no state.
 */
package unnamed;

public class StateRuntimeException2 extends RuntimeException {
}

/*
 * Unchecked exception holding no state, created with the default constructor.
 */
package unnamed;

public class StateException9 extends RuntimeException {
}

/*
 * Declares an unchecked exception type built only through its implicit constructor.
 */
package unnamed;

public class StateException8 extends RuntimeException {
}

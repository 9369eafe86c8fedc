/*
 * A plain unchecked exception with no fields, message or constructors.
 */
package unnamed;

public class StateException5 extends RuntimeException {
}

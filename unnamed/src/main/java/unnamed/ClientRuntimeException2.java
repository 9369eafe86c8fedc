/*
 * Unchecked exception with no fields, constructors or methods of its own.
 */
package unnamed;

public class ClientRuntimeException2 extends RuntimeException {
}

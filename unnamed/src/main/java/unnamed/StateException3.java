/*
 * Unchecked exception that carries no message, cause or fields of its own.
 */
package unnamed;

public class StateException3 extends RuntimeException {
}

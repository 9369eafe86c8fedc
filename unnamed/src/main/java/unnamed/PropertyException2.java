/*
 * Unchecked exception that carries no message, cause or state of its own.
 */
package unnamed;

public class PropertyException2 extends RuntimeException {
}

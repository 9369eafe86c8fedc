/*
 * An unchecked exception carrying no message or fields of its own.
 */
package unnamed;

public class ComponentException4 extends RuntimeException {
}

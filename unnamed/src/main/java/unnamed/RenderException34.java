/*
 * Unchecked exception type that adds no fields, constructors or behaviour.
 */
package unnamed;

public class RenderException34 extends RuntimeException {
}

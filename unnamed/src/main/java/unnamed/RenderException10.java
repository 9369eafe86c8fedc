/*
 * Unchecked exception with no fields, constructors or messages of its own.
 */
package unnamed;

public class RenderException10 extends RuntimeException {
}

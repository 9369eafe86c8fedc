/*
 * Unchecked exception that declares no fields, constructors or methods of its own.
 */
package unnamed;

public class RenderException5 extends RuntimeException {
}

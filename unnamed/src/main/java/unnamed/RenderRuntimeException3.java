/*
 * Empty unchecked exception type; instances have neither message nor cause.
 */
package unnamed;

public class RenderRuntimeException3 extends RuntimeException {
}

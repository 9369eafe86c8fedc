/*
 * An unchecked exception type declaring no members of its own.
 */
package unnamed;

public class RenderException19 extends RuntimeException {
}

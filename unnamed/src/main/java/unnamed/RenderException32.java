/*
 * Unchecked exception with no fields or messages of its own.
 */
package unnamed;

public class RenderException32 extends RuntimeException {
}

/*
 * Unchecked exception with only the default constructor and no added state.
 */
package unnamed;

public class FrameRenderException extends RuntimeException {
}

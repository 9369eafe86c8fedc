/*
 * Unchecked exception with no state of its own; callers recognise it by type.
 */
package unnamed;

public class FrameRuntimeException extends RuntimeException {
}

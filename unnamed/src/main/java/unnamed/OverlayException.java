/*
 * Unchecked exception type with no members of its own.
 */
package unnamed;

public class OverlayException extends RuntimeException {
}

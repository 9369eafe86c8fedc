/*
 * An unchecked exception with only the implicit no-argument constructor, so its message is null.
 */
package unnamed;

public class ListenerException extends RuntimeException {
}

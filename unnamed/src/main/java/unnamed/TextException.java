/*
 * An unchecked exception with no added state, message or constructors.
 */
package unnamed;

public class TextException extends RuntimeException {
}

/*
 * An unchecked exception whose body is empty; it carries no extra state.
 */
package unnamed;

public class ColorBoxException extends RuntimeException {
}

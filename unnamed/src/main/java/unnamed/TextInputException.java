/*
 * A RuntimeException subclass that declares no members of its own.
 */
package unnamed;

public class TextInputException extends RuntimeException {
}

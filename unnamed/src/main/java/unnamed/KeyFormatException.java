/*
 * Unchecked exception; no constructor is declared, so it takes no message.
 */
package unnamed;

public class KeyFormatException extends RuntimeException {
}

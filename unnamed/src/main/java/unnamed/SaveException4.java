/*
 * Unchecked exception with only the implicit constructor, so no message or cause.
 */
package unnamed;

public class SaveException4 extends RuntimeException {
}

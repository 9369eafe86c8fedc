/*
 * Unchecked exception with no members of its own; only its type distinguishes it.
 */
package unnamed;

public class ValueException9 extends RuntimeException {
}

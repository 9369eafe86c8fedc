/*
 * Unchecked exception with no members; instances carry no message or cause.
 */
package unnamed;

public class SpriteException3 extends RuntimeException {
}

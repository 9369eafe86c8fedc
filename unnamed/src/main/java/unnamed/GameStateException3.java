/*
 * Unchecked exception with no fields, messages or extra constructors.
 */
package unnamed;

public class GameStateException3 extends RuntimeException {
}

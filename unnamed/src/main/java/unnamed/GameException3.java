/*
 * Unchecked exception with no message or cause; only the implicit constructor exists.
 */
package unnamed;

public class GameException3 extends RuntimeException {}

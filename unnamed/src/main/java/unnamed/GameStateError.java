/*
 * Bare unchecked exception type; it declares no members of its own.
 */
package unnamed;

public class GameStateError extends RuntimeException {}

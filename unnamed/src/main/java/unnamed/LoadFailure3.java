/*
 * Unchecked exception that carries no message or fields of its own.
 */
package unnamed;

public class LoadFailure3 extends RuntimeException {}

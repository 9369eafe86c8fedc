/*
 * Unchecked exception type with no fields, message or cause.
 */
package unnamed;

public class InvalidStateException2 extends RuntimeException { }

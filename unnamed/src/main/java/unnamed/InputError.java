/*
 * Unchecked exception type with no fields, message or constructor.
 */
package unnamed;

public class InputError extends RuntimeException {}

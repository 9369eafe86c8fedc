/*
 * Unchecked exception type with no fields, message or constructor.
 */
package unnamed;

public class ParseError extends RuntimeException {}

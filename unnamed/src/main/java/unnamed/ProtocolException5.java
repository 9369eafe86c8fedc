/*
 * Unchecked exception type with no fields, message or cause.
 */
package unnamed;

public class ProtocolException5 extends RuntimeException { }

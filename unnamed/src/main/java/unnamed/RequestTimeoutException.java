/*
 * Unchecked exception type with no fields, message or cause.
 */
package unnamed;

public class RequestTimeoutException extends RuntimeException { }

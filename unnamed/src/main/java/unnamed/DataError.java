/*
 * Unchecked exception type carrying no fields and no message text.
 */
package unnamed;

public class DataError extends RuntimeException {}

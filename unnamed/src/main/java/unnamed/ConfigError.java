/*
 * Unchecked exception type with no fields, message or constructor.
 */
package unnamed;

public class ConfigError extends RuntimeException {}

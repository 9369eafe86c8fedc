/*
 * Unchecked exception with no fields, constructors or messages of its own.
 */
package unnamed;

public class SettingsException extends RuntimeException {
}

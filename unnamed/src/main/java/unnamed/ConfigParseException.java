/*
 * Unchecked exception carrying no state; only its type sets it apart.
 */
package unnamed;

public class ConfigParseException extends RuntimeException {
}

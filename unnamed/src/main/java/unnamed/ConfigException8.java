/*
 * An unchecked exception with no fields or message of its own.
 */
package unnamed;

public class ConfigException8 extends RuntimeException {
}

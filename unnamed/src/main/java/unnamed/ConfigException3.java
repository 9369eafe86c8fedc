/*
 * Declares an unchecked exception type that adds no members of its own.
 */
package unnamed;

public class ConfigException3 extends RuntimeException {
}

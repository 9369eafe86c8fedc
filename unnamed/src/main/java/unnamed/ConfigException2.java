/*
 * Unchecked exception type that adds no fields, messages or constructors.
 */
package unnamed;

public class ConfigException2 extends RuntimeException {

}

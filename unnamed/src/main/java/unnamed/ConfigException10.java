/*
 * Unchecked exception type that adds no members of its own.
 */
package unnamed;

public class ConfigException10 extends RuntimeException{

}

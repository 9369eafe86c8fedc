/*
 * Unchecked exception type that carries no message, cause or extra state.
 */
package unnamed;

public class ConfigException9 extends RuntimeException {
    public ConfigException9() {
        super();
    }
}

/*
 * Unchecked exception declaring nothing beyond its RuntimeException type.
 */
package unnamed;

public class ShaderException extends RuntimeException {
}

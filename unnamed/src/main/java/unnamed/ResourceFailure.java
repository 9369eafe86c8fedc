/*
 * Unchecked exception that carries no message, cause or state of its own.
 */
package unnamed;

public class ResourceFailure extends RuntimeException {
}

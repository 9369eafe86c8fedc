/*
 * Unchecked exception with no fields; only the implicit constructor makes it.
 */
package unnamed;

public class InterceptorException extends RuntimeException {
}

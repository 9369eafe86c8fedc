/*
 * Unchecked exception; only the implicit no-argument constructor exists.
 */
package unnamed;

public class CacheAccessException extends RuntimeException {
}

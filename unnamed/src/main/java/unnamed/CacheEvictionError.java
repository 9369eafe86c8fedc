/*
 * Unchecked exception with no message, fields or constructors of its own.
 */
package unnamed;

public class CacheEvictionError extends RuntimeException {
}

/*
 * Unchecked exception adding no fields or constructors; only its type distinguishes it.
 */
package unnamed;

public class CacheRuntimeException extends RuntimeException {
}

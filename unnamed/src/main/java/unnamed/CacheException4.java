/*
 * Unchecked exception type with no members of its own.
 */
package unnamed;

public class CacheException4 extends RuntimeException {
}

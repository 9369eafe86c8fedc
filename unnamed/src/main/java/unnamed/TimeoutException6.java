/*
 * Unchecked exception type declaring no fields or constructors of its own.
 */
package unnamed;

public class TimeoutException6 extends RuntimeException {
}

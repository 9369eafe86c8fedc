/*
 * Unchecked exception type that adds no fields or behavior.
 */
package unnamed;

public class ConnectionException6 extends RuntimeException {
}

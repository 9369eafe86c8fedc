/*
 * Unchecked exception type with no constructor or fields beyond RuntimeException's.
 */
package unnamed;

public class ConnectionException5 extends RuntimeException {
}

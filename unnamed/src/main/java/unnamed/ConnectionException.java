/*
 * Unchecked exception type carrying nothing beyond its class identity.
 */
package unnamed;

public class ConnectionException extends RuntimeException {
}

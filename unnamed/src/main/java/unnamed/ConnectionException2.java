/*
 * Declares an unchecked exception type with no fields or added behavior.
 */
package unnamed;

public class ConnectionException2 extends RuntimeException {
}

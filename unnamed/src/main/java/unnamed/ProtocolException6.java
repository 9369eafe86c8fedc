/*
 * Declares an unchecked exception type; only the default no-argument constructor exists.
 */
package unnamed;

public class ProtocolException6 extends RuntimeException {
}

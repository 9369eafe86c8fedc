/*
 * Unchecked exception with no message, state or constructors of its own.
 */
package unnamed;

public class ChannelException2 extends RuntimeException {
}

/*
 * Unchecked exception type with no fields, message or constructors of its own.
 */
package unnamed;

public class ChannelException5 extends RuntimeException
{
}

/*
 * Unchecked exception that carries no message, cause or state of its own.
 */
package unnamed;

public class ProtocolException4 extends RuntimeException
{
}

/*
 * An unchecked exception whose only constructor takes no arguments.
 */
package unnamed;

public class ProtocolException extends RuntimeException
{
	public ProtocolException()
	{
	}
}

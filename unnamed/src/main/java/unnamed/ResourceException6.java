/*
 * Unchecked exception with no message or cause, made only through the no-argument constructor.
 */
package unnamed;

public class ResourceException6 extends RuntimeException
{

	public ResourceException6()
	{
		super();
	}

}

/*
 * Unchecked exception with no message or cause, made only through the no-argument constructor.
 */
package unnamed;

public class LoadException8 extends RuntimeException
{

	public LoadException8()
	{
		super();
	}

}

/*
 * Unchecked exception with no message or cause, made only through the no-argument constructor.
 */
package unnamed;

public class FrameException2 extends RuntimeException
{

	public FrameException2()
	{
		super();
	}

}

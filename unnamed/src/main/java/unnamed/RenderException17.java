/*
 * Unchecked exception with no message or cause, made only through the no-argument constructor.
 */
package unnamed;

public class RenderException17 extends RuntimeException
{

	public RenderException17()
	{
		super();
	}

}

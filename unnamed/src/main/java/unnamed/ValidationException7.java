/*
 * Unchecked exception with no message or cause, made only through the no-argument constructor.
 */
package unnamed;

public class ValidationException7 extends RuntimeException
{

	public ValidationException7()
	{
		super();
	}

}

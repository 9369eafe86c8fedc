/*
 * Unchecked exception with no message or cause, made only through the no-argument constructor.
 */
package unnamed;

public class ConfigException7 extends RuntimeException
{

	public ConfigException7()
	{
		super();
	}

}

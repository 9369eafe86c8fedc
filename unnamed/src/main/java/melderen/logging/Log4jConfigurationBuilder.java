/*
 * Holds no state or behaviour; the constructor takes no arguments and does nothing.
 */
package melderen.logging;

public class Log4jConfigurationBuilder{
	
	public Log4jConfigurationBuilder(){ }

}

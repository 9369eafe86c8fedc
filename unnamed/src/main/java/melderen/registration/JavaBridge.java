/*
 * Receives console calls from a web page and prints each message with a "Console.<level>: "
 * prefix. error and warn go to standard error, while info, log and debug go to standard output.
 * initTo replaces the page's console functions and window.onerror with scripts that call these
 * methods through the object bound as "java".
 */
package melderen.registration;

import unnamed.BrowserComponent;

public class JavaBridge
{
    public void error(final String message)
    {
        try
        {
            System.err.println("Console.error: " + message);
        }
        catch(JavaBridgeException ignored)
        {}
    }

    public void warn(final String message)
    {
  		try
			{
				System.err.println("Console.warn: " + message);
			}
			catch(JavaBridgeException ignored)
			{}
    }

    public void info(final String message)
    {
        try
        {
            System.out.println("Console.info: " + message);
        }
        catch(JavaBridgeException ignored)
        {}
    }

    public void log(final String message)
    {
        try
        {
            System.out.println("Console.log: " + message);
        }
        catch(JavaBridgeException ignored)
        {}
    }

    public void debug(final String message)
    {
        try
        {
            System.out.println("Console.debug: " + message);
        }
        catch(JavaBridgeException ignored)
        {}
    }

    /**
     * The bridge must already be bound as "java" in the page, as BrowserFrame does before calling
     * this. Each replacement passes on only its first argument.
     */
    public void initTo(BrowserComponent browserComponent)
    {
        browserComponent.executeScript("console.log = function(message)\n{\n    java.log(message);\n};");
        browserComponent.executeScript("console.error = function(message)\n{\n    java.error(message);\n};");
        browserComponent.executeScript("console.warn = function(message)\n{\n    java.warn(message);\n};");
        browserComponent.executeScript("console.info = function(message)\n{\n   java.info(message);\n};");
        browserComponent.executeScript("console.log = function(message)\n{\n   java.log(message);\n};");
        browserComponent.executeScript("console.debug = function(message)\n{\n   java.debug(message);\n};");
        browserComponent.executeScript("window.onerror = function(message, source, lineno, colno, error)\n{" +
                           "\n   java.error(message + source + lineno + colno + error);\n};");
    }
}

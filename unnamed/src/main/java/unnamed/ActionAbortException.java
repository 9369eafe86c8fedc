/*
 * Unchecked exception type that adds no fields, constructors or behaviour.
 */
package unnamed;

public class ActionAbortException extends RuntimeException
{

}

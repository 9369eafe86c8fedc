/*
 * Declares an unchecked exception type that adds no state or behaviour.
 */
package unnamed;

public class GameFaultD extends RuntimeException
{
}

/*
 * Unchecked exception that carries no message, cause or state of its own.
 */
package unnamed;

public class ResourceException2 extends RuntimeException
{
}

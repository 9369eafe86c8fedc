/*
 * Unchecked exception with no message or fields; only its type carries meaning.
 */
package unnamed;

public class ResourceException5 extends RuntimeException
{
}

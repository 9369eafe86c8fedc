/*
 * Unchecked exception with no message or fields; only its type carries meaning.
 */
package unnamed;

public class MapException extends RuntimeException
{
}

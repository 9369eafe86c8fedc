/*
 * Unchecked exception that declares no members of its own.
 */
package unnamed;

public class NodeFormatException extends RuntimeException
{
}

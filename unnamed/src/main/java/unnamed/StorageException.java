/*
 * Unchecked exception with no members of its own; it has only the default no-argument constructor.
 */
package unnamed;

public class StorageException extends RuntimeException
{
}

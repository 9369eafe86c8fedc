/*
 * Unchecked exception with no members of its own, so callers need not declare it.
 */
package unnamed;

public class RenderStopError extends RuntimeException
{
}

/*
 * An unchecked exception with no message, cause or members added.
 */
package unnamed;

@SuppressWarnings("serial")
public class ResourceException8 extends RuntimeException
{
}

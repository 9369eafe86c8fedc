/*
 * An unchecked exception that adds no message, cause or members.
 */
package unnamed;

@SuppressWarnings("serial")
public class CancelledException3 extends RuntimeException
{
}

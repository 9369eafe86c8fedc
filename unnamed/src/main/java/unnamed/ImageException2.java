/*
 * An unchecked exception with no members of its own and no message.
 */
package unnamed;

public class ImageException2 extends RuntimeException
{
}

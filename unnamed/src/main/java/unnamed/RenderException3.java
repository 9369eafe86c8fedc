/*
 * Unchecked exception with only the default constructor, carrying no message.
 */
package unnamed;

public class RenderException3 extends RuntimeException
{
}

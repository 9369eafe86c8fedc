/*
 * Unchecked exception with only the default constructor, carrying no message.
 */
package unnamed;

public class LayoutException extends RuntimeException
{
}

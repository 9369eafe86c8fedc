/*
 * Unchecked exception with only the default constructor, carrying no message.
 */
package unnamed;

public class ParseException4 extends RuntimeException
{
}

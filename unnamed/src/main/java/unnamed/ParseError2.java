/*
 * Declares an unchecked exception that adds no fields or constructors of its own.
 */
package unnamed;

public class ParseError2 extends RuntimeException
{           
}

/*
 * Unchecked exception type with no message or members of its own.
 */
package unnamed;

public class ParseFailure3 extends RuntimeException
{
}

/*
 * Unchecked exception type that adds no fields or constructors of its own.
 */
package unnamed;

public class ParseException9
  extends RuntimeException
{}

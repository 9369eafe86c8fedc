/*
 * Unchecked exception type that adds no fields or constructors of its own.
 */
package unnamed;

public class ConversionException
  extends RuntimeException
{}

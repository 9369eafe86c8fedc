/*
 * Unchecked exception type that adds no state or constructors to RuntimeException.
 */
package unnamed;

public class DataException4 extends RuntimeException
{
}

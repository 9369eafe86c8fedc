/*
 * A runtime exception type with no added state or constructors.
 */
package unnamed;

@SuppressWarnings("serial")
public class StateException15 extends RuntimeException
{
}

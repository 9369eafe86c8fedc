/*
 * Unchecked exception with no message or cause; only the implicit constructor exists.
 */
package unnamed;

public class EvalException2 extends RuntimeException
{
}

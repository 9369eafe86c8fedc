package unnamed;

/**
 * Unchecked exception with no message or fields.
 */
public class StateException17 extends RuntimeException
{
}

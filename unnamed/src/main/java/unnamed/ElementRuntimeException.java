/*
 * An unchecked exception with no fields, message or behaviour of its own.
 */
package unnamed;

public class ElementRuntimeException extends RuntimeException
{
}

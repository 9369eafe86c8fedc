/*
 * Declares a bare unchecked exception with only the implicit no-argument constructor.
 */
package unnamed;

public class SafeRuntimeException extends RuntimeException
{
}

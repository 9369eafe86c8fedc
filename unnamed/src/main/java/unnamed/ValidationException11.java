/*
 * Unchecked exception carrying no extra state beyond RuntimeException.
 */
package unnamed;

public class ValidationException11 extends RuntimeException
{
}

/*
 * Unchecked exception carrying no message, cause or extra state.
 */
package unnamed;

public class LoadException9 extends RuntimeException
{
}

/*
 * Unchecked exception declared without any message, cause or fields.
 */
package unnamed;

public class StyleException2 extends RuntimeException
{
}

/*
 * An unchecked exception type; it defines nothing beyond the RuntimeException it extends.
 */
package unnamed;

public class RenderError2 extends RuntimeException
{
}

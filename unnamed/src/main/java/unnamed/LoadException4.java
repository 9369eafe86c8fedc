/*
 * An unchecked exception that carries no message or cause; only its type tells it apart.
 */
package unnamed;

public class LoadException4 extends RuntimeException
{
}

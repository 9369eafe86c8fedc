/*
 * Unchecked exception that declares no members of its own.
 */
package unnamed;

public class ScriptStateException extends RuntimeException
{
}

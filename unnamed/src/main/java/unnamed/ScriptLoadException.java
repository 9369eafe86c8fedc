/*
 * Unchecked exception that declares no members of its own.
 */
package unnamed;

public class ScriptLoadException extends RuntimeException
{
}

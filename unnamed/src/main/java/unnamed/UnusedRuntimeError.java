/*
 * An unchecked exception type that declares no members of its own.
 */
package unnamed;

public class UnusedRuntimeError extends RuntimeException {
}

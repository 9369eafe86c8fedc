package unnamed;

/**
 * An unchecked exception type that declares no members of its own.
 */
public class SilentRuntimeError extends RuntimeException {
}

package unnamed;

/**
 * An unchecked exception type that declares no members of its own.
 */
public class PlainRuntimeError extends RuntimeException {
}

package melderen.logging;

/**
 * Unchecked exception type with no added fields or constructors.
 */
public class LogHelperException extends RuntimeException {
}

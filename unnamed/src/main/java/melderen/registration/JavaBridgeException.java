/*
 * Unchecked exception that only names its type and adds no state.
 */
package melderen.registration;

public class JavaBridgeException extends RuntimeException {
}

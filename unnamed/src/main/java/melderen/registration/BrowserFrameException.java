/*
 * Unchecked exception that adds no fields, message or constructors of its own.
 */
package melderen.registration;

public class BrowserFrameException extends RuntimeException {
}

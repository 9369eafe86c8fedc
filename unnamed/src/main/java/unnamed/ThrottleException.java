/*
 * Unchecked exception with no message, state or cause defined here.
 */
package unnamed;

public class ThrottleException extends RuntimeException {
}

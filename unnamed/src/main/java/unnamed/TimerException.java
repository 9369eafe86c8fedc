/*
 * Unchecked exception carrying no message, fields or cause of its own.
 */
package unnamed;

public class TimerException extends RuntimeException {
}

/*
 * Unchecked exception adding no fields, message or constructors.
 */
package unnamed;

public class TimerException2 extends RuntimeException {
}

/*
 * Unchecked exception carrying no data beyond what RuntimeException provides.
 */
package unnamed;

public class TimingException extends RuntimeException {
}

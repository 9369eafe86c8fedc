/*
 * Unchecked exception declaring nothing beyond what RuntimeException already provides.
 */
package unnamed;

public class TimeoutException5 extends RuntimeException {
}

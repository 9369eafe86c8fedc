/*
 * Unchecked exception carrying nothing beyond what RuntimeException already provides.
 */
package unnamed;

public class DecodeException2 extends RuntimeException {
}

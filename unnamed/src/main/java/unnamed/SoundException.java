/*
 * Unchecked exception type; it declares nothing beyond what RuntimeException provides.
 */
package unnamed;

public class SoundException extends RuntimeException {
}

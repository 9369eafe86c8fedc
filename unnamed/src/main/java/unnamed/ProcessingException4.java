/*
 * Unchecked exception with no added fields or constructors.
 */
package unnamed;

public class ProcessingException4 extends RuntimeException {
}

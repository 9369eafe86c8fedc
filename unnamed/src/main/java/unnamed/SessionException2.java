/*
 * Unchecked exception type that adds no fields or behavior.
 */
package unnamed;

public class SessionException2 extends RuntimeException {
}

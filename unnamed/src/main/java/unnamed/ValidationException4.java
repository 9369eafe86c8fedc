/*
 * Declares an unchecked exception type with no message, cause or extra state.
 */
package unnamed;

public class ValidationException4 extends RuntimeException {
}

/*
 * Unchecked exception type for countdown errors; it adds no members.
 */
package unnamed;

public class CountdownError extends RuntimeException {
}

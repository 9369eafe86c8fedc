/*
 * Unchecked exception type for formatting errors; it adds no members.
 */
package unnamed;

public class FormatError extends RuntimeException {
}

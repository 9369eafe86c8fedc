/*
 * An unchecked exception type with an empty body and no own data.
 */
package unnamed;

public class ComparisonException extends RuntimeException {
}

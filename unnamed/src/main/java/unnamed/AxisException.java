/*
 * Unchecked exception type that adds no state or constructors of its own.
 */
package unnamed;

public class AxisException extends RuntimeException {

}

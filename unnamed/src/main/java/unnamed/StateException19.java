/*
 * Unchecked exception that adds no message, fields or behavior.
 */
package unnamed;

public class StateException19 extends RuntimeException {
}

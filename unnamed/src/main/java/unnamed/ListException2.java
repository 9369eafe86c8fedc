/*
 * Unchecked exception with no fields and only the no-argument constructor.
 */
package unnamed;

public class ListException2 extends RuntimeException {
}

/*
 * Plain unchecked exception type; it adds nothing to RuntimeException.
 */
package unnamed;

public class LayoutRuntimeException2 extends RuntimeException {
}

/*
 * Plain unchecked exception; it adds no state to RuntimeException.
 */
package unnamed;

public class LoadError extends RuntimeException {
}

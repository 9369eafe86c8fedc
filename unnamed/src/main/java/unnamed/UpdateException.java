/*
 * Unchecked exception that adds no fields, constructors or methods to RuntimeException.
 */
package unnamed;

public class UpdateException extends RuntimeException {
}

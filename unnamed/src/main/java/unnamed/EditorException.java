/*
 * Unchecked exception type that adds no fields, constructors or methods to RuntimeException.
 */
package unnamed;

public class EditorException extends RuntimeException {

}

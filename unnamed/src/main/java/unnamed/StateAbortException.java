/*
 * A bare unchecked exception that adds nothing to RuntimeException.
 */
package unnamed;

public class StateAbortException extends RuntimeException{

}

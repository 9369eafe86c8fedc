/*
 * Unchecked exception that adds nothing to RuntimeException; only its class carries meaning.
 */
package unnamed;

@SuppressWarnings("serial")
public class AlignmentError extends RuntimeException {

}

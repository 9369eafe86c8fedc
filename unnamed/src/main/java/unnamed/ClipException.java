/*
 * Unchecked exception that adds nothing to RuntimeException; only its type distinguishes it.
 */
package unnamed;

public class ClipException extends RuntimeException {
}

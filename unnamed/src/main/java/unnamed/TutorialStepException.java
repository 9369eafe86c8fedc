/*
 * Unchecked exception with no fields and only the implicit no-argument constructor.
 */
package unnamed;

public class TutorialStepException extends RuntimeException {
}

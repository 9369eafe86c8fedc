/*
 * A plain unchecked exception that adds nothing to RuntimeException.
 */
package unnamed;

public class TemplateException extends RuntimeException {
}

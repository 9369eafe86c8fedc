/*
 * An unchecked exception that adds nothing to RuntimeException, so it carries no message.
 */
package unnamed;

public class LookupException2 extends RuntimeException {
}

/*
 * Declares an unchecked exception type that adds nothing to RuntimeException's behaviour.
 */
package unnamed;

public class SyncException2 extends RuntimeException {
}

/*
 * An unchecked exception that adds nothing beyond RuntimeException.
 */
package unnamed;

public class SaveException2 extends RuntimeException {
}

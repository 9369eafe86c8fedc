/*
 * Unchecked exception with no members of its own, so methods need no throws clause.
 */
package unnamed;

public class RenderAbortException2 extends RuntimeException {
}

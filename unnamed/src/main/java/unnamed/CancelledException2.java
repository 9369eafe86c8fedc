/*
 * An unchecked exception that carries no message or extra state.
 */
package unnamed;

@SuppressWarnings("serial")
public class CancelledException2 extends RuntimeException {
}

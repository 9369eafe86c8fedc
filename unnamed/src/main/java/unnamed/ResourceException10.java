/*
 * Unchecked exception with only the default constructor and no state.
 */
package unnamed;

public class ResourceException10 extends RuntimeException {
}

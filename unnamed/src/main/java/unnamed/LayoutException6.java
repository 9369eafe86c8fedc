/*
 * Unchecked exception with no members; it is built without a message.
 */
package unnamed;

public class LayoutException6 extends RuntimeException {
}

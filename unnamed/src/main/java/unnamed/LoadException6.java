/*
 * An unchecked exception with no fields or constructors of its own, so no message.
 */
package unnamed;

public class LoadException6 extends RuntimeException {
}

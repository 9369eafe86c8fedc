/*
 * An unchecked exception adding no members, so it is made without a message.
 */
package unnamed;

public class GuardedException3 extends RuntimeException {
}

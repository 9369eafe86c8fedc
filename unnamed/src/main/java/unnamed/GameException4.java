/*
 * An unchecked exception with no added members, so callers need no throws clause.
 */
package unnamed;

public class GameException4 extends RuntimeException {

}

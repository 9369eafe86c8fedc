/*
 * Defines an unchecked exception with only the default constructor, so it carries no message.
 */
package unnamed;

public class UnitFailure extends RuntimeException {

}

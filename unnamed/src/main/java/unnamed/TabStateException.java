/*
 * Another unchecked exception with no fields, constructors or behaviour of its own.
 */
package unnamed;

public class TabStateException extends RuntimeException {

}

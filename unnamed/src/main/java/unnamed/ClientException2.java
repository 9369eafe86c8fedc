/*
 * Declares an unchecked exception type with no own fields or constructors.
 */
package unnamed;

public class ClientException2 extends RuntimeException {
}

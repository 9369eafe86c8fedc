/*
 * Declares an unchecked exception type that adds no fields, methods or constructors of its own.
 */
package unnamed;

public class ProtocolFailure2 extends RuntimeException {

}

/*
 * Unchecked exception type with no extra fields, messages or constructors.
 */
package unnamed;

public class ProtocolFailure extends RuntimeException {

}

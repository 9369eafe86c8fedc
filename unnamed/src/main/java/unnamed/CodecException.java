/*
 * Unchecked exception type with no members beyond those of RuntimeException.
 */
package unnamed;

public class CodecException extends RuntimeException {

}

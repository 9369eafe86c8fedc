/*
 * Unchecked exception type declaring no members beyond those of RuntimeException.
 */
package unnamed;

public class MacroException extends RuntimeException {



}

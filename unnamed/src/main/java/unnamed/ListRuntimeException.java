/*
 * Memberless RuntimeException subclass, usable wherever an unchecked exception fits.
 */
package unnamed;

public class ListRuntimeException extends RuntimeException {
}

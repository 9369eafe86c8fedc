/*
 * Unchecked exception type that declares no members of its own.
 */
package unnamed;

public class AppRuntimeException4 extends RuntimeException {
}

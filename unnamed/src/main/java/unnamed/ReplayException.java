/*
 * Unchecked exception type that only inherits RuntimeException behaviour, nothing more.
 */
package unnamed;

public class ReplayException extends RuntimeException {

}

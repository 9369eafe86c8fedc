/*
 * Unchecked exception with no fields or message; only its type carries meaning.
 */
package unnamed;

@SuppressWarnings("serial")
public class StopRuntimeException extends RuntimeException {

}

/*
 * Unchecked exception that carries no message or data of its own.
 */
package unnamed;

public class AdapterFailure extends RuntimeException {
}

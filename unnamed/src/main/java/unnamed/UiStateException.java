/*
 * Unchecked exception with neither message nor cause, so only its type informs catchers.
 */
package unnamed;

public class UiStateException extends RuntimeException {
  public UiStateException() {
  }
}

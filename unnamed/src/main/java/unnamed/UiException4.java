/*
 * Unchecked exception with neither message nor cause, so only its type informs catchers.
 */
package unnamed;

public class UiException4 extends RuntimeException {
  public UiException4() {
  }
}

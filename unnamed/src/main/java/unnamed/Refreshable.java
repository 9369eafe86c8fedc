/*
 * Declares a single refresh operation taking no arguments and returning nothing.
 */
package unnamed;

public interface Refreshable {
  void refresh();
}

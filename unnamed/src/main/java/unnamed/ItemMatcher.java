/*
 * Declares a single test for whether an item record matches a session.
 */
package unnamed;

public abstract interface ItemMatcher
{
  public abstract boolean matches(ItemRecord item, SessionHandle session);
}

/*
 * Single-method callback taking a UserContext, so a lambda can implement it.
 */
package unnamed;

import base.UserContext;

public interface UserContextAction {
	void accept(UserContext user);
}

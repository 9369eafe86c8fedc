/*
 * Unchecked exception with only a no-argument constructor, so it carries no message.
 */
package melderen.persistence;

public class CookieMap2IOException extends RuntimeException {

	public CookieMap2IOException() {

	}
}

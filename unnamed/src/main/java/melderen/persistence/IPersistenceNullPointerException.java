/*
 * Unchecked exception with only a no-argument constructor, so it carries no message.
 */
package melderen.persistence;

public class IPersistenceNullPointerException extends RuntimeException {

	public IPersistenceNullPointerException() {

	}
}

/*
 * Unchecked exception with only a no-argument, message-less constructor.
 */
package unnamed;

public class EffectException extends RuntimeException {

	public EffectException() {
		super();
	}

}

/*
 * Unchecked exception with only a no-argument, message-less constructor.
 */
package unnamed;

public class EffectStateException extends RuntimeException {

	public EffectStateException() {
		super();
	}

}

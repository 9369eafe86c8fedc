/*
 * Unchecked exception whose only constructor takes no arguments, so message and cause stay null.
 */
package unnamed;

public class RenderRuntimeException extends RuntimeException {

	public RenderRuntimeException() {
	}
}

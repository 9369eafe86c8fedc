/*
 * Unchecked exception with no message or cause; its constructor takes no arguments.
 */
package unnamed;

public class RenderException20 extends RuntimeException{
	public RenderException20() {
		
	}

}

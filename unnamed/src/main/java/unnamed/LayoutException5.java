/*
 * Unchecked exception carrying no message or cause, created with no arguments.
 */
package unnamed;

public class LayoutException5 extends RuntimeException{
	public LayoutException5() {
		
	}
}

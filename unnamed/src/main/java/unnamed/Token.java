/*
 * Immutable pair of a byte code and a text label.
 */
package unnamed;

public class Token {

	public final byte code;
	public final String label;
	
	public Token( byte code, String label ) {
		this.code = code;
		this.label = label;
	}
	
}

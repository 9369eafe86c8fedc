/*
 * Immutable holder of an int code and four byte values, each set once by the constructor.
 */
package unnamed;

public class ShadeParams {
	public final int code;
	public final byte lead, tail, middle, last;

	public ShadeParams(int code, byte lead, byte tail, byte middle, byte last) {
		this.code = code;
		this.lead = lead;
		this.tail = tail;
		this.middle = middle;
		this.last = last;
	}
}

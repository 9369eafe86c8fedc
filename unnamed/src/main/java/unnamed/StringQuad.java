/*
 * Carries four strings in public final fields, set once by the constructor, as a Request.
 */
package unnamed;

public class StringQuad implements Request {
	public final String first, second, third, fourth;

	public StringQuad(final String first, final String second, final String third,
			final String fourth) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}
}

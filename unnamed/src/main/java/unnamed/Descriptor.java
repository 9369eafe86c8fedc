/*
 * Immutable record of an index, three text fields, a width and height, and a flag byte, all fixed
 * once by the constructor.
 */
package unnamed;

public class Descriptor {
	
	public final String title;
	public final String summary;
	public final String detail;
	public final int index;
	public final int width, height;
	public final byte flags;
	
	public Descriptor(int index, String title, String summary, String detail, int w, int h, byte flags) {
		this.index = index;
		this.title = title;
		this.summary = summary;
		this.detail = detail;
		this.width = w;
		this.height = h;
		this.flags = flags;
	}
}

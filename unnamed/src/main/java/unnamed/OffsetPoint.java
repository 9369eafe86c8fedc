/*
 * Pairs a 2D offset vector with a weight and an integer mode. It can report its distance to a
 * point and give a comma-separated description.
 */
package unnamed;

public class OffsetPoint {
	private Vector2 offset;
	private double weight;
	/**
	 * Mode starts at MODE_FIRST (0), and setMode accepts any int, not only the three constants
	 * below.
	 */
	private int mode = MODE_FIRST;
	public OffsetPoint(double x, double y, double weight) {
		this.offset = new Vector2(new double[] {x, y});
		this.weight = weight;
	}
	public OffsetPoint(Vector2 offset, double weight) {
		this.offset = offset;
		this.weight = weight;
	}
	public Vector2 getOffset() {
		return offset;
	}
	/**
	 * The subtraction runs on the newly built vector rather than on offset, so the stored offset
	 * is left as it was.
	 */
	public double distanceTo(double x, double y) {
		Vector2 vec = new Vector2(new double[] {x, y});
		return vec.subtractInPlace(offset).norm();
	}
	public void setOffset(Vector2 offset) {
		this.offset = offset;
	}
	public double getWeight() {
		return weight;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getMode() {
		return mode;
	}
	// true if the current mode equals the given one
	public boolean hasMode(int mode) {
		return (this.mode == mode);
	}
	public static final int MODE_FIRST = 0;
	public static final int MODE_SECOND = 1;
	public static final int MODE_THIRD = 2;
	
	/**
	 * For weight 2.5 and mode 1 the result is the offset's toString text followed by ",2.5,1".
	 */
	public String describe() {
		return (new StringBuilder())
		.append(offset.toString())
		.append(",")
		.append(weight)
		.append(",")
		.append(mode)
		.toString();
	}
}

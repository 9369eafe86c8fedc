/*
 * Key built from an index and a point; equality compares index and point, and the hash XORs index,
 * x and y, leaving flags out of both.
 */
package unnamed;

import java.awt.Point;

public class PointKey {
	public final int index;
	public final Point point;
	public final byte flags;
	
	public PointKey(int index, Point point, byte flags) {
		this.index = index;
		this.point = point;
		this.flags = flags;
	}

	
	@Override
	public int hashCode() {
		// Integer hashCode is the value itself, so index 1 with point (2,3) hashes to 1^2^3 = 0.
		return Integer.valueOf(index).hashCode() ^ Integer.valueOf(point.x).hashCode() ^ Integer.valueOf(point.y).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PointKey) {
			PointKey key2 = (PointKey) obj;
			return key2.point.equals(point) && key2.index == index;
		}
		return false;
	}
	
	
	
}

package unnamed;

import java.awt.Point;
import java.util.Objects;

public class PointPair {
	public Point start, finish;

	public PointPair(Point start, Point finish) {
		this.start = start;
		this.finish = finish;
	}
	@Override
	public boolean equals(Object other) {
		if (other instanceof PointPair) {
			PointPair rhs = (PointPair) other;
			// Throws if either point of the other pair is null; hashCode is derived from the same
			// points, so use in hash collections matches equality.
			return rhs.start.equals(this.start) && rhs.finish.equals(this.finish);
		}
		return false;
	}
	@Override
	public int hashCode() {
		return Objects.hash(start, finish);
	}

}

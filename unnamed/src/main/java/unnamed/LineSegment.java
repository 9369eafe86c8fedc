/*
 * Holds a 2D segment as an origin, a direction vector, and an end point computed as
 * origin.add(direction).
 */
package unnamed;

public class LineSegment {
	private Vector2 origin, end;
	private Vector2 direction;
	private double length;
	
	public LineSegment(double x0, double y0, double x1, double y1) {
		origin = new Vector2(new double[] { x0, y0 });
		// For (1,2) to (4,6), direction is (4-1, 6-2) = (3,4).
		direction = new Vector2(new double[] { x1 - x0, y1 - y0 });
		length = direction.norm();
		end = origin.add(direction);
	}
	
	public LineSegment(double x0, double y0, Vector2 direction) {
		origin = new Vector2(new double[] { x0, y0 });
		this.direction = direction;
		end = origin.add(this.direction);
	}
	
	public Vector2 getOrigin() {
		return origin;
	}
	
	public Vector2 getEnd() {
		return end;
	}
	
	public Vector2 getDirection() {
		return direction;
	}
	
	/**
	 * Joins the text of origin, end and direction with commas, in that order.
	 */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		sb = sb.append(origin.toString()).append(",");
		sb = sb.append(end.toString()).append(",");
		sb = sb.append(direction.toString());
		return sb.toString();
	}
}

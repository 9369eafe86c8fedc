package unnamed;

import java.awt.Point;

/**
 * A place inside a text label's layout that an embedded element takes. The layout reports where
 * the place lies; the element reads that point back to put its floating sprite there.
 */
public abstract class Anchor
{
	protected final int index;
	protected final String text;
	protected final TextLabel2 label;
	/**
	 * Stays at (0, 0) until the layout first calls update.
	 */
	private final Point endPoint = new Point();

	public Anchor(int index, String text, TextLabel2 label)
	{
		this.index = index;
		this.text = text;
		this.label = label;
	}

	public abstract int getWidth();

	public abstract int getHeight();

	/**
	 * Called by the layout with the line and the position of this place in the label.
	 */
	public void update(int line, int x, int y, int width, int height)
	{
		// Only the position is kept here; the line and size are there for subclasses.
		this.endPoint.setLocation(x, y);
	}

	public Point getEndPoint()
	{
		// A copy, so callers cannot move the stored point.
		return new Point(this.endPoint);
	}
}

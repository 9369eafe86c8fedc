package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;

/**
 * Render any 2D shape as component.
 *
 */
public class OutlinedShape extends BaseComponent {
	/**
	 * Stays null until setOutlinePoints is called; paint draws nothing until then.
	 */
	private Shape outline;
	private Color fillColor = Color.RED;
	private Color strokeColor = Color.GREEN;
	private float strokeWidth = 1;

	public OutlinedShape(int id, String name) {
		super(id, name);
	}

	@Override
	public void paint(GraphicsContext bg) {
		if (outline == null) {
			return;
		}

		Graphics2D g = bg.getGraphics();

		// Make fonts and strokes smooth
		GraphicsUtil.setAntialiasing(g, true);

		{
			// Half of the stroke lies outside the outline; for width 3 the shift is ceil(1.5) = 2
			// pixels.
			float strokeDelta = strokeWidth / 2;
			int margin = (int) Math.ceil(strokeDelta);

			// Preferred size includes margin (a draw offset) for strokes outside of shape
			bg.translateInts(margin, margin);
		}

		// Draw stroke first, if set
		if (strokeColor != null) {
			// The stroke is drawn first so that the fill covers its inner half, leaving only the
			// outer half visible.
			g.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.setColor(strokeColor);
			g.draw(outline);
		}

		// Draw fill on top, if set
		if (fillColor != null) {
			g.setColor(fillColor);
			g.fill(outline);
		}
	}

	/**
	 * Sets a series of points that form an outline.
	 * The outline is always closed.
	 * Determines the preferred size by looking at the bounds.
	 *
	 * @param points array of point pairs, each an array of 2 values: x, y
	 */
	public void setOutlinePoints(float[][] points) {
		Path2D p = new Path2D.Float();

		// Construct the path, which is used to calculate the draw area as well as represent the outline.
		for (int i = 0; i < points.length; i++) {
			// Each entry must have at least two values; extra values are ignored.
			float x = points[i][0];
			float y = points[i][1];

			if (i == 0) {
				p.moveTo(x, y);
			} else {
				p.lineTo(x, y);
			}
		}

		// Always close the shape.
		p.closePath();

		// Area normalizes the path, and its bounds determine the preferred size.
		this.outline = new Area(p);
		// The full stroke width is added because half of it sticks out on each side; for width 3,
		// 3 pixels are added.
		int margin = (int) Math.ceil(strokeWidth);

		// Add stroke to size of outline so its margin shows outside of it
		Dimension d = outline.getBounds().getSize();
		setPreferredSize(d.width + margin, d.height + margin);
	}

	/**
	 * Sets fill of this component (inside of shape). Applied on top of stroke.
	 *
	 * @param fillColor color
	 */
	public void setFillColor(Color fillColor) {
		try {
			this.fillColor = fillColor;
		} catch (PropertyException ignored) {
			return;
		}
	}

	/**
	 * Sets stroke of this component (border of shape). Applied below fill.
	 *
	 * @param strokeColor color
	 */
	public void setStrokeColor(Color strokeColor) {
		try {
			this.strokeColor = strokeColor;
		} catch (PropertyException ignored) {
			return;
		}
	}

	/**
	 * Sets width of stroke in pixels.
	 *
	 * @param strokeWidth width in pixels
	 */
	public void setStrokeWidth(float strokeWidth) {
		try {
			this.strokeWidth = strokeWidth;
		} catch (PropertyException ignored) {
			return;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		OutlinedShape other = (OutlinedShape) obj;

		if (fillColor == null) {
			if (other.fillColor != null) {
				return false;
			}
		} else if (!fillColor.equals(other.fillColor)) {
			return false;
		}
		if (strokeColor == null) {
			if (other.strokeColor != null) {
				return false;
			}
		} else if (!strokeColor.equals(other.strokeColor)) {
			return false;
		}
		// Comparing bit patterns keeps equals consistent with computeHash and treats NaN as equal
		// to itself.
		if (Float.floatToIntBits(strokeWidth) != Float.floatToIntBits(other.strokeWidth)) {
			return false;
		}
		if (outline == null) {
			if (other.outline != null) {
				return false;
			}
		} else if (!outline.equals(other.outline)) {
			return false;
		}
		return true;
	}

	@Override
	public int stateHash() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fillColor == null) ? 0 : fillColor.hashCode());
		result = prime * result + ((strokeColor == null) ? 0 : strokeColor.hashCode());
		result = prime * result + Float.floatToIntBits(strokeWidth);
		result = prime * result + ((outline == null) ? 0 : outline.hashCode());
		return result;
	}
}

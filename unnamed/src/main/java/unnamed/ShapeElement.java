/*
 * Draws a single Java2D shape as a sprite, either filled or outlined, with optional paint, stroke,
 * antialiasing, interpolation hint and centering. The sprite's width and height follow the shape's
 * integer bounds. `paintSelf` saves the graphics state it changes, draws, and restores that state
 * in a finally block, so later sprites see the graphics unchanged. Visibility comes from the
 * hidden flag: it starts set when there is no fill color and is cleared by `setPaint`.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.Set;

public class ShapeElement extends Sprite {

	private Color fillColor;
	private Shape shape;
	/**
	 * Fixed at construction: true strokes the shape's outline, false fills it.
	 */
	private final boolean outline;
	private boolean hidden = false;
	private final String key;
	private Stroke stroke;
	private boolean centered, antialias;
	private Paint paint;
	private Object interpolation;

	/**
	 * The shorter constructors chain down with a fill style and a null key.
	 */
	public ShapeElement(int zIndex, String name, Color fillColor, Shape shape) {
		this(zIndex, name, fillColor, shape, false);
	}

	public ShapeElement(int zIndex, String name, Color fillColor, Shape shape, boolean outline) {
		this(zIndex, name, fillColor, shape, outline, null);
	}

	public ShapeElement(int zIndex, String name, Color fillColor, Shape shape, boolean outline, String key) {
		super(zIndex, name);

		this.fillColor = fillColor;
		this.outline = outline;
		this.key = key;

		// Without a fill color the sprite starts hidden; `setPaint` or `setHidden(false)` shows
		// it.
		if (fillColor == null) {
			this.hidden = true;
		}

		setShape(shape);
	}

	@Override
	public void collectImages(Set set) {
	}

	/**
	 * A shape at (0,0) that is 10.5 wide by 4 high gets bounds 11 by 4. A null shape keeps the
	 * previous size.
	 */
	public void setShape(Shape shape) {
		this.shape = shape;
		if (shape != null) {
			Rectangle rect = shape.getBounds();
			this.width = rect.width;
			this.height = rect.height;
		}
	}

	public Shape getShape() {
		return shape;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		try {
			this.fillColor = fillColor;
		} catch (SpriteStateException unused) {
		}
	}

	public void setHidden(boolean hidden) {
		try {
			this.hidden = hidden;
		} catch (SpriteStateException unused) {
		}
	}

	public void setStroke(Stroke stroke) {
		try {
			this.stroke = stroke;
		} catch (SpriteStateException unused) {
		}
	}

	public Stroke getStroke() {
		return this.stroke;
	}

	public void setCentered(boolean centered) {
		try {
			this.centered = centered;
		} catch (SpriteStateException unused) {
		}
	}

	public boolean isCentered() {
		return this.centered;
	}

	public void setAntialias(boolean antialias) {
		try {
			this.antialias = antialias;
		} catch (SpriteStateException unused) {
		}
	}

	public boolean isAntialias() {
		return this.antialias;
	}

	public void setPaint(Paint paint) {
		try {
			this.paint = paint;
			// Supplying a paint also makes the sprite visible, even if it began hidden for lack of
			// a fill color.
			this.hidden = false;
		} catch (SpriteStateException unused) {
		}
	}

	public Paint getPaint() {
		return this.paint;
	}

	public void setInterpolation(Object interpolation) {
		try {
			this.interpolation = interpolation;
		} catch (SpriteStateException unused) {
		}
	}

	public Object getInterpolation() {
		return interpolation;
	}

	@Override
	public void paintSelf(GraphicsContext ctx) {
		if (this.hidden) {
			return;
		}
		Graphics2D g = ctx.getGraphics();
		// `setColor` runs first, so a non-null paint set next overrides the fill color.
		g.setColor(this.fillColor);

		Paint oldPaint = g.getPaint();
		if (this.paint != null) {
			g.setPaint(this.paint);
		}

		Stroke oldStroke = g.getStroke();
		if (this.stroke != null) {
			g.setStroke(stroke);
		}

		// Each saved hint is kept only when this method actually changed it; null means there is
		// nothing to restore.
		Object antiAliasHint = null, antiAlias = RenderingHints.VALUE_ANTIALIAS_ON;
		if (this.antialias) {
			antiAliasHint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			if (antiAliasHint != antiAlias) {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAlias);
			} else {
				antiAliasHint = null;
			}
		}

		Object oldInterpolation = null;
		if (this.interpolation != null) {
			oldInterpolation = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
			if (oldInterpolation != interpolation) {
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
			} else {
				oldInterpolation = null;
			}
		}

		double dx = 0, dy = 0;
		try {
			if (this.centered) {
				// Bounds spanning x=20..40 give dx=-30, which moves the shape's center onto the
				// current origin.
				dx = -this.shape.getBounds2D().getCenterX();
				dy = -this.shape.getBounds2D().getCenterY();
				g.translate(dx, dy);
			}

			if (this.outline) {
				g.draw(this.shape);
			} else {
				g.fill(this.shape);
			}
		} finally {
			// The translation is undone only when one was applied, before paint, stroke and hints
			// are put back.
			if (dx != 0 || dy != 0) {
				g.translate(-dx, -dy);
			}
			g.setPaint(oldPaint);
			g.setStroke(oldStroke);
			if (antiAliasHint != null) {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAliasHint);
			}
			if (oldInterpolation != null) {
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, oldInterpolation);
			}
		}
	}

	@Override
	public final Object getUserData() {
		return this.key;
	}
}

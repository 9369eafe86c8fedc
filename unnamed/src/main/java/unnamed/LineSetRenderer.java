/*
 * Sprite that strokes a caller-supplied set of line segments in one color and stroke width,
 * optionally forcing antialiasing while it draws. Until setLines receives a non-null set it paints
 * nothing. Afterwards it restores the previous stroke and antialiasing state, so sprites painted
 * later see the graphics settings unchanged.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.Set;

public class LineSetRenderer extends Sprite {
	
	private Set<Line2D.Double> lines;
	private Color color;
	private final int strokeWidth;
	private final boolean antialiased;

	
	/**
	 * Uses a 3-pixel stroke and leaves the context's antialiasing setting as it is.
	 */
	public LineSetRenderer(final String imageRegionId, final int id, final Color color) {
		super(id, imageRegionId);
		this.color = color;
		this.strokeWidth = 3;
		this.antialiased = false;
	}
	
	public LineSetRenderer(final String imageRegionId, final int id, final Color color, final int strokeWidth, final boolean antialiased) {
		super(id, imageRegionId);
		this.color = color;
		this.strokeWidth = strokeWidth;
		this.antialiased = antialiased;
	}

	@Override
	public void paintSelf(GraphicsContext gc) {
	    
		if (lines != null) {
			Graphics2D g = gc.getGraphics();
			
			boolean antialiasing = GraphicsUtil.isAntialiasing(g);
			if (antialiased) {
				GraphicsUtil.setAntialiasing(g, true);
			}
			Stroke old = g.getStroke();
			g.setStroke(new BasicStroke(strokeWidth));
			g.setColor(color);
			for (Line2D.Double line : lines) {
				g.draw(line);
			}
			g.setStroke(old);
			if (antialiased) {
				// restore the previous antialiasing state
				GraphicsUtil.setAntialiasing(g, antialiasing);
			}
		}
	}
	
	@Override
	public int getWidgetWidth() {
		return -1;
	}
	
	@Override
	public int getWidgetHeight() {
		return -1;
	}
	
	@Override
	public void collectImages(Set renderHints) {
		
	}
	
	/**
	 * The set is kept by reference, so the caller's later changes appear on the next paint.
	 */
	public void setLines(final Set<Line2D.Double> lines) {
		this.lines = lines;
	}
    
}

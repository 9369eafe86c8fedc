package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.image.ImageObserver;

/**
 * A layout container that keeps a line of one pixel free on the sides that have a border, so
 * the border painted behind it stays visible next to its children. On a sprite canvas it paints
 * that border itself, in the border colour of the label given to applyStyle.
 */
public class BorderedTextLabel extends LayoutContainer implements ImageRenderer {

	/**
	 * Only repaint is called on the owner; every border line is drawn on the canvas that
	 * componentResized attached.
	 */
	private final Component owner;
	private boolean top, left, bottom, right;
	private SpriteCanvas canvas;
	private Color borderColor;

	public BorderedTextLabel(String name, Component owner) {
		super(name);
		this.owner = owner;
	}

	public void setBorders(boolean top, boolean left, boolean bottom, boolean right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		// revalidate lays the children out again for the new borders, and the owner repaint
		// redraws the border lines.
		revalidate();
		owner.repaint();
	}

	public void applyStyle(TextLabel2 label) {
		borderColor = label.getBorderColor();
		owner.repaint();
	}

	/** Places the children inside the borders of the listened component's area. */
	@Override
	public void componentResized(ComponentEvent e) {
		Component c = e.getComponent();
		// Only the first SpriteCanvas seen is attached, and it is attached once, so later resizes
		// never add this renderer twice.
		if (canvas == null && c instanceof SpriteCanvas) {
			canvas = (SpriteCanvas) c;
			canvas.addRenderer(this);
		}
		// For a 100x40 component with only left and right borders, the children get x 1, y 0,
		// width 98, height 40.
		int l = left ? 1 : 0, t = top ? 1 : 0;
		containsRect(l, t, c.getWidth() - l - (right ? 1 : 0), c.getHeight() - t - (bottom ? 1 : 0));
	}

	@Override
	public void drawBackground(Graphics g, int x, int y, ImageObserver observer) {
	}

	@Override
	public void drawForeground(Graphics g, int x, int y, ImageObserver observer) {
		// Nothing is drawn until applyStyle has set a colour.
		if (borderColor == null) {
			return;
		}
		// This renderer is added only after canvas is set, so canvas is never null here. w and h
		// are the last pixel column and row.
		int w = canvas.getWidth() - 1, h = canvas.getHeight() - 1;
		g.setColor(borderColor);
		if (top) g.drawLine(0, 0, w, 0);
		if (left) g.drawLine(0, 0, 0, h);
		if (bottom) g.drawLine(0, h, w, h);
		if (right) g.drawLine(w, 0, w, h);
	}
}

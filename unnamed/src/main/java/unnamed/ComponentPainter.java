/*
 * Paints an ImageBox renderer into a rectangle. That rectangle can follow a component as the
 * component moves or resizes.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

public class ComponentPainter implements ImagePainter {

	private ImageBox renderer;
	private final Rectangle bounds;
	private final Component component;
	private final Rectangle componentBounds;

	public ComponentPainter(ImageBox renderer, Rectangle bounds, Component component) {
		this.renderer = renderer;
		this.bounds = bounds;
		this.component = component;
		// The component's bounds at construction time are kept so that paintTo can measure how far
		// the component has moved or grown since then.
		this.componentBounds = component == null ? null : component.getBounds();
	}

	@Override
	public void paintTo(Graphics g, Rectangle r, ImageObserver observer) {
		int x;
		int y;
		int w;
		int h;
		if (bounds != null && component != null) {
			Rectangle b = component.getBounds();
			// The stored bounds are shifted by the component's movement since construction and
			// made relative to r. For example, bounds.x=10, r.x=0, construction x=5 and current
			// x=8 give 10-0-5+8=13.
			x = (bounds.x - r.x - componentBounds.x) + b.x;
			y = (bounds.y - r.y - componentBounds.y) + b.y;
			w = (bounds.width - componentBounds.width) + b.width;
			h = (bounds.height - componentBounds.height) + b.height;
		} else {
			if (component != null) {
				r = component.getBounds();
			}
			x = r.x;
			y = r.y;
			w = r.width;
			h = r.height;
		}
		renderer.paint(g, x, y, w, h, observer, component);
	}

	/**
	 * If ofLayout returns null, the current renderer stays in use.
	 */
	public void loadRenderer(String layoutName, int colorType) {
		ImageBox box = ImageBox.ofLayout(layoutName, colorType);
		if (box != null) {
			this.renderer = box;
		}
	}
}

package unnamed;

import java.awt.Component;
import java.awt.event.ComponentEvent;

/**
 * A layout container that keeps a line of one pixel free on the sides that have a border, so
 * the border painted behind it stays visible next to its children.
 */
public class BorderedTextLabel extends LayoutContainer {

	private final Component owner;
	private boolean top, left, bottom, right;

	public BorderedTextLabel(String name, Component owner) {
		super(name);
		this.owner = owner;
	}

	public void setBorders(boolean top, boolean left, boolean bottom, boolean right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		revalidate();
		owner.repaint();
	}

	/** Places the children inside the borders of the listened component's area. */
	@Override
	public void componentResized(ComponentEvent e) {
		Component c = e.getComponent();
		int l = left ? 1 : 0, t = top ? 1 : 0;
		containsRect(l, t, c.getWidth() - l - (right ? 1 : 0), c.getHeight() - t - (bottom ? 1 : 0));
	}
}

/*
 * Holds one popup: a hidden TextLabel2 panel with its owner, parent host, model, data, deadline
 * and priority, plus timestamps for its show and hide phases. The constructor builds and styles
 * the panel. When the configured corner radius exceeds 1, it lays out a ring of components around
 * the panel with ComponentLayout. Otherwise the panel is the only component. setGridBounds later
 * moves and stretches every component by the difference between the old and new grid bounds. Each
 * record method stamps its phase once, and the two hide methods also fire an INSTANT_WHOIS_VISIBLE
 * change on AppContext2.propertyChanges.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;

public class InstantWhois
{
	public final String title;
	public final String tag;
	public Object owner;
	public TextLabel2 panel;
	public Component[] components;
	private final byte kind;
	private Rectangle bounds;
	public long deadline;
	public byte priority;
	public ComponentHost parentNode;
	public Model model;
	public Object data = Model.EMPTY;
	public long showStart;
	public long showEnd;
	public long hideStart;
	public long hideEnd;
	public Rectangle gridBounds;
	private final boolean active;
	public final String group;

	public InstantWhois(String title, String tag, Object owner, AppContext2 context,
		ComponentHost parentNode, byte kind, Rectangle bounds,
		boolean active, Model model, String group)
	{
		this.title = title;
		this.tag = tag;
		this.owner = owner;
		this.kind = kind;
		this.bounds = bounds;
		this.active = active;
		this.group = group;
		setModel(model);
		setParentNode(parentNode);
		this.panel = new TextLabel2(context, 50, 200, true, true, false, tag);
		this.panel.setName(title + ":" + this.panel.getName());
		this.panel.setHost(parentNode);
		this.panel.setVisible(false);
		this.panel.build();
		this.panel.setBackgroundColor(Color.white);
		this.panel.setTextColor(Color.red);

		// With a null parent the panel is built but never attached to a root.
		if (parentNode != null)
		{
			this.panel.attachToRoot(null, parentNode.getRoot());
		}
		// Rectangle(Dimension) puts the grid at the origin with the configured popup size.
		Dimension size = context.window.gameConfig.popupSize;
		this. gridBounds = new Rectangle(size);
		int margin = context.window.gameConfig.cornerRadius;

		// Example: a 200x100 size with margin 4 sets the panel to (0,0,200,100) and grows the grid
		// to (-4,-4,208,108) before the layout is built around it.
		if (margin > 1)
		{
			this.panel.setBounds(this.gridBounds);
			this.gridBounds.grow(margin, margin);
			this.components = ComponentLayout.createLayout("iwhoisp", this.panel, this.gridBounds, margin);
		}
		else
		{
			this.panel.setText(ImageBox.of("iwhoisp.ending_0"));
			this.components = new Component[] {this.panel};
		}

		// The grid still holds the grown rectangle here, so the layout pass shifts components by
		// +margin in x and y and shrinks them by 2*margin. With margin 4 that is dx=dy=4 and
		// dw=dh=-8. In the single-panel case the panel simply takes this rectangle.
		setGridBounds(new Rectangle(size));

		this.panel.changes.addPropertyChangeListener(context.changeListener);
	}

	public void setBounds(Rectangle value)
	{
		try {
			this.bounds = value;
		}
		catch (UiException e)
		{
		}
	}

	public boolean isActive()
	{
		return this.active;
	}

	public String getTag()
	{
		return this.tag;
	}

	public Object getOwner()
	{
		return this.owner;
	}

	public Component[] getComponents()
	{
		return this.components;
	}

	public TextLabel2 getPanel()
	{
		return this.panel;
	}

	public boolean isVisible()
	{
		try {
			return this.panel.isVisible();
		}
		catch (UiException e)
		{
			return false;
		}
	}

	public long getDeadline()
	{
		return this.deadline;
	}

	/**
	 * The result is clamped to at least 1, so a deadline 100 ms in the past yields 1 rather than
	 * -100.
	 */
	public long getRemainingMillis()
	{
		try {
			return Math.max(this.deadline - System.currentTimeMillis(), 1L);
		}
		catch (UiException e)
		{
			return 0L;
		}
	}

	public byte getPriority()
	{
		return this.priority;
	}

	public ComponentHost getParentNode()
	{
		return this.parentNode;
	}

	/**
	 * Takes an offset from now; setDeadline takes an absolute epoch-millisecond time.
	 */
	public void setDeadlineIn(long value)
	{
		try {
			this.deadline = System.currentTimeMillis() + value;
		}
		catch (UiException e)
		{
		}
	}

	public void setDeadline(long value)
	{
		try {
			this.deadline = value;
		}
		catch (UiException e)
		{
		}
	}

	public void setPriority(byte value)
	{
		try {
			this.priority = value;
		}
		catch (UiException e)
		{
		}
	}

	public void setParentNode(ComponentHost value)
	{
		try {
			this.parentNode = value;
		}
		catch (UiException e)
		{
		}
	}

	public byte getKind()
	{
		return this.kind;
	}

	public Rectangle getBounds()
	{
		return this.bounds;
	}

	public void setModel(Model value)
	{
		try {
			this.model = value;
		}
		catch (UiException e)
		{
		}
	}

	public Model getModel()
	{
		return this.model;
	}

	public void setData(Object value)
	{
		try {
			this.data = value;
		}
		catch (UiException e)
		{
		}
	}

	public Object getData()
	{
		return this.data;
	}

	public Dimension getSize()
	{
		try {
			return this.gridBounds.getSize();
		}
		catch (UiException e)
		{
			return null;
		}
	}

	/**
	 * The old grid must still be in the field when layoutComponents runs, because every component
	 * shift is computed from the old-to-new difference.
	 */
	public void setGridBounds(Rectangle bounds)
	{
		synchronized(this.tag)
		{
			layoutComponents(this.gridBounds, bounds, getPanel(), this.components);
			this.gridBounds = bounds;
		}
	}

	/**
	 * A single component is set straight to newBounds. Otherwise, components taller than 10 px
	 * move and resize fully, while thinner strips keep their height. Strips below the panel's
	 * vertical centre follow the bottom edge by dy+dh, and the rest move by dy. Example: going
	 * from height 100 to 140 gives dh=40, so a strip at y=98 moves to 138 and a strip at y=0 stays
	 * put.
	 */
	public static void layoutComponents(Rectangle oldBounds, Rectangle newBounds,
		Component panel, Component[] comps)
	{
		try {
			if (comps.length == 1)
			{
				panel.setBounds(newBounds);
				return;
			}

			Rectangle rect = panel.getBounds();
			int y = rect.y + rect.height / 2; // vertical centre of the panel
			int dx = newBounds.x - oldBounds.x;
			int dy = newBounds.y - oldBounds.y;
			int dw = newBounds.width - oldBounds.width;
			int dh = newBounds.height - oldBounds.height;
			int i = 0;

			while (i < comps.length)
			{
				Rectangle bounds = comps[i].getBounds();

				if (bounds.height > 10)
				{
					shiftBounds(dx, dy, dw, dh, comps[i]);
				}
				else if (bounds.y > y)
				{
					shiftBounds(dx, dy + dh, dw, 0, comps[i]);
				}
				else
				{
					shiftBounds(dx, dy, dw, 0, comps[i]);
				}

				++i;
			}
		}
		catch (UiException e)
		{
		}
	}

	/**
	 * Component.getBounds returns a fresh Rectangle, so the adjusted copy must be written back
	 * with setBounds.
	 */
	private static void shiftBounds(int dx, int dy, int dw, int dh, Component comp)
	{
		Rectangle bounds = comp.getBounds();
		bounds.x += dx;
		bounds.y += dy;
		bounds.width += dw;
		bounds.height += dh;
		comp.setBounds(bounds);
	}

	/**
	 * Copying keeps x and y and leaves the current grid untouched, because setGridBounds needs it
	 * as the old value.
	 */
	public void setGridSize(int width, int height)
	{
		Rectangle bounds = new Rectangle(this.gridBounds);
		bounds.width = width;
		bounds.height = height;
		setGridBounds(bounds);
	}

	public Rectangle getGridBounds()
	{
		return this.gridBounds;
	}

	public void setPanel(TextLabel2 value)
	{
		try {
			this.panel = value;
		}
		catch (UiException e)
		{
		}
	}

	public void setComponents(Component[] value)
	{
		try {
			this.components = value;
		}
		catch (UiException e)
		{
		}
	}

	/**
	 * Only the first call counts: once the timestamp is nonzero, later calls leave it unchanged.
	 */
	public void recordShowStart()
	{
		if (this.showStart == 0L)
		{
			this.showStart = System.currentTimeMillis();
		}
	}

	public void recordShowEnd()
	{
		if (this.showEnd == 0L)
		{
			this.showEnd = System.currentTimeMillis();
		}
	}

	/**
	 * The event fires only on the first call, together with the one-time timestamp.
	 */
	public void recordHideStart()
	{
		if (this.hideStart == 0L)
		{
			this.hideStart = System.currentTimeMillis();
			AppContext2.propertyChanges.firePropertyChange(
				new PropertyChangeEvent(this, "INSTANT_WHOIS_VISIBLE", false, true));
		}
	}

	public void recordHideEnd()
	{
		if (this.hideEnd == 0L)
		{
			this.hideEnd = System.currentTimeMillis();
			AppContext2.propertyChanges.firePropertyChange(
				new PropertyChangeEvent(this, "INSTANT_WHOIS_VISIBLE", true, false));
		}
	}

	/**
	 * Returns -1 if the show never started. If it started but has no end yet, showEnd is 0, so the
	 * negative difference is clamped to 0.
	 */
	public long getShowDuration()
	{
		try {
			return this.showStart == 0L ? -1L : Math.max(this.showEnd - this.showStart, 0L);		
		}
		catch (UiException e)
		{
			return 0L;
		}
	}

	/**
	 * There is no not-started sentinel here: with neither hide stamp set, this returns 0.
	 */
	public long getHideDuration()
	{
		try {
			return Math.max(this.hideEnd - this.hideStart, 0L);
		}
		catch (UiException e)
		{
			return 0L;
		}
	}
}

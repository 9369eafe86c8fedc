/*
 * Draws one icon, loaded once at construction, to the left of a list entry's text, and changes the
 * shared RenderContext. paintShadow sets the bounds width to the text width and shifts ctx.x
 * right. paint draws the icon at ctx.x minus that same offset. So if paintShadow ran first on the
 * same context, the icon starts at the entry's original x.
 */
package unnamed;

import base.HyperList;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Map;

/**
 * Draws an icon beside a list entry.
 */
public class LabelCellRenderer implements Renderer {

	private final HyperList list;
	private Map<String, String> attributes;
	private static final int ICON_OFFSET_X = 7;
	private static final int ICON_HEIGHT = 19;
	private static final String ICON_PATH = "pics/features/santapost/nickliste_icon.gif";
	private final AnimatedImage icon;

	/**
	 * Creates a new renderer instance.
	 *
	 * @param ctx context used to load the icon
	 * @param list parent list view
	 */
	public LabelCellRenderer(AppContext2 ctx, HyperList list)
	{
		this.list = list;
		this.icon = ctx.loadImage(ICON_PATH, list);
	}

	/** {@inheritDoc} */
	@Override
	public boolean paintShadow (Graphics g, RenderContext ctx)
	{
		FontMetrics fm	= g.getFontMetrics();
		// Example: text starting at x=20 moves to x=27, while bounds.x moves by 10 from its own
		// start.
		ctx.bounds.width = fm.stringWidth(ctx.text);
		ctx.x += ICON_OFFSET_X;
		ctx.bounds.x  += 10;

		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean paint (Graphics g, RenderContext ctx)
	{
		try
		{
			// The list is the ImageObserver for this draw. Draw failures are swallowed and paint
			// still returns false.
			g.drawImage(icon.getDisplayImage(),
					ctx.x - ICON_OFFSET_X,
					ctx.y - ICON_HEIGHT,
					list);
		}
		catch (DrawException ex)
		{
		}

		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void configure (Map<String, String> attributes)
	{
		try
		{
			this.attributes = attributes;
		}
		catch (DrawException ex)
		{
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean isInteractive ()
	{
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean shouldPaint (Graphics g, RenderContext ctx)
	{
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean paintForeground (Graphics g, RenderContext ctx)
	{
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isDirty () 
	{
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isBlocking() 
	{
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean paintOverlay(Graphics g, RenderContext ctx)
	{
		return false;
	}

}

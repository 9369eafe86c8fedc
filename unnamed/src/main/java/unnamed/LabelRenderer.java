package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Map;

public class LabelRenderer implements Renderer
{
	private static int labelPadding = 2; // pixels
	private static final int ZERO_INDEX = 0;
	private static final Color[] highlightColors = new Color[]
			{
					new Color(255, 0, 0, 43),
					new Color(255, 0, 0, 12)
			};
	private AppContext2 owner;
	private HyperList hyperList;

	public LabelRenderer(final AppContext2 owner,
			final HyperList hyperList)
	{
		this.owner = owner;
		this.hyperList = hyperList;
	}
	@Override
	public void configure(Map<String, String> config)
	{
		// nothing to configure, ATM
	}

	// ---preconditions
	// context.key must be a non null String
	@Override
	public boolean paint(Graphics g, RenderContext context)
	{
		StringBuilder colorCode = new StringBuilder();
		// The key covers the text, the tooltip, the current color, the label that splits the text
		// and the font, so a change to any of them makes a new cache entry.
		colorCode.append("hearty").append(context.text).append(context.tooltip).append(g.getColor()).append(context.key).append(g.getFont());
		String key = colorCode.toString();
		FontMetrics fm = g.getFontMetrics();
		// width should depend on fm.stringWidth(context.text)
		int textWidth = fm.stringWidth(context.text);
		// Label width is the text width plus the 2-pixel padding.
		context.bounds.width = textWidth + labelPadding + ZERO_INDEX;
		// This changes the caller's context, so the padding also shifts the drawing position.
		context.x += labelPadding;
		ImageCache3.CachedImage ci = ImageCache3.get(key);
		if (ci == null)
		{
			// paint the label image into the cache
			// x text width plus a margin
			// y appropriate number relative to the bounds
			ImageCache3.CachedImage cci = ImageCache3.create(key, textWidth + 20, context.bounds.height * 3);
			Graphics gci = cci.getGraphics();
			gci.setFont(g.getFont());
			gci.setColor(g.getColor());
			fm = g.getFontMetrics();
			// Measures only the key prefix, so part2 starts right where the highlighted part ends.
			int recWidth = fm.stringWidth(context.key);
			drawSplitText(gci, context, recWidth);
			// now draw the image into the main canvas passed into this method
			g.drawImage(cci.getImage(), context.x - 3, context.y - context.bounds.height - (context.bounds.height / 2), this.hyperList);
		}
		else
		{
			// found image in cache (perhaps already created)
			g.drawImage(ci.getImage(), context.x - 3, context.y - context.bounds.height - (context.bounds.height / 2), this.hyperList);
		}
		return false;
	}

	private final void drawSplitText(Graphics gci, RenderContext context, int recWidth)
	{
		// Precondition: key is no longer than text, or substring throws
		// StringIndexOutOfBoundsException.
		String part1 = context.text.substring(ZERO_INDEX, context.key.length());
		String part2 = context.text.substring(context.key.length());
		int xPos = ZERO_INDEX;
		// compute Y as bounds height plus half of it
		int yPos = context.bounds.height + (context.bounds.height / 2);
		// The outline is drawn before part1 so the text sits on top of the highlight.
		TextOutline.drawOutline(gci, xPos, yPos, part1, 3, highlightColors);
		gci.drawString(part1, xPos, yPos);
		gci.drawString(part2, xPos + recWidth + ZERO_INDEX, yPos);
	}

	@Override
	public boolean paintOverlay(Graphics g, RenderContext context)
	{
		return false;
	}

	@Override
	public boolean isBlocking()
	{
		return false;
	}

	@Override
	public boolean paintForeground(Graphics g, RenderContext context)
	{
		return false;
	}

	@Override
	public boolean shouldPaint(Graphics g, RenderContext context)
	{
		return false;
	}

	@Override
	public boolean isDirty()
	{
		return false;
	}

	@Override
	public boolean isInteractive()
	{
		return false;
	}

	@Override
	public boolean paintShadow(Graphics g, RenderContext context)
	{
		return false;
	}
}

/*
 * Draws a label's text with an outlined shadow and, during the shadow pass, an animated icon just
 * right of the text. paintShadow keeps one cache entry per context key, each holding its own copy
 * of the loaded image. Once an entry is more than 4000 ms old it is removed and its image moves to
 * the fallback map. The next call then builds a fresh copy, and the old image is drawn only when
 * the new one's drawSafely returns false. paint widens context.bounds by 24 pixels beyond the text
 * width to leave room for the icon.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Map;

public class LabelRenderer2 implements Renderer
{
	private HyperList hyperList;

	private Color textColor = new Color(155, 102, 65);

	private AnimatedImage image;

	// Keeps the created entries per key

	private Map<String, CacheEntry> entries = new HashMap<String, CacheEntry>();

	private Map<String, LayeredImage> fallbacks = new HashMap<String, LayeredImage>();

	public LabelRenderer2(AppContext2 appContext, HyperList hyperList)
	{
		this.hyperList = hyperList;

		image = appContext.loadImage("pics/features/hundehaufen/hundehaufen_nickicon...alwayscopy.gif", hyperList);
	}

	@Override
	public void configure(Map<String, String> config)
	{
	}

	@Override
	public boolean paint(Graphics graphics, RenderContext context)
	{
		TextDrawing.drawOutlinedShadow(graphics, context, textColor, true);

		FontMetrics fontMetrics = graphics.getFontMetrics();
		
		int width = fontMetrics.stringWidth(context.text);

		// Example: text 60 pixels wide gives a bounds width of 84.
		context.bounds.width = width + 24;

		return false;
	}

	@Override
	public boolean shouldPaint(Graphics graphics, RenderContext context)
	{
		return false;
	}

	@Override
	public boolean isBlocking()
	{
		return false;
	}

	@Override
	public boolean paintForeground(Graphics graphics, RenderContext context)
	{
		return false;
	}

	@Override
	public boolean paintOverlay(Graphics graphics, RenderContext context)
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
	public boolean paintShadow(Graphics graphics, RenderContext context)
	{
		CacheEntry entry = null;

		long now = System.currentTimeMillis();

		String key = context.key;

		entry = entries.get(key);

		if (entry == null)
		{
			// A new key gets its own copy of the image, with the list passed as its image
			// observer.
			AnimatedImage effect = image.copyIfAlwaysCopy(new ImageObserver[] { hyperList });

			entry = new CacheEntry(new LayeredImage(1, null, effect));

			entries.put(key, entry);
		}

		Font oldFont = graphics.getFont();
		// The width is measured with a bold variant of the current font, so the icon's x offset
		// follows the bold text width.
		graphics.setFont(new Font(oldFont.getName(), oldFont.getStyle() | Font.BOLD, oldFont.getSize()));

		FontMetrics fontMetrics = graphics.getFontMetrics();

		// The icon sits 17 pixels above context.y and directly right of the text.
		int startY = context.y - 17;

		int startX = context.x + fontMetrics.stringWidth(context.text);

		if (!entry.renderer.drawSafely(graphics, startX, startY, hyperList) && fallbacks.containsKey(key))
			fallbacks.get(key).drawSafely(graphics, startX, startY, hyperList);

		// Clean expired
		if (entry.timestamp + 4000 < now)
		{
			entries.remove(key);
			fallbacks.put(key, entry.renderer);
		}

		return true;
	}

	// -----------------------------------------------------------
	private static class CacheEntry
	{
		public LayeredImage renderer;

		public long timestamp;

		public CacheEntry(LayeredImage renderer)
		{
			this.renderer = renderer;
			timestamp = System.currentTimeMillis();
		}
	}
}

/*
 * Draws a moving highlight over aligned text. drawAlignedText sweeps a band of one-pixel clip
 * columns across the text. Inside each column it redraws the text four times, offset one pixel in
 * each direction, with brightness and alpha that peak at the band's center. Position comes from
 * the system clock, so each call draws the band where it should be at that moment. Color, font and
 * clip are saved first and restored at the end. The other text hooks draw nothing and just return
 * fixed flags.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class ShimmerTextRenderer implements TextRenderer
{
	public AppContext2 provider;

	@Override
	public boolean isVisible()
	{
		return false;
	}

	public ShimmerTextRenderer(AppContext2 provider)
	{
		this.provider = provider;
	}

	@Override
	public boolean drawAlignedText(Graphics graphics, String rawText, String text, int resultJ, 
			int resultK, int x, Rectangle sourceRect, int drawY1, int max)
	{
		
		Color previousColor = graphics.getColor();
		
		Font previousFont = graphics.getFont();
		
		Shape previousClip = graphics.getClip();

		int cycle = 5000;

		// diff is the position within a 5000 ms cycle. Time mod 10000 equals diff in the first
		// half of each 10-second period and diff + 5000 in the second half. So the check below
		// draws only during the first 5000 ms.
		int diff = (int) (System.currentTimeMillis() % cycle);

		// Only shimmer during part of each 10 second period
		if ((int) (System.currentTimeMillis() % 10000) > diff)
			return true;
		
		FontMetrics metrics = graphics.getFontMetrics();

		Rectangle clipRect = new Rectangle(sourceRect);
		clipRect.y = resultJ - metrics.getHeight();
		clipRect.height = 3 * metrics.getHeight();

		// Start x moves linearly from resultK - 2w + 2 toward resultK + 2w + 2 over the cycle.
		// Example: w = 100 and diff = 2500 give resultK + 2.
		clipRect.x = resultK + 4 * sourceRect.width * diff / cycle - 2 * sourceRect.width + 2;
		clipRect.width = 1;
			
		Color c = new Color(255, 255, 255, (int) Math.min(255.0, 255.0 / sourceRect.width));
		graphics.setColor(c);

		for (int i = -sourceRect.width / 2; i < sourceRect.width / 2; i++)
		{
			// factor is 0 at the band center and approaches 1 at its edges. For example, i = w/4
			// gives about 0.5, and alpha and color come out near 127.
			double factor = Math.abs(i / (double) (sourceRect.width / 2));

			// Alpha falls off in both sides from value 255 (center)
			int alpha = Math.min(255, Math.abs(255 - (int) (255 * factor)));

			// The clip column moves one pixel per step, so the band covers about w columns.
			clipRect.x++;

			graphics.setClip(clipRect);
			
			int colorValue = Math.min(255, Math.abs(255 - (int) (255 * factor)));

			graphics.setColor(new Color(colorValue, colorValue, colorValue, alpha));
			
			graphics.drawString(text, resultK + 1, max);
			graphics.drawString(text, resultK - 1, max);
			graphics.drawString(text, resultK, max + 1);
			graphics.drawString(text, resultK, max - 1);
		}
		
		graphics.setClip(previousClip);
		graphics.setFont(previousFont);
		graphics.setColor(previousColor);
		
		return true;
	}

	@Override
	public boolean isActive()
	{
		return false;
	}

	@Override
	public boolean drawAlphaText(Graphics graphics, String rawText, String text, int resultJ, int j3, Rectangle drawRect, int drawY)
	{
		return false;
	}

	@Override
	public boolean drawHoverText(Graphics graphics, String rawText, String text, int j, int k, Rectangle drawRect)
	{
		return true;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public boolean drawShadowText(Graphics graphics, String rawText, String text, int j, int k, Rectangle drawRect, int drawY)
	{
		return false;
	}

	@Override
	public boolean drawButtonText(Graphics graphics, String rawText, String text, int j, int k,
			Rectangle drawRect)
	{
		return true;
	}
}

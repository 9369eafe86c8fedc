/*
 * Sprite that fills a tileWidth by tileHeight area by repeating one animated tile image in rows
 * and columns, cutting the last row and column to fit. Its reported size is that area, negated on
 * any axis where the top step's scale is negative. A SpriteException stops painting silently,
 * makes size queries return 0, and skips image collection.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Set;

// Represents an area formed with a loop of the given tile image
public class TiledImageArea extends Sprite
{
	private int tileWidth;

	private int tileHeight;

	private AnimatedImage tileImage;

	public TiledImageArea(int layer, String name, AnimatedImage tileImage, int width, int height)
	{
		super(layer, name);

		this.tileWidth = width;
		this.tileHeight = height;
		this.tileImage = tileImage;
	}

	@Override
	public void paintSelf(GraphicsContext context)
	{
		try
		{
			Graphics2D g = context.getGraphics2D(); // Get the Graphics2D

			for (int y = 0; y < tileHeight;)
			{
				ImageObserver observer = context.getImageObserver(tileImage.getDisplayImage());

				int tileImageHeight = tileImage.getHeight(observer);

				// Each row is the tile height or whatever remains. Example: a 50-pixel area with
				// 20-pixel tiles gives rows of 20, 20 and 10.
				int rHeight = tileHeight - y > tileImageHeight ? tileImageHeight : tileHeight - y;

				for (int x = 0; x < tileWidth;)
				{
					int tileImageWidth = tileImage.getWidth(observer);

					int rWidth = tileWidth - x > tileImageWidth ? tileImageWidth : tileWidth - x;

					// The source always starts at 0,0, so cut tiles show the tile's top-left part.
					g.drawImage(tileImage.getDisplayImage(), 
						x, y, x + rWidth, y + rHeight, // destination
						0, 0, rWidth, rHeight, // source
						observer);

					x += rWidth;
				}

				y += rHeight;
			}
		}
		catch (SpriteException e)
		{
		}
	}

	@Override
	public int getWidgetWidth()
	{
		try
		{
			return getTopStep() != null && getTopStep().scaleX < 0 ? -tileWidth : tileWidth;
		}
		catch (SpriteException e)
		{
			return 0;
		}
	}

	@Override
	public int getWidgetHeight()
	{
		try
		{
			return getTopStep() != null && getTopStep().scaleY < 0 ? -tileHeight : tileHeight;
		}
		catch (SpriteException e)
		{
			return 0;
		}
	}

	@Override
	public void collectImages(Set list)
	{
		try
		{
			collectOne(list, tileImage);
		}
		catch (SpriteException e)
		{
		}
	}
}

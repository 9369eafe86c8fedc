/*
 * A sprite that paints a two-colour gradient over its whole width and height. collectImages
 * contributes nothing because the sprite draws only colours.
 */
package unnamed;

import java.awt.Color;
import java.util.Set;

public class GradientBox extends Sprite
{
	private Color[] colors;

	public GradientBox(int id, String name, Color[] colors, int width, int height)
	{
		super(id, name);
		// Rejects any array that does not have exactly two colours. A null array fails here with a
		// NullPointerException.
		if(colors.length != 2)
		{
			throw new RuntimeException("Colors size has to be 2");
		}

		this.colors = colors;
		this.width = width;
		this.height = height;
	}

	@Override
	public void collectImages(Set delta)
	{

	}

	@Override
	public void paintSelf(GraphicsContext gc)
	{
		try
		{
			// Draws from (0,0) to (width,height), going from colors[0] to colors[1].
			TextLabel2.paintGradient(gc.getGraphics(), 0,0,width,height,colors[0],colors[1]);
		}
		catch(PaintException ignored)
		{}
	}
}

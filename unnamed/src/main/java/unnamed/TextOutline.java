/*
 * Draws outlined text by stamping the same string many times at small offsets around its position,
 * coloring each copy from a gradient array by its distance from the center. drawOutline paints
 * every square ring from the outermost inward and the unoffset text last, so inner copies cover
 * outer ones; drawOutlineAt paints a single ring. drawRing enumerates a ring's offsets,
 * drawShadowText decides whether and in which color one offset is drawn, and pickColor with the
 * blend helpers mixes neighboring array entries. Both public drawing methods restore the Graphics
 * color they found.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

public class TextOutline {

    public static void drawOutline(Graphics g, int x, int y, String text,
                      int thickness, Color[] colors)
	{
		Color startColor = g.getColor();
		
		// Thickness zero skips the rings entirely, which also keeps drawShadowText from dividing
		// by zero.
		if (thickness == 0)
		{
			g.setColor(colors[0]);
			g.drawString(text, x, y);
			g.setColor(startColor);
			return;
		}
		
		// Outer rings go first so later, closer copies overwrite them; thickness 2 draws ring 2,
		// ring 1, then the center.
		for (int i = thickness; i > 0; i--)
		{	
    		drawRing(g, x, y, text, thickness, colors, i);
		}

		drawShadowText(g, x, y, text, thickness, colors, 0, 0);

		g.setColor(startColor);
		return;
	}
	
	public static void drawOutlineAt(Graphics g, int x, int y, String text,
                      int thickness, Color[] colors, int ring)
	{
		Color startColor = g.getColor();
		
		if (thickness == 0)
		{
			g.setColor(colors[0]);
			g.drawString(text, x, y);
			g.setColor(startColor);
			return;
		}
			
		// Ring 0 stands for the center copy at offset (0, 0).
		if (ring == 0)
			drawShadowText(g, x, y, text, thickness, colors, 0, 0);
		else
    		drawRing(g, x, y, text, thickness, colors, ring);

		g.setColor(startColor);
		return;
	}
	
	// Draws the text at every offset on the square ring that lies
	// 'ring' pixels away from the center.
	private static void drawRing(Graphics g, int x, int y, String text, int thickness, 
	                             Color[] colors, int ring)
    {
		try{
    		// top/bottom
    		int startX = -ring;
            int startY = -ring;
    		int distance = ring;
    		 
            // Rows y = -ring and y = ring span all columns including corners; the columns below
            // then skip those corners, so ring r draws 8r copies, e.g. ring 1 gives 3 + 3 + 1 + 1
            // = 8.
            for (int i = -distance; i <= distance; i++)
            {
    			drawShadowText(g, x, y, text, thickness, colors, i, startY);
    			drawShadowText(g, x, y, text, thickness, colors, i, distance);
    		}
    		
    		// left/right
    		for (int j = -distance + 1; j <= distance - 1; j++)
    		{
    			drawShadowText(g, x, y, text, thickness, colors, startX, j);
    			drawShadowText(g, x, y, text, thickness, colors, distance, j);
    		}
		}catch(ValidationException15 ve){}
    }

	// Draws the text at offset (i, j). Inside the circle of radius
	// 'thickness' the color is picked by the relative distance; just
	// outside it only edge pixels are drawn, in the last color at half alpha.
	private static void drawShadowText(Graphics g, int x, int y, String text, 
	                                    int thickness, Color[] colors, int i, int j)
	{
		boolean shadow = false;
		int xPixelCenter = Math.abs(i);
		int yPixelCenter = Math.abs(j);
		double distanceToInnerCircle  = xPixelCenter*xPixelCenter + 
										yPixelCenter*yPixelCenter;
		// Distance is normalized by thickness, so 1 is the circle's edge; the center is 0 and
		// picks colors[0].
		distanceToInnerCircle = Math.sqrt(distanceToInnerCircle) / thickness;
		
		if (distanceToInnerCircle > 1)
		{
			// skip the pixel unless both neighbours one step closer to
			// the center lie inside the circle
			double distanceStepX = Math.sqrt((xPixelCenter - 1) * (xPixelCenter - 1) +
			                                 yPixelCenter * yPixelCenter) / thickness;
			double distanceStepY = Math.sqrt(xPixelCenter * xPixelCenter +
			                                 (yPixelCenter - 1) * (yPixelCenter - 1)) / thickness;
		    
			// Example: thickness 10, offset (9, 5) is 1.03 away and its neighbours 0.94 and 0.985,
			// so it is drawn as shadow; thickness 3, offset (3, 1) is 1.05 away and its neighbour
			// (3, 0) exactly 1, so it is skipped.
			if (distanceStepX >= 1 || distanceStepY >= 1)
			{
				return;
			}
			
			shadow = true;
		}
		
		Color pixelColor;
		
		if (shadow)
		{
			Color endColor = colors[colors.length - 1];
			pixelColor = new Color(endColor.getRed(),
			                       endColor.getGreen(),
			                       endColor.getBlue(), 
			                       endColor.getAlpha() / 2);
		}
		else
		{
			pixelColor = pickColor(colors, distanceToInnerCircle);
		}
		
		g.setColor(pixelColor);
		g.drawString(text, x+i, y+j);
	}

	private static Color pickColor(Color[] colors, double percentDone)
	{
		try{
			int lastColor = colors.length - 1;
    		
			// With three colors, percentDone 0.75 gives colorA = (int) 1.5 = 1 and colorB = 2; a
			// value of 1.0 or more gives colorA = colorB = 2.
			int colorA = Math.min(lastColor, (int) (lastColor * percentDone));
			int colorB = Math.min(lastColor, colorA + 1);
			double betweenColorsComponent;
			
			if (colorA == colorB)  // at the last color
				return colors[colorA];
			
			// fraction of the way from colorA to colorB
			betweenColorsComponent = (percentDone * lastColor);
			// Continuing the example, 1.5 - 1 = 0.5, so colors[1] and colors[2] are mixed half and
			// half.
			betweenColorsComponent -= colorA;
			return TextOutline.blendColor(colors[colorA], colors[colorB], 
			                              1 - betweenColorsComponent,
			                              betweenColorsComponent);
		}catch(ValidationException15 ve){}
		return null;
	}

	private static String colorToString(Color c)
	{
		// Formats as "[r,g,b,a]", e.g. opaque red becomes "[255,0,0,255]".
		StringBuilder retval = new StringBuilder();
		retval.append("[");
		retval.append(c.getRed()).append(",");
		retval.append(c.getGreen()).append(",");
		retval.append(c.getBlue()).append(",");
		retval.append(c.getAlpha());
		retval.append("]");
		return retval.toString();
	}
	
	public static int blendChannel(int channelA, int channelB, double componentA, double componentB)
	{
		double a = channelA;
		double b = channelB;
		a *= componentA;
		b *= componentB;
		// Weighted sum truncated toward zero: 200 with weight 0.25 plus 100 with weight 0.75 gives
		// 50 + 75 = 125. A result outside 0 to 255 is printed but returned unchanged.
		int retval = (int) (a + b);
		if (retval < 0 || retval > 255)
			System.out.println("TextOutline. failed color: "+retval);
		return retval;
	}

    // componentA and componentB should sum to 1.
    // colors A and B are drawn at these percentages.
    
	public static Color blendColor(final Color colorA, 
                                   final Color colorB, 
                                         double componentA, 
                                         double componentB)
	{
		int r1 = colorA.getRed();
		int g1 = colorA.getGreen();
		int b1 = colorA.getBlue(); 
		int a1 = colorA.getAlpha();

		int r2 = colorB.getRed();
		int g2 = colorB.getGreen();
		int b2 = colorB.getBlue(); 
		int a2 = colorB.getAlpha();

		return makeBlendedColor(r1, g1, b1, a1, r2, g2, b2, a2, 
		                        componentA, componentB);
    }

	public static Color makeBlendedColor(int r1, int g1, int b1, int a1,
                                          int r2, int g2, int b2, int a2,
                                          double componentA, double componentB)
	{
		try{
    		// All four channels, alpha included, use the same pair of weights.
    		return new Color(blendChannel(r1, r2, componentA, componentB),
    	                      blendChannel(g1, g2, componentA, componentB),
    	                      blendChannel(b1, b2, componentA, componentB), 
    	                      blendChannel(a1, a2, componentA, componentB));
		}catch(ValidationException15 ve){}
		return null;
    }
}

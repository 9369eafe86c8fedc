package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.JFrame;

public class ClippingDemo
extends Component
{
	private Image image;
	private int bufferWidth;
	private int bufferHeight;
	private BufferedImage buffer;
	private Graphics2D bufferGraphics;


	public ClippingDemo() throws Exception
	{
		image = AppletUtils.getToolkit().createImage(new URL("http://chat.example/pics/fotos/site.example?n=SampleUser&b="));
	}

	/**
	 * Gives the clip soft, antialiased edges: the clip shape is drawn as an alpha mask into an
	 * offscreen buffer at device resolution, the image is painted atop it, and the buffer is drawn
	 * without a hard clip. Only getScaleX is read, so a uniform scale is assumed.
	 */
	private final synchronized void drawScaledClipped(Graphics2D g, Image image)
	{
		// speichere zuerst die clip
		Shape oldClip = g.getClip();

		// der prozentuelle vergrößerungswert der originalen transformation
		double scale = 1;
		{
			// speichere original transformation
			AffineTransform origTransf = g.getTransform();
			 
			// vergrößerung wird bereits beim skalieren gebraucht um die buffergröße zu ermitteln
			scale = origTransf.getScaleX();
	
			System.out.println("Scale: " + scale);
		}
		// der zu zeichnende bereich
		Rectangle bounds = oldClip.getBounds();
		// Grows the area by one pixel left and up and two right and down, so antialiased edge
		// pixels fit. Example: 97x97 at -48 becomes 100x100 at -49.
		bounds.x--;
		bounds.y--;
		bounds.width += 3;
		bounds.height += 3;
		// x/y Werte werden auf den scale angewendet
		bounds.x = (int) Math.round(bounds.x * scale);

		// With scale 1.5: x = round(-73.5) = -73, width = 150.
		bounds.y = (int) Math.round(bounds.y * scale);
		
		// breite muss genauso wie die breite des images auf den scale sein
		bounds.width = (int) Math.round(bounds.width * scale);
		bounds.height = (int) Math.round(bounds.height * scale);
		
		// Skips images whose size is not yet known (non-positive) and clips that scale to zero
		// pixels.
		if ((image.getWidth(null) > 0) && (image.getHeight(null) > 0) && (bounds.width > 0) && (bounds.height > 0))
		{
			// fehlt der buffer oder ist er zu klein, muss er neu erstellt werden
			if (buffer == null || bufferWidth < bounds.width || bufferHeight < bounds.height)
			{
				if (bufferGraphics != null) bufferGraphics.dispose();
				// The buffer only grows, so it may be larger than bounds; it is cleared whole.
				bufferWidth = Math.max(bufferWidth, bounds.width);
				bufferHeight = Math.max(bufferHeight, bounds.height);
				
				// buffer erstellen
				GraphicsConfiguration gc = g.getDeviceConfiguration();
				buffer = gc.createCompatibleImage(bufferWidth, bufferHeight, Transparency.TRANSLUCENT);

				bufferGraphics = buffer.createGraphics();
				
				System.out.println("W: " + bufferWidth + " H: " + bufferHeight);
			}
			
			// erzeuge maske und setze diese
			Graphics2D gb = bufferGraphics;
			{
				/* clear this buffer */
				gb.setComposite(AlphaComposite.Clear);
				gb.fillRect(0, 0, bufferWidth, bufferHeight);

				// Device offset first, then scale, so mask and image land at device pixels; undone
				// in reverse order below.
				gb.translate(-bounds.x, -bounds.y);
				gb.scale(scale, scale);

				gb.setComposite(AlphaComposite.Src);
				gb.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				gb.setColor(Color.WHITE);

				gb.fill(oldClip);
				
				/* paint image with mask */
				gb.setComposite(AlphaComposite.SrcAtop);
				gb.drawImage(image, 0, 0, this);

				gb.scale(1 / scale, 1 / scale);
				gb.translate(bounds.x, bounds.y);
			}
			
			// The old clip would cut the soft edge again.
			g.setClip(null);

			g.scale(1 / scale, 1 / scale);
			g.translate(bounds.x, bounds.y);

			g.drawImage(buffer, 0, 0, null);

			g.translate(-bounds.x, -bounds.y);
			g.scale(scale, scale);

			/* restore old clip */
			g.setClip(oldClip);
		}
	}

	private final void drawImageSafely(Graphics2D g, Image image)
	{
		try
		{
			g.drawImage(image, 0, 0, null);
		}
		catch (RenderException7 e) { }
	}
	
	@Override
	public void paint(Graphics g)
	{
		// Kept to 16 bits, so the pulse jumps every 65.5 seconds.
		int ticks = (int) (System.currentTimeMillis() & (65535L));
		Graphics2D g2 = (Graphics2D) g;
		g2.scale(1, 1);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setColor(Color.RED);
		g2.fillRect(10, 10, 400, 400);

		g2.setColor(Color.GREEN);
		g2.fillOval(20, 20, 90, 90);

		// scale
		float radius = (float) Math.sin(ticks / 1000f);
		float scale = 1;
		float factor = 0.8f; // 80% scalierung
		// Scale swings between 0.2 and 1.8, never zero, so 1/scale stays finite.
		float max = (scale + radius * factor);
		// clip ring
		Ellipse2D.Double clipOuterMask = new Ellipse2D.Double(0d, 0d, 97d, 97d);
		// Centered on the origin, so the ring sits at (200, 200) after the translate below.
		clipOuterMask = new Ellipse2D.Double(-48d, -48d, 97d, 97d);
		Shape clipRingMask = clipOuterMask;

		// center ring
		g2.translate(200, 200);

		// draw
		// color mask
		g2.setClip(clipRingMask);

		// draw scaled image
		
		g2.translate(-image.getWidth(this) / 2, -image.getHeight(this) / 2);
		g2.scale(max, max);
		drawScaledClipped(g2, image);
		
		// Wiederherstellen
		g2.translate(image.getWidth(this) / 2, image.getHeight(this) / 2);
		
		// wieder zurück zur normalen possition
		g2.translate(-200, -200);
		
		// Asks for the next frame, giving about 20 updates per second.
		repaint(50L);
	}

	public static void main(String[] args) throws Exception
	{
		JFrame frame = new FadingFrame("Test Clipping");
		
		frame.add(new ClippingDemo());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(640, 480);
		frame.setVisible(true);
	}
}

/*
 * Draws a timed overlay made of a translucent white wash and a two-layer sun that slides in,
 * pauses, then slides out while spinning. The constructor fixes the start, end and fade timestamps
 * from one clock reading. Each paintRegion call draws the wash, then the sun. drawSun keeps its
 * last position and frame in fields so the exit movement continues from where the entry stopped.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class WeatherSun extends CachedImage {
	private static final long nanosPerMilli = 1000000L;
	private static long nanosPerSecond;

	public final long duration;
	public final long fadeDuration;
	private long startTime;
	private long endTime;
	private long fadeStart;
	public String sunImagePath1;
	public AnimatedImage sunImage1;
	public String sunImagePath2;
	public AnimatedImage sunImage2;
	public int positionX;
	public int positionY;
	public Position currentFrame;
	public int frameCounter;

	static {
		try	{
			nanosPerSecond = nanosPerMilli*1000L;
		}
		catch(RenderException36 ignored)		 {
		}
	}

	public WeatherSun(ChatFrame chatFrame, ClientContext context,
			TextLabel2 label, Hashtable properties) {
		super(context, properties, 0);
		// The run lasts 18 s and the middle pause lasts 8 s, both in nanoseconds.
		duration = 18*nanosPerSecond;
		fadeDuration = 8*nanosPerSecond;
		sunImagePath1 = "features/wettergott/ft_sonne1.png";
		sunImagePath2 = "features/wettergott/ft_sonne2.png";
		positionX = 0;
		positionY = 0;
		currentFrame = null;
		frameCounter = 0;
		{
			long now = now();
			startTime = now;
			endTime = now + duration;
			// The pause is centred on the run: 18/2 − 8/2 = 5 s, so it lasts from 5 s to 13 s
			// after the start.
			fadeStart = now+(duration/2 - fadeDuration/2);
		}
		sunImage1 = loadPic(sunImagePath1);
		sunImage2 = loadPic(sunImagePath2);
	}

	@Override
	public boolean isEnabled() {
		return(true);
	}

	@Override
	public boolean paintRegion(Graphics g, int x, int y,
			int width, int height, ImageObserver imageObserver) {
		try	{
			drawFade(g, width, height);
			drawSun(g, width, height, imageObserver);
			{
				long now = now();
				// The result is true only once endTime has passed. It is false while the run
				// continues or when rendering throws.
				return(now > endTime);
			}
		}
		catch(RenderException36 e)		 {
			return(false);
		}
	}

	private final void drawSun(Graphics g, int width,
			int height, ImageObserver imageObserver) {
		Graphics2D g2 = (Graphics2D) g;
		AffineTransform tmpXform = g2.getTransform();
		long now = now();
		float progressFraction = fractionSince(startTime,
				(int) (duration/nanosPerMilli));
		int x = positionX;
		int y = positionY;
		Position frame = currentFrame;
		double midpoint = ((double) width)/2.0D;
		// Between fadeStart and fadeStart + fadeDuration neither branch runs, so the stored x, y
		// and frame are reused and the sun holds still.
		if (now < fadeStart) {
			// sun moves in towards the middle
			float pathFraction = fractionSince(startTime,
					(int) ((fadeStart-startTime)/nanosPerMilli));
			x = (-300) + (int)
					((midpoint+80) * pathFraction);
			y = (int) (height*0.15D);
			frame = Position.makeVector((int)
					midpoint, 250, 180, pathFraction, null);
		}
		else if (now > fadeStart + fadeDuration) {
			// sun moves out, starting from the last reached height
			if(frameCounter == 0) {
				// The exit height is captured once, on the first exit paint, from the last stored
				// position plus the frame offset.
				frameCounter = (int) (positionY + currentFrame.posY);
			}
			// The exit phase length is 18 − (9 + 4) = 5 s, matching the entry phase.
			float pathFraction = fractionSince(fadeStart +
					fadeDuration, (int) ((duration - (duration/2 +
							fadeDuration/2))/nanosPerMilli));
			// At exit fraction 0 this equals the entry's end point −300 + midpoint + 80, so there
			// is no jump.
			x = (-300) + (int) (midpoint+80) + (int)
					((midpoint+150) * pathFraction);
			y = frameCounter;
			frame = Position.makeVector((int)
					midpoint+150, -250, -62, pathFraction, null);
		}

		positionX = x;
		positionY = y;
		currentFrame = frame;

		g2.translate(x, (int) (y+frame.posY));
		// Over the run, layer one turns +1 revolution. The second rotate adds −2 revolutions, so
		// layer two ends at −1 and the layers counter-rotate.
		g2.rotate(progressFraction*2.0F*Math.PI,
				204.0, 204.0);
		cacheImage(sunImage1.getDisplayImage());
		sunImage1.drawAt(g, 0, 0, imageObserver);
		cacheImage(sunImage2.getDisplayImage());
		g2.rotate(progressFraction*(-2.0F)*2.0F*Math.PI,
				204.0, 204.0);
		sunImage2.drawAt(g, 0, 0, imageObserver);
		// Restoring the transform keeps later painting on this Graphics unshifted.
		g2.setTransform(tmpXform);
	}

	private final void drawFade(Graphics g, int width, int height) {
		float fadeInFraction = fractionSince(startTime,
				(int) ((duration/3)/nanosPerMilli));
		float progressFraction =  fractionSince(startTime + ((duration*2)/3),
				(int) ((duration/3)/nanosPerMilli));
		float fadeAlpha = progressFraction;
		final Color tmpColor = g.getColor();
		final float tmpAlpha = GraphicsUtil.getScale(g);
		long now = now();
		{
			// After 12 s the wash alpha is 0.4 × (1 − fraction), after 6 s it is a flat 0.4, and
			// before that it is 0.4 × fadeInFraction.
			long scheduled = startTime + (duration*2/3);
			if(now > scheduled) {
				GraphicsUtil.setAlpha(g, (float) (0.4 * (1.0F - fadeAlpha)));
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, width, height);
			}
			else {
				now = now();
				scheduled = startTime + (duration/3);
				if(now > scheduled) {
					GraphicsUtil.setAlpha(g, 0.4F);
					g.setColor(Color.WHITE);
					g.fillRect(0, 0, width, height);
				}
				else {
					GraphicsUtil.setAlpha(g, (float) (0.4 * fadeInFraction));
					g.setColor(Color.WHITE);
					g.fillRect(0, 0, width, height);
				}
			}
		}
		// Colour and alpha are restored so that the caller's later drawing is unaffected.
		g.setColor(tmpColor);
		GraphicsUtil.setAlpha(g, tmpAlpha);
	}

	@Override
	public void paintImage(Graphics g, int x, int y,
			ImageObserver imageObserver) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public int getWidgetWidth() {
		return(0);
	}

	@Override
	public int getWidgetHeight() {
		return(0);
	}

	@Override
	public String getWidgetName() {
		return("WeatherSun");
	}
}

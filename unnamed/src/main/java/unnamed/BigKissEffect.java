/*
 * Shows a timed kiss overlay on a region for ten seconds, built from the "nr" attribute: one large
 * kiss in the centre, or that many small kisses at fixed spots with staggered starts. The
 * constructor builds every sprite up front and each sprite fixes its own timeline from the clock
 * at that moment. paintRegion draws all sprites on each call and reports when the effect is over.
 * Each sprite plays its animation, shows a mark 1.6 s after it starts, and fades the mark out over
 * its last three seconds.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class BigKissEffect extends CachedImage
{
	private static final long MICROS_PER_SECOND = 1000000L;
	/**
	 * Ten seconds in nanoseconds, the time base used by every timestamp here.
	 */
	final public long DURATION = TimeUnit.SECONDS.toNanos(10);
	
	private int count; 
	private String bigAnimationPath;
	private String smallAnimationPath1;
	private String smallAnimationPath2;
	private String bigMarkPath;
	private String smallMarkPath1; 
	private String smallMarkPath2;
	
	/**
	 * Fractional screen coordinates for the small kisses; sprite i uses entry i of this array and
	 * of yPositions, and each array holds ten entries.
	 */
	public double [] xPositions =
		{
			0.9, 0.2, 
			0.7, 0.55,
			0.30, 0.60,
			0.4, 0.9,
			0.45, 0.8
		};
	
	public double [] yPositions =
		{
			0.8, 0.2, 
			0.45, 0.7,
			0.50, 0.1,
			0.9, 0.3,
			0.3, 0.8
		};
	
	/**
	 * Fixed when the object is created, so the whole effect ends ten seconds after construction.
	 */
	private long endTime = now() + DURATION;
	private ArrayList<KissSprite> sprites;
	
	public BigKissEffect(ClientContext context, Hashtable attributes) 
	{
		super(context, attributes, 0);
		
		this.count = Integer.parseInt(getStringOr("nr", "1"));
		this.bigAnimationPath = "features/bigkiss/ft_bigkiss_big-ani.gif";
		this.smallAnimationPath1 = "features/bigkiss/ft_bigkiss_smal-ani_01.gif";
		this.smallAnimationPath2 = "features/bigkiss/ft_bigkiss_smal-ani_02.gif";
		this.bigMarkPath = "features/bigkiss/ft_bigkiss_big-mark.png";
		this.smallMarkPath1 = "features/bigkiss/ft_bigkiss_smal-mark_01.png"; 
		this.smallMarkPath2 = "features/bigkiss/ft_bigkiss_smal-mark_02.png";
	
		final Random random = new Random();
		
		this.sprites = new ArrayList<KissSprite>();
		
		if (count == 1)
		{
			sprites.add(new KissSprite(0.5, 0.5, 0, DURATION, 
					bigAnimationPath, bigMarkPath));
		}
		else
		{
			// MICROS_PER_SECOND times 1000 converts to nanoseconds, so each kiss takes 0.75 s (or
			// 0.5 s from eight kisses on) off the lifetime; for example count 4 gives 10 - 3 = 7 s
			// per sprite.
			long duration = count < 8 ? 
					DURATION - count * 750 * MICROS_PER_SECOND : 
					DURATION - count * 500 * MICROS_PER_SECOND;
			
			for (int i = 0; i < count; i++)
			{
				boolean mod = random.nextBoolean();
				
				sprites.add(new KissSprite(xPositions[i], yPositions[i],
						count < 8 ? i : i / 2.0, duration,
						mod ? smallAnimationPath1 : smallAnimationPath2,
								mod ? smallMarkPath1 : smallMarkPath2));
			}
		}
	}
	
	@Override
	public boolean paintRegion(Graphics g, int x0, int x1, int width,
			int height, ImageObserver context) {
		
		// Positions scale with width and height only; x0 and x1 are passed through but not used
		// for placement.
		for (KissSprite sprite : sprites)
			sprite.draw(g, x0, x1, width, height, context);		
		
		// Returning true signals that the effect has run past its ten seconds.
		return now() > endTime;
	}
	
	@Override
	public void paintImage(Graphics g, int x, int y, ImageObserver context)
	{
	}

	@Override
	public String getWidgetName()
	{
		return "BigKiss";
	}
	
	@Override
	public boolean isEnabled()
	{
		return true;
	}

	private class KissSprite
	{
		private final double posX;
		private final double posY;
		private final long startTime;
		private final long endTime;
	
		// Times at which the mark appears and starts to fade out, in nanoseconds.
		private long fadeInTime;
		private long fadeOutStart;
		
		private long clock;
		
		private AnimatedImage mainImage;
		private AnimatedImage markImage;
		
		public KissSprite(double x, double y, double startInSeconds, long durationNanos,
				String animation, String mark)
		{
			this.posX = x;
			this.posY = y;
			
			// Each sprite gets its own copy() of the animation, while the mark uses loadPic's
			// result directly.
			this.mainImage = loadPic(animation).copy();
			this.markImage = loadPic(mark);
			
			long now = now();
			// Converts the offset to nanoseconds, e.g. 1.5 s becomes now + 1,500,000,000.
			this.startTime = (long)(startInSeconds * 1000 * MICROS_PER_SECOND 
					+ now);
			this.endTime = startInSeconds == 0 ?
					now + durationNanos : 
						startTime + durationNanos;
						
			this.fadeInTime = startInSeconds == 0 ? 
					now + TimeUnit.MILLISECONDS.toNanos(1600) : 
						startTime + TimeUnit.MILLISECONDS.toNanos(1600);
			this.fadeOutStart = endTime - TimeUnit.MILLISECONDS.toNanos(3000);
			// The fade below is measured over clock - fadeOutStart, which is always the fixed 3000
			// ms window.
			this.clock = endTime;
		}
		
		public void draw(Graphics g, int x0, int x1, int width, int height,
				ImageObserver context)
		{
			try
			{
				// Draw animation.
				drawMain(g, x0, x1, width, height, context);
				
				// Draw fade in / out and mark.
				drawMarkFade(g, x0, x1, width, height, context);
			}
			catch (SpriteException ex) {}
		}
		
		final private void drawMain(Graphics g, int x0, int x1, int width, int height,
				ImageObserver context)
		{		
			try
			{
				// Strict bounds, so the animation is hidden at exactly startTime and endTime; the
				// centre is (width*posX, height*posY), e.g. 800*0.2 = 160.
				if (now() > startTime && now() < endTime)
				{
					cacheImage(mainImage.getDisplayImage());
					mainImage.drawAt(g, (int)(width * posX) -
							mainImage.getWidth(context) / 2,
							(int)(height * posY) -
							mainImage.getHeight(context) / 2, context);
				}
			}
			catch (SpriteException ex) {}
		}
		
		final private void drawMarkFade(Graphics g, int x0, int x1, int width, int height,
				ImageObserver context)
		{
			long now = now();
			
			// Once visible the mark has no upper time limit here; after fadeOutStart it is always
			// drawn through the fade branch.
			if (now >= fadeInTime)
			{
				if (now < this.fadeOutStart)
				{
					// Fade in is done, just draw the mark.
					cacheImage(markImage.getDisplayImage());
					markImage.drawAt(g, (int)(width * posX) -
							markImage.getWidth(context) / 2,
							(int)(height * posY) -
							markImage.getHeight(context) / 2, context);
				}
				else
				{
					// Draw with fade out.
					double fraction = (int)((this.clock - this.fadeOutStart) / MICROS_PER_SECOND );
					GraphicsUtil.setAlpha(g, 1.0f - fractionSince(this.fadeOutStart, fraction));
					
					cacheImage(markImage.getDisplayImage());
					markImage.drawAt(g, (int)(width * posX) -
							markImage.getWidth(context) / 2,
							(int)(height * posY) -
							markImage.getHeight(context) / 2, context);
					
					// Reset alpha back to normal.
					GraphicsUtil.setAlpha(g, 1.0f);
				}
			}
		}
	}

	@Override
	public int getWidgetWidth()
	{
		return 0;
	}

	@Override
	public int getWidgetHeight()
	{
		return 0;
	}

	@Override
	public void dispose()
	{
	}
}

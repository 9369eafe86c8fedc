/*
 * Plays a timed disco animation: paintImage draws a backlight and a grid of bouncing reflections,
 * and paintRegion draws a lowering disco ball, a sweeping spotlight and a randomly swapped dancing
 * figure. The constructor fixes every deadline in nanoseconds from getStartTime(), and fadeAlpha
 * turns them into one opacity that scales several layers. Each frame swap runs on a FrameSwapper
 * thread, which writes currentFrame, lastFrameIndex and the swap deadlines back into this object's
 * public fields. From lateStart on, a fixed fallback figure in the bottom-right corner replaces
 * the spotlight and frames.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class DiscoJamesScene extends CachedImage {
	
	/**
	 * Durations are in milliseconds; the constructor converts them to nanoseconds by multiplying
	 * by 1000000L.
	 */
	public final int fadeInMs = 7000;
	public final int fadeOutMs = 4000;
	public final int holdMs = 15000;
	public final int pulseMs = 10000;
	public final int loopMs = 60000;
	/**
	 * Timeline: fade in until 7 s, spotlight sweep from 15 s, fallback figure from 75 s, fade out
	 * from 81 s, end at 85 s.
	 */
	public final int sceneDurationMs = 85000;
	public final int bounceStepMs = 500;
	public final int rowSpacing = 135;
	public final int sweepWidth = 90;
	/**
	 * 16 * 19 + 3 = 307, and 307 squared is the 94249 used as the fade radius in drawReflections.
	 */
	public final int edgeMargin = 16 * 19 + 3;
	public final int discoBallHeight = 11 * 17;
	public final long fadeInUntil;
	public final long fadeOutFrom;
	public final long endTime;
	public final long spinStart;
	public final long lateStart;
	public Image discoBallImage;
	public Image backlightImage;
	public Image reflectionImage;
	public Image spotlightImage;
	public Image currentFrame;
	public Image previousFrame;
	public Image fallbackImage;
	public long lastFrameTime;
	public long nextSwapTime;
	public long frameHoldUntil;
	/**
	 * -1 matches no array index, so the first swap may pick any frame.
	 */
	public int lastFrameIndex = -1;
	public String[] frameFiles = new String[] {
			"features/disco_lights/james_dance_001.gif",
			"features/disco_lights/james_dance_002.gif",
			"features/disco_lights/james_dance_003.gif",
			"features/disco_lights/james_dance_004.gif",
	};
	public String fallbackFile = "features/disco_lights/sm_james-wave.gif";
	/**
	 * Display times in milliseconds, indexed like frameFiles and read by FrameSwapper.
	 */
	public int[] frameDurations = new int[] { 1600, 1600, 1600, 1600 };
	
	public DiscoJamesScene(ClientContext context, Hashtable properties) {
		super(context, properties, 0);
		
		/*
		 * First get all frame images in the background, to avoid pauses later.
		 */
		Thread loadingThread = new Thread() {
			public void run() {
				for (int i=0; i<frameFiles.length; i++) {
					loadPic(frameFiles[i]);
				}
			}
		};
		loadingThread.setDaemon(true);
		loadingThread.start();
		
		discoBallImage = loadPic("features/disco_lights/discoball.gif").getDisplayImage();
		backlightImage = loadPic("features/disco_lights/backlight.png").getDisplayImage();
		spotlightImage = loadPic("features/disco_lights/spotlight.png").getDisplayImage();
		reflectionImage = loadPic("features/disco_lights/reflection.png").getDisplayImage();

		// The long multiplier keeps the arithmetic in long; 85000 * 1000000 would overflow int.
		fadeInUntil = getStartTime() + fadeInMs * 1000000L;
		fadeOutFrom = getStartTime() + (sceneDurationMs - fadeOutMs) * 1000000L;
		endTime = getStartTime() + sceneDurationMs * 1000000L;
		
		spinStart = getStartTime() + holdMs * 1000000L;
		lateStart = getStartTime() + (sceneDurationMs - pulseMs) * 1000000L;
	}
	
	@Override
	public int getWidgetWidth() {
		return 0;
	}

	@Override
	public int getWidgetHeight() {
		return 0;
	}

	@Override
	public String getWidgetName() {
		return "DiscoJames";
	}

	@Override
	public void dispose() {
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public void paintImage(Graphics g, int paintedWidth, int paintedHeight, ImageObserver observer) {
		try {
			drawBacklight(g, paintedWidth, paintedHeight, observer);
			drawReflections(g, paintedWidth, paintedHeight, observer);
		} catch (PaintException e) {
			// skip this frame
		}
	}
	
	@Override
	public boolean paintRegion(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
		try {
			drawDiscoBall(g, width, height, observer);
			drawSpotAndFrame(g, width, height, observer);
			// Reports true once the scene's end time has passed; a failed paint reports false.
			return currentTime() > endTime;
		} catch (PaintException e) {
			return false;
		}
	}
	
	private void drawSpotAndFrame(Graphics g, int width, int height, ImageObserver observer) {
		long now = currentTime();
		if (now > lateStart) {
			if (fallbackImage == null) {
				// Loaded on first use only, then reused from the field.
				fallbackImage = loadPic(fallbackFile).copy().getDisplayImage();
			}
			g.drawImage(fallbackImage, width - fallbackImage.getWidth(null), height - fallbackImage.getHeight(null), observer);
			cacheImage(fallbackImage);
			return;
		}
		
		// the spotlight sweeps from left of the screen to beyond its right edge
		float spin = fractionSince(spinStart, loopMs);
		int spotlightXOffset = 140;
		// With width 800, spin 0 gives x = -140 and spin 1 gives 800 + 280 - 140 = 940, so the
		// centre moves from 140 px left of the screen to 140 px past its right edge.
		int x = (int) ((width + 2 * spotlightXOffset) * spin) - spotlightXOffset;
		cacheImage(spotlightImage);
		g.drawImage(spotlightImage, x-spotlightImage.getWidth(null)/2, height-spotlightImage.getHeight(null), observer);
		
		if ((frameHoldUntil < now)) {
			previousFrame = null;
		}
		// nextSwapTime starts at 0, so the first paint triggers a swap. Pushing it 900 ms ahead
		// stops further threads being started while FrameSwapper loads; the swapper then resets it
		// from the frame's duration.
		if ((nextSwapTime - 150000000L < now)) {
			previousFrame = currentFrame;
			// FrameSwapper overwrites this with its appearance time plus 100 ms, so the old frame
			// stays drawn until just after the new one shows.
			frameHoldUntil = nextSwapTime + 5000000000L;
			nextSwapTime = now + 900000000L;
			new FrameSwapper(this).start();
		}
		
		if (previousFrame != null) {
			cacheImage(previousFrame);
			g.drawImage(previousFrame, x-currentFrame.getWidth(null)/2, height-currentFrame.getHeight(null), observer);
		}
		if (currentFrame != null) {
			cacheImage(currentFrame);
			g.drawImage(currentFrame, x-currentFrame.getWidth(null)/2, height-currentFrame.getHeight(null), observer);
		}
	}

	private void drawDiscoBall(Graphics g, int paintedWidth, int paintedHeight, ImageObserver observer) {
		float multiplier = fadeAlpha();
		// At alpha 0 the ball sits just above the top edge; at alpha 1 its bottom reaches y = 187,
		// so it drops in during the fade-in and rises during the fade-out.
		int y = (int) (discoBallHeight * multiplier) - discoBallImage.getHeight(null);
		int x = paintedWidth / 2 - discoBallImage.getWidth(null) / 2;
		cacheImage(discoBallImage);
		g.drawImage(discoBallImage, x, y, null);
	}

	private void drawBacklight(Graphics g, int width, int height, ImageObserver observer) {
		float yScale = 4;
		float xScale = 4;
		float scale = xScale < yScale ? yScale : xScale;
		cacheImage(backlightImage);
		GraphicsUtil.setAlpha(g, fadeAlpha());
		// Offsetting by twice the image width centres it, since the drawn width is four times the
		// image width.
		g.drawImage(backlightImage, width/2 - backlightImage.getWidth(null) * 2, 0, (int) (backlightImage.getWidth(null) * scale), (int) (backlightImage.getHeight(null) * scale), observer);
		GraphicsUtil.setAlpha(g, 1.0f);
	}

	private float fadeAlpha() {
		float alpha;
		long now = currentTime();
		if (now < fadeInUntil) {
			alpha = fractionSince(getStartTime(), fadeInMs);
		} else if (now >= fadeOutFrom) {
			alpha = 1 - fractionSince(fadeOutFrom, fadeOutMs);
		} else {
			alpha = 1.0f;
		}
		return alpha;
	}
	
	private void drawReflections(Graphics g, int width, int height, ImageObserver observer) {
		float alpha = fadeAlpha();
		
		int horizontalOverflow = (int) (sweepWidth * alpha);
		int maxY = (int) (rowSpacing * alpha);
		int centerX = width / 2 - 32;
		
		// snap to the start of the current 500ms beat
		long now = currentTime();
		long beat = bounceStepMs * 1000000L;
		// Rounds now down to a multiple of 500 ms, so rowOffset is measured from the start of the
		// current beat.
		now = now - now % beat;
		float rowOffset = fractionSince(now, bounceStepMs);
		
		cacheImage(reflectionImage);
		
		// Positions step by 55 px, shifted by rowOffset so the grid bounces each beat; currentRow
		// is used as the horizontal draw position.
		for (int ypos=(int)(rowOffset*55); ypos<1535; ypos+=55) {
			int currentRow = 1535 - ypos;
			
			for (int xpos=-edgeMargin; xpos<horizontalOverflow+edgeMargin; xpos+=50) {
				// rows bend into a parabola the further they are from the centre
				double xRatio = ((float)(xpos - maxY)) / 500;

				int coefficient = 100;

				float rowDifference = coefficient * (currentRow - centerX);
				// When currentRow equals centerX the factor is 0, so yRatio reduces to xpos + maxY
				// - 150.
				double factor = rowDifference / 2020.0F;
				double factorSquared = Math.pow(factor, 2);
				double yRatio = xRatio * factorSquared + (xpos + maxY - 150);
				int realY = (int) yRatio;
				
				// fade out with the squared distance, over a radius of 307 pixels
				int dx = centerX - currentRow;
				int dy = horizontalOverflow - realY;
				float distanceSquared = dx * dx + dy * dy;
				float r = distanceSquared / 94249.0F;
				GraphicsUtil.setAlpha(g, alpha * (1.0f - r));
				
				g.drawImage(reflectionImage, currentRow, realY, observer);
			}
		}
		
		// Restores full opacity for whatever is painted next.
		GraphicsUtil.setAlpha(g, 1.0f);
	}
	
}

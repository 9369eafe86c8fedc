package unnamed;

import base.HyperList;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws animated sparkle images along hover text.
 **/
public class SparkleTextRenderer implements TextRenderer {
	/**
	 * Set once the preload task with the longest delay has run; sparkles
	 * are only drawn after that.
	 **/
	public static volatile boolean stopped;

	/**
	 * Time in milliseconds when this class was initialised.
	 **/
	public static long startTime;

	/**
	 * Vertical offset of the sparkle for each phase.
	 **/
	public static int[] bobOffsets;

	/**
	 * Delay in milliseconds for each phase.
	 **/
	public static int[] phaseDelays;

	static {
		try {
			stopped = false;
			startTime = System.currentTimeMillis();
			bobOffsets = new int [] {0, -3, 5, -2, 1};
			phaseDelays = new int[]{0, 6000, 2000, 0, 3500};
		} catch (SparkleException e) {
		}
	}


	/**
	 * The loading options to use for the sprite sheet.
	 **/
	private final HyperList.LoadOptions loadOptions;
	private final ImageLoader resources;
	/**
	 * Loaded sparkle images keyed by URL.
	 **/
	private final Map<String, AnimatedImage> frames = new HashMap<String, AnimatedImage>();

	/**
	 * Constructor for the SparkleTextRenderer class.
	 *
	 * @param resources
	 *            the loader used for the sparkle images
	 * @param loadOptions
	 *            the options passed to the loader
	 **/
	public SparkleTextRenderer(ImageLoader resources, HyperList.LoadOptions loadOptions) {
		this.loadOptions = loadOptions;
		this.resources = resources;
		preloadFrames(resources);
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean drawAlignedText(Graphics graphics, String font,
			String text, int style, int size, int color, Rectangle area,
			int hAlign, int vAlign) {
		return false;
	}

	@Override
	public boolean drawButtonText(Graphics graphics, String text,
			String font, int style, int size, Rectangle area) {
		return false;
	}

	@Override
	public boolean drawHoverText(Graphics graphics, String font,
			String text, int style, int size, Rectangle area) {
		// Until the longest preload task has run, or for a very negative style, nothing is drawn
		// but true is still returned, so the hover text counts as handled.
		if (!stopped || style < -1000) {
			return true;
		}
		final Font oldFont = graphics.getFont();
		final FontMetrics fm = TextUtils.getFontMetrics(oldFont);
		final int height = fm.getHeight();
		/*
		 * Get the image used for the animation.
		 **/
		final AnimatedImage frames = getFrame(0L);
		final Shape oldClip = graphics.getClip();

		final int frameW = frames.getWidth(null);
		final int frameH = frames.getHeight(null);
		/* Get the image in its current animation state */
		final Image animImg = frames.getDisplayImage();
		/* Center the sparkle vertically on the text */
		final int animY = size - height / 2 - frameH / 2;
		/* Now offset these to the current font by looking at the descent */
		final int descent = fm.getDescent();
		final int boxY = animY + descent;
		// The style argument serves as the starting x position, and area.width as the bound on x.
		int boxX = style;
		final int boxW = area.width;

		final Rectangle clip = new Rectangle(boxX, boxY, fm.stringWidth(text), frameH);

		graphics.setClip(clip);
		/*
		 * If very little room is available, draw the sparkles side by side
		 * without animation.
		 **/
		double w_15 = clip.width;
		// The clip is as wide as the rendered text; when it holds less than one and a half
		// sparkles, they are laid edge to edge with no fade or bob.
		if (w_15 < 1.5 * frameW) {
			// Each frame is placed one width further on, at least 1 pixel, so the loop always
			// ends.
			while (frameW > 0 && boxX < boxW) {
				graphics.drawImage(animImg, boxX, boxY, null);
				boxX = boxX + Math.max(1, frameW);
			}
			graphics.drawImage(animImg, boxX, boxY, null);
		} else {
			int step = 0;

			long now = System.currentTimeMillis();
			while (frameW > 0 && boxX < boxW) {
				// The step advances before use, so the first sparkle takes phase 1, not 0, and the
				// phases then cycle through all five entries.
				step = (step + 1) % bobOffsets.length;
				// Looking up each phase's image here fills the cache with one entry per delay,
				// though the drawn image comes from the delay-0 frame.
				getFrame(phaseDelays[step]);
				/* Fade each sparkle in and out following a sine wave shifted by its phase delay */
				double phase = (now - startTime + phaseDelays[step]) / 3000.0;
				phase = Math.sin((float) phase);
				// Scaling by 1.3 and capping at 1 keeps a sparkle fully opaque for part of each
				// half-wave; at |sin| = 0.5 alpha is 0.65.
				float alpha = Math.min(1.0F, Math.abs((float) phase) * 1.3F);
				GraphicsUtil.setAlpha(graphics, alpha);

				graphics.drawImage(animImg, boxX, boxY + bobOffsets[step], null);
				// Sparkles overlap by a third of a frame; with a 30-pixel frame each step moves 20
				// pixels, and never less than 1.
				boxX = boxX + Math.max(1, (frameW << 1) / 3);
			}
			graphics.drawImage(animImg, boxX, boxY, null);
			/* Disabling the alpha so this does not affect later drawing */
			GraphicsUtil.setAlpha(graphics, 1.0f);
		}

		// The caller's clip is restored after drawing.
		graphics.setClip(oldClip);
		return true;
	}

	@Override
	public boolean drawShadowText(Graphics graphics, String font,
			String text, int style, int size, Rectangle area, int hALigh) {
		return false;
	}

	/**
	 * Schedules one task per phase that loads the sparkle image for that
	 * phase's delay.
	 **/
	private void preloadFrames(ImageLoader resources) {
		// Once the sparkles are enabled, later renderers schedule no preload tasks.
		if (stopped) {
			return;
		}
		// Only the task with the largest delay, 6000 ms here, gets the flag that enables drawing;
		// with several equal maximum delays, each of them would set it.
		int maxDelay = 0;
		for (int i = 0; i < bobOffsets.length; i++) {
			maxDelay = Math.max(maxDelay, phaseDelays[i]);
		}
		for (int i = 0; i < bobOffsets.length; i++) {
			PreloadTask pt = new PreloadTask(phaseDelays[i],
					(phaseDelays[i] == maxDelay));

			resources.scheduler.schedule(pt);
		}
	}

	private class PreloadTask extends Expirable {
		/**
		 * True for the task with the longest delay.
		 **/
		public boolean finalFrame = false;

		/**
		 * Constructor for the PreloadTask class.
		 * 
		 * @param delay
		 *            delay in milliseconds before the task runs
		 * @param isFinalFrame
		 *            true if running this task enables the sparkles
		 **/
		public PreloadTask(final long delay, final boolean isFinalFrame) {
			// The delay in milliseconds is turned into a nanosecond deadline, for example 2000 ms
			// becomes 2,000,000,000 ns; the name holds the delay so onExpire can parse it back.
			super(AppletUtils.nanoTime() + (delay * 1000 * 1000), delay + "");
			this.finalFrame = isFinalFrame;
		}

		@Override
		public void onExpire() {
			try {
				fetchFrame(SparkleTextRenderer.this, Long.parseLong(getName()));
				/*
				 * The last task enables drawing of the sparkles.
				 **/
				if (finalFrame) {
					stopped = true;
				}
			} catch (SparkleException e) {
			}
		}
	}

	/**
	 * Gets the frame with the given delay.
	 **/
	private AnimatedImage getFrame(final long delay) {
		try {
			return loadFrame(resources, delay);
		} catch (SparkleException e) {
			return null;
		}
	}

	/**
	 * Loads the sparkle image for the given delay, reusing a cached one.
	 *
	 * @param delay
	 *            The delay that is added to the image URL.
	 **/
	private AnimatedImage loadFrame(final ImageLoader resources, final long delay) {

		/**
		 * Append the delay to the image URL.
		 **/
		final String uri;
		{
			StringBuilder builder = new StringBuilder();
			// Each delay gives its own URL and so its own cache key, for example
			// "...gif?ID=2000&suffix=.gif".
			builder =  builder.append("pics/features/pureglamour/pureglamour_sparkle_001.gif?ID=");
			uri = builder.append(delay)
				.append("&suffix=.gif").toString();
		}

		AnimatedImage frame = frames.get(uri);
		if (frame == null) {
			// A missing image is loaded once and stored, so later calls for the same delay reuse
			// it.
			frame = resources.loadImage(uri, loadOptions);
			frames.put(uri, frame);
		}
		return frame;
	}

	/**
	 * Gets the frame with the given delay from the given renderer, or null
	 * on failure.
	 *
	 * @param renderer
	 *            The current sparkle text renderer.
	 **/
	public static AnimatedImage fetchFrame(
			final SparkleTextRenderer renderer, long delay) {
		try {
			return renderer.getFrame(delay);
		} catch (SparkleException e) {
			return null;
		}
	}

	@Override
	public boolean drawAlphaText(Graphics graphics, String font,
			String text, int style, int size, Rectangle area, int alpha) {
		return false;
	}

	@Override
	public boolean isActive() {
		return false;
	}
}

/*
 * Draws a text label with a bold, black-outlined fill and a pulsing red alert outline, with a
 * background image and an asteroid image drawn behind it. The constructor loads both images and
 * starts two timer chains. One raises and then lowers fadeAlpha. The other refetches the asteroid
 * image every 20 seconds and restarts the fade. paint reads fadeAlpha as those timers change it,
 * paintShadow places the asteroid according to the text width, and the remaining boolean hooks
 * return false.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Map;

public class AsteroidCrashAnimation implements Renderer {
	private static final int PADDING = 10;
	/**
	 * Period of the self-rescheduling reload in loadAsteroidAsync; each reload also restarts the
	 * fade.
	 */
	private static final int LOAD_DELAY_MILLIS = 20000;
	private static final String BACKGROUND_PATH = "pics/features/asteroidenabsturz/bg.png";
	private static final String ASTEROID_PATH = "pics/features/asteroidenabsturz/asteroid...alwayscopy.gif";

	private final Color COLOR = new Color(68, 187, 198);
	private final Color ALERT_COLOR = new Color(235, 30, 25);

	private final HyperList view;

	private Map<String, String> params;

	private final AppContext2 loader;
	private final AnimatedImage background;
	private AnimatedImage asteroidImage;

	/**
	 * Climbs to 800 and falls back to 0 in steps of 20; paint clamps it to 255, so the alert is
	 * fully opaque while the value is between 255 and 800.
	 */
	private int fadeAlpha = 0;
	private boolean positive = true;

	public AsteroidCrashAnimation(AppContext2 loader, HyperList view) {
		this.loader = loader;
		this.view = view;
		background = loader.loadImage(BACKGROUND_PATH, view);
		asteroidImage = loader.loadImage(ASTEROID_PATH, view);
		startFadeIn();
		loadAsteroidAsync();
	}

	@Override
	public boolean paint(Graphics g, RenderContext context) {
		FontMetrics fm = g.getFontMetrics();
		Font dataFont = fm.getFont();
		Font font = dataFont.deriveFont(Font.BOLD);
		g.setFont(font);

		RenderContext fillCtx = context;
		Rectangle bounds = fillCtx.bounds;
		// bounds is the Rectangle held by context, so this width change is also seen by the
		// caller; "abc" measuring 20 px gives 20 + 4 + 10 = 34.
		bounds.width = g.getFontMetrics().stringWidth(context.text) + 4 + PADDING;

		TextDrawing.drawOutlinedColored(g, fillCtx, COLOR, true, PADDING, Color.black, 2);

		if (fadeAlpha > 0) {
			// Same outline as above in ALERT_COLOR, with alpha min(fadeAlpha, 255); for example,
			// 400 is drawn as 255.
			TextDrawing.drawOutlinedOffset(g, fillCtx, new Color(ALERT_COLOR.getRed(), ALERT_COLOR.getGreen(), ALERT_COLOR.getBlue(), Math.min(fadeAlpha, 255)), true, PADDING);
		}

		g.setFont(dataFont);

		return true;
	}

	@Override
	public boolean shouldPaint(Graphics g, RenderContext context) {
		return false;
	}

	@Override
	public void configure(Map<String, String> params) {
		try {
			this.params = params;
		} catch(AnimationError e) {
		}
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean paintForeground(Graphics g, RenderContext context) {
		return false;
	}

	@Override
	public boolean paintOverlay(Graphics g, RenderContext context) {
		return false;
	}

	@Override
	public boolean isBlocking() {
		return false;
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public boolean paintShadow(Graphics g, RenderContext context) {
		g.drawImage(background.getDisplayImage(), context.x - 20, context.y - 33, view);
		int width = g.getFontMetrics().stringWidth(context.text);
		int markX = context.x;
		markX += PADDING;

		// Text narrower than 30 px moves the asteroid 20 px left of x + PADDING; text wider than
		// 140 px moves it 20 px right.
		if (width < 30)
			markX -= 20;
		else if (width > 140)
			markX += 20;

		asteroidImage.drawAt(g, markX, context.y - 43, view);
		return true;
	}

	// Reloads the asteroid image periodically and restarts the fade each time
	private final void loadAsteroidAsync() {
		try {
			AppletUtils.scheduleDelayed(LOAD_DELAY_MILLIS, () -> {
				AnimatedImage temp = loader.getImage(ASTEROID_PATH);
				asteroidImage = temp.copyIfAlwaysCopy(new ImageObserver[] { view });
				startFadeIn();
				// Rescheduling from inside the task repeats the reload every LOAD_DELAY_MILLIS for
				// as long as the scheduler runs it.
				loadAsteroidAsync();
			});
		} catch(AnimationError e) {
		}
	}

	private final void startFadeIn() {
		try {
			// After 500 ms, the fade state is reset to rising from 0 before the tick chain starts.
			AppletUtils.scheduleDelayed(500, () -> {
				try {
					positive = true;
					fadeAlpha = 0;
					animateFade();
				} catch(AnimationError e) {
				}
			});
		} catch(AnimationError e) {
		}
	}

	private final void animateFade() {
		try {
			AppletUtils.scheduleDelayed(30, () -> {
				try {
					// Trace: +20 per 30 ms tick reaches 800 after 40 ticks; the next tick turns it
					// to falling (780), and the chain stops when it reaches 0, about 80 ticks in
					// all.
					if (positive && fadeAlpha >= 800)
						positive = false;

					if (positive)
						fadeAlpha += 20;
					else
						fadeAlpha -= 20;

					if (positive || fadeAlpha > 0)
						animateFade();
				} catch(AnimationError e) {
				}
			});
		} catch(AnimationError e) {
		}
	}
}

/*
 * Draws a crown image behind and in front of a text label, picking a male or female image set per
 * label. The constructor loads all four images up front through the given loader, and `configure`
 * supplies the option map consulted on every draw. `paintShadow` records the text width in the
 * context bounds, shifts the context right, then draws the back image. `paintForeground` draws the
 * front image, and every paint method returns false.
 */
package unnamed;

import base.HyperList;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Map;

public class CrownRenderer implements Renderer {
	private HyperList list;
	private Map<String, String> options;

	/**
	 * `xOffset` shifts the image left of the text; the male and female offsets lift the image
	 * above the text baseline.
	 */
	private static final int xOffset = 11, maleOffset = 29, femaleOffset = 26;
	private static final String maleFrontPath = "pics/features/krone/crown_m_front.png",
			femaleFrontPath = "pics/features/krone/crown_f_front.png",
			maleBackPath = "pics/features/krone/crown_m_bg.png",
			femaleBackPath = "pics/features/krone/crown_f_bg.png";

	private AnimatedImage maleFrontImage, femaleFrontImage, maleBackImage, femaleBackImage;

	public CrownRenderer(AppContext2 loader, HyperList list) {
		this.list = list;

		this.maleFrontImage = loader.loadImage(maleFrontPath, list);
		this.femaleFrontImage = loader.loadImage(femaleFrontPath, list);

		this.maleBackImage = loader.loadImage(maleBackPath, list);
		this.femaleBackImage = loader.loadImage(femaleBackPath, list);
	}

	@Override
	public boolean paintShadow(Graphics g, RenderContext context) {
		FontMetrics metrics = g.getFontMetrics();
		int width = metrics.stringWidth(context.text);
		context.bounds.width = width;
		context.x += xOffset;
		// Bounds move 3 pixels further than `context.x`, so a label at x=100 ends with x=111 and
		// bounds.x grown by 14.
		context.bounds.x = context.bounds.x + xOffset + 3;

		// `drawCrown` subtracts `xOffset` again, so the back image lands at the x the label had on
		// entry.
		drawCrown(context, false, g);
		return false;
	}

	@Override
	public boolean paintForeground(Graphics g, RenderContext context) {
		try {
			drawCrown(context, true, g);
		} catch (ChannelException exception) {
		}
		return false;
	}

	@Override
	public void configure(Map<String, String> options) {
		try {
			this.options = options;
		} catch (ChannelException exception) {
		}
	}

	/**
	 * Returns null when no options are set, the key is absent, or the value is not an integer;
	 * `drawCrown` then falls back to the male set.
	 */
	private final Integer getIntegerOption(String key) {
		try {
			return Integer.valueOf(this.options.get(key));
		} catch (NumberFormatException | NullPointerException unused) {
			return null;
		}
	}

	private final void drawCrown(RenderContext context, boolean front, Graphics g) {
		Integer value = getIntegerOption(context.key);
		AnimatedImage animatedImage;
		int yOff;

		// option value 2 selects the female crown images
		if (value != null && value.intValue() == 2) {
			animatedImage = front ? femaleFrontImage : femaleBackImage;
			yOff = femaleOffset;
		} else {
			animatedImage = front ? maleFrontImage : maleBackImage;
			yOff = maleOffset;
		}

		// With y=50 the male image is drawn at y=21 and the female image at y=24.
		g.drawImage(animatedImage.getDisplayImage(), context.x - xOffset, context.y - yOff, list);
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public boolean isDirty() {
		return true;
	}

	@Override
	public boolean isBlocking() {
		return false;
	}

	@Override
	public boolean paint(Graphics g, RenderContext context) {
		return false;
	}

	@Override
	public boolean paintOverlay(Graphics g, RenderContext context) {
		return false;
	}

	@Override
	public boolean shouldPaint(Graphics g, RenderContext context) {
		return false;
	}
}

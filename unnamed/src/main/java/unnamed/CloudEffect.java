/*
 * Draws an animated cloud map object: a label image, built once per cache key, drawn bobbing up
 * and down. draw picks one of four paint methods from the enabled, fadingOut and destroyed flags.
 * paintRise clears enabled and sets fadingOut after fadeSpanNanos, and paintFadeOut clears
 * fadingOut after holdNanos, so a new cloud rises, dims slightly, then idles. Each paint method
 * sets alpha, calls drawCloud and then restores the alpha it saved. drawCloud renders the label
 * through drawLabel only on a cache miss.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class CloudEffect extends MapObject {

	private static final String cloudImagePath = "features/wolke7/wolke7_wolke.png";
	/**
	 * Durations compared against currentTime(): the rise lasts fadeSpanNanos, its alpha ramp
	 * begins after rampNanos and runs for pulseNanos, fade-out lasts holdNanos and the wane lasts
	 * cycleNanos.
	 */
	private static final long fadeSpanNanos = 3000000000L;
	private static final long pulseNanos = 2000000000L;
	private static final long holdNanos = 4000000000L;
	private static final long cycleNanos = 4000000000L;
	private static final long rampNanos = 1000000000L;
	private static final float baseAlpha = .7f;

	/**
	 * Set when the rise ends and cleared after holdNanos; draw checks it only once enabled is
	 * false.
	 */
	private boolean fadingOut;
	/**
	 * Phase start stamps stay 0 until that phase first draws, while glowStartTime uses -1 as its
	 * unset value.
	 */
	private long riseStartTime;
	private long pulseStartTime;
	private long fadeStartTime;
	private AnimatedImage primaryImage;
	private AnimatedImage secondaryImage;
	private AnimatedImage cloudImage;
	private Font font;
	private long glowStartTime;
	private String text;
	private Hashtable properties;
	private String kind;
	private ClientContext fontFactory;

	/**
	 * Used both to truncate each text line and to decide whether name and type fit on one line.
	 */
	private final static int maxTextWidth = 160;
	private final static String ellipsis = "...";
	private final static double shearAmount = 0.15;
	private final static int secondLineOffset = 13;
	
	private final static String labelSuffix = " &";

	private final static Position imageSize;
	private final static Position drawPosition;
	private final static Color textColor;

	public static final Position[] sizes;

	static {
		// posX is a fraction multiplied by the draw scale, while posY is used unchanged; at scale
		// 800, index 1 draws at x 440, y 100.
		Position position;
		position = new Position(0.07, 100.0);
		sizes = new Position[2];
		sizes[0] = position;
		position = new Position(0.55, 100.0);
		sizes[1] = position;
		// The label image size; its halves (125, 68) let drawCloud center the image on the
		// translated origin.
		imageSize = new Position(250.0, 136.0);
		drawPosition = new Position(48.0, 54.0);
		textColor = new Color(141, 75, 108);
	}

	/**
	 * Starts inactive with every phase stamp unset, so each phase records its own start on its
	 * first frame.
	 */
	public CloudEffect(String primaryPath, String secondaryPath,
			String objectType, String channelName, int index, boolean flag,
			RenderContext renderContext) {
		super(objectType, channelName, index, flag);
		cloudImage = null;
		text = null;
		properties = null;
		kind = null;
		riseStartTime = 0L;
		pulseStartTime = 0L;
		fadeStartTime = 0L;
		fadingOut = false;
		glowStartTime = -1L;
		setActive(false);
		primaryImage = renderContext.loadPic(primaryPath);
		secondaryImage = renderContext.loadPic(secondaryPath);
		cloudImage = renderContext.loadPic(cloudImagePath);
		fontFactory = renderContext.getAppContext();
		width = 230;
		height = 129;
		offsetX = 0;
		offsetY = 0;
		font = fontFactory.loadFont("Arial", true, false, 11);
	}

	@Override
	public Position getPosition() {
		Position position;
		try {
			// index selects one of the two sizes entries; a DataException yields null.
			position = sizes[index];
		} catch (DataException exception) {
			position = null;
		}
		return position;
	}

	@Override
	public void draw(Graphics graphics, int scale, int alpha, ImageObserver observer, RenderContext renderContext) {
		try {
			// The checks run in this order, so a rising cloud ignores fadingOut and destroyed, and
			// idle is reached only when all three flags are false.
			if (enabled)
				paintRise(graphics, scale, alpha, observer, renderContext);
			else if (fadingOut)
				paintFadeOut(graphics, scale, alpha, observer, renderContext);
			else if (destroyed)
				paintWane(graphics, scale, alpha, observer, renderContext);
			else
				paintIdle(graphics, scale, alpha, observer, renderContext);
		} catch (DataException exception) {}
	}

	private final void paintFadeOut(Graphics graphics, int scale, int alpha, ImageObserver observer, RenderContext renderContext) {
		if (fadeStartTime == 0L)
			fadeStartTime = currentTime();
		float scaleShadow = GraphicsUtil.getScale(graphics);
		// Alpha falls from 1 by at most 0.3 as progress over 4000.0 grows; halfway gives 0.85.
		float alphaFactor = 1.0F
				- RenderContext.getProgress(fadeStartTime, 4000.0) * 0.3F;
		GraphicsUtil.setAlpha(graphics, alphaFactor);
		int posOffsetX = (int) ((double) scale * getPosition().posX);
		int posOffsetY = (int) getPosition().posY;
		drawCloud(graphics, posOffsetX, posOffsetY, false, observer,
				renderContext);
		GraphicsUtil.setAlpha(graphics, scaleShadow);
		// Clearing the flag makes later frames fall through to the wane or idle branch.
		if (currentTime() > fadeStartTime + holdNanos)
			fadingOut = false;
	}

	private final void paintWane(Graphics graphics, int scale, int alpha, ImageObserver observer, RenderContext renderContext) {
		// The first wane frame records its start and drops any selection, so drawCloud no longer
		// enlarges the cloud.
		if (pulseStartTime == 0L) {
			pulseStartTime = currentTime();
			if (isSelected())
				setSelected(false);
		}
		// After cycleNanos nothing is drawn any more; hovered is set instead.
		if (currentTime() > pulseStartTime + cycleNanos)
			hovered = true;
		else {
			long j = pulseStartTime;
			float pulseFactor = RenderContext.getProgress(j, 4000.0);
			float scaleShadow = GraphicsUtil.getScale(graphics);
			// Opacity drops from 1 toward 0 as progress over 4000.0 grows.
			GraphicsUtil.setAlpha(graphics, 1.0F - pulseFactor);
			int posOffsetX = (int) ((double) scale * getPosition().posX);
			int posOffsetY = (int) getPosition().posY;
			drawCloud(graphics, posOffsetX, posOffsetY, false, observer,
					renderContext);
			GraphicsUtil.setAlpha(graphics, scaleShadow);
		}
	}

	private final void paintIdle(Graphics graphics, int scale, int alpha, ImageObserver observer, RenderContext renderContext) {
		float scaleShadow = GraphicsUtil.getScale(graphics);
		if (selected) {
			// Each new selection records a fresh start, so the glow restarts from baseAlpha.
			if (glowStartTime == -1L)
				glowStartTime = currentTime();
			long j = glowStartTime;
			float glowFactor = RenderContext.getProgress(j, 1000.0);
			if (glowFactor > 1.0F)
				glowFactor = 1.0F;
			// Progress is capped at 1 before being added to baseAlpha.
			GraphicsUtil.setAlpha(graphics, baseAlpha + glowFactor);
		} else {
			// Clearing the stamp also makes drawCloud use a fixed scale of 1.0 the next time the
			// cloud is selected before the stamp is set.
			glowStartTime = -1L;
			GraphicsUtil.setAlpha(graphics, baseAlpha);
		}
		int posOffsetX = (int) ((double) scale * getPosition().posX);
		int posOffsetY = (int) getPosition().posY;
		drawCloud(graphics, posOffsetX, posOffsetY, selected, observer,
				renderContext);
		GraphicsUtil.setAlpha(graphics, scaleShadow);
	}

	private final void paintRise(Graphics graphics, int scale, int alpha, ImageObserver observer, RenderContext renderContext) {
		if (riseStartTime == 0L)
			riseStartTime = currentTime();
		float scaleShadow = GraphicsUtil.getScale(graphics);
		// Both checks hold within the first rampNanos, so the progress value set second is what
		// applies; after rampNanos plus pulseNanos the alpha is left as it was.
		if (currentTime() < riseStartTime + rampNanos)
			GraphicsUtil.setAlpha(graphics, 0.0F);
		if (currentTime() < riseStartTime + rampNanos + pulseNanos)
			GraphicsUtil.setAlpha(graphics, RenderContext.getProgress(
					riseStartTime + rampNanos, 2000.0));
		int posOffsetX = (int) ((double) scale * getPosition().posX);
		int posOffsetY = (int) getPosition().posY;
		drawCloud(graphics, posOffsetX, posOffsetY, false, observer,
				renderContext);
		GraphicsUtil.setAlpha(graphics, scaleShadow);
		// Past fadeSpanNanos the cloud leaves the rise and enters fade-out on the next frame.
		if (currentTime() > riseStartTime + fadeSpanNanos) {
			enabled = false;
			fadingOut = true;
		}
	}

	private final void drawCloud(Graphics graphics, int posOffsetX,
			int posOffsetY, boolean selected, ImageObserver observer,
			RenderContext renderContext) {
		Graphics2D graphics2d = (Graphics2D) graphics;
		AffineTransform affinetransform = graphics2d.getTransform();
		// vertical bobbing, phase-shifted per object name
		long millis = System.currentTimeMillis();
		int seed = this.name.hashCode();
		millis += seed;
		double offset = (double) millis / 350D;
		double ellipseWidthModifier = 1.0D;
		double ellipseHeightModifier = 4.5D;
		// 4.5 times the cosine, truncated to int, gives offsets from -4 to 4 with a period of
		// about 2.2 seconds (2π × 350 ms).
		int yOffset = (int) (ellipseHeightModifier * Math
				.cos(ellipseWidthModifier * offset));
		// Moving the origin to the image center makes the later scale enlarge the cloud about its
		// middle.
		graphics2d.translate((double) posOffsetX + imageSize.posX / 2D,
				(double) posOffsetY + imageSize.posY / 2D);
		// the rendered label is cached per object, channel and image readiness
		String cacheKey = (new StringBuilder())
				.append(toString())
				.append(renderContext.getChannelName())
				.append(cloudImage.isPainted()).toString();
		ImageCache3.CachedImage cachedImage = ImageCache3.get(cacheKey);
		// On a miss, a blank image is created under the key and painted once; later frames reuse
		// it.
		if (cachedImage == null) {
			cachedImage = ImageCache3.create(cacheKey,
			(int) imageSize.posX, (int) imageSize.posY);
			drawLabel(cachedImage.getGraphics(), observer, renderContext);
		}
		// Unselected clouds draw at 0.8 scale.
		float scalePercent = 0.8F;
		if (this.selected) {
			if (glowStartTime != -1L) {
				long glowTime = glowStartTime;
				float hoverRatio = RenderContext.getProgress(glowTime, 1000.0);
				// The cap keeps the scale at or below 1.0; progress 0.1 gives 0.9.
				if (hoverRatio > 1 - scalePercent)
					hoverRatio = 1 - scalePercent;
				scalePercent += hoverRatio;
			} else {
				scalePercent = 1.0F;
			}
		}
		graphics2d.scale(scalePercent, scalePercent);
		// The negative half-size offsets center the image on the origin, and yOffset adds the bob.
		graphics2d.drawImage(
				cachedImage.getImage(),
				(int) (-(imageSize.posX / 2D)),
				(int) (-(imageSize.posY / 2D))
						+ (int) ((double) yOffset),
				observer);
		// Restoring the saved transform undoes the translate and scale for later drawing on the
		// same graphics.
		graphics2d.setTransform(affinetransform);
	}

	private final void drawLabel(Graphics graphics, ImageObserver observer,
			RenderContext renderContext) {
		Graphics2D g2d = (Graphics2D) graphics;
		boolean save = GraphicsUtil.isAntialiasing((Graphics2D) graphics);
		GraphicsUtil.setAntialiasing(g2d, true);
		GraphicsUtil.setTextAntialiasing(g2d, true);
		GraphicsUtil.setTextHinting(g2d, true);
		// Each image is drawn under an opposite vertical shear that is undone right after, so the
		// two images tilt in opposite directions.
		g2d.shear(0D, -shearAmount);
		primaryImage.drawScaled(graphics, 72, 18,
		(int) drawPosition.posX, (int) drawPosition.posY, observer);
		g2d.shear(0D, shearAmount);
		g2d.shear(0D, shearAmount);
		secondaryImage.drawScaled(graphics, 127, -18,
		(int) drawPosition.posX, (int) drawPosition.posY, observer);
		g2d.shear(0D, -shearAmount);
		renderContext.setImage(cloudImage.getDisplayImage());
		// The cloud is drawn after both images, so it covers them where they overlap.
		cloudImage.drawScaled(graphics, 0, 0,
		(int) imageSize.posX, (int) imageSize.posY, observer);
		Font save2 = graphics.getFont();
		graphics.setFont(font);
		graphics.setColor(textColor);
		String line1 = TextUtils.truncateText(name, maxTextWidth,
		font, ellipsis);
		// The suffix is added after truncation, so line1 can be wider than maxTextWidth.
		line1 = (new StringBuilder()).append(line1).append(labelSuffix)
		.toString();
		int line1Width = graphics.getFontMetrics().stringWidth(line1);
		String line2 = TextUtils.truncateText(type, maxTextWidth,
		font, ellipsis);
		int line2Width = graphics.getFontMetrics().stringWidth(line2);
		String else1 = (new StringBuilder()).append(line1).append(" ")
		.append(line2).toString();
		int else1Width = graphics.getFontMetrics().stringWidth(else1);
		int baseY = 91;
		int singleLineY = 98;
		// If the combined text measures 150, it goes on one line at y 98, starting at x 125 − 75 =
		// 50; otherwise name and type are split onto lines at y 91 and 104.
		if (else1Width < maxTextWidth)
			graphics.drawString(
			else1,
			(int) ((imageSize.posX / 2D) - (double) else1Width / 2D),
			singleLineY);
		else {
			graphics.drawString(
					line1,
					(int) ((imageSize.posX / 2D) - (double) line1Width
							/ 2D), baseY);
			graphics.drawString(
					line2,
					(int) ((imageSize.posX / 2D) - (double) line2Width
							/ 2D), baseY + secondLineOffset);
		}
		// The font and antialiasing are restored on the cached image's graphics.
		graphics.setFont(save2);
		GraphicsUtil.setAntialiasing(g2d, save);
	}

	@Override
	public String getDescription() {
		return text;
	}

	@Override
	public Hashtable getProperties() {
		return properties;
	}

	@Override
	public String getCategory() {
		return kind;
	}

	@Override
	public boolean isFixed() {
		return true;
	}

	@Override
	public String toString() {
		// This string begins every label cache key, so name, type and index each separate the
		// cached images.
		return (new StringBuilder()).append("CLOUD: ").append(name)
				.append(" ").append(type).append(" ").append(index).toString();
	}
}

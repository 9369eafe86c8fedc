/*
 * Runs a timed paparazzi-photo effect lasting 23 seconds: a white flash with a camera sound, then
 * a tilted paper template holding one or two framed pictures and a multi-line nickname, then a
 * fade-out over the last 3 seconds. The constructor takes every timestamp from a single now()
 * reading and parses layout numbers from the properties table. paintImage runs once per frame: it
 * draws the snapshot first and the flash on top of it. The color, font, transform, antialiasing
 * and alpha changed while drawing are put back before paintImage returns.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class PaparazziSnapshot extends CachedImage {
	private static final long ONE_MILLION = 1000000;
	private static long NANOS_PER_SECOND = 1000000000L;
	/**
	 * Total lifetime of the effect in nanoseconds; endTime and fadeStartTime are derived from it.
	 */
	public final long duration = NANOS_PER_SECOND * 23;
	private static final String SEPARATOR = "#";
	private static final String FONT_PATH = "fonts/muroregular.ttf";
	public String vignettePath = "features/paparazzi/vignette_tl.png";
	public String soundPath = "pics/features/paparazzi/snapshot_1x.mp";
	private long startTime;
	private long endTime;
	/**
	 * The flash runs in two 0.2-second phases: it fades in from startTime to flashStartTime, then
	 * fades out until flashEndTime.
	 */
	private long flashStartTime;
	private long flashEndTime;
	/**
	 * Set to 3 seconds before endTime, so the snapshot fades out over the last 3 of its 23
	 * seconds.
	 */
	private long fadeStartTime;
	public AnimatedImage template;
	public AnimatedImage spareImage;
	private AnimatedImage picImage;
	public AnimatedImage vignetteImage;
	private int picWidth;
	private int startX;
	private int startY;
	private AudioClip sound;
	private AnimatedImage addImage = null;
	private int addWidth;
	private int addStartX;
	private int addStartY;
	private String nickname;
	private int fontSize;
	private int nickStartX;
	private int nickStartY;
	private Color headlineColor;
	/**
	 * Half-transparent wash drawn over each picture.
	 */
	private static Color translucentWhite = new Color(236, 236, 236, 125);
	/**
	 * Darkening overlay, used only when the current color's rgbSum is below 300.
	 */
	private static Color translucentBlack = new Color(0, 0, 0, 125);
	private static Color softWhite = new Color(236, 236, 236);
	private boolean soundPlayed = false;

	public PaparazziSnapshot(ClientContext host, Hashtable properties) {
		super(host, properties, 0);
		long now = now();
		startTime = now;
		endTime = (now + duration);
		// The flash-in phase ends here, 0.2 s after start.
		flashStartTime = now
				+ (long) (0.2 * NANOS_PER_SECOND);
		// The flash-out phase ends 0.2 s later, 0.4 s after start.
		flashEndTime = now
				+ (long) (0.2 * NANOS_PER_SECOND)
				+ (long) (0.2 * NANOS_PER_SECOND);
		fadeStartTime = now + duration
				- (3 * NANOS_PER_SECOND);
		vignetteImage = loadPic(vignettePath);
		template = loadPic((String) properties.get("template"));
		// Each numeric property defaults to 0 when it is missing or empty; a non-numeric value
		// makes Integer.parseInt throw.
		String widthString;
		widthString = (String) properties.get("widthPic");
		picWidth = ((widthString != null) && (!widthString.isEmpty())) ? Integer
				.parseInt(widthString) : 0;
		widthString = (String) properties.get("startx");
		startX = ((widthString != null) && (!widthString.isEmpty())) ? Integer
				.parseInt(widthString) : 0;
		widthString = (String) properties.get("starty");
		startY = ((widthString != null) && (!widthString.isEmpty())) ? Integer
				.parseInt(widthString) : 0;
		picImage = loadPic((String) properties.get("pic"));
		// The second picture is optional; when it is left null, drawSnapshot skips its frame.
		widthString = (String) properties.get("picAdd");
		if ((widthString != null) && (!widthString.isEmpty()))
			addImage = loadPic(widthString);
		widthString = (String) properties.get("widthPicAdd");
		addWidth = ((widthString != null) && (!widthString.isEmpty())) ? Integer
				.parseInt(widthString) : 0;
		widthString = (String) properties.get("startAddX");
		addStartX = ((widthString != null) && (!widthString.isEmpty())) ? Integer
				.parseInt(widthString) : 0;
		widthString = (String) properties.get("startAddY");
		addStartY = ((widthString != null) && (!widthString.isEmpty())) ? Integer
				.parseInt(widthString) : 0;
		nickname = (String) properties.get("nick");
		String colorString = (String) properties.get("headlineColorRGB");
		int colorInt = ((colorString != null) && (!colorString.isEmpty())) ? Integer
				.parseInt(colorString) : 0;
		// The single-int Color constructor ignores any alpha bits, so the headline is opaque; a
		// missing value gives black.
		headlineColor = new Color(colorInt);
		String fontSizeString = (String) properties.get("fontSize");
		fontSize = ((fontSizeString != null) && (!fontSizeString.isEmpty())) ? Integer
				.parseInt(fontSizeString) : 0;
		String nickStartXString = (String) properties.get("startNickX");
		nickStartX = ((nickStartXString != null) && (!nickStartXString.isEmpty())) ? Integer
				.parseInt(nickStartXString) : 0;
		String nickStartYString = (String) properties.get("startNickY");
		nickStartY = (nickStartYString != null) && (!nickStartYString.isEmpty()) ? Integer
				.parseInt(nickStartYString) : 0;
		sound = host.loadMusic(soundPath);
	}

	@Override
	public boolean paintRegion(Graphics g, int x, int y, int w, int h,
			ImageObserver observer) {
		// Returns false until the 23-second duration has passed, and true from then on.
		return now() > endTime;
	}

	@Override
	public void paintImage(Graphics g, int w, int h, ImageObserver observer) {
		// The flash is drawn last so that it covers the snapshot.
		drawSnapshot(g, w, h, observer);
		drawFlash(g, w, h);
	}

	private final void drawFlash(Graphics g, int w, int h) {
		long start = startTime;
		long timeFade = (int) (0.2 * NANOS_PER_SECOND);
		// The second argument is 200, the 0.2-second span in nanoseconds divided by one million.
		float a2 = fractionSince(start, (int) (timeFade / ONE_MILLION));
		long startWhiteFade = startTime
				+ (int) (0.2 * NANOS_PER_SECOND);
		int duration = (int) (0.2 * NANOS_PER_SECOND);
		float timeSinceStartWhiteFade = fractionSince(startWhiteFade,
				duration / 1000000);
		Color c = g.getColor();
		float alpha = GraphicsUtil.getScale(g);
		// Up to flashStartTime, the sound plays once and white fades in; from then until
		// flashEndTime, white fades out. After that nothing is drawn.
		if (now() <= flashEndTime)
			if (now() > flashStartTime) {
				GraphicsUtil.setAlpha(g, 1.0f - timeSinceStartWhiteFade);
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, w, h);
			} else {
				// soundPlayed makes the clip start on the first frame only, even though this
				// branch repeats every frame for 0.2 s.
				if (!soundPlayed) {
					soundPlayed = true;
					sound.play();
				}
				GraphicsUtil.setAlpha(g, a2);
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, w, h);
			}
		// The color and the alpha read before drawing are restored so later painting is
		// unaffected.
		g.setColor(c);
		GraphicsUtil.setAlpha(g, alpha);
	}

	private final void drawSnapshot(Graphics g, int w, int h,
			ImageObserver observer) {
		Graphics2D g2d = (Graphics2D) g, g2 = g2d;
		AffineTransform transform = g2.getTransform();
		Color c = g.getColor();
		float alpha = GraphicsUtil.getScale(g);
		// Past fadeStartTime, alpha drops from 1 to 0 across the 3000 ms passed as the span.
		if (now() > fadeStartTime)
			GraphicsUtil.setAlpha(g, 1 - fractionSince(fadeStartTime,
					(int) (3 * NANOS_PER_SECOND / ONE_MILLION)));
		// The snapshot appears only once the flash is at full white, so the flash hides its
		// arrival.
		if (now() > flashStartTime) {
			cacheImage(template.getDisplayImage());
			cacheImage(picImage.getDisplayImage());
			cacheImage(vignetteImage.getDisplayImage());
			fillPaper(g, w, h, c);
			double sW = (double) w / template.getWidth(observer);
			double sH = (double) h / template.getHeight(observer);
			// The larger ratio makes the template cover the whole area. For example, w=800, h=600
			// and a 400x400 template give sW=2 and sH=1.5, so s=2.
			double s = (sW > sH) ? sW : sH;
			g2.scale(s, s);
			g2.translate(0, 0);
			// 356 degrees tilts the template 4 degrees counterclockwise about its own center.
			g2.rotate(Math.toRadians(356), template.getWidth(observer) / 2,
					template.getHeight(observer) / 2);
			double picCenterStartY = startY + (picWidth / 1.5d);
			double picCenterStartX = 0.0 + startX + (picWidth / 1.5d);
			// shift the template so that the picture frame stays on screen
			double transformScaledStartPicFrameY = picCenterStartY * s;
			double shiftY = 0.0;
			if (transformScaledStartPicFrameY > h)
				shiftY = (picCenterStartY * s - (h / 2)) / s;
			double transformScaledStartPicFrameX = picCenterStartX * s;
			double shiftX = 0.0;
			if (transformScaledStartPicFrameX > w)
				shiftX = (template.getWidth(observer) * s - w) / s;
			template.drawAt(g2, (int) (0.0 - shiftX), (int) (0.0 - shiftY),
					observer);
			// Both frames and the nickname take the same shift as the template, so they stay in
			// place on the paper.
			drawPicFrame(g2d, picImage, (int) (startX - shiftX),
					(int) (startY - shiftY), picWidth, observer, c, s);
			if (addImage != null)
				drawPicFrame(g2d, addImage, (int) (addStartX - shiftX),
						(int) (addStartY - shiftY), addWidth, observer, c, s);
			drawNickname(g, c, s, shiftX, shiftY);
			// The vignette and the darkening overlay are drawn in unrotated screen space, not on
			// the tilted paper.
			g2.setTransform(transform);
			if (AppletUtils.rgbSum(c) < 300) {
				g.setColor(translucentBlack);
				g.fillRect(0, 0, w, h);
				g.setColor(c);
			}
			drawVignette(w, h, observer, g2, transform, sW, sH);
			// drawVignette leaves a rotated transform behind, so it is reset here.
			g2.setTransform(transform);
		}
		GraphicsUtil.setAlpha(g, alpha);
	}

	/**
	 * Fills the whole area in the paper color, then puts back the caller's color.
	 */
	private final void fillPaper(Graphics g, int w, int h, Color c) {
		g.setColor(softWhite);
		g.fillRect(0, 0, w, h);
		g.setColor(c);
	}

	private final void drawNickname(Graphics g, Color c, double s, double x,
			double y) {
		Font f = g.getFont();
		// The font is loaded again on every call at the configured fontSize. The "nick" property
		// must be present, since the tokenizer is built from it.
		Font font = host.loadFont(FONT_PATH, true, false, fontSize);
		g.setFont(font);
		g.setColor(headlineColor);
		// StringTokenizer drops empty pieces, so "A##B" gives two lines, not three.
		StringTokenizer tokenizer = new StringTokenizer(nickname, SEPARATOR,
				false);
		Vector v = new Vector();
		while (tokenizer.hasMoreTokens())
			v.addElement(tokenizer.nextToken());
		for (int i = 0; i < v.size(); i++) {
			String line = (String) v.elementAt(i);
			int width = g.getFontMetrics().stringWidth(line);
			// Each line is centered on nickStartX and moved down by fontSize per line index, in
			// template coordinates minus the shift.
			g.drawString(line, (int) (nickStartX - width / 2.0 - x),
					(int) (nickStartY - y) + i * fontSize);
		}
		g.setColor(c);
		g.setFont(f);
	}

	private final void drawVignette(int w, int h, ImageObserver observer,
			Graphics2D g2, AffineTransform transform, double sW, double sH) {
		// One corner image is drawn four times: top-left as it is, bottom-left turned 270°,
		// top-right turned 90°, and bottom-right turned 180°. Each copy is stretched by sW and sH,
		// not by the uniform s.
		g2.setTransform(transform);
		g2.scale(sW, sH);
		vignetteImage.drawAt(g2, 0, 0, observer);
		g2.setTransform(transform);
		g2.translate(0, h - vignetteImage.getHeight(observer));
		g2.rotate(Math.toRadians(270), vignetteImage.getWidth(observer) / 2.0d,
				vignetteImage.getHeight(observer) / 2.0d);
		g2.scale(sW, sH);
		vignetteImage.drawAt(g2, 0, 0, observer);
		g2.setTransform(transform);
		g2.translate(w - vignetteImage.getWidth(observer), 0);
		g2.rotate(Math.toRadians(90), vignetteImage.getWidth(observer) / 2.0d,
				vignetteImage.getHeight(observer) / 2.0d);
		g2.scale(sW, sH);
		vignetteImage.drawAt(g2, 0, 0, observer);
		g2.setTransform(transform);
		g2.translate(w - vignetteImage.getWidth(observer),
				h - vignetteImage.getHeight(observer));
		g2.rotate(Math.toRadians(180), vignetteImage.getWidth(observer) / 2.0d,
				vignetteImage.getHeight(observer) / 2.0d);
		g2.scale(sW, sH);
		vignetteImage.drawAt(g2, 0, 0, observer);
	}

	private final void drawPicFrame(Graphics g, AnimatedImage image, int x,
			int y, int width, ImageObserver observer, Color c, double s) {
		Graphics2D g2 = (Graphics2D) g;
		boolean oldAA = GraphicsUtil.isAntialiasing(g2);
		GraphicsUtil.setAntialiasing(g2, true);
		// The image is drawn 2 px larger on each side. For width=100 it covers 104 px starting at
		// x-2.
		TextLabel2.drawScaled(g, image, x - 2, y - 2, width + 4, observer,
				new AnimatedImage.RenderOptions(observer));
		g.setColor(softWhite);
		// The outer square runs from x-3 to x+width+3. Subtracting the inner square leaves a 3 px
		// white border that covers the image's 2 px overhang.
		Area outer = new Area(new Rectangle2D.Float(x - 2 - 1, y - 2 - 1, width
				+ 2 + 4, width + 2 + 4));
		Area inner = new Area(new Rectangle2D.Float(x, y, width, width));
		outer.subtract(inner);
		g2.fill(outer);
		g.setColor(translucentWhite);
		// Frames are square, since height is taken from width.
		g.fillRect(x, y, width, width);
		g.setColor(c);
		GraphicsUtil.setAntialiasing(g2, oldAA);
	}

	@Override
	public void dispose() {
	}

	@Override
	public int getWidgetWidth() {
		// Reports a size of zero in both dimensions; drawing uses the w and h passed to paintImage
		// instead.
		return 0;
	}

	@Override
	public int getWidgetHeight() {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public String getWidgetName() {
		// Fixed name reported for this widget.
		return "Paparazzi";
	}
}

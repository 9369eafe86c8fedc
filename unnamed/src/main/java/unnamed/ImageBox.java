/*
 * Builds, caches and paints nine-part box skins: a box name, optionally followed by dot-separated
 * settings, is turned into properties that pick an image folder, file extensions, background
 * colors, snapping and the image path of each of the nine grid cells. Instances come only from the
 * static factories, which share one Hashtable keyed by name and ending mask and also create the
 * hover variant whenever a new box is built. The constructor resolves every part path once and
 * preloads the images through collectImages. paint later loads the nine images, measures them,
 * optionally fills a background, then draws the center, the four edges and the four corners, each
 * clipped to its own slot.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.image.ImageObserver;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Set;

public class ImageBox implements ImageSource {
	/**
	 * One bit per grid cell, all powers of two, so loadMask, endingMask and the colorize property
	 * can each select any set of parts with a bitwise and.
	 */
	private static final int FLAG_TOP_LEFT = 1;
	private static final int FLAG_TOP_CENTER = 2;
	private static final int FLAG_TOP_RIGHT = 4;
	private static final int FLAG_CENTER_LEFT = 8;
	private static final int FLAG_CENTER = 16;
	private static final int FLAG_CENTER_RIGHT = 32;
	private static final int FLAG_BOTTOM_LEFT = 64;
	private static final int FLAG_BOTTOM_CENTER = 128;
	private static final int FLAG_BOTTOM_RIGHT = 256;
	/**
	 * 511 is the sum of all nine part bits, so a mask with this value selects every part.
	 */
	private static final int FLAG_ALL = 511;
	private static final int FLAG_BOTTOM_ROW = 495;
	private static final int FLAG_MIDDLE_ROW_MASK = 325;
	private static final int FLAG_NO_TOP_LEFT_CORNER = 453;
	private static final int ROW_COUNT = 5;
	private static final int FLAG_CORNERS_MASK = 320;
	private static final int CORNER_DEFAULT = 16;
	private static final int FLAG_EDGES_MASK = 130;
	public static final int SIZE_AUTO = 0;
	public static final int ENDING_ALL = 511;
	public static final int LOAD_BOTTOM_ROW = 495;
	public static final int LOAD_MIDDLE_ROWS = 325;
	public static final int LOAD_NO_TOP_LEFT = FLAG_NO_TOP_LEFT_CORNER;
	public static final int COLUMN_COUNT = ROW_COUNT;
	public static final int SIZE_FIXED = 320;
	/**
	 * Box name used by bottomFade.
	 */
	public static final String BOTTOM_FADE_ID = "boxb.bottomfade";
	public static final int DEFAULT_HOVER_ZONE = LOAD_NO_TOP_LEFT;
	private static final String PICS_FOLDER = "pics";
	private static final String LAYOUT_FOLDER = "layout";

	/**
	 * Loader set by the host; while it is null, loadImage falls back to AppContext2.context.
	 */
	private static ClientContext imageLoader;
	/**
	 * Shared by every factory; keys are the requested name plus "#it=" plus the requested mask,
	 * e.g. "btn#it=-1" for of("btn"), so ofLayout("btn", 511) gets its own entry even when the
	 * resolved mask is the same.
	 */
	private static Hashtable cache;

	public static void setImageLoader(ClientContext imageLoader)
	{
		ImageBox.imageLoader = imageLoader;
	}

	/**
	 * Passes DEFAULT_HOVER_ZONE as the ending mask, so those part bits use the second extension
	 * whatever the box's own "ending" setting says; returns null if creation throws BoxException.
	 */
	public static ImageBox bottomFade()
	{
		try {
			return ofLayout(BOTTOM_FADE_ID, DEFAULT_HOVER_ZONE);
		} catch (BoxException ignored) {
		}
		return null;
	}

	/**
	 * The mask -1 makes the constructor read the "ending" property, which defaults to ENDING_ALL.
	 */
	public static ImageBox of(String boxName)
	{
		try {
			return ofLayout(boxName, -1);
		} catch (BoxException ignored) {
		}
		return null;
	}

	public static ImageBox getOrCreate(String boxName, int endingMask, String layoutName)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(boxName).append("#it=").append(endingMask);
		String key = builder.toString();
		ImageBox box = (ImageBox) cache.get(key);
		if (box == null) {
			box = new ImageBox(layoutName, boxName, endingMask);
			// The box is stored before getHover runs, because a hover box asks for its own hover
			// under the same name and must find itself here instead of recursing without end.
			cache.put(key, box);
			// Called only for the side effect of building and caching the hover variant, so its
			// images are preloaded together with the base box.
			box.getHover();
		}

		return box;
	}

	/**
	 * Returns this when neither "hover" nor "hoverid" is set; otherwise the variant goes through
	 * getOrCreate with the same mask and folder.
	 */
	public ImageBox getHover()
	{
		ImageBox result = this;
		if (hasHover()) {
			String hoverId = getString("hoverid", null);
			String name;
			if (hoverId == null) {
				// Without hoverid the prefix is added to the full name, so "btn.S" becomes
				// "hoverbtn.S" and keeps the same settings; a name already starting with "hover"
				// maps to itself.
				name = boxName.startsWith("hover") ? boxName : "hover" + boxName;
			} else {
				// With hoverid the base name is replaced and the settings text is kept, e.g. base
				// "btn" in "btn.S" with hoverid "glow" gives "glow.S".
				name = hoverId + boxName.substring(baseName.length());
			}
			result = getOrCreate(name, endingMask, layoutName);
		}

		return result;
	}

	/**
	 * Same derivation as getHover, using "push:" as the prefix and "pushid" as the replacement
	 * base name.
	 */
	public ImageBox getPush()
	{
		ImageBox result = this;
		if (hasPush()) {
			String pushId = getString("pushid", null);
			String name;
			if (pushId == null) {
				name = boxName.startsWith("push:") ? boxName : "push:" + boxName;
			} else {
				name = pushId + boxName.substring(baseName.length());
			}
			result = getOrCreate(name, endingMask, layoutName);
		}

		return result;
	}

	/**
	 * Dropping the entries makes the next factory call rebuild each box and run its preload again.
	 */
	public static void clearCache()
	{
		try {
			cache.clear();
		} catch (BoxException ignored) {
		}
	}

	/**
	 * Uses the "layout" folder name, which the "path" setting can override in the constructor.
	 */
	public static ImageBox ofLayout(String boxName, int endingMask)
	{
		try {
			return getOrCreate(boxName, endingMask, LAYOUT_FOLDER);
		} catch (BoxException ignored) {
		}
		return null;
	}

	/**
	 * "pics/" plus the "path" setting, or the layout name, plus "/"; every part path starts with
	 * it.
	 */
	private final String imageFolder;
	/**
	 * Text before the first dot of the box name; it starts every image file name and seeds the
	 * shuffle random.
	 */
	private String baseName;
	/**
	 * Parts whose bit is set here use secondExtension, the others firstExtension.
	 */
	private final int endingMask;
	/**
	 * Parts whose bit is clear get the path "-" instead of a file name.
	 */
	private final int loadMask;
	/**
	 * -1 means no explicit cursor; getCursor then derives one from the click setting.
	 */
	private int cursor = -1;

	private boolean textHover = true;
	private final String firstExtension;
	private final String secondExtension;
	/**
	 * Stays null when the name has no dot, in which case every getter below returns its default.
	 */
	private Hashtable properties;
	/**
	 * Each part field holds an image path or "-"; hasAnyPart treats "-" as an absent part.
	 */
	private String topLeft;
	private String topCenter;
	private String topRight;
	private String centerLeft;
	private String center;
	private String centerRight;
	private String bottomLeft;
	private String bottomCenter;
	private String bottomRight;

	private final String boxName;
	private final String layoutName;

	private Color backgroundColor = null;
	private Color[] trendColors = null;
	private Color borderColor = null;
	private int borderSize = 1;

	private int snapX = 0;
	private int snapY = 0;

	/**
	 * Number of numbered center variants used for random tiling; 0 disables it.
	 */
	private int shuffleCount = 0;
	/**
	 * Seeded from the base name hash and reseeded on each paint, so repaints produce the same tile
	 * pattern.
	 */
	private Random random;
	private String[] shuffledNames;
	public static boolean debugAll;
	public boolean debug = false;
	private int cornerRadius = 0;
	private BasicStroke borderStroke;
	private boolean cornersAuto;
	/**
	 * Default corner mask handed to GraphicsUtil.paintRoundedBoxSafely unless the bgCorners
	 * setting holds only digits.
	 */
	private int cornerMask = 15;

	static {
		try {
			cache = new Hashtable();
			debugAll = false;
		} catch (BoxException ignored) {
		}
	}

	private ImageBox(String layoutName, String boxName, int ending)
	{
		this.layoutName = layoutName;
		// A name that is only settings gets the base name "noImages", which makes isNoImage true
		// and blanks all parts.
		if (boxName.startsWith(".")) {
			boxName = "noImages" + boxName;
		}
		this.boxName = boxName;
		// Must run before any getter below, since all of them read the properties it parses.
		initName(boxName);
		this.imageFolder = PICS_FOLDER + "/" + getString("path", layoutName) + "/";
		// -1 asks for the "ending" property, default ENDING_ALL; any other value is used as given.
		this.endingMask = ending == -1 ? getInt("ending", ENDING_ALL) : ending;
		this.firstExtension = "." + getString("fileending1", "gif");
		this.secondExtension = "." + getString("fileending2", "png");
		cursor = getInt("cursor", cursor);
		textHover = getInt("textHover", 1) == 1;
		loadMask = getInt("loadimages", FLAG_ALL);
		debug = getInt("debug", 0) > 0;
		// snapx and snapy each fall back to the shared "snap" value, then to 0.
		snapX = getInt("snapx", getInt("snap", 0));
		snapY = getInt("snapy", getInt("snap", 0));
		shuffleCount = getInt("shuffled", 0);
		if (shuffleCount != 0) {
			random = new Random(baseName.hashCode());
		}
		// State-specific keys are tried first: a push box looks up e.g. bgColorP, bgColorH,
		// bgColorB, then bgColor; a hover box starts at H; a normal box at B.
		String[] postfixes = boxName.startsWith("push:") ? new String[] {"P", "H", "B", ""} :
		     (boxName.startsWith("hover") ? new String[] {"H", "B", ""} : new String[] {"B", ""});
		backgroundColor = AppletUtils.colorFromCode(getStringAmong("bgColor", postfixes));
		trendColors = AppletUtils.parseColorList(getStringAmong ("bgTrendColors", postfixes));
		borderColor = AppletUtils.colorFromCode(getStringAmong("bgBorderColor", postfixes));
		// bgCornerRadius wins; when it is absent the key bgConerRadius is read, then 0.
		cornerRadius = getIntAmong("bgCornerRadius", getIntAmong("bgConerRadius", 0, postfixes), postfixes);
		borderSize = getIntAmong("bgBorderSize", 1, postfixes);
		// A stroke is built only for sizes above 1; otherwise the background is painted with
		// whatever stroke the Graphics already has.
		if (borderSize > 1) {
			borderStroke = new BasicStroke(borderSize, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		}
		cornersAuto = "1".equals(getString("bgCornersAuto", null));
		String corners = getString("bgCorners", null);
		if (TextUtils.isDigits(corners)) {
			cornerMask = Integer.parseInt(corners);
		}
		if (isNoImage()) {
			topLeft = "-";
			topCenter = "-";
			topRight = "-";
			centerLeft = "-";
			center = "-";
			centerRight = "-";
			bottomLeft = "-";
			bottomCenter = "-";
			bottomRight = "-";
		} else {
			topLeft = pathFor(FLAG_TOP_LEFT);
			topCenter = pathFor(FLAG_TOP_CENTER);
			topRight = pathFor(FLAG_TOP_RIGHT);
			centerLeft = pathFor(FLAG_CENTER_LEFT);
			center = pathFor(FLAG_CENTER);
			centerRight = pathFor(FLAG_CENTER_RIGHT);
			bottomLeft = pathFor(FLAG_BOTTOM_LEFT);
			bottomCenter = pathFor(FLAG_BOTTOM_CENTER);
			bottomRight = pathFor(FLAG_BOTTOM_RIGHT);
			if (shuffleCount > 0) {
				shuffledNames = new String[shuffleCount];
				for (int i = 0; i < shuffledNames.length; i++) {
					// Variants are numbered from 1, e.g. base "btn" gives
					// "pics/layout/btn1_cc.gif" when the center bit is not in the ending mask.
					shuffledNames[i] = imagePath(FLAG_CENTER, i + 1);
				}
			}
		}
		// Loads every part once at construction; the set itself is thrown away.
		collectImages(new HashSet());
	}

	private final void initName(String boxName)
	{
		int index = boxName.indexOf('.');
		if (index < 0) {
			baseName = boxName;
		} else {
			baseName = boxName.substring(0, index);
			// The whole name plus a trailing dot is handed to AppletUtils.parseSettings to build
			// the property table.
			properties = AppletUtils.parseSettings(boxName + '.');
		}
	}

	/**
	 * Values must be stored as Integer; any other stored type ends in a RuntimeException whose
	 * message holds the key, the default and the stored value.
	 */
	public int getInt(String name, int defaultValue)
	{
		try {
			return properties != null && properties.containsKey(name) ? ((Integer) properties.get(name)).intValue() : defaultValue;
		} catch (Exception e) {
			throw new RuntimeException("name: " + name + ", defaultValue: " + defaultValue + ", properties.get(name): " + (properties == null ? "properties==null" : properties.get(name)), e);
		}
	}

	/**
	 * Returns the first key, in postfix order, that exists, converted with String.valueOf; null
	 * when none exists or there are no properties.
	 */
	public String getStringAmong(String prefix, String... postfixes)
	{
		if (properties != null) {
			for (int i = 0; i < postfixes.length; i++) {
				String key = prefix + postfixes[i];
				if (properties.containsKey(key)) {
					return String.valueOf(properties.get(key));
				}
			}
		}
		return null;
	}

	/**
	 * A key holding Integer.MIN_VALUE counts as missing and the search goes on to the next
	 * postfix.
	 */
	public int getIntAmong(String prefix, int defaultValue, String... postfixes)
	{
		if (properties != null) {
			for (int i = 0; i < postfixes.length; i++) {
				String key = prefix + postfixes[i];
				if (properties.containsKey(key)) {
					int result = getInt(key, Integer.MIN_VALUE);
					if (result != Integer.MIN_VALUE) {
						return result;
					}
				}
			}
		}
		return defaultValue;
	}

	public String getString(String name, String defaultValue)
	{
		return properties != null && properties.containsKey(name) ?
				 String.valueOf(properties.get(name)) : defaultValue;
	}

	/**
	 * Path for the unnumbered image of one part, or null if building it throws BoxException.
	 */
	private final String pathFor(int partBit)
	{
		try {
			return imagePath(partBit, 0);
		} catch (BoxException ignored) {
		}
		return null;
	}

	/**
	 * Example: base "btn", folder "pics/layout/", top-left bit set in endingMask, index 0, no
	 * colorize gives "pics/layout/btn_tl.png"; a part outside loadMask gives "-".
	 */
	private final String imagePath(int partBit, int colorizationIndex)
	{
		try {
			if ((loadMask & partBit) == 0) {
				return "-";
			}
			// The colorize setting is a part mask; the color suffix is added only when the part's
			// bit is set and colorizationcolor exists.
			boolean colorize = (getInt("colorize", 0) & partBit) != 0;
			String colorizationColor = null;
			if (colorize) {
				colorizationColor = getString("colorizationcolor", null);
			}
			StringBuilder builder = new StringBuilder();
			builder.append(imageFolder).append(baseName)
			.append(colorizationIndex != 0 ? String.valueOf(colorizationIndex) : "").append("_")
			.append(positionSuffix(partBit))
			.append(colorize && colorizationColor != null ? "...colorize_" + colorizationColor : "")
			.append((endingMask & partBit) != 0 ? secondExtension : firstExtension);
			return builder.toString();
		} catch (BoxException ignored) {
		}
		return null;
	}

	/**
	 * A positive bottomfade setting switches the bottom row to the "-f" file variants; an unknown
	 * bit yields null.
	 */
	private final String positionSuffix(int partBit)
	{
		try {
			boolean foreground = getInt("bottomfade", 0) > 0;
			switch (partBit) {
				case FLAG_TOP_LEFT:
					return "tl";
				case FLAG_TOP_CENTER:
					return "tc";
				case FLAG_TOP_RIGHT:
					return "tr";
				case FLAG_CENTER_LEFT:
					return "cl";
				case FLAG_CENTER_RIGHT:
					return "cr";
				case FLAG_CENTER:
					return "cc";
				case FLAG_BOTTOM_LEFT:
					return foreground ? "bl-f" : "bl";
				case FLAG_BOTTOM_CENTER:
					return foreground ? "bc-f" : "bc";
				case FLAG_BOTTOM_RIGHT:
					return foreground ? "br-f" : "br";
				default:
					return null;
			}
		} catch (BoxException ignored) {
		}
		return null;
	}

	private final AnimatedImage loadImage(String imagePath, ImageObserver observer, Component parent)
	{
		try {
			AnimatedImage result;
			// Without a loader set by the host, the running client loads the images.
			ClientContext loader = imageLoader != null ? imageLoader : AppContext2.context;
			if (loader == null) {
				return null;
			}
			AnimatedImage image = loader.loadImage(imagePath, parent);
			// AnimatedImage.NULL_IMAGE from the loader is turned into null, which the size helpers read as 0
			// and the drawing code skips.
			result = (image == AnimatedImage.NULL_IMAGE) ? null : image;
			if (result != null) {
				// Only observers that are ImageListener instances are told about each non-null
				// image; collectImages passes null, so preloading notifies no one.
				if (observer instanceof ImageListener) {
					((ImageListener) observer).onFrameReady(result);
				}
			}

			return result;
		} catch (BoxException ignored) {
		}
		return null;
	}

	/**
	 * A "w" ending in "%" is a share of parentWidth, e.g. "50%" of 300 gives 150, and a malformed
	 * percent keeps widthWoSpace; a plain integer is used as is, a negative one counts back from
	 * parentWidth (-20 of 300 gives 280) and a result still below 0 becomes 0.
	 */
	public int resolveWidth(int widthWoSpace, int parentWidth)
	{
		String widthWoSpaceStr = getString("w", null);
		int result = widthWoSpace;
		if (widthWoSpaceStr != null) {
			if (widthWoSpaceStr.endsWith("%")) {
				try {
					String percentStr = widthWoSpaceStr.substring(0, widthWoSpaceStr.length() - 1);
					result = parentWidth * Integer.parseInt(percentStr) / 100;
				} catch (NumberFormatException ignored) {
				}
			} else {
				result = getInt("w", result);
				if (result < 0) {
					result = result + parentWidth;
				}
				if (result < 0) {
					result = 0;
				}
			}
		}
		return result;
	}

	public void paint(Graphics graphics, int x, int y, int imageSrcWo0Margin,
			int imageSrcHeightWithMargin, ImageObserver observer,
			Component imageObserverHost)
	{
		// mx and my shift the origin; mw and mh add to the given size.
		int leftWoMargin = x + getInt("mx", 0);
		int topWoMargin = y + getInt("my", 0);
		int widthWoMargins = imageSrcWo0Margin + getInt("mw", 0);
		int heightWithMargin = imageSrcHeightWithMargin + getInt("mh", 0);
		// Both arguments are the current width, so a percentage is taken of the box's own width:
		// "50%" of 200 gives 100.
		widthWoMargins = resolveWidth(widthWoMargins, widthWoMargins);
		// An "h" setting replaces the computed height outright; nothing is drawn unless both
		// height and width end up positive.
		int h = getInt("h", heightWithMargin);
		if (h > 0 && widthWoMargins > 0) {
			AnimatedImage centerImage = loadImage(center, observer, imageObserverHost);
			AnimatedImage topCenterImage = loadImage(topCenter, observer, imageObserverHost);
			AnimatedImage bottomCenterImage = loadImage(bottomCenter, observer, imageObserverHost);
			AnimatedImage centerRightImage = loadImage(centerRight, observer, imageObserverHost);
			AnimatedImage centerLeftImage = loadImage(centerLeft, observer, imageObserverHost);
			AnimatedImage topLeftImage = loadImage(topLeft, observer, imageObserverHost);
			AnimatedImage topRightImage = loadImage(topRight, observer, imageObserverHost);
			AnimatedImage bottomRightImage = loadImage(bottomRight, observer, imageObserverHost);
			AnimatedImage bottomLeftImage = loadImage(bottomLeft, observer, imageObserverHost);
			AnimatedImage[] images = null;
			if (shuffleCount > 0) {
				images = new AnimatedImage[shuffleCount];
				for (int i = 0; i < images.length; i++) {
					images[i] = loadImage(shuffledNames[i], observer, imageObserverHost);
				}
				random.setSeed(baseName.hashCode());
			}
			int centerWidth = widthOf(centerImage, observer);
			int centerHeight = heightOf(centerImage, observer);
			int topLeftWidth = widthOf(topLeftImage, observer);
			int topLeftHeight = heightOf(topLeftImage, observer);
			int topCenterWidth = widthOf(topCenterImage, observer);
			int topCenterHeight = heightOf(topCenterImage, observer);
			int topRightWidth = widthOf(topRightImage, observer);
			int topRightHeight = heightOf(topRightImage, observer);
			int centerRightWidth = widthOf(centerRightImage, observer);
			int centerRightHeight = heightOf(centerRightImage, observer);
			int bottomRightWidth = widthOf(bottomRightImage, observer);
			int bottomRightHeight = heightOf(bottomRightImage, observer);
			int bottomCenterWidth = widthOf(bottomCenterImage, observer);
			int bottomCenterHeight = heightOf(bottomCenterImage, observer);
			int bottomLeftWidth = widthOf(bottomLeftImage, observer);
			int bottomLeftHeight = heightOf(bottomLeftImage, observer);
			int centerLeftWidth = widthOf(centerLeftImage, observer);
			int centerLeftHeight = heightOf(centerLeftImage, observer);
			boolean repeat = getInt("repeat", 0) != 0;
			// Each border thickness is the largest image in that row or column, so the center area
			// never overlaps any edge image.
			int sideLeft = Math.max(topLeftWidth, Math.max(centerLeftWidth, bottomLeftWidth));
			int sideRight = Math.max(topRightWidth, Math.max(centerRightWidth, bottomRightWidth));
			int sideTop = Math.max(topLeftHeight, Math.max(topCenterHeight, topRightHeight));
			int sideBottom = Math.max(bottomLeftHeight, Math.max(bottomCenterHeight, bottomRightHeight));
			int middleWidth = Math.max(topCenterWidth, Math.max(centerWidth, bottomCenterWidth));
			int middleHeight = Math.max(centerRightHeight, Math.max(centerHeight, centerLeftHeight));
			// A snap of 1 means the step is the width of the middle column images.
			int snapX = this.snapX;
			if (snapX == 1) {
				snapX = middleWidth;
			}
			// Pads the width so the inner area becomes a multiple of the step; e.g. width 100,
			// sides 10 and 10, step 16: inner = 96, 96 % 16 = 0, width grows by 16 to 116 and the
			// inner area is 96. The padding is always between 1 and the step.
			if (snapX > 1) {
				// pad the width so the inner area lines up with the snap step
				int inner = Math.max(0, widthWoMargins - sideRight - sideLeft + snapX);
				widthWoMargins = widthWoMargins + (snapX - inner % snapX);
			}
			int snapY = this.snapY;
			if (snapY == 1) {
				snapY = middleHeight;
			}
			// Same padding as for the width, applied to the height with the top and bottom row
			// heights and the middle row height as the step of 1.
			if (snapY > 1) {
				int inner = Math.max(0, h - sideTop - sideBottom + snapY);
				h = h + (snapY - inner % snapY);
			}
			if (backgroundColor != null || trendColors != null) {
				// Trend colors take precedence over a plain background color.
				if (trendColors != null) {
					TextLabel2.fillBarSegments(graphics, leftWoMargin, topWoMargin, widthWoMargins, h, trendColors);
				} else {
					Graphics2D graphics2D = (Graphics2D) graphics;
					Stroke old = null;
					if (borderStroke != null) {
						old = graphics2D.getStroke();
						graphics2D.setStroke(borderStroke);
					}
					int radius = cornerRadius;
					// With bgCornersAuto, corners are square when the observer is a SmileyButton
					// whose host component is opaque.
					if (cornersAuto && observer instanceof TextLabel2.SmileyButton && ((TextLabel2.SmileyButton) observer).getHost().isOpaque()) {
						radius = 0;
					}
					// The border uses the background color when no border color is set.
					GraphicsUtil.paintRoundedBoxSafely(graphics, backgroundColor, borderColor == null ? backgroundColor : borderColor, leftWoMargin, topWoMargin, widthWoMargins, h, radius, cornerMask);
					if (old != null) {
						graphics2D.setStroke(old);
					}
				}
			}
			// The center is drawn first, then edges, then corners, so each later part paints over
			// any overlap from the earlier ones.
			drawTiled(graphics, observer, centerImage, leftWoMargin + sideLeft, topWoMargin + sideTop, widthWoMargins - sideLeft - sideRight, h - sideTop - sideBottom, repeat, leftWoMargin, topWoMargin, widthWoMargins, h, false, false, false, false, imageObserverHost, images);
			// Edges span only the room between the corners of the same row or column, e.g. the top
			// edge starts after the top-left width and stops before the top-right width.
			drawPart(graphics, observer, topCenterImage, leftWoMargin + topLeftWidth, topWoMargin, widthWoMargins - topLeftWidth - topRightWidth, topCenterHeight, repeat, leftWoMargin, topWoMargin, widthWoMargins, h, true, false, false, false, imageObserverHost);
			drawPart(graphics, observer, centerRightImage, leftWoMargin + widthWoMargins - centerRightWidth, topWoMargin + topRightHeight, centerRightWidth, h - topRightHeight - bottomRightHeight, repeat, leftWoMargin, topWoMargin, widthWoMargins, h, false, true, false, false, imageObserverHost);
			drawPart(graphics, observer, bottomCenterImage, leftWoMargin + bottomLeftWidth, topWoMargin + h - bottomCenterHeight, widthWoMargins - bottomLeftWidth - bottomRightWidth, bottomCenterHeight, repeat, leftWoMargin, topWoMargin, widthWoMargins, h, false, false, true, false, imageObserverHost);
			drawPart(graphics, observer, centerLeftImage, leftWoMargin, topWoMargin + topLeftHeight, centerLeftWidth, h - topLeftHeight - bottomLeftHeight, repeat, leftWoMargin, topWoMargin, widthWoMargins, h, false, false, false, true, imageObserverHost);
			// Corners always pass repeat=true, so they are drawn at natural size and cut by their
			// slot's clip rather than scaled.
			drawPart(graphics, observer, topLeftImage, leftWoMargin, topWoMargin, topLeftWidth, topLeftHeight, true, leftWoMargin, topWoMargin, widthWoMargins, h, true, false, false, true, imageObserverHost);
			drawPart(graphics, observer, topRightImage, leftWoMargin + widthWoMargins - topRightWidth, topWoMargin, topRightWidth, topRightHeight, true, leftWoMargin, topWoMargin, widthWoMargins, h, true, true, false, false, imageObserverHost);
			drawPart(graphics, observer, bottomRightImage, leftWoMargin + widthWoMargins - bottomRightWidth, topWoMargin + h - bottomRightHeight, bottomRightWidth, bottomRightHeight, true, leftWoMargin, topWoMargin, widthWoMargins, h, false, true, true, false, imageObserverHost);
			drawPart(graphics, observer, bottomLeftImage, leftWoMargin, topWoMargin + h - bottomLeftHeight, bottomLeftWidth, bottomLeftHeight, true, leftWoMargin, topWoMargin, widthWoMargins, h, false, false, true, true, imageObserverHost);
			// Yellow outline of the whole box, after margins, snapping and the height override.
			if (isDebug()) {
				graphics.setColor(Color.YELLOW);
				graphics.drawRect(leftWoMargin, topWoMargin, widthWoMargins, h);
			}
		}
	}

	/**
	 * True when the settings contain a "noImages" key or the base name is one of the listed
	 * noImages forms, compared without case.
	 */
	private final boolean isNoImage()
	{
		boolean result = false;
		if (properties != null && properties.containsKey("noImages")) {
			result = true;
		} else if (baseName.equalsIgnoreCase("noImages") || baseName.equalsIgnoreCase("hovernoImages") || baseName.equalsIgnoreCase("push:noImages") || baseName.equalsIgnoreCase("hoverpush:noImages")) {
			result = true;
		}

		return result;
	}

	private final int heightOf(AnimatedImage image, ImageObserver observer)
	{
		try {
			return image == null ? 0 : image.getHeight(observer);
		} catch (BoxException ignored) {
		}
		return 0;
	}

	private final int widthOf(AnimatedImage image, ImageObserver observer)
	{
		return image == null ? 0 : image.getWidth(observer);
	}

	/**
	 * Same as drawTiled with no shuffle variants, swallowing BoxException.
	 */
	private final void drawPart(Graphics graphics, ImageObserver observer,
			AnimatedImage image, int x, int y, int width, int height, boolean repeat,
			int leftWoMargin, int topWoMargin, int widthWoMargins,
			int heightWoMargins, boolean fromLeft, boolean fromBottom,
			boolean fromRight, boolean fromTop, Component imageObserverHost)
	{
		try {
			drawTiled(graphics, observer, image, x, y, width, height, repeat, leftWoMargin, topWoMargin, widthWoMargins, heightWoMargins, fromLeft, fromBottom, fromRight, fromTop, imageObserverHost, null);
		} catch (BoxException ignored) {
		}
	}

	private final void drawTiled(Graphics graphics, ImageObserver observer,
											 AnimatedImage image, int x, int y, int width,
											 int height, boolean repeat, int leftWoMargin,
											 int topWoMargin, int widthWoMargins,
											 int imageSrcHeightWithMargin, boolean fromLeft,
											 boolean fromBottom, boolean fromRight,
											 boolean fromTop, Component imageObserverHost, AnimatedImage[] images)
	{
		// Missing images, empty slots and images that report no size yet are skipped.
		if (image != null && width > 0 && height > 0) {
			int imageW = image.getWidth(observer);
			int imageH = image.getHeight(observer);
			if (imageW > 0 && imageH > 0) {
				Shape oldClip = graphics.getClip();
				int dx = 0;
				int dy = 0;
				// a part larger than half the box is cut at the middle of the box
				if ((fromLeft || fromRight) && imageH > imageSrcHeightWithMargin / 2 && hasAnyPart(fromLeft, fromBottom, fromRight, fromTop)) {
					if (fromRight) {
						y = topWoMargin + imageSrcHeightWithMargin - imageSrcHeightWithMargin / 2;
						height = imageSrcHeightWithMargin / 2;
						dy = height - imageH;
					} else {
						y = topWoMargin;
						height = imageSrcHeightWithMargin - imageSrcHeightWithMargin / 2 + 1;
					}
				}
				// The same halving across the width for the right and left columns; dx = width -
				// imageW aligns a right-column image to the right edge.
				if ((fromBottom || fromTop) && imageW > widthWoMargins / 2 && hasAnyPart(fromLeft, fromBottom, fromRight, fromTop)) {
					if (fromBottom) {
						x = leftWoMargin + widthWoMargins - widthWoMargins / 2;
						width = widthWoMargins / 2;
						dx = width - imageW;
					} else {
						x = leftWoMargin;
						width = widthWoMargins - widthWoMargins / 2;
					}
				}
				Rectangle partBounds = new Rectangle(x, y, width, height);
				// With no clip, or one that holds the whole slot, the slot becomes the clip; on a
				// partial overlap the two are intersected; if the slot contains the old clip's
				// bounds or misses it, the old clip stays.
				if (oldClip == null || oldClip.contains(partBounds)) {
					graphics.setClip(partBounds);
				} else if (!partBounds.contains(oldClip.getBounds()) && oldClip.intersects(partBounds)) {
					Area area = new Area(partBounds);
					area.intersect(new Area(oldClip));
					graphics.setClip(area);
				}
				if (repeat) {
					boolean first = false;
					int prevLastRnd = -1;
					// Tiles start at the slot origin shifted by dx and dy and step by the image
					// size until past the slot; the clip trims the last row and column.
					for (int j = y + dy; j < y + height; j += imageH) {
						AnimatedImage im = image;
						for (int i = x + dx; i < x + width; i += imageW) {
							int rnd;
							if (images != null) {
								// A random variant that equals the previous one is moved on by
								// one, modulo the count, so no two tiles in sequence repeat; the
								// previous pick carries over into the next row.
								rnd = (int) (random.nextDouble() * shuffleCount);
								if (rnd == prevLastRnd) {
									rnd++;
									rnd %= shuffleCount;
								}
								im = images[rnd];
								prevLastRnd = rnd;
							}
							// Without shuffling, only the first tile gets the observer and the
							// rest pass null.
							im.drawScaled(graphics, i, j, imageW, imageH, shuffleCount > 0 ? observer : first ? null : observer);
							first = true;
							if (isDebug()) {
								Graphics2D graphics2D = (Graphics2D) graphics;
								graphics2D.setColor(Color.BLUE);
								graphics2D.drawRect(i, j, imageW, imageH);
							}
						}
					}
				} else {
					// Left and right column images are never squeezed narrower than their width,
					// and top and bottom edge images never lower than their height; the center is
					// scaled to its exact slot.
					if ((fromTop || fromBottom) && !fromLeft && !fromRight) {
						width = Math.max(imageW, width);
					} else if ((fromLeft || fromRight) && !fromTop && !fromBottom) {
						height = Math.max(imageH, height);
					}
					image.drawScaled(graphics, x + dx, y + dy, width, height, observer);
					if (isDebug()) {
						Graphics2D graphics2D = (Graphics2D) graphics;
						graphics2D.setColor(Color.BLUE);
						graphics2D.drawRect(x, y, width, height);
					}
				}
				// Restores the clip the caller had, so each part's clipping never leaks into the
				// next part.
				graphics.setClip(oldClip);
			}
		}
	}

	/**
	 * Reports whether the part across the box from the given side combination exists: top corners
	 * check the opposite bottom corner, the top edge checks the bottom edge, the left column
	 * checks the right column, and so on, with "-" meaning absent.
	 */
	private final boolean hasAnyPart(boolean fromLeft, boolean fromBottom,
			boolean fromRight, boolean fromTop)
	{
		boolean result = false;
		if (fromLeft && fromTop) {
			result = !("-".equals(bottomRight));
		} else if (fromLeft && fromBottom) {
			result = !("-".equals(bottomLeft));
		} else if (fromBottom && fromRight) {
			result = !("-".equals(topLeft));
		} else if (fromRight && fromTop) {
			result = !("-".equals(topRight));
		} else if (fromLeft) {
			result = !("-".equals(bottomCenter));
		} else if (fromRight) {
			result = !("-".equals(topCenter));
		} else if (fromTop) {
			result = !("-".equals(centerRight));
		} else if (fromBottom) {
			result = !("-".equals(centerLeft));
		}

		return result;
	}

	/**
	 * True when "hover" is 1 or a "hoverid" is given.
	 */
	public boolean hasHover()
	{
		try {
			return getInt("hover", 0) == 1 || getString("hoverid", null) != null;
		} catch (BoxException ignored) {
		}
		return false;
	}

	/**
	 * True when "push" is 1 or a "pushid" is given.
	 */
	public boolean hasPush()
	{
		try {
			return getInt("push", 0) == 1 || getString("pushid", null) != null;
		} catch (BoxException ignored) {
		}
		return false;
	}

	public String getClick()
	{
		try {
			return getString("click", null);
		} catch (BoxException ignored) {
		}
		return null;

	}

	/**
	 * Adds each loaded part, and every shuffle variant, to the set; a noImages box adds nothing,
	 * and a part that fails to load adds null.
	 */
	@Override
	public void collectImages(Set preloadedHash)
	{
		try {
			if (isNoImage()) {
				return;
			}
			preloadedHash.add(loadImage(topLeft, null, null));
			preloadedHash.add(loadImage(topCenter, null, null));
			preloadedHash.add(loadImage(topRight, null, null));
			preloadedHash.add(loadImage(centerRight, null, null));
			preloadedHash.add(loadImage(bottomRight, null, null));
			preloadedHash.add(loadImage(bottomCenter, null, null));
			preloadedHash.add(loadImage(bottomLeft, null, null));
			preloadedHash.add(loadImage(centerLeft, null, null));
			preloadedHash.add(loadImage(center, null, null));
			if (shuffleCount > 0) {
				String[] strings = shuffledNames;
				for (int i = 0; i < strings.length; i++) {
					preloadedHash.add(loadImage(strings[i], null, null));
				}
			}
		} catch (BoxException ignored) {
		}
	}

	public boolean isTextHover()
	{
		return textHover;
	}

	public void setTextHover(boolean textHover)
	{
		try {
			this.textHover = textHover;
		} catch (BoxException ignored) {
		}
	}

	/**
	 * An explicit cursor wins; otherwise a box with a click setting shows the hand cursor and any
	 * other box the default one.
	 */
	public int getCursor()
	{
		try {
			return cursor != -1 ? cursor : getClick() != null ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR;
		} catch (BoxException ignored) {
		}
		return 0;

	}

	public void setCursor(int cursor)
	{
		try {
			this.cursor = cursor;
		} catch (BoxException ignored) {
		}
	}

	/**
	 * The static debugAll switch turns on the yellow box and blue tile outlines for every box;
	 * debug does it for this one.
	 */
	public boolean isDebug()
	{
		try {
			return debugAll || debug;
		} catch (BoxException ignored) {
		}
		return false;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("ImageBox(").append(boxName).append(")");
		return builder.toString();
	}

	/**
	 * True only when "onmouseup" is 1.
	 */
	public boolean triggersOnMouseUp()
	{
		try {
			return getInt("onmouseup", 0) == 1;
		} catch (BoxException ignored) {
		}
		return false;
	}

	/**
	 * Alias of of(String).
	 */
	public static ImageBox parse(String boxName)
	{
		return of(boxName);
	}

	/**
	 * Alias of getHover.
	 */
	public ImageBox hover()
	{
		return getHover();
	}

	/**
	 * Alias of paint with the same arguments.
	 */
	public void render(Graphics graphics, int x, int y, int width, int height, ImageObserver observer,
			Component imageObserverHost)
	{
		paint(graphics, x, y, width, height, observer, imageObserverHost);
	}

	/**
	 * Both addResources and addImages fill the set through collectImages.
	 */
	public void addResources(Set images)
	{
		collectImages(images);
	}

	public void addImages(Set images)
	{
		collectImages(images);
	}
}

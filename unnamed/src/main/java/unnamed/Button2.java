/*
 * Clickable sprite that draws a nine-slice bordered button with horizontally centred text,
 * optionally outlined and underlined. The constructor loads the border images through the static
 * loader shared by all buttons, so setResourceLoader must be called before any button is built
 * with an image name. It then sets the hit area and preferred size from a minimum width made of
 * padding, corner width and text width. paintBackground recomputes that width on every pass. While
 * the pointer is over the button, paintSelf switches to the alternate image set if one loaded, and
 * when the press effect applies it draws the whole frame two pixels lower.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Set;

public class Button2 extends Sprite {
	private static ClientContext resourceLoader;
	
	public static void setResourceLoader(ClientContext gml) {
		resourceLoader = gml;
	}
	
	/**
	 * Ordered row by row, top to bottom and left to right, so index 0 is the top-left corner and 4
	 * the stretched centre; paintSelf depends on this order.
	 */
	static private final String[] borderSuffixes = new String[] {"_tl.png", "_tc.png", "_tr.png", "_cl.png", "_cc.png", "_cr.png", "_bl.png", "_bc.png", "_br.png"};
	private String text;
	private Object tag;
	private AnimatedImage[] borderImages;
	private AnimatedImage[] altBorderImages;
	private int fontSize;
	private int padding;
	private Color textColor;
	/**
	 * Null skips the outline pass in paintSelf.
	 */
	private Color outlineColor = null;
	private Font font;
	private int outlineWidth = 2;
	private boolean effectEnabled = true;
	private boolean fixedSize = false;
	private boolean alternateEnabled = true;
	private boolean underlined;
	private static final int DEFAULT_OUTLINE_WIDTH = 2;
	private int offsetY = 0;
	private boolean useBareImagePaths = false;
	private boolean autoResize = false;
	
	public Button2(int i, String ObjName, String imageName, String altImageName,
			int height, int padding, String text, int fontSize, Color textColor, Color outlineColor, String tag, boolean fixedSize, boolean useBareImagePaths) {
		super(i, ObjName);
		this.text = text;
		this.tag = tag;
		// the tag is the command a click on the button sends
		setClickCommand(tag);
		this.fontSize = fontSize;
		this.height = height;
		setTextColor (textColor);
		this.outlineColor = outlineColor;
		this.padding = padding;
		// Must be set before loadBorderImages, which builds the image paths from it; likewise the
		// font must be set before computeMinWidth measures the text.
		this.useBareImagePaths = useBareImagePaths;
		if (imageName != null) {
			loadBorderImages(imageName, altImageName);
		}
		this.font = AppletUtils.getDefaultFont(true, false, this.fontSize);
		this.fixedSize = fixedSize;
		// Example: padding 5, corner 8 wide and text 40 wide gives 10 + 16 + 40 = 66; with
		// fixedSize the text width is left out, giving 26.
		int minWidth = computeMinWidth();
		hitTestBorder(minWidth, height);
		setPreferredSize(minWidth, height);
		setCursor(HAND_CURSOR);
	}
	
	private final int computeMinWidth() {
		// Padding and corner width are counted once for each side.
		int minWidth = padding << 1;
		if (borderImages != null) {
			// A set with a failed load is dropped whole, so every slot here is loaded.
			minWidth += borderImages[0].getWidth(null) << 1;
		}		
		if (!fixedSize) {
			minWidth += TextUtils.measureWidth(text, font);
		}
		return minWidth;
	}

	/**
	 * Fixes the size of the button; a negative height keeps the current one.
	 */
	public void resize(int width, int height) {
		int h = height < 0 ? getPreferredSize().height : height;
		hitTestBorder(width, h);
		setPreferredSize(width, h);
	}

	public void setAutoResize(boolean autoResize) {
		this.autoResize = autoResize;
	}

	public boolean isAutoResize() {
		return autoResize;
	}

	@Override
	public void paintBackground(GraphicsContext g) {
		int minWidth = computeMinWidth();
		Dimension size = getPreferredSize();
		// The preferred size is reset to the minimum width on every pass, which replaces any width
		// set by resize; the hit area follows only when autoResize is on.
		setPreferredSize(minWidth, size.height);
		if (autoResize) {
			hitTestBorder(minWidth, size.height);
		}
	}

	/* Convenience constructor with useBareImagePaths = false. */
	public Button2(int i, String ObjName, String imageName, String altImageName,
			int height, int padding, String text, int fontSize, Color textColor, Color outlineColor, String tag, boolean fixedSize) 
	{
		this(i, ObjName, imageName, altImageName, height, padding, text, fontSize, textColor, outlineColor, tag, fixedSize, false);
	}

	public Button2(int i, String ObjName, String imageName, String altImageName,
			int height, int padding, String text, int fontSize, Color textColor, Color outlineColor, String tag) 
	{
		this(i, ObjName, imageName, altImageName, height, padding, text, fontSize, textColor, outlineColor, tag, false);
	}
	
	
	/**
	 * A set with any image that fails to load is left null; setImagePrefix passes null, so the
	 * previous alternate images stay.
	 */
	private final void loadBorderImages(String prefix, String altPrefix) {
		borderImages = new AnimatedImage[9];
		for (int i = 0; i < 9; i++) {
			// Without bare paths each name is looked up under pics/layout/, e.g. prefix "btn"
			// loads pics/layout/btn_tl.png first.
			borderImages[i] = loadImage((!useBareImagePaths ? "pics/layout/" : "") + prefix + borderSuffixes[i]);
			if (borderImages[i] == null) {
				borderImages = null;
				break;
			}
		}
		if (altPrefix != null) {
			altBorderImages = new AnimatedImage[9];	
			for (int i = 0; i < 9; i++) {
				altBorderImages[i] = loadImage((!useBareImagePaths ? "pics/layout/" : "") + altPrefix + borderSuffixes[i]);
				if (altBorderImages[i] == null) {
					altBorderImages = null;
					break;
				}
			}
		}
	}
	
	/**
	 * A load failure yields null; loadBorderImages then leaves that whole set null.
	 */
	private final AnimatedImage loadImage(String url) {
		try {
			return resourceLoader.loadImage(url, null);
		} catch (SuppressedException e) {
			return null;
		}
	}
	
	@Override
	public synchronized void paintSelf (GraphicsContext g) {
		Graphics2D g2 = g.getGraphics();
		boolean hovered = false;
		boolean pressed = false;
		
		// Without a valid pointer offset, or with alternates disabled, the button is drawn neither
		// hovered nor pressed.
		if (g.hasValidOffset() && alternateEnabled) {
			hovered = hitTest(g.getOffsetX(), g.getOffsetY());
			// The pressed look needs hover, high-quality drawing and the effect flag, and shifts
			// every image and the text down 2 pixels.
			pressed = hovered && g.isHiQuality() && effectEnabled;
		}

		AnimatedImage[] images = borderImages;
		if (hovered && altBorderImages != null && alternateEnabled) {
			images = altBorderImages;
		}

		if (images != null) {
			/* Top left */
			ImageObserver io = g.getDrawableObserver(images[0]);
			g2.drawImage(images[0].getDisplayImage(), 0, pressed ? 2 : 0, io);

			/* Top middle */
			int imgWidth = images[0].getWidth(null);			
			// The top-left corner's width is used for all three columns; the middle column is
			// stretched to width minus two corners, e.g. 66 - 16 = 50.
			io = g.getDrawableObserver(images[1]);
			g2.drawImage(images[1].getDisplayImage(), imgWidth, pressed ? 2 : 0, width - (imgWidth << 1), images[1].getHeight(io), io);

			/* Top right */
			io = g.getDrawableObserver(images[2]);
			g2.drawImage(images[2].getDisplayImage(), width - imgWidth, pressed ? 2 : 0, io);

			/* Center left */
			int imgHeight = images[0].getHeight(null);
			// The top-left corner's height likewise sets the top and bottom rows; the middle row
			// fills height minus twice that.
			io = g.getDrawableObserver(images[3]);
			g2.drawImage(images[3].getDisplayImage(), 0, (pressed ? 2 : 0) + imgHeight, imgWidth, height - (imgHeight << 1), io);
			
			/* Center */
			io = g.getDrawableObserver(images[4]);
			g2.drawImage(images[4].getDisplayImage(), imgWidth, (pressed ? 2 : 0) + imgHeight, width - (imgWidth << 1), height - (imgHeight << 1), io);				

			/* Center right */
			io = g.getDrawableObserver(images[5]);
			g2.drawImage(images[5].getDisplayImage(), width - imgWidth, (pressed ? 2 : 0) + imgHeight, imgWidth, height - (imgHeight << 1), io);

			/* Bottom left */
			io = g.getDrawableObserver(images[6]);
			g2.drawImage(images[6].getDisplayImage(), 0, (pressed ? 2 : 0) + height - imgHeight, io);

			/* Bottom middle */
			io = g.getDrawableObserver(images[7]);
			g2.drawImage(images[7].getDisplayImage(), imgWidth, (pressed ? 2 : 0) + height - imgHeight, width - (imgWidth << 1), images[7].getHeight(io), io);
			
			/* Bottom right */
			io  = g.getDrawableObserver(images[8]);
			g2.drawImage(images[8].getDisplayImage(), width - imgWidth, (pressed ? 2 : 0) + height - imgHeight, io);
		}
		
		g2.setFont(font);
		FontMetrics fm = g2.getFontMetrics();
		Rectangle2D rect = fm.getStringBounds(text, g2);
		double h = rect.getHeight();
		// Centres the text: with width 66 and text width 40, w = 27 and x = 13.
		double w = (double)width - rect.getWidth() + 1;
		double j = w/2;
		int x = (int)j;
		int y = pressed ? 2 : 0;

		// The baseline sits at half the text height plus 45% of the button height: height 30 and
		// text height 14 give 7 + 13.5, truncated to 20, before offsetY and the one-pixel lift are
		// applied.
		y += (int) (h / 2 + height * 0.45);
		
		y += offsetY;
		y--;

		
		if (isTrimmable(text)) {
			// Text ending in a control character up to '\t' is nudged one pixel right.
			x++;
		}
		
		
		if (outlineColor != null) {
			float alpha = g.getAlpha();
			g2.setColor(outlineColor);
			// Draws a copy at every offset in a square of side 2 * outlineWidth + 1 around the
			// text, so the default width 2 gives 24 copies.
			for (int i = -outlineWidth; i <= outlineWidth; i++) {
				for (int j2 = -outlineWidth; j2 <= outlineWidth; j2++) {
					if ((i | j2) == 0) continue; // the text itself is drawn afterwards
					// Alpha is cubed and divided by 1.5 plus the product of the offsets: at alpha
					// 1 an edge copy at (0, 1) gets about 0.67, a corner copy at (2, 2) gets 1 /
					// 5.5, about 0.18.
					g.setAlpha(alpha*alpha*alpha / (1.5f + ((float)Math.abs(i) * Math.abs(j2))));
					g2.drawString(text, x + i, y + j2);
					if (underlined) {
						g2.drawLine(x + i, y + 2 + j2, (int)(x + i + rect.getWidth()), y + 2 + j2);
					}
				}
			}
			// Restores the caller's alpha so the main text and later drawing are not faded.
			g.setAlpha(alpha);
		}
		
		g2.setColor(getTextColor());
		g2.drawString(text, x, y);
		if (underlined) {
			g2.drawLine(x, y + 2, (int)(x + rect.getWidth()), y + 2); 
		}
	}

	public void setOffsetY(int offsetY) {
		this.offsetY  = offsetY;
	}

	public void setUnderlined(boolean underlined) {
		this.underlined = underlined;
	}

	@Override
	public void setUserData(Object tag) {
		this.tag = tag;
	}
	
	@Override
	public Object getUserData() {
		return tag;
	}
	
	public void setOutlineWidth(int outlineWidth) {
		this.outlineWidth = outlineWidth;
	}
	
	public void setEffectEnabled(boolean effectEnabled) {
		this.effectEnabled = effectEnabled;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public synchronized void setImagePrefix(String prefix) {
		loadBorderImages(prefix, null);
	}
	
	public void setAlternateEnabled(boolean altEnabled) {
		this.alternateEnabled = altEnabled;
	}
	
	/* True when the current text ends with a control character up to '\t'. */
	public boolean isTrimmable(String test) {
		return !test.equals("")
			&& (text.charAt(text.length() - 1) >= '\0')
			&& (text.charAt(text.length() - 1) <= '\t');
	}

	@Override
	public void collectImages(Set set) {
		collectAll(set, altBorderImages);
		collectAll(set, borderImages);
	}

	public void setTextColor (Color textColor) {
		this.textColor = textColor;
	}

	public Color getTextColor () {
		return textColor;
	}
}

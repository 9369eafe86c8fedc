/*
 * Draws a shop item as a cached card image and keeps it current. The card has a shadow frame, a
 * coloured background, and a footer that shows a new-item countdown, a limited-time countdown, the
 * remaining stock or a no-longer-available notice. It also shows the product images, label, name
 * and owned count, with an optional faded mirror image below. loadAssets must run before any card
 * is built, because the constructor already renders through the static shadow and icon fields.
 * paintSelf re-renders when the item version changes, an image was still loading or a shown
 * countdown unit changes. It then draws the cache, steers the child image view and fires expiry
 * notifiers; onDetached flushes the cache and onAttached rebuilds it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Set;

/**
 * The widget reports a fixed 175 by 200 size, while its cached image is 12 px larger each way so a
 * 6 px shadow margin surrounds the card.
 */
public class ShopItemCard extends Sprite {

	// Assets
	private static AnimatedImage euroIcon;
	private static AnimatedImage knuddelIcon;
	private static AnimatedImage skirtBlueIcon;
	private static AnimatedImage skirtRedIcon;
	private static AnimatedImage lockBarIcon;
	private static AnimatedImage arrowRedIcon;

	private static AnimatedImage shadowSprite;

	private static AnimatedImage productBoxIcon;

	/**
	 * When true, renderCard gives both number formats US symbols, so a stock of 1234 shows as
	 * "1,234"; otherwise the formats use the default locale's separators.
	 */
	public static boolean useUsLocale = false;

	// Metrics
	public static final int cardWidth = 175;
	public static final int cardHeight = 200;
	/**
	 * frameInset and headerHeight place the inner white panel at x 2, y 18, 171 px wide.
	 */
	private static final int frameInset = 2;
	private static final int headerHeight = 18;
	private static final int textLineY = 13;
	private static final int imageX = 39;
	private static final int imageY = 55;
	private static final int imageSize = 98;
	private static final int imageBoxSize = 98;
	private static final int thumbSize = 96;
	private static final int thumbMaxSize = 96;
	private static final int nameBaselineY = 41;
	private static final int countBaselineY = 65;
	private static final int priceX = 174;
	private static final int unitScale = 1;
	private static final float fadeRatio = 0.4f;
	/**
	 * Height taken off the inner white panel whenever a footer message is shown.
	 */
	private static final int badgeHeight = 15;
	/**
	 * Baseline of the footer text, 5 px above the card's bottom edge.
	 */
	private static final int timerBaselineY = 195;

	// Colors
	private static Color highlightColor;
	private static Color shadowColor;
	private static Color yellowColor;
	private static Color whiteColor;
	private static Color blueColor;
	private static Color greenColor;
	private static Color blackColor;

	static {
		try {
			useUsLocale = false;
			yellowColor = AppletUtils.parseColor("255,250,8");
			whiteColor = Color.white;
			blueColor = AppletUtils.parseColor("162,161,255");
			greenColor = AppletUtils.parseColor("16,140,0");
			blackColor = Color.BLACK;
		} catch (RenderErrorF ex) {
		}
	}

	// Rendered card image
	private Image cardImage;
	/**
	 * Faded copy of cardImage, kept only while reflectionEnabled is true, which the constructor
	 * sets to false.
	 */
	private Image reflectionImage;
	private boolean reflectionEnabled;

	// State tracking
	private ShopItem item;
	private Object[] extraData;
	/**
	 * Item version at the last render; a mismatch makes paintSelf re-render and refreshReflection
	 * rebuild the price text.
	 */
	private long lastItemVersion;
	/**
	 * Countdown seconds at the last render, compared by isStale to find when the shown hour or
	 * minute changes.
	 */
	private long lastSecondsLeft = 0L;
	/**
	 * Set when drawing a footer background returned false because the image was not fully loaded,
	 * so the next paint renders again once.
	 */
	private boolean imageLoading = false;

	// Child sprites
	private ZoomPanel titleLabel;
	private CandleEditor imageView;

	/**
	 * Each icon is loaded only while its field is null, so repeated calls reuse the shared images;
	 * the shadow card is composed once.
	 */
	public static void loadAssets(ClientContext ctx) {
		if (euroIcon == null) {
			euroIcon = ctx.loadImage("pics/layout/euro.png");
		}

		if (knuddelIcon == null) {
			knuddelIcon = ctx.loadImage("pics/layout/knuddel.png");
		}

		if (skirtBlueIcon == null) {
			skirtBlueIcon = ctx.loadImage("pics/cc/itembox_skirt-blue.png");
		}

		if (skirtRedIcon == null) {
			skirtRedIcon = ctx.loadImage("pics/cc/itembox_skirt-red.png");
		}

		if (lockBarIcon == null) {
			lockBarIcon = ctx.loadImage("pics/cc/lock-bar.png");
		}

		if (arrowRedIcon == null) {
			arrowRedIcon = ctx.loadImage("pics/cc/arrow-red.png");
		}

		if (productBoxIcon == null) {
			productBoxIcon = ctx.loadImage("pics/cc/productbox_medium.png");
		}

		if (shadowSprite == null) {
			// Indices 0 to 2 are the bottom corners and edge, 3 and 4 the side edges, 5 to 7 the
			// top corners and edge.
			AnimatedImage[] shadowParts = new AnimatedImage[8];
			// Load shadow pieces (bottom-left, bottom-center, bottom-right)
			shadowParts[0] = ctx
					.loadImage("pics/cc/itembox-shadow_bl.png");
			shadowParts[1] = ctx
					.loadImage("pics/cc/itembox-shadow_bc.png");
			shadowParts[2] = ctx
					.loadImage("pics/cc/itembox-shadow_br.png");
			// Load shadow pieces (center-left, center-right)
			shadowParts[3] = ctx
					.loadImage("pics/cc/itembox-shadow_cl.png");
			shadowParts[4] = ctx
					.loadImage("pics/cc/itembox-shadow_cr.png");
			// Load shadow pieces (top-left, top-center, top-right)
			shadowParts[5] = ctx
					.loadImage("pics/cc/itembox-shadow_tl.png");
			shadowParts[6] = ctx
					.loadImage("pics/cc/itembox-shadow_tc.png");
			shadowParts[7] = ctx
					.loadImage("pics/cc/itembox-shadow_tr.png");

			// Wait until the last shadow piece has loaded
			for (; shadowParts[7]
					.getWidth(null) < 5;) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Compose shadowed background card
			BufferedImage shadowedCard = new BufferedImage(187,
					212,
					BufferedImage.TYPE_INT_ARGB);
			shadowSprite = AnimatedImage.createFromImage(
					shadowedCard,
					"CCShopItemSprite.init()");
			Graphics g = shadowSprite.getImage().getGraphics();
			g.drawImage(shadowParts[0].getImage(),
					0, 199, null);
			g.drawImage(shadowParts[1].getImage(),
					13, 199, 161, 13, null);
			g.drawImage(shadowParts[2].getImage(),
					174, 199, null);
			g.drawImage(shadowParts[3].getImage(),
					0, 13, 13, 186, null);
			g.drawImage(shadowParts[4].getImage(),
					174, 13, 13, 186, null);
			g.drawImage(shadowParts[5].getImage(), 0, 0, null);
			g.drawImage(shadowParts[6].getImage(),
					13, 0, 161, 13, null);
			g.drawImage(shadowParts[7].getImage(), 174, 0, null);
		}

		// These are reassigned on every call, even when the images were already loaded.
		highlightColor = Color.white;
		shadowColor = Color.white;
	}

	/**
	 * lastItemVersion is set before refreshReflection, so its version check sees no change and
	 * skips updatePriceText while titleLabel is still null. The price text is filled explicitly
	 * once the label exists.
	 */
	public ShopItemCard(int id, String name, ShopItem item, Object[] extraData,
			ClientContext ctx) {
		super(id, name);
		this.item = item;
		this.extraData = extraData;
		this.lastItemVersion = item.getVersion();
		this.reflectionEnabled = false;
		refreshReflection();

		// A 175 by 30 panel anchored to the card's bottom edge, with one keyframe at offset -15,
		// holds the price text.
		titleLabel = new ZoomPanel(id, ctx, "TP:" + name, cardWidth, 30, false, 20, 100,
				true);
		titleLabel.setLookupName(name);
		titleLabel.setParentAnchor(Anchor2.BOTTOM);
		titleLabel.setAnchor(Anchor2.BOTTOM);
		titleLabel.addStep(new Keyframe(0, -15));

		// The text view is made fixed, with no scrolling or editing, before updatePriceText writes
		// into it.
		TextLabel2 costLabel = titleLabel.getView();
		costLabel.setScrollable(false);
		costLabel.setEditable(false);
		updatePriceText();

		// The item's image names are passed as both the frame and overlay lists; paintSelf resets
		// both on each frame. Hit testing and both clips are limited to the 96 px thumbnail
		// square.
		imageView = new CandleEditor(id, "IMG:" + name, "pics", this.item.getImageNames(),
				this.item.getImageNames(), ctx);
		imageView.setLookupName(name);
		imageView.hitTestBorder(thumbSize, thumbSize);
		imageView.setClip(new Rectangle(thumbSize, thumbSize));
		imageView.setHoverClip(new Rectangle(thumbSize, thumbSize));
		imageView.addStep(new Keyframe(0, 3));
	}

	/**
	 * Builds the price markup: the credits price with its icon, a " / " separator only when both
	 * prices are positive, then the euro price. A price of zero or less is left out, so with no
	 * positive price only the leading format prefix is set.
	 */
	private final void updatePriceText() {
		StringBuilder sb = new StringBuilder();
		sb.append("_\u00b014>CENTER<+0010\u00b0");

		int euroPrice = item.getPriceEurocent();
		int knuddelPrice = item.getPriceCredits();

		if (knuddelPrice > 0) {
			// The same buy command, ending in the item id, is attached to the formatted amount and
			// to the icon, so clicking either starts the same purchase.
			StringBuilder link = new StringBuilder();
			link.append("/shop shop:veribuykn:");
			link.append(item.siId);
			sb.append(
					TextUtils.formatEuro(knuddelPrice, "", "_h", link.toString()));
			sb.append(" ");
			sb.append("\u00b0>--<>layout/knuddel.png<>|");
			sb.append(link.toString());
			sb.append("<\u00b0");
		}

		if (euroPrice > 0 && knuddelPrice > 0) {
			sb.append(" / ");
		}

		if (euroPrice > 0) {
			sb.append("\u00b0B\u00b0");
			sb.append(TextUtils.formatEuro(euroPrice, "\u20ac ", "_h",
					"/shop shop:buyeuro:" + item.siId));
		}

		titleLabel.getView().setText(sb.toString(), true);
	}

	@Override
	public void setParent(SpriteCanvas n) {
		try {
			// Children are added only on the first attach, when there is no previous parent, so
			// reparenting does not add them twice. super.setParent runs afterwards so getParent
			// still returns the old parent during this check.
			if (getParent() == null && n != null) {
				n.addSprite(titleLabel);
				n.addSprite(imageView);
			}

			super.setParent(n);
		} catch (RenderErrorF ex) {
		}
	}

	/**
	 * Alpha-only filter: colour channels pass through unchanged and only alpha is rewritten per
	 * pixel.
	 */
	private final Image createFadedImage(Image image) {
		RGBImageFilter imageFilter = new RGBImageFilter() {

			@Override
			public final int filterRGB(int x, int y, int rgb) {
				int blue = rgb & 0xff;
				int green = rgb >> 8 & 255;
				int red = rgb >> 16 & 255;
				int alpha = rgb >> 24 & 255;

				// Rows above 60% of the height become transparent, below that
				// the alpha is reduced gradually
				if (y < image.getHeight(null) * 0.6f) {
					alpha = 0;
				} else if (alpha != 0) {
					float fade = 255.0f;
					float row = (float) y;
					float fadeStart = image.getHeight(null) * 0.6f;
					fade *= 2.0f - row / fadeStart;

					int fadeAmount = (int) fade;
					// Clamps at zero so a fade larger than the pixel's alpha cannot wrap into the
					// sign bits.
					if (fadeAmount > alpha) {
						alpha = 0;
					} else {
						alpha -= fadeAmount;
					}
				}

				return alpha << 24 | red << 16 | green << 8 | blue;
			}

		};
		FilteredImageSource source = new FilteredImageSource(
				image.getSource(), imageFilter);
		return java.awt.Toolkit.getDefaultToolkit().createImage(source);
	}

	/**
	 * Always re-renders the card; the price text is rebuilt only when the version differs from the
	 * one recorded last time. The new version is then stored, and the reflection is rebuilt or
	 * dropped to match reflectionEnabled.
	 */
	private void refreshReflection() {
		cardImage = renderCard();
		long itemVersion = item.getVersion();

		if (itemVersion != lastItemVersion) {
			updatePriceText();
		}

		lastItemVersion = itemVersion;

		if (reflectionEnabled) {
			reflectionImage = createFadedImage(cardImage);
		} else {
			reflectionImage = null;
		}
	}

	private final Image renderCard() {
		// Locking the item keeps every getter read in one render consistent with any other code
		// that synchronises on the same item.
		synchronized (item) {
			DecimalFormat priceFormat = new DecimalFormat(
					"###,##0.00");
			DecimalFormat stockFormat = new DecimalFormat(
					"###,###");

			if (useUsLocale) {
				priceFormat.setDecimalFormatSymbols(
						new DecimalFormatSymbols(Locale.US));
				stockFormat.setDecimalFormatSymbols(
						new DecimalFormatSymbols(Locale.US));
			}

			// After drawing the shadow at the origin, translating by 6,6 lets every later
			// coordinate be given in card space.
			BufferedImage buffer = new BufferedImage(cardWidth + 12,
					cardHeight + 12, BufferedImage.TYPE_INT_ARGB);
			Graphics graphics = buffer.getGraphics();
			Graphics2D g2d = (Graphics2D) graphics;

			// Draw background shadow
			g2d.drawImage(shadowSprite.getImage(), 0, 0, null);
			g2d.translate(6, 6);
			GraphicsUtil.setAntialiasing(g2d, true);

			// Shorten the colored background when a badge is shown
			int badgeH = 0;
			if (item.getStockCount() > 0) {
				badgeH = 66;
			} else if (item.getRevealTimeout() > 0) {
				badgeH = 66;
			} else if (item.getOutOfStockTimeout() > 0) {
				badgeH = 66;
			}

			g2d.setColor(item.getBorderColor());
			g2d.fillRoundRect(0, 0, cardWidth, cardHeight - badgeH, 14, 14);

			boolean unavailable = false;
			// A version of -1 skips the footer entirely; only versions of 0 and up draw the images
			// and texts further down.
			if (item.getVersion() != -1L) {

				// Newly available item
				if (item.getRevealTimeout()
						- item.getAge() / 1000L > 0L) {
					imageLoading = !g2d.drawImage(skirtBlueIcon.getImage(), 0, 0, null);
					g2d.setColor(yellowColor);
					g2d.setFont(AppletUtils.getDefaultFont(true, false, 11));
					int seconds = (int) (item.getRevealTimeout()
							- item.getAge()
							/ 1000L);
					int minutes = seconds / 60;
					int hours = minutes / 60;
					int days = hours / 24;

					String remaining;
					// A unit is used only when its count exceeds 1. So 7300 s gives minutes 121,
					// hours 2 and "2 Stunden", while 100 s gives minutes 1 and falls through to
					// "100 Sekunden".
					if (days > 1)
						remaining = days + " Tage";
					else if (hours > 1)
						remaining = hours + " Stunden";
					else if (minutes > 1)
						remaining = minutes + " Minuten";
					else
						remaining = seconds + " Sekunden";
					String text = "NEU! noch " + remaining;

					FontMetrics fm = g2d.getFontMetrics();
					Rectangle2D bounds = fm.getStringBounds(
							"NEU!", g2d);
					Rectangle2D textBounds = fm.getStringBounds(text, g2d);
					// The whole message is measured and centred on x 87. The prefix is drawn in
					// yellow, then the rest in white, starting after the prefix's own width.
					int startX = (int) (87.0D - textBounds.getWidth() / 2.0D);
					g2d.drawString("NEU!", startX, timerBaselineY);
					g2d.setColor(Color.WHITE);
					g2d.drawString(" noch " + remaining,
							(int) (startX + bounds.getWidth()), timerBaselineY);
					lastSecondsLeft = seconds;
				}
				// Limited time item
				else if (item.getOutOfStockTimeout()
						- item.getAge() / 1000L > 0L) {
					imageLoading = !g2d.drawImage(skirtRedIcon.getImage(), 0, 0, null);
					int seconds = (int) (item.getOutOfStockTimeout()
							- item.getAge()
							/ 1000L);
					int minutes = seconds / 60;
					int hours = minutes / 60;
					int days = hours / 24;

					g2d.setColor(yellowColor);
					g2d.setFont(AppletUtils.getDefaultFont(true, false, 11));
					String remaining;
					if (days > 1)
						remaining = days + " Tage";
					else if (hours > 1)
						remaining = hours + " Stunden";
					else if (minutes > 1)
						remaining = minutes + " Minuten";
					else
						remaining = seconds + " Sekunden";
					String text = "LIMITIERT! noch " + remaining;

					FontMetrics fm = g2d.getFontMetrics();
					Rectangle2D bounds = fm.getStringBounds(
							"LIMITIERT!", g2d);
					Rectangle2D textBounds = fm.getStringBounds(text, g2d);
					int startX = (int) (87.0D - textBounds.getWidth() / 2.0D);
					g2d.drawString("LIMITIERT!", startX, timerBaselineY);
					g2d.setColor(Color.WHITE);
					g2d.drawString(" noch " + remaining,
							(int) (startX + bounds.getWidth()), timerBaselineY);
					lastSecondsLeft = seconds;
				}
				// Limited stock, or no longer available
				else {
					// The item is unavailable when a non-negative out-of-stock timeout has passed,
					// or when the stock is 0. A negative stock that has not expired draws no
					// footer text at all.
					boolean expired = item.getOutOfStockTimeout() >= 0
							&& item.getOutOfStockTimeout()
									- item.getAge() / 1000L < 0L;
					if (!expired && item.getStockCount() != 0) {
						// Limited stock left
						if (item.getStockCount() > 0) {
							imageLoading = !g2d.drawImage(skirtRedIcon.getImage(), 0, 0, null);
							g2d.setColor(yellowColor);
							g2d.setFont(AppletUtils.getDefaultFont(true, false, 11));

							FontMetrics fm = g2d.getFontMetrics();
							StringBuilder sb = new StringBuilder();
							sb.append("LIMITIERT! noch ");
							sb.append(stockFormat.format(item.getStockCount()));
							sb.append(" Stck.");
							Rectangle2D textBounds = fm.getStringBounds(
									sb.toString(), g2d);
							Rectangle2D bounds = fm.getStringBounds(
									"LIMITIERT!", g2d);
							int startX = (int) (87.0D - textBounds.getWidth() / 2.0D);
							g2d.drawString("LIMITIERT!", startX, timerBaselineY);
							g2d.setColor(Color.WHITE);
							g2d.drawString(" noch " + stockFormat.format(item.getStockCount())
									+ " Stck.", (int) (startX + bounds.getWidth()),
									timerBaselineY);
						}
					}
					// No longer available
					else {
						imageLoading = !g2d.drawImage(skirtRedIcon.getImage(), 0, 0, null);

						g2d.setColor(yellowColor);
						g2d.setFont(AppletUtils.getDefaultFont(true, false, 11));
						FontMetrics fm = g2d.getFontMetrics();
						String text = "Nicht mehr Verf\u00fcgbar!";
						Rectangle2D bounds = fm.getStringBounds(text, g2d);
						double startX = 87.0D - bounds.getWidth() / 2.0D;
						g2d.drawString(text, (int) startX, timerBaselineY);
						unavailable = true;
					}
				}
			}

			// Draw inner highlight rect
			int footerH = 0;
			if (item.getStockCount() > 0 || item.getRevealTimeout() > 0
					|| item.getOutOfStockTimeout() > 0 || unavailable) {
				footerH = badgeHeight;
			}
			g2d.setColor(whiteColor);
			g2d.fillRoundRect(
					frameInset, headerHeight, cardWidth - 2 * frameInset,
					cardHeight
							- (headerHeight + footerH + frameInset), 10, 10);

			if (item.getVersion() >= 0L) {
				// Compute image positions
				AnimatedImage[] images = item.getImages();
				// The last image sets the offset and size for every layer, so the item needs at
				// least one image.
				AnimatedImage preview = images[images.length - 1];
				int bx = imageX;
				// A preview narrower than 96 px is centred in the thumbnail square: a 60 px image
				// gives bx = 39 + 48 − 30 = 57. Larger images are scaled down to 96 and keep x 39.
				if (preview.getWidth(null) < thumbSize) {
					bx += thumbSize / 2
							- preview.getWidth(null) / 2;
				}

				int by = imageY;
				if (preview.getHeight(null) < thumbSize) {
					by += thumbSize / 2
							- preview.getHeight(null) / 2;
				}

				int sw = preview.getWidth(null) > thumbSize ? thumbSize
						: preview.getWidth(null);
				int sh = preview.getHeight(null) > thumbSize ? thumbSize
						: preview.getHeight(null);

				// Draw product box frame image
				g2d.drawImage(productBoxIcon.getImage(),
						38, 54, null);

				// Draw all sub-images
				for (AnimatedImage sub : images) {
					g2d.drawImage(sub.getImage(), bx, by, sw, sh, null);
				}

				// On a background with brightness 128 or more the label turns black; otherwise it
				// keeps the white set for the inner panel.
				if (AppletUtils.brightness(item.getBorderColor()) >= 128) {
					g2d.setColor(Color.BLACK);
				}

				g2d.setFont(AppletUtils.getDefaultFont(true, false, 11));

				String text = null;
				if (item.getLabel() != null) {
					text = item.getLabel();
				}

				if (text != null) {
					FontMetrics fm = g2d.getFontMetrics();
					Rectangle2D bounds = fm.getStringBounds(text, g2d);
					double startX = 87.0D - bounds.getWidth() / 2.0D;
					g2d.drawString(text, (int) startX, textLineY);
				}

				// Draw image border
				g2d.setColor(blueColor);
				g2d.drawRect(38, 54, imageSize, imageSize);

				g2d.setColor(Color.BLACK);
				// The name starts at bold 12 pt and shrinks until it fits within 173 px, then is
				// centred on x 87.
				g2d.setFont(fitFont(item.name, 12, 1, 173));
				FontMetrics fm = g2d.getFontMetrics();
				Rectangle2D nameBounds = fm.getStringBounds(item.name, g2d);
				double namePx = 87.0D - nameBounds.getWidth() / 2.0D;
				g2d.drawString(item.name, (int) namePx, nameBaselineY);

				// Draw stock count if applicable
				if (item.getOwningCount() > 0) {
					g2d.setColor(greenColor);
					g2d.setFont(AppletUtils.getDefaultFont(true, false, 14));
					fm = g2d.getFontMetrics();
					StringBuilder sb = new StringBuilder();
					sb.append(item.getOwningCount());
					sb.append("\u00d7");
					Rectangle2D countBounds = fm.getStringBounds(
							sb.toString(), g2d);
					double countPx = 154.0D
							- countBounds.getWidth() / 2.0D;
					g2d.drawString(item.getOwningCount() + "\u00d7", (int) countPx,
							countBaselineY);
				}
			}
			return buffer;
		}
	}

	/**
	 * Drawn only when the item has a lock text. The lock bar is centred on (87, 95). The text has
	 * three leading spaces so the arrow icon, placed at the text's left edge, does not cover the
	 * words.
	 */
	private final void drawNameBar(Graphics graphics) {
		if (item.getLock() != null) {
			graphics.setColor(Color.RED);
			graphics.setFont(fitFont("   " + item.getLock(), 12, Font.BOLD, 155));
			FontMetrics fm = graphics.getFontMetrics();
			StringBuilder sb = new StringBuilder();
			sb.append("   ");
			sb.append(item.getLock());
			Rectangle2D bounds = fm.getStringBounds(sb.toString(), graphics);
			graphics.drawImage(
					lockBarIcon.getImage(), 87 - lockBarIcon.getWidth(null) / 2,
					95 - lockBarIcon.getHeight(null) / 2, null);
			graphics.drawString(
					"   " + item.getLock(),
					(int) (87.0D - bounds.getWidth() / 2.0D), 103);
			graphics.drawImage(
					arrowRedIcon.getImage(),
					(int) (87.0D - bounds.getWidth() / 2.0D), 95, null);
		}
	}

	/**
	 * Each pass builds a font at the current size and then decreases it, repeating until the text
	 * fits maxWidth. A maxWidth of 0 or less returns the first font. Style bits 1 and 2 become the
	 * two flags of getDefaultFont; Font.BOLD equals 1.
	 */
	private final Font fitFont(String text, int defSize, int style,
			int maxWidth) {
		Font font;
		int width;
		do {
			font = AppletUtils.getDefaultFont(
					(style & 1) > 0, (style & 2) > 0, defSize--);
			FontMetrics fm = java.awt.Toolkit.getDefaultToolkit().getFontMetrics(font);
			width = fm.stringWidth(text);
		} while (maxWidth > 0 && width > maxWidth);
		return font;
	}

	@Override
	public void paintSelf(GraphicsContext g) {
		try {
			// isStale is tested last because it clears imageLoading as a side effect; the
			// short-circuit means the flag is consumed only when no other reason to re-render
			// exists.
			if (lastItemVersion != item.getVersion()
					|| cardImage == null
					|| (reflectionEnabled && reflectionImage == null)
					|| isStale()) {
				refreshReflection();
			}

			Graphics2D g2d = g.getGraphics();

			// Draw the mirrored, faded reflection below the card
			if (reflectionEnabled) {
				int cardHeight = cardImage.getHeight(null);
				TextLabel2.paintGradient(g2d, -6, cardHeight - 11, 177,
						4, highlightColor, shadowColor);
				TextLabel2.paintGradient(g2d, -6, cardHeight - 8, 181,
						80, highlightColor, shadowColor);
				g2d.setColor(highlightColor);
				g2d.drawPolygon(new int[] { 171, 171, 172 },
						new int[] { cardHeight - 10, cardHeight - 9, cardHeight - 9 }, 3);
				AffineTransform transform = g2d.getTransform();
				g2d.setTransform(new AffineTransform());
				g2d.scale(1.0, -1.0);
				g2d.translate(transform.getTranslateX(), -transform.getTranslateY());
				g2d.drawImage(reflectionImage, -6, (-cardHeight << 1)
						+ 18, null);
				g2d.setTransform(transform);
			}

			// Drawing at −6, −6 puts the shadow margin outside the widget and the card itself at
			// 0, 0.
			g2d.drawImage(cardImage, -6, -6, null);

			g2d.drawImage(productBoxIcon.getImage(), 38, 54, null);

			if (item.getVersion() >= 0L) {
				String[] imagePaths = item.getImageNames();
				imageView.setFrameUrls(imagePaths);
				imageView.setOverlayUrls(imagePaths);
			}

			// extraData[0] must hold an Integer naming the selected item. When it matches, the
			// item gets a black frame and its image view is forced visible.
			Integer itemId = (Integer) extraData[0];

			if (itemId.intValue() == item.siId) {
				g2d.setColor(blackColor);
				g2d.drawRect(38, 54,
						imageBoxSize, imageBoxSize);
				imageView.setForceVisible(true);
			} else {
				imageView.setForceVisible(false);
			}

			drawNameBar(g2d);
			// Runs on every paint, so the notifiers may be triggered repeatedly while an item is
			// near expiry.
			notifyExpiry();
		} catch (RenderErrorF ex) {
		}

	}

	/**
	 * A pending image load is reported once and the flag is reset. Otherwise only a running
	 * countdown can make the card stale.
	 */
	private final boolean isStale() {
		// Image is loading, refresh to display it
		if (imageLoading) {
			imageLoading = false;
			return true;
		} else {

			// Only a running countdown needs redrawing
			if ((item.getRevealTimeout() >= 0
					&& item.getRevealTimeout()
							- item.getAge() / 1000L > 5L)
					|| item.getOutOfStockTimeout() > 0L) {
				// The reveal timeout takes precedence when it is positive; otherwise the
				// out-of-stock timeout is used.
				long end = item.getRevealTimeout() > 0L ? item.getRevealTimeout()
						: item.getOutOfStockTimeout();
				int remainingSecs = (int) (end
						- item.getAge()
						/ 1000L);
				int minutes = remainingSecs / 60;
				int hours = minutes / 60;
				int prevMinutes = (int) (lastSecondsLeft / 60L);
				int prevHours = prevMinutes / 60;
				// The displayed hours or minutes have changed
				if (hours != prevHours
						|| hours < 2 && minutes != prevMinutes) {
					return true;
				}
				// Seconds are displayed during the last two minutes
				if (minutes < 2 && remainingSecs > 0 || remainingSecs < 0) {
					return true;
				}
				return false;
			} else {
				return false;
			}
		}
	}

	/**
	 * Remaining time follows the reveal timeout when it is positive. Once that reaches under 1 s,
	 * it falls back to the out-of-stock timeout.
	 */
	private final void notifyExpiry() {
		if (item.getRevealTimeout() >= 0 || item.getOutOfStockTimeout() >= 0) {
			long expiryTime = item.getRevealTimeout() > 0
					? item.getRevealTimeout()
					: item.getOutOfStockTimeout();
			int remainingSecs = (int) (expiryTime
					- item.getAge()
					/ 1000L);
			int minutes = remainingSecs / 60;
			int hours = minutes / 60;

			// Fall back to the end of the limited period
			if (remainingSecs < 1) {
				remainingSecs = (int) (item.getOutOfStockTimeout()
						- item.getAge() / 1000L);
				minutes = remainingSecs / 60;
				hours = minutes / 60;
			}

			// From 2 to 119 minutes left the urgent notifier fires (3000 s gives minutes 50).
			// Under two minutes but more than 1 s the warning notifier fires (90 s gives minutes
			// 1).
			if (hours <= 1) {
				if (minutes > 1) {
					AppContext2.instance.urgentNotifier
							.trigger(getParent());
				} else if (remainingSecs > 1) {
					AppContext2.instance.warningNotifier
							.trigger(getParent());
				}
			}
		}
	}

	@Override
	public int getWidgetWidth() {
		return cardWidth;
	}

	@Override
	public int getWidgetHeight() {
		return cardHeight;
	}

	@Override
	public void onAttached() {
		try {
			super.onAttached();

			// Rebuilds the cache that onDetached flushed, and any render made stale while the card
			// was detached.
			if (lastItemVersion != item.getVersion() || cardImage == null
					|| reflectionEnabled && reflectionImage == null) {
				refreshReflection();
			}
		} catch (RenderErrorF ex) {
		}
	}

	@Override
	public void requestRepaint() {
		super.requestRepaint();
	}

	@Override
	public Object getUserData() {
		// Identifies the card as "Item:" followed by the shop item id.
		StringBuilder sb = new StringBuilder();
		sb.append("Item:");
		sb.append(item.siId);
		return sb.toString();
	}

	@Override
	public void onDetached() {
		try {
			super.onDetached();

			// Flushing releases the cached pixel data; the fields are nulled so paintSelf or
			// onAttached renders again.
			if (cardImage != null) {
				cardImage.flush();
				cardImage = null;
			}

			if (reflectionImage != null) {
				reflectionImage.flush();
				reflectionImage = null;
			}
		} catch (RenderErrorF ex) {
		}

	}

	public ShopItem getItem() {
		return item;
	}

	@Override
	public void collectImages(Set assets) {
		try {
			assets.add(euroIcon);
			assets.add(knuddelIcon);
			assets.add(skirtBlueIcon);
			assets.add(skirtRedIcon);
			assets.add(lockBarIcon);
			assets.add(arrowRedIcon);
			assets.add(shadowSprite);
		} catch (RenderErrorF ex) {
		}

	}

}

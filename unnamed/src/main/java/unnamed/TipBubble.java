/*
 * Draws a speech-bubble tip on top of a text span: a background box, a tail image on one side, the
 * text and, when highlighted, an arrow image. loadImages fills the shared tail and arrow images
 * once, and it must run before any bubble is built, because each constructor copies the tail array
 * as it stands. Attaching the bubble to a parent canvas in setParent adds a companion group
 * sprite, placed away from the anchor rectangle by offsetAnchor and given a fade-in; detaching
 * removes that sprite. paintSelf animates the box height over duration ms and draws the text only
 * once that animation has finished.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Set;

public class TipBubble extends TextSpan {
	/**
	 * Indexed by the POS_ constants, so the array must keep exactly four slots in that order.
	 */
	public static AnimatedImage[] tailImages = null;
	public static AnimatedImage arrowImage = null;

	public AnimatedImage[] images;

	public static final byte POS_TOP = 0x00;
	public static final byte POS_LEFT = 0x01;
	public static final byte POS_BOTTOM = 0x02;
	public static final byte POS_RIGHT = 0x03;


	/**
	 * Each image is loaded only while its static field is still null, so repeated calls reuse the
	 * first result.
	 */
	public static void loadImages(final ClientContext cct) {
		if (TipBubble.tailImages == null) {
			TipBubble.tailImages = new AnimatedImage[4];
			TipBubble.tailImages[POS_TOP] = cct.loadImage("pics/smileywars/layout/tipbubble_tail-s.png");
			TipBubble.tailImages[POS_LEFT] = cct.loadImage("pics/smileywars/layout/tipbubble_tail-w.png");
			TipBubble.tailImages[POS_BOTTOM] = cct.loadImage("pics/smileywars/layout/tipbubble_tail-n.png");
			TipBubble.tailImages[POS_RIGHT] = cct.loadImage("pics/smileywars/layout/tipbubble_tail-e.png");
		}
		if (TipBubble.arrowImage == null) {
			TipBubble.arrowImage = cct.loadImage("pics/smileywars/_interface/other/arrow_tut-sw_001.gif");
		}
	}

	public byte position = POS_TOP;
	public String userDataText;
	public final Rectangle anchorBounds;
	public int offsetX = 0;
	public int offsetY = 0;

	private PlaceholderShape group;
	private ImageBox background;
	private ImageBox highlightBackground;
	/**
	 * Animation progress in paintSelf is measured from this construction time, and no method here
	 * resets it.
	 */
	private long startTime = System.currentTimeMillis();
	private int duration = 0;
	/**
	 * A negative value means setParent falls back to half of duration.
	 */
	private int fadeIn = -1;
	private Color backgroundColor = new Color(255, 246, 169);
	private int shiftX;
	private int shiftY;
	public boolean hidden = false;
	private boolean highlighted = false;

	public TipBubble(final int mode, final String text, final String fontFile, final byte position, final int wordWrap, final int fontColorIndex, final Rectangle anchorBounds) {
		// Delegates with no name, player index 0x10 and the default background boxes.
		this(mode, text, fontFile, position, null, wordWrap, fontColorIndex, 0x10, anchorBounds);
	}

	public TipBubble(final int mode, final String text, final String fontFile, final byte position, final String name, final int wordWrap, final int fontColorIndex, final int playerIndex, final Rectangle anchorBounds) {
		this(mode, text, fontFile, position, name, wordWrap, fontColorIndex, playerIndex, anchorBounds, ImageBox.of("tipbubble"), ImageBox.of("tipbubble"));
	}

	public TipBubble(final int mode, final String text, final String fontFile, final byte position, final String name, final int wordWrap, final int fontColorIndex, final int playerIndex, final Rectangle anchorBounds, final ImageBox background, final ImageBox highlightBackground) {
		super(text, mode, fontFile, name, wordWrap, fontColorIndex, Color.BLACK, null, -1, playerIndex);
		this.position = position;
		this.anchorBounds = anchorBounds;
		this.background = background;
		this.highlightBackground = highlightBackground;

		// Shares the static array, so it stays null if loadImages has not run yet, and then no
		// tail is drawn.
		this.images = TipBubble.tailImages;

		this.setAlignment(ALIGN_JUSTIFY);
	}

	/**
	 * Because setParent reads duration, the 200 ms set here affects the default fade only if
	 * refresh runs before the bubble is attached.
	 */
	public void refresh() {
		this.setFontName("itckrist");
		this.setMode(MODE_ANIMATE_IN);
		this.setHighlighted(true);
		this.setDuration(200);
	}

	@Override
	public void paintSelf(final GraphicsContext cct) {
		// Marks the bubble's bounds with a yellow box and crossed diagonals while the parent is
		// dirty.
		if (this.getParent().isDirty()) {
			final Graphics2D graphics = cct.getGraphics();
			graphics.setColor(Color.YELLOW);
			graphics.setStroke(new BasicStroke(0x02));
			graphics.drawRect(0, 0, this.getWidgetWidth(), this.getWidgetHeight());
			graphics.drawLine(0, 0, this.getWidgetWidth(), this.getWidgetHeight());
			graphics.drawLine(0, this.getWidgetHeight(), this.getWidgetWidth(), 0);
		}

		final long cachedTime = System.currentTimeMillis();
		float animationCompleted = 0;
		final float expandFactor = 1.0F;

		// A duration of zero or less counts as fully finished, so the bubble appears at full size
		// at once.
		if (this.duration > 0) {
			long elapsedTime;
			elapsedTime = cachedTime - this.startTime;

			if (elapsedTime >= this.duration) {
				animationCompleted = expandFactor;
			} else {
				animationCompleted = (float) elapsedTime / (float) this.duration;
			}
		} else {
			animationCompleted = expandFactor;
		}

		int width = this.getWidgetWidth();
		int height = this.getWidgetHeight();

		final Graphics2D graphics = cct.getGraphics();
		if (animationCompleted < 1.0) {
			// Opening animation: the height grows past its final size, then shrinks back by the gap
			final int boxPadding = 20;
			final int g = 10;

			// This is the point in the animation where the height overshoot peaks, for example 100
			// / 110 ≈ 0.909 when the height is 100.
			final float shrinkFactor = (float) height / (height + g);

			if (animationCompleted < shrinkFactor) {
				final float currentPosition = animationCompleted / shrinkFactor;
				// Grows from boxPadding to height + g: with height 100, progress 0.4545 gives
				// round(20 + 90 × 0.5) = 65.
				height = Math.round(boxPadding + (height - boxPadding + g) * currentPosition);
			} else {
				final float scale = (animationCompleted - shrinkFactor) / (expandFactor - shrinkFactor);

				// Shrinks back from height + g to height: with height 100, progress halfway
				// between 0.909 and 1 gives 105.
				height = Math.round((height + g) - g * scale);
			}

			// Centres the shorter or taller box vertically within the widget's real height.
			graphics.translate(0, (this.getWidgetHeight() / 2) - (height / 2));
		}

		ImageBox box = this.background;
		// The highlight background applies only while highlighted and while the context reports a
		// hit on this bubble.
		if (this.highlighted && this.isHitBy(cct)) {
			box = this.highlightBackground;
		}
		box.paint(graphics, 0, 0, width, height, cct.getObserverHost(), this.getParent().getFocusOwner());

		// The tail is shifted by the negated offset and the translation is undone afterwards, so
		// offsetX/Y move only the tail, not the box.
		graphics.translate(-this.offsetX, -this.offsetY);
		this.drawTail(cct, width, height);
		graphics.translate(this.offsetX, this.offsetY);

		// Text waits until the height animation is finished.
		if (animationCompleted >= 1.00) {
			graphics.translate(this.shiftX, this.shiftY);
			this.drawContent(cct);
			graphics.translate(-this.shiftX, -this.shiftY);
		}

		// Shows a hand cursor only when the bubble is visible, not nearly transparent, and either
		// highlighted or not yet done.
		if (this.isVisibleIn(cct) && (cct.getAlpha() >= 0.01) && (this.highlighted || !this.isDone())) {
			cct.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}

		if (!this.isDone()) {
			cct.markFinished();
		}

		if (this.highlighted) {
			// Drawn last, so the arrow lies above the box, tail and text, near the top-right
			// corner.
			graphics.drawImage(TipBubble.arrowImage.getDisplayImage(), width - 60, -20, cct.getDrawableObserver(TipBubble.arrowImage));
		}
	}

	/**
	 * Places the tail just outside the matching edge, overlapping it by 5–6 px; POS_TOP puts the
	 * tail on the bottom edge and POS_BOTTOM on the top edge.
	 */
	public void drawTail(final GraphicsContext cct, final int parentWidth, final int parentHeight) {
		try {
			if (this.images != null) {
				final Graphics2D graphics = cct.getGraphics();
				// position indexes the image array directly, so it must be 0–3.
				final ImageObserver observer = cct.getDrawableObserver(this.images[this.position]);
				final Image image = this.images[this.position].getDisplayImage();
				final int height = this.images[this.position].getHeight(observer);
				final int width = this.images[this.position].getWidth(observer);

				switch (this.position) {
				case POS_LEFT:
					graphics.drawImage(image, -width + 6, (parentHeight / 2) - (height / 2), observer);
					break;
				case POS_BOTTOM:
					graphics.drawImage(image, (parentWidth / 2) - (width / 2), -height + 6, observer);
					break;
				case POS_RIGHT:
					graphics.drawImage(image, parentWidth - 5, (parentHeight / 2) - (height / 2), observer);
					break;
				case POS_TOP:
					graphics.drawImage(image, (parentWidth / 2) - (width / 2), parentHeight - 6, observer);
					break;
				}
			}
		} catch (final RenderException15 e) {
		}
	}

	public void drawContent(final GraphicsContext cct) {
		try {
			super.paintSelf(cct);
		} catch (final RenderException15 e) {
		}
	}

	/**
	 * Moves the given point away from the anchor by the anchor's size, half the bubble's size and
	 * 15 px: POS_LEFT with anchor width 40 and bubble width 100 subtracts 105 from x.
	 */
	public void offsetAnchor(final Point anchorOffset) {
		try {
			// Without anchor bounds the point is left unchanged.
			if (this.anchorBounds != null) {
				final int borderPadding = 15;

				switch (this.position) {
				case POS_LEFT:
					anchorOffset.x -= this.anchorBounds.width + (this.getWidgetWidth() / 2) + borderPadding;
					break;
				case POS_RIGHT:
					anchorOffset.x += this.anchorBounds.width + (this.getWidgetWidth() / 2) + borderPadding;
					break;
				case POS_TOP:
					anchorOffset.y += this.anchorBounds.height + (this.getWidgetHeight() / 2) + borderPadding;
					break;
				case POS_BOTTOM:
					anchorOffset.y -= this.anchorBounds.height + (this.getWidgetHeight() / 2) + borderPadding;
					break;
				}
			}
		} catch (final RenderException15 e) {
		}
	}

	public boolean isHidden2() {
		return this.hidden;
	}

	public void setHidden(final boolean hidden) {
		try {
			this.hidden = hidden;
		} catch (final RenderException15 e) {
		}
	}

	@Override
	public Object getUserData() {
		try {
			// Once hidden and done, the bubble reports no user data.
			if (this.hidden && this.isDone()) {
				return null;
			} else {
				return this.userDataText;
			}
		} catch (final RenderException15 e) {
			return null;
		}
	}

	public void setUserDataText(final String text) {
		try {
			this.userDataText = text;
		} catch (final RenderException15 e) {
		}
	}

	public void setOffset(final int x, final int y) {
		try {
			this.offsetX = x;
			this.offsetY = y;
		} catch (final RenderException15 e) {
		}
	}

	public void setShift(final int x, final int y) {
		try {
			this.shiftX = x;
			this.shiftY = y;
		} catch (final RenderException15 e) {
		}
	}

	public Color getBackgroundColor() {
		return this.backgroundColor;
	}

	public void setBackgroundColor(final Color color) {
		try {
			this.backgroundColor = color;
		} catch (final RenderException15 e) {
		}
	}

	@Override
	public void setParent(final SpriteCanvas parent) {
		if (parent != null) {

			// The group takes this bubble's current lookup name before this bubble is renamed
			// below, so the order of these lines matters.
			this.group = new PlaceholderShape(this.getName() + "Group");
			this.group.setLookupName(this.getLookupName());

			// Starts from the negated offset, so the group keyframe ends up as the offset minus
			// the anchor shift; for example, POS_TOP with offset 0, anchor height 30 and bubble
			// height 60 gives a keyframe at (0, −75).
			final Point anchorOffset = new Point(-this.offsetX, -this.offsetY);
			this.offsetAnchor(anchorOffset);
			this.group.addStep(new Keyframe(-anchorOffset.x, -anchorOffset.y));

			// The group fades in from alpha 0 to 255 over the fade-in time, by default the first
			// half of the animation.
			final int fade = this.fadeIn >= 0 ? this.fadeIn : this.duration / 2;
			// A fade of 0, for example after setAnimated(false, …), adds no fade steps and the
			// group shows at once.
			if (fade > 0) {
				this.group.addStep(new ShapeRule(0x00, 0x00, false));
				this.group.addStep(new ShapeRule(fade, 255, false));
			}

			parent.addSprite(this.group);
			this.setLookupName(this.getName() + "Group");

		} else if (this.getParent() != null) {
			this.getParent().removeSprite(this.group);

			this.getParent().forwardToLayers(this.getName() + "Group");
		}

		super.setParent(parent);
	}

	/**
	 * Throws IllegalStateException when the bubble has no parent; a negative timeDiff hides it,
	 * and nothing here shows it again.
	 */
	public void updateVisibility(final int timeDiff) {
		try {
			this.requireStage();

			if (timeDiff < 0) {
				this.hidden = true;
			}
		} catch (final RenderException15 e) {
		}
	}

	public void requireStage() {
		try {
			if (this.getParent() == null) {
				// IllegalStateException is not a RenderException15, so the catch below does not
				// stop it and the caller receives it.
				throw new IllegalStateException("Stage is null. This method must be called AFTER this Sprite has been added to the Stage!!!");
			}
		} catch (final RenderException15 e) {
		}
	}

	public PlaceholderShape getGroup() {
		return this.group;
	}

	/** Fade-in time of the bubble in ms when it is added to a stage; 0 shows it at once. */
	public void setFadeIn(final int fadeIn) {
		this.fadeIn = fadeIn;
	}

	/**
	 * Like setFadeIn, this only takes effect if it is called before setParent.
	 */
	public void setAnimated(final boolean animated, final int fadeIn) {
		this.setFadeIn(animated ? fadeIn : 0);
	}

	public int getDuration() {
		return this.duration;
	}

	public void setDuration(final int duration) {
		try {
			this.duration = duration;
			this.setCachedWidth(duration);
		} catch (final RenderException15 e) {
		}
	}

	@Override
	public void collectImages(final Set assets) {
		try {
			this.collectInto(assets, this.background);
			this.collectAll(assets, this.images);
			this.collectInto(assets, this.highlightBackground);
			this.collectOne(assets, TipBubble.arrowImage);

		} catch (final RenderException15 e) {
		}
	}

	public void setHighlighted2(final boolean yes) {
		try {
			this.highlighted = yes;
		} catch (final RenderException15 e) {
		}
	}
}

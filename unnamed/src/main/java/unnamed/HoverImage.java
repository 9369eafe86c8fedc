/*
 * Paints one of up to three images (normal, hover, pressed) as a sprite, with options for a
 * fixed-size square crop, fit-to-bounds or explicit scaling, alignment, and a fade-in once loading
 * finishes. paintSelf picks the image from the mouse position and the GraphicsContext properties,
 * then calls drawImage, which sizes and places it through getWidgetWidth, getWidgetHeight and the
 * two offset helpers. drawImage also records the image it drew, and isExcluded uses that image for
 * hit testing. Several instances share the "mouseIsOver" property: each writes its unique id there
 * when hit, and shows hover only when its id is the value read back. The scale field is reached
 * only through the static getScale and setScale, which SCALE_LISTENER wraps for effects.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class HoverImage extends Sprite implements ResultConsumer {
	private AnimatedImage normalImage;
	private AnimatedImage hoverImage;
	private AnimatedImage pressedImage;
	private boolean drawBaseOnHover;
	/**
	 * The nanoTime suffix keeps ids apart even for instances with the same name, or a null name,
	 * which gives "uhover-null-…".
	 */
	private final String uniqueHoverId;
	private final String hoverName;
	/**
	 * When the context holds a default under this name, the hover image is shown without the mouse
	 * being over it.
	 */
	private String stateName;
	/**
	 * Shared by setFixedWidth and setFixedHeight, so the last call sets it, and it serves as both
	 * width and height.
	 */
	private int fixedSize;
	private boolean fixedWidth;
	private boolean fixedHeight;
	private boolean hitTestEnabled;
	private boolean hoverEnabled = true;
	private Anchor2 alignment = Anchor2.TOP_LEFT;
	/**
	 * The image passed to the last drawImage call, read by isExcluded; it is null until the first
	 * draw.
	 */
	private volatile AnimatedImage currentImage;
	/**
	 * Zero means not measured yet; a non-positive measurement is read again on the next call.
	 */
	private int cachedWidth;
	private int cachedHeight;
	private boolean scaleToFit = false;
	private boolean fitToBounds;
	private boolean animating = false;
	/**
	 * -1 means no fade is running; otherwise it holds the millisecond stamp of the first loaded
	 * paint.
	 */
	private long animationStart = -1;
	private boolean animated;
	private long elapsedMillis;
	private float scale = 1f;


	public HoverImage(int id, AnimatedImage normalImage) {
		this(id, null, normalImage, null, null, null);
	}

	public HoverImage(int id, String name, AnimatedImage normalImage) {
		this(id, name, normalImage, null, null, null);
	}

	public HoverImage(int id, AnimatedImage normalImage, AnimatedImage hoverImage, AnimatedImage pressedImage,
			String userData) {
		this(id, null, normalImage, hoverImage, pressedImage, userData);
	}

	public HoverImage(int id, String name, AnimatedImage normalImage, AnimatedImage hoverImage,
			AnimatedImage pressedImage, String userData) {
		super(id, name);
		// Replaces a missing image, or one with no display image, with AnimatedImage.EMPTY, so
		// normalImage starts out non-null.
		if (isEmpty(normalImage)) {
			normalImage = AnimatedImage.EMPTY;
		}
		this.normalImage = normalImage;
		this.hoverImage = hoverImage;
		this.pressedImage = pressedImage;
		setUserData(userData);
		// the user data is the command a click on the image sends
		setClickCommand(userData);
		// The hover name is marked on the context while hovered; it stays null when there is no
		// name.
		this.hoverName = name == null ? null : "hover-" + name;
		this.uniqueHoverId = "uhover-" + name + "-" + System.nanoTime();
		// -1 means "no size set", so getWidgetWidth and getWidgetHeight fall back to the image or the fixed
		// size.
		this.width = -1;
		this.height = -1;
	}

	public String getHoverName() {
		return hoverName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public void setDrawBaseOnHover(boolean drawBaseOnHover) {
		this.drawBaseOnHover = drawBaseOnHover;
	}

	public void setHitTestEnabled(boolean hitTestEnabled) {
		this.hitTestEnabled = hitTestEnabled;
	}

	public void setHoverEnabled(boolean hoverEnabled) {
		this.hoverEnabled = hoverEnabled;
	}

	/**
	 * Squares the drawn image to fixedSize and, unlike setFixedHeight, also clips it to a circle.
	 */
	public void setFixedWidth(int fixedSize) {
		this.fixedSize = fixedSize;
		fixedWidth = true;
	}

	public void setFixedHeight(int fixedSize) {
		this.fixedSize = fixedSize;
		fixedHeight = true;
	}

	/**
	 * Picks the normal, hover or pressed image for the current state and paints it.
	 */
	@Override
	public void paintSelf(GraphicsContext rc) {
		final SpriteCanvas canvas = getParent();
		// A dirty parent canvas gets a pink outline with both diagonals across the widget bounds.
		boolean debug = (canvas != null && canvas.isDirty());
		if (debug) {
			Graphics2D ga = rc.getGraphics();
			ga.setColor(Color.PINK);
			ga.setStroke(new BasicStroke(2f));
			ga.drawRect(0, 0, getWidgetWidth(), getWidgetHeight());
			ga.drawLine(0, 0, getWidgetWidth(), getWidgetHeight());
			ga.drawLine(0, getWidgetHeight(), getWidgetWidth(), 0);
		}
		
		AnimatedImage d = normalImage;


		boolean isHover = false;
		boolean hasHover = false;
		// If mouse is over component, mark property
		if (hoverEnabled && rc.hasValidOffset() && (hoverImage != null || pressedImage != null && rc.isHiQuality())) {
			isHover = isHitBy(rc);
			if (isHover) {
				rc.putProperty("mouseIsOver", uniqueHoverId);
			}
		}

		// Only the instance whose id is read back counts as hovered, so two overlapping images
		// that are both hit do not both show hover.
		hasHover = isHover && uniqueHoverId.equals(rc.getDefault("mouseIsOver"));

		/*
		 * If marked as over, use the pressed image while a press is processed and a
		 * pressed image exists, otherwise the hover image.
		 */
		if (hasHover) {

			if (hoverName != null) {
				rc.markProperty(hoverName);
			}

			// d cannot be null here: with no hover image, hover was tested only for a pressed
			// image in hi-quality mode, and this line picks that image.
			d = rc.isHiQuality() && pressedImage != null ? pressedImage : hoverImage;
		}
		if (stateName != null) {
			// Applies only when the mouse has not already chosen a hover or pressed image.
			if (hoverImage != null && d == normalImage && rc.hasDefault(stateName)) {
				hasHover = true;
				d = hoverImage;
			}
		}

		if (hasHover && drawBaseOnHover) {
			// draw the base image beneath the hover image.
			drawImage(rc, normalImage);
		}
		drawImage(rc, d);

	}

	/**
	 * Draw the image
	 */
	public boolean drawImage(GraphicsContext rc, AnimatedImage currentImage) {

		final Graphics2D g2 = rc.getGraphics();

		boolean result = false;

		// fade the image in once it has loaded
		if (animated) {
			updateAnimation(rc, currentImage);
		}
		final ImageObserver observer = rc.getDrawableObserver(currentImage);


		// A size the observer does not know yet comes back non-positive, and the fixed branch then
		// skips drawing.
		final int currentWidth = currentImage.getWidth(observer);
		final int currentHeight = currentImage.getHeight(observer);
		float x = horizontalOffset(currentWidth);
		float y = verticalOffset(currentHeight);
		/*
		 * Crop a centered square from the image so it is not stretched.
		 */
		if (fixedWidth || fixedHeight) {
			if (currentWidth > 0 && currentHeight > 0) {
				// Example: a 300x400 image gives size 300, sx 0 and sy 50, capped at 400/20 = 20,
				// so a tall image is cropped near its top; a 400x300 image gives sx 50 and sy 0.
				int size = (currentWidth < currentHeight ? currentWidth : currentHeight);
				int sx = (currentWidth - size) / 2;
				int sy = (currentHeight - size) / 2;
				int maxBounds = (currentHeight / 20);
				if (sy > maxBounds) {
					sy = maxBounds;
				}
				/*
				 * Paint the image inside of a circle when the width is fixed.
				 */
				final Shape savedClip = g2.getClip();
				try {
					if (fixedWidth) {
						// The clip is restored in finally so siblings painted later are not cut to
						// this circle.
						rc.setClip(new Ellipse2D.Float(x, y, fixedSize, fixedSize));
					}
					result = g2.drawImage(currentImage.getDisplayImage(), (int) x, (int) y, (int) x + fixedSize, (int) y + fixedSize, sx,
							sy, sx + size, sy + size, observer);
				} finally {
					if (fixedWidth) {
						g2.setClip(savedClip);
					}
				}
			}
		} else {

			float dw = currentWidth;
			float dh = currentHeight;
			// fitToBounds overrides scale. Example: a 200x100 widget with a 400x100 image gives
			// factors 0.5 and 1.0, takes 0.5, and draws 200x50; centered, y is (100-50)/2 = 25.
			if (fitToBounds || scale != 1f) {
				float scaleF;
				// fit the bounds while keeping the aspect ratio, otherwise use the set scale
				if (fitToBounds) {
					float widthF = getWidgetWidth();
					widthF /= currentWidth;
					float heightF = getWidgetHeight();
					heightF /= currentHeight;

					final float scaleF1 = Math.min(widthF, heightF);

					scaleF = scaleF1;

				} else {
					scaleF = scale;
				}

				dw = Math.round(dw * scaleF);

				dh = Math.round(dh * scaleF);

				// Offsets are computed again from the scaled size, so alignment uses the drawn
				// size rather than the source size.
				x = (float) Math.round(horizontalOffset(dw));

				y = (float) Math.round(verticalOffset(dh));

			}
			if (scaleToFit) {
				result = currentImage.drawScaled(g2, (int) x, (int) y, (int) dw, (int) dh, observer);
			} else {
				result = g2.drawImage(currentImage.getDisplayImage(), (int) x, (int) y, (int) dw, (int) dh, observer);
			}
		}

		this.currentImage = currentImage;
		// Reports success if Graphics2D finished the draw or the image reports itself painted.
		return result || currentImage.isPainted();
	}

	/**
	 * Places the drawn width inside the widget: half the slack when centered, all of it when
	 * right-aligned, else 0; for example, widget 100 and dw 40 give 30 or 60.
	 */
	private final float horizontalOffset(float dw) {
		if (alignment.isHorizontalCenter()) {
			return (getWidgetWidth() - dw) / 2f;
		} else if (alignment.isRight()) {
			return getWidgetWidth() - dw;
		} else {
			// assume MinX
			return 0;
		}
	}

	private final float verticalOffset(float dh) {
		if (alignment.isBottom()) {
			return getWidgetHeight() - dh;
		} else if (alignment.isVerticalCenter()) {
			return (getWidgetHeight() - dh) / 2f;
		} else {
			return 0;
		}
	}

	/**
	 * The fade runs only for an image seen unloaded on some paint; an image already loaded at its
	 * first paint sets no alpha here. Alpha rises linearly over 200 ms from the first loaded paint
	 * (50 ms in gives 0.25), and the parent is repainted until it reaches 1, when the timer
	 * resets.
	 */
	private final void updateAnimation(GraphicsContext rc, AnimatedImage d) {
		if (!d.isFullyLoaded()) {
			// not loaded yet, so fade in once it is.
			animating = true;
		}
		// If image data is loaded
		if (animating && d.isFullyLoaded()) {
			// The context stamp is in nanoseconds, so it is converted before comparing against the
			// 200 ms span.
			elapsedMillis = TimeUnit.NANOSECONDS.toMillis(rc.getStamp());

			if (animationStart == -1) {
				animationStart = elapsedMillis;
			}
			double percent = (elapsedMillis - animationStart) / 200D;
			percent = Math.min(percent, 1D);

			rc.setAlpha((float) percent);

			if (percent >= 1D) {
				// reset timer
				animationStart = -1;
				animating = false;
			} else {
				if (parent != null) {
					parent.repaint();
				}
			}
		}
	}

	/**
	 * Returns true if hit testing is enabled and the last drawn image contains the point.
	 */
	@Override
	public boolean isExcluded(Point2D point) {
		return hitTestEnabled && ImageCache2.containsPoint(currentImage, point);
	}

	@Override
	public int getWidgetWidth() {
		// A non-negative set size wins; the -1 set in the constructor falls through to fixedSize
		// or the normal image's size.
		int w = super.getWidgetWidth();
		if (w >= 0) {
			return w;
		}

		if (!fixedWidth && !fixedHeight) {
			// Caches only positive sizes, so a width still unknown while loading is measured again
			// next time.
			if (cachedWidth > 0) {
				return cachedWidth;
			}
			cachedWidth = normalImage.getWidth(null);

			return cachedWidth;
		}
		return fixedSize;
	}

	@Override
	public int getWidgetHeight() {
		int h = super.getWidgetHeight();
		if (h >= 0) {
			return h;
		}
		if (!fixedWidth && !fixedHeight) {
			if (cachedHeight > 0) {
				return cachedHeight;
			}
			cachedHeight = normalImage.getHeight(null);
			return cachedHeight;
		}

		return fixedSize;
	}

	@Override
	public void collectImages(Set images) {
		collectOne(images, normalImage);
		collectOne(images, hoverImage);
		collectOne(images, pressedImage);
	}

	/**
	 * Tests whether the image is missing or has nothing to render.
	 */
	private final boolean isEmpty(AnimatedImage d) {
		return d == null || d.getDisplayImage() == null;
	}

	/**
	 * A null argument is ignored, and the cached size is kept rather than measured again.
	 */
	public void setNormalImage(AnimatedImage normalImage) {
		if (normalImage == null) {
			return;
		}
		this.normalImage = normalImage;
	}

	/**
	 * Measures the new image at once; a size that is not yet positive is measured again by
	 * getWidgetWidth and getWidgetHeight.
	 */
	public void replaceNormalImage(AnimatedImage normalImage) {
		this.normalImage = normalImage;

		this.cachedWidth = this.normalImage.getWidth(null);
		this.cachedHeight = this.normalImage.getHeight(null);
	}

	public void setHoverImage(AnimatedImage hoverImage) {
		this.hoverImage = hoverImage;
	}

	public void setPressedImage(AnimatedImage pressedImage) {
		this.pressedImage = pressedImage;
	}

	/**
	 * Resets the fade state so a new image can fade in from its own start, and the cached size so
	 * it is measured again.
	 */
	public void setImage(AnimatedImage i) {
		this.normalImage = i;
		this.hoverImage = i;
		this.pressedImage = i;
		this.cachedWidth = 0;
		this.cachedHeight = 0;
		this.animating = false;
		this.animationStart = -1;
	}

	public void setScaleToFit(boolean scaleToFit) {
		this.scaleToFit = scaleToFit;
	}

	public boolean getScaleToFit() {
		return scaleToFit;
	}

	/**
	 * Passing false resets only a CENTER alignment, so another alignment set by setAlignment is
	 * kept.
	 */
	public void setCentered(boolean isCenter) {
		if (isCenter) {
			this.alignment = Anchor2.CENTER;
		} else if (Anchor2.CENTER.equals(alignment)) {
			this.alignment = Anchor2.TOP_LEFT;
		}
	}

	public boolean isCentered() {
		return Anchor2.CENTER.equals(alignment);
	}

	/**
	 * Image is scaled to fit the bounds while keeping its aspect ratio.
	 */
	public boolean getFitToBounds() {
		return fitToBounds;
	}

	public void setFitToBounds(boolean fitToBounds) {
		this.fitToBounds = fitToBounds;
	}

	/**
	 * Enables fading the image in once it has loaded.
	 */
	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	public void setAlignment(Anchor2 alignment) {
		this.alignment = alignment;
	}

	/**
	 * Mixes alignment, cached size, flags, fade timing, id and the normal image's loaded state
	 * with the usual 31 multiplier, using 1231 and 1237 for true and false as Boolean.hashCode
	 * does.
	 */
	public int computeHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((alignment == null) ? 0 : alignment.hashCode());
		result = prime * result + cachedHeight;
		result = prime * result + cachedWidth;

		result = prime * result + (fixedWidth ? 1231 : 1237);
		result = prime * result + (hitTestEnabled ? 1231 : 1237);
		result = prime * result + (drawBaseOnHover ? 1231 : 1237);

		result = prime * result + fixedSize;

		result = prime * result + (fitToBounds ? 1231 : 1237);
		result = prime * result + (scaleToFit ? 1231 : 1237);
		result = prime * result + (fixedHeight ? 1231 : 1237);

		result = prime * result + (int) (animationStart ^ (animationStart >>> 32));

		result = prime * result + (int) (elapsedMillis ^ (elapsedMillis >>> 32));

		result = prime * result + (normalImage == null ? 0 : normalImage.isFullyLoaded() ? 1231 : 1237);

		result = prime * result + ((uniqueHoverId == null) ? 0 : uniqueHoverId.hashCode());

		result = prime * result + (animated ? 1231 : 1237);
		result = prime * result + (animating ? 1231 : 1237);

		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		final HoverImage thiz = this;
		if (thiz == obj)
			return true;
		if (obj == null)
			return false;
		if (thiz.getClass() != obj.getClass())
			return false;
		final HoverImage other = (HoverImage) obj;
		if (thiz.alignment != other.alignment) {
			return false;
		}

		if (thiz.cachedHeight != other.cachedHeight)
			return false;
		if (thiz.cachedWidth != other.cachedWidth) {
			return false;
		}
		
		if (thiz.fixedWidth != other.fixedWidth) {
			return false;
		}
		if (thiz.hitTestEnabled != other.hitTestEnabled)
			return false;
		if (thiz.drawBaseOnHover != other.drawBaseOnHover)
			return false;
		if (thiz.fixedSize != other.fixedSize)
			return false;
		if (thiz.animated != other.animated)
			return false;
		if (thiz.fitToBounds != other.fitToBounds)
			return false;
		if (thiz.scaleToFit != other.scaleToFit)
			return false;
		if (thiz.fixedHeight != other.fixedHeight)
			return false;
		if (thiz.animationStart != other.animationStart)
			return false;
		if (thiz.uniqueHoverId == null) {
			if (other.uniqueHoverId != null)
				return false;
		} else if (!uniqueHoverId.equals(other.uniqueHoverId))
			return false;
		if (animating != other.animating) {
			return false;
		}
		
		return true;
	}

	/**
	 * Exposes scale to effects as a Double; getValue gives null when StateException is thrown, and
	 * setValue ignores it.
	 */
	public static final Effect.Evaluator SCALE_LISTENER = new AbstractStateListener() {

		@Override
		public Double getValue(GraphicsContext rc, Sprite c) {
			try {
				return (double) HoverImage.getScale((HoverImage) c);
			} catch (StateException e) {
				return null;
			}
		}

		@Override
		public void setValue(Double value, GraphicsContext rc, Sprite c) {
			try {
				HoverImage.setScale((HoverImage) c, value.floatValue());
			} catch (StateException e) {}
		}
	};

	public static float getScale(HoverImage h) { return h.scale; }

	/**
	 * Returns the value just stored.
	 */
	public static float setScale(HoverImage h, float scale) { return h.scale = scale; }
}

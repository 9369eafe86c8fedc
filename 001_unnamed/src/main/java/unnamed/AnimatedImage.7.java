package unnamed;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.swing.Icon;

public class AnimatedImage implements ImageSource, Icon {
	public static final BufferedImage BLANK_IMAGE;
	public static final BufferedImage ERROR_IMAGE;
	private static BufferedImage DEFAULT_IMAGE;
	public static final AnimatedImage GRAY_PIXEL;
	public static final AnimatedImage EMPTY2;
	public static boolean debug;
	private Image image;
	private Image displayImage;
	private final Hashtable<String, Object> properties = new Hashtable<>(1);
	private Color tint;
	private volatile int frameCount = 0;
	private boolean ready = false;
	private byte[] data;
	private String name;
	private Shape clipShape;
	private AnimatedImage fallback;
	private AnimatedImage parent;
	private final AtomicBoolean busy = new AtomicBoolean();
	private final AtomicBoolean alwaysCopy = new AtomicBoolean();
	private AnimatedImage backing;
	private volatile Set<ImageObserver> pendingObservers;
	private static RateLimiter expiryCache;
	private volatile boolean frozen;
	private volatile boolean failed;
	private volatile boolean abortRequested;
	private volatile boolean animating;
	private volatile boolean complete;
	private boolean dirty;

	public void prepareImages(ImageObserver... observers) {
		for (ImageObserver observer : observers) {
			// Observers are skipped entirely while there is no real image to prepare.
			if (!this.hasRealImage()) {
				continue;
			}
			observer = this.resolveObserver(observer);
			if (AnimatedImage.debug) {
				System.out.println("Prepare Image: " + this + " for " + observer);
			}
			// Width and height of -1 prepare the image at its natural size.
			AppletUtils.getToolkit().prepareImage(this.displayImage, -1, -1, observer);

		}
	}

	@Nonnull
	public AnimatedImage copyIfAlwaysCopy(final ImageObserver... observers) {
		try {
			// A frozen image, or one without "alwayscopy" set, is shared as is; otherwise each
			// caller gets its own prepared copy. Returns null if the property lookups throw,
			// despite the annotation.
			if (this.hasProperty("freeze") || !this.getBoolean("alwayscopy")) {
				return this;
			} else {
				final AnimatedImage copy = this.copy();
				copy.prepareImages(observers);
				if (AnimatedImage.debug) {
					System.out.println("copyForAlwaysCopy(): " + copy);
				}
				return copy;
			}
		} catch (final LoadException4 loadException4) {
			return null;
		}
	}

	/**
	 * Setting ready clears the freeze and always-copy flags and notifies observers before the
	 * display image is recomputed.
	 */
	public void setReady(final boolean b) {
		this.dirty = b;
		if (b) {
			this.setFrozen(false);
			this.setAlwaysCopy(false);
			this.updateObservers(null);
		}
		this.updateDisplayImage();
	}

	/**
	 * Chooses the image to draw: the parent's image once ready, the fallback's while the raw image
	 * is unusable, else the raw image. Raw data is decoded first so a usable image can take
	 * precedence over the fallback.
	 */
	private final synchronized void updateDisplayImage() {
		if (!this.checkRawImage() && this.data != null) {
			this.setData(this.data);
		}
		if (this.parent != null && this.isReady3()) {
			this.displayImage = this.parent.getDisplayImage();
		} else if (this.fallback != null && !this.checkRawImage()) {
			this.displayImage = this.fallback.getDisplayImage();
		} else {
			this.displayImage = this.image;
		}
	}

	public boolean isReady3() {
		try {
			this.copyFromBacking();
			return this.dirty;
		} catch (final LoadException4 loadException4) {
			return false;
		}
	}

	/**
	 * Painting a frame recomputes the display image, and a true value also starts animation.
	 */
	private final void setPainted(final boolean ready) {
		this.ready = ready;
		this.updateDisplayImage();
		if (ready) {
			this.start(null);
		}
	}

	@Override
	public void collectImages(final Set set) {
		if (this.displayImage != null) {
			set.add(this.displayImage);
		}
		// The raw image is added too, so both are collected when a parent or fallback supplies the
		// display image.
		if (this.checkRawImage()) {
			set.add(this.image);
		}
	}

	public boolean setFrozen(final boolean frozen) {
		try {
			// compareAndSet returns true only when the flag actually changes, so a repeated call
			// with the same value returns false.
			return this.busy.compareAndSet(!frozen, frozen);
		} catch (final LoadException4 loadException4) {
			return false;
		}
	}

	public boolean isFrozen() {
		try {
			return this.busy.get();
		} catch (final LoadException4 loadException4) {
			return false;
		}
	}

	public boolean setAlwaysCopy(final boolean b) {
		try {
			// Returns true only on an actual change of the flag, as with setFrozen.
			return this.alwaysCopy.compareAndSet(!b, b);
		} catch (final LoadException4 loadException4) {
			return false;
		}
	}

	public boolean isAlwaysCopy() {
		try {
			return this.alwaysCopy.get();
		} catch (final LoadException4 loadException4) {
			return false;
		}
	}

	public boolean hasData() {
		try {
			this.copyFromBacking();
			return this.data != null;
		} catch (final LoadException4 loadException4) {
			return false;
		}
	}

	public AnimatedImage getCachedCopy() {
		return this.backing;
	}

	@Override
	public void paintIcon(final Component component, final Graphics graphics,
			final int n, final int n2) {
		try {
			// The component's width feeds the scaled width, so a null component fails here before
			// drawing.
			this.drawScaled(graphics, n, n2, this.getScaledWidth(component,
					component.getWidth()), this.getHeight2(component),
					component);
		} catch (final LoadException4 loadException4) {
		}
	}

	@Override
	public int getIconWidth() {
		try {
			// With no component a width of 0 is passed; the height uses no component either.
			return this.getScaledWidth(null, 0);
		} catch (final LoadException4 loadException4) {
			return 0;
		}
	}

	@Override
	public int getIconHeight() {
		try {
			return this.getHeight2(null);
		} catch (final LoadException4 loadException4) {
			return 0;
		}
	}

	public static Image getSourceImage(final AnimatedImage animatedImage) {
		return animatedImage.image;
	}

	public static void markPainted(final AnimatedImage animatedImage,
			final boolean b) {
		try {
			animatedImage.setPainted(b);
		} catch (final LoadException4 loadException4) {
		}
	}

	public static String getName3(final AnimatedImage animatedImage) {
		return animatedImage.name;
	}

	public static RateLimiter getLogger() {
		return AnimatedImage.expiryCache;
	}

	public static boolean setUpdating(final AnimatedImage animatedImage,
			final boolean animating) {
		try {
			animatedImage.animating = animating;
			return animating;
		} catch (final LoadException4 loadException4) {
			return false;
		}
	}

	public static Set getObservers(final AnimatedImage animatedImage) {
		return animatedImage.pendingObservers;
	}

	public static Set setObservers(final AnimatedImage animatedImage,
			final Set pendingObservers) {
		try {
			animatedImage.pendingObservers = pendingObservers;
			return pendingObservers;
		} catch (final LoadException4 loadException4) {
			return null;
		}
	}

	public static void resetState(final AnimatedImage animatedImage) {
		animatedImage.decodeFrames();
	}

	public static boolean setLoaded(final AnimatedImage animatedImage,
			final boolean frozen) {
		try {
			animatedImage.frozen = frozen;
			return frozen;
		} catch (final LoadException4 loadException4) {
			return false;
		}
	}

	public static void notifyObserver(final AnimatedImage animatedImage,
			final ImageObserver imageObserver) {
		try {
			animatedImage.updateObservers(imageObserver);
		} catch (final LoadException4 loadException4) {
		}
	}

	public static void finishLoad(final AnimatedImage animatedImage) {
		animatedImage.applyGrayscaleIfRequested();
	}

	public static boolean setFailed(final AnimatedImage animatedImage,
			final boolean failed) {
		try {
			animatedImage.failed = failed;
			return failed;
		} catch (final LoadException4 loadException4) {
			return false;
		}
	}

	public static void clearCache(final AnimatedImage animatedImage) {
		animatedImage.applySaturation();
	}

	public static boolean setAnimated(final AnimatedImage animatedImage,
			final boolean abortRequested) {
		try {
			animatedImage.abortRequested = abortRequested;
			return abortRequested;
		} catch (final LoadException4 loadException4) {
			return false;
		}
	}

	public static void stopAnimation(final AnimatedImage animatedImage) {
		animatedImage.applyRecolor();
	}

	public static boolean setComplete(final AnimatedImage animatedImage,
			final boolean complete) {
		try {
			animatedImage.complete = complete;
			return complete;
		} catch (final LoadException4 loadException4) {
			return false;
		}
	}

	public static class RenderOptions {
		public static int UNSET;
		public ImageObserver observer;
		public Color shadowColor;
		public Color highlightColor;
		public Color textColor;
		public int sourceX;
		public int sourceY;
		public int sourceWidth;
		public int sourceHeight;
		public int destX;
		public int destY;
		public int destWidth;
		public int destHeight;

		static {
			try {
				RenderOptions.UNSET = Integer.MIN_VALUE;
			} catch (final LoadException4 loadException4) {
			}
		}

		public RenderOptions(final ImageObserver observer) {
			this.shadowColor = null;
			this.highlightColor = null;
			this.observer = observer;
		}

		public RenderOptions setSourceSize(final int sourceX,
				final int sourceY) {
			try {
				this.sourceX = sourceX;
				// Only the source origin is set; UNSET (Integer.MIN_VALUE) marks the sizes and
				// destination extent as not given, and the destination origin is reset to 0,0.
				this.sourceWidth = RenderOptions.UNSET;
				this.sourceY = sourceY;
				this.sourceHeight = RenderOptions.UNSET;
				this.destX = 0;
				this.destY = 0;
				this.destWidth = RenderOptions.UNSET;
				this.destHeight = RenderOptions.UNSET;
				return this;
			} catch (final LoadException4 loadException4) {
				return null;
			}
		}

		public RenderOptions setSourceBounds(final int sourceX,
				final int sourceY, final int width, final int height) {
			// the width and height fields receive the right and bottom edges here
			this.sourceX = sourceX;
			// For example, origin 10 and width 30 store 40, the right edge, not 30.
			this.sourceWidth = sourceX + width;
			this.sourceY = sourceY;
			this.sourceHeight = sourceY + height;
			this.destX = 0;
			this.destY = 0;
			// Destination size stays UNSET, so only the source rectangle is fixed.
			this.destWidth = RenderOptions.UNSET;
			this.destHeight = RenderOptions.UNSET;
			return this;
		}

		public RenderOptions setRegion(final int sourceX,
				final int sourceY, final int sourceWidth, final int sourceHeight,
				final int destX, final int destY, final int destWidth,
				final int destHeight) {
			this.sourceX = sourceX;
			this.sourceY = sourceY;
			this.sourceWidth = sourceWidth;
			this.sourceHeight = sourceHeight;
			this.destX = destX;
			this.destY = destY;
			this.destWidth = destWidth;
			this.destHeight = destHeight;
			return this;
		}

		public RenderOptions setShadowColor(final Color shadowColor) {
			try {
				this.shadowColor = shadowColor;
				return this;
			} catch (final LoadException4 loadException4) {
				return null;
			}
		}

		public RenderOptions setHighlightColor(final Color highlightColor) {
			try {
				this.highlightColor = highlightColor;
				return this;
			} catch (final LoadException4 loadException4) {
				return null;
			}
		}

		public RenderOptions setTextColor(final Color textColor) {
			try {
				this.textColor = textColor;
				return this;
			} catch (final LoadException4 loadException4) {
				return null;
			}
		}

		public RenderOptions setObserver(final ImageObserver observer) {
			try {
				this.observer = observer;
				return this;
			} catch (final LoadException4 loadException4) {
				return null;
			}
		}
	}

	private static final class FrameInfo {
		public String label;
		public int count;
		public int top;
		public int delay;

		private FrameInfo() {
			// A fresh FrameInfo holds the label "none" and zero count, top and delay.
			this.label = "none";
			this.count = 0;
			this.top = 0;
			this.delay = 0;
		}
	}

	private final class AnimatorObserver implements ImageObserver {
		private AnimatorObserver() {
		}

		@Override
		public boolean imageUpdate(final Image image, final int n, final int n2,
				final int n3, final int n4, final int n5) {
			ImageLogger.registerImage(image, this.getClass().getName());
			// Updates for any image other than this object's raw image are ignored and unsubscribe
			// this observer.
			if (image != AnimatedImage.getSourceImage(AnimatedImage.this)) {
				return false;
			}
			// FRAMEBITS or ALLBITS
			if ((n & 0x30) != 0x0) {
				AnimatedImage.markPainted(AnimatedImage.this, true);
			}
			// ERROR or ABORT
			if ((n & 0xC0) != 0x0) {
				AnimatedImage.this.setReady(true);
			}
			try {
				final Thread currentThread = Thread.currentThread();
				final String threadName = currentThread.getName();
				// Only threads already named as image animators are renamed, so the thread name
				// carries this image's name; other threads keep their names.
				if (threadName.startsWith("Image Animator ")) {
					final String string = "Image Animator "
							+ AnimatedImage.getName3(AnimatedImage.this);
					if (!string.equals(threadName)) {
						currentThread.setName(string);
					}
				}
			} catch (final Exception ex) {
				// The rate limiter caps how often rename failures print a stack trace.
				if (AnimatedImage.getLogger().tryAcquire()) {
					ex.printStackTrace();
				}
			}
			// Returning true keeps this observer registered; any of FRAMEBITS, ALLBITS, ERROR or
			// ABORT (mask 0xF0) ends the updates. For flags 0x08 (SOMEBITS) it returns true, for
			// 0x10 it returns false.
			return (n & 0xF0) == 0x0;
		}
	}

	private class ObserverNotifier implements Runnable {
		private ObserverNotifier() {
		}

		@Override
		public void run() {
			AnimatedImage.this.decodeFrames2();
			AnimatedImage.setUpdating(AnimatedImage.this, false);
			final Set<ImageObserver> observers = AnimatedImage
					.getObservers(AnimatedImage.this);
			// The set is replaced before notifying, so observers added during the loop go into the
			// fresh set and are kept for the next run instead of being lost or notified twice.
			if (!observers.isEmpty()) {
				AnimatedImage.setObservers(AnimatedImage.this,
						new CopyOnWriteArraySet<ImageObserver>());
				for (final ImageObserver imageObserver : observers) {
					if (imageObserver != null) {
						// Flag 16 is FRAMEBITS, telling each observer a new frame of the display
						// image is ready.
						imageObserver.imageUpdate(
								AnimatedImage.this.getDisplayImage(), 16, 0, 0,
								AnimatedImage.this.getWidth(imageObserver),
								AnimatedImage.this.getHeight(imageObserver));
					}
				}
			}
		}
	}
}

/*
 * Base class for drawable widgets that carry a creation time, an id taken from a shared counter,
 * hover, visibility and finished flags, and a shared Hashtable of settings read as ints or
 * strings. Subclasses supply paintImage and paintRegion. The final paint methods first store the
 * observer table the caller passes, so that cacheImage calls made while drawing add images to that
 * table. Image loading goes through the host with a "pics/" prefix, and several methods are plain
 * aliases of others.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public abstract class CachedImage implements Widget {
	private int id;
	private boolean flag;
	public final Hashtable cache;
	public final ClientContext host;
	private Hashtable observers;
	private long startTime;
	private boolean visible = true;
	private boolean finished = false;
	private static int nextId = 0;
	public static final Object lock = new Object();
	private final int size;

	public CachedImage(ClientContext host, Hashtable cache, int size) {
		this.size = size;
		// The shared lock serializes increments of the static counter. The mask makes ids wrap, so
		// the instance created when the counter reads 16,777,216 gets id 0 again.
		synchronized (lock) {
			// ids are kept within 24 bits
			this.id = nextId++ & 0xFFFFFF;
		}

		this.host = host;
		this.cache = cache;
		// The start time comes from now(), the same clock that elapsedSince and fractionSince
		// subtract from.
		this.startTime = now();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * After any call, isDisposed reports true.
	 */
	public void markFinished(boolean finished) {
		this.finished = true;
	}

	@Override
	public boolean isDisposed() {
		return this.finished;
	}

	public int elapsedMillis() {
		return elapsedSince(this.startTime);
	}

	public float progressFraction(int duration) {
		return fractionSince(this.startTime, duration);
	}

	public static int elapsedSince(long start) {
		// Integer division by one million truncates, so a difference of 2,500,000 ticks gives 2.
		return (int) ((now() - start) / 1000000L);
	}

	public static float fractionSince(long start, double duration) {
		// A zero or negative duration counts as complete. The result is not clamped, so 1500
		// elapsed over a duration of 1000 gives 1.5.
		return duration <= 0.0 ? 1.0F : (float) elapsedSince(start) / (float) duration;
	}

	public static float fractionSinceNow(long start, double duration) {
		// This reads System.currentTimeMillis, so start must come from that clock, not from now().
		return duration <= 0.0 ? 1.0F : (float) ((int) (System.currentTimeMillis() - start)) / (float) duration;
	}

	public static long now() {
		return AppletUtils.nanoTime();
	}

	@Override
	public int getDepth() {
		// Depth is the creation id, so instances order by when they were built until the id wraps.
		return this.id;
	}

	public long getStartTime() {
		return this.startTime;
	}

	@Override
	public void setHovered(boolean hovered) {
		this.flag = hovered;
	}

	@Override
	public boolean isHovered() {
		return this.flag;
	}

	public AnimatedImage loadPicture(String name) {
		return this.host.loadImage("pics/" + name, null);
	}

	public AnimatedImage loadPictureFor(String name, Component component) {
		return this.host.loadImage("pics/" + name, component);
	}

	public int getIntParam(String key, int defaultValue) {
		try {
			// A missing key or a value that is not a number gives the default; settings from the
			// server arrive as strings.
			Object value = this.cache.get(key);
			// " 42 " trims and parses to 42. A null value, or a value that is neither String nor
			// Integer, fails the unboxing or the cast and falls through to the default.
			return value instanceof String ? Integer.parseInt(((String) value).trim()) : (Integer) value;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public int getIntOr(String key, int defaultValue) {
		return getIntParam(key, defaultValue);
	}

	public String getStringOr(String key, String defaultValue) {
		return getStringParam(key, defaultValue);
	}

	public AnimatedImage loadPic(String name) {
		return loadPicture(name);
	}

	public AnimatedImage loadImage(String name) {
		return loadPicture(name);
	}

	public AnimatedImage loadPicFor(String name, Component component) {
		return loadPictureFor(name, component);
	}

	public static long currentTime() {
		return now();
	}

	public static float getProgress(long start, double duration) {
		return fractionSince(start, duration);
	}

	public void trackImage(Image image) {
		cacheImage(image);
	}

	public void setBubbleImage(Image image) {
		cacheImage(image);
	}

	public String getStringParam(String key, String defaultValue) {
		try {
			// A null key makes containsKey throw, and a non-String value fails the cast; either
			// way the default is returned.
			return this.cache.containsKey(key) ? (String) this.cache.get(key) : defaultValue;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public Hashtable getObservers() {
		return this.observers;
	}

	public void cacheImage(Image image) {
		// Before the first paint call the table is null, so images are dropped. The image serves
		// as both key and value, so repeats collapse to one entry.
		if (this.observers != null && image != null) {
			this.observers.put(image, image);
		}
	}

	@Override
	public boolean isFocusable() {
		return this.visible;
	}

	@Override
	public final void paint(Graphics graphics, int x, int y, ImageObserver observer, Hashtable observers) {
		// The table is stored before delegating so that cacheImage calls made inside paintImage
		// reach it.
		this.observers = observers;
		this.paintImage(graphics, x, y, observer);
	}

	@Override
	public final boolean paintWithEffects(Graphics graphics, int x, int y, int width, int height, ImageObserver observer,
			Hashtable observers) {
		this.observers = observers;
		return this.paintRegion(graphics, x, y, width, height, observer);
	}

	public abstract void paintImage(Graphics graphics, int x, int y, ImageObserver observer);

	public abstract boolean paintRegion(Graphics graphics, int x, int y, int width, int height, ImageObserver observer);

	@Override
	public int count() {
		// Returns the size fixed at construction.
		return this.size;
	}
}

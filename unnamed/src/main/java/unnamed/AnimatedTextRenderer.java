/*
 * Draws list entries whose text splits into a leading key part and a trailing part, making the key
 * part swing and pulse for a few seconds after its cached text changes. Each cached record holds a
 * linked text, an animation start time and a pinned flag; updateEntry and linkEntries write
 * records and paint reads them. paint gets the animated key image from prepareDraw as a deferred
 * Runnable, then either runs it at once or parks it in the linked entry's record so it runs after
 * that entry paints. fadeAmount, pulseScale, sineOffset and computeOffset turn the start time into
 * an angle, a scale and a vertical offset.
 */
package unnamed;

import base.HyperList;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.Map;

/**
 * renders item text with a short dancing animation
 */
public class AnimatedTextRenderer implements Renderer {

	/**
	 * Length of one unpinned swing in milliseconds; once this long has passed since the start with
	 * no motion, prepareDraw moves the start longExpiry ahead.
	 */
	private static final int shortExpiry = 5 * 1000;
	private static final int longExpiry = 30*1000;
	
	/**
	 * key: item name
	 * value: {tooltip text, start time, pinned flag[, deferred draw]}
	 */
	private HashMap<String, Object[]> cache;
	private ImageLoader owner;
	private HyperList items;
	private int amplitude = 3; //2*PI*amplitude = total angle in radians
	private Keyframe.Easing curve;
	private int altAmplitude = 6;
	/**
	 * Swing length used instead of shortExpiry, together with altAmplitude, while a record is
	 * pinned.
	 */
	private static final int altShortExpiry = 8*1000;
	
	public AnimatedTextRenderer(ImageLoader owner, HyperList items) {
		this.items = items;
		this.cache = new HashMap<String, Object[]>();
		this.owner = owner;
		curve = new EaseOutQuadratic();
	}
	
	@Override
	public void configure(Map<String, String> c) {
		for (Map.Entry<String, String> e : c.entrySet()) {
			updateEntry(e.getKey(), e.getValue());
		}
	}

	/**
	 * Keeps only the part after the first colon; with no colon indexOf gives -1, so the whole
	 * string is kept. An unchanged text leaves the record and its running swing untouched,
	 * otherwise the entry restarts unpinned.
	 */
	public void updateEntry(String key, String tooltip) {
		String text = tooltip.substring(tooltip.indexOf(":")+1, tooltip.length());
		if (cache.get(key) != null && ((String)cache.get(key)[0]).equals(text)) {
			return; //optimization
		}
		storeTransient(key, text);
	}

	/**
	 * The start time is stamped 500 ms after now.
	 */
	private final void storeTransient(String key, String text) {
		try {
			this.cache.put(key, new Object[]{text, System.currentTimeMillis()+500, false});
		} catch(RenderFault2 e) {}
	}
	
	private final void storePinned(String key, String text) {
		try {
			this.cache.put(key, new Object[]{text, System.currentTimeMillis()+500, true});
		} catch(RenderFault2 e) {}
	}

	private final void storeLong(String key, String text) {
		try {
			this.cache.put(key, new Object[]{text, System.currentTimeMillis()+longExpiry, false});
		} catch(RenderFault2 e) {}
	}
	
	/**
	 * Expects a record for cc.key to exist, and returns true whether the key part was animated,
	 * drawn statically or handed to another entry.
	 */
	@Override
	public boolean paint(Graphics gg, RenderContext cc) {
		Object[] cv = cache.get(cc.key);
		String tip = (String)cv[0];
		long start = (Long)cv[1];
		boolean pinned = (Boolean)cv[2];
		Runnable delayed = (cv.length < 4) ? null : (Runnable) cv[3];
		
		// True when the linked text's layout level exceeds this context's depth; it picks the
		// phase of pulse and offset and the edge the offset is measured from.
		boolean type = items.layout.levelOf(tip) > cc.depth;
		double fa = fadeAmount(start, pinned);
		
		double ps = pulseScale(type, fa);
	
		Runnable r = this.prepareDraw(gg, cc);
		if (r != null && fa != 0.0) {
			if (ps > 1.0) {
				// Hands over only while such an entry is growing (scale above 1): the record
				// stored under tip then holds this key as its text plus the Runnable.
				if (type) {
					//hand the draw over to the linked entry
					this.cache.put(tip, new Object[]{cc.key, start, pinned, r});
				} else {
					r.run();
				}
			} else {
				r.run();
			}
			
			// A draw parked here by the linked entry runs after this entry's own draw, and
			// rewriting the record with three elements makes it run only once.
			if (delayed != null) {
				delayed.run(); //draw handed over by the linked entry
				cache.put(cc.key, new Object[]{tip, start, pinned});
			}
			return true;
		}
		
		// Even with nothing animated this frame, a parked draw still runs and is cleared.
		if (delayed != null) {
			delayed.run();
			this.cache.put(cc.key, new Object[]{tip, start, pinned});
		}
		
		return true;
	}
	
	/**
	 * Returns null after drawing everything statically when tip is not a list item or no swing is
	 * running; otherwise draws the trailing text now and returns a Runnable for the bold key image
	 * under the offset, scaled transform.
	 */
	private final Runnable prepareDraw(Graphics gg, RenderContext cc) {
		final Graphics2D g = (Graphics2D)gg;
		final AffineTransform oats = g.getTransform();
		
		Object[] cv = cache.get(cc.key);
		String tip = (String)cv[0];
		long start = (Long)cv[1];
		boolean pinned = (Boolean)cv[2];
		
		boolean type = items.layout.levelOf(tip) > cc.depth;
			
		// The first key.length() characters of cc.text form the key part, so cc.text must be at
		// least that long.
		String rep = cc.text.substring(0, cc.key.length());
		String text = cc.text.substring(cc.key.length());
		int tw1 = gg.getFontMetrics().stringWidth(rep);
		
		int i = -1;
		String[] hub = items.getItems();
		int j=0;
		for (String item : hub) {
			if (tip.equals(item)) {
				i = j;
				break;
			}
			j++;
		}
		if (i < 0) {
			this.drawShadowedText(gg, cc, rep, text, tw1);
			return null;
		}
		
		int tw2 = items.getFontMetrics(items.layout.fontOf(i)).stringWidth(tip);
		// The trailing text starts after the wider of key part and linked text, e.g. widths 40 and
		// 55 place it at cc.x + 55.
		int maxw = tw1 > tw2 ? tw1 : tw2;
		
		double fa = fadeAmount(start, pinned);
		if (fa == 0.0) {
			// Once a full short swing has passed with no motion, the record's start moves 30 s
			// ahead of now and pinned is cleared.
			if (System.currentTimeMillis() >= start+shortExpiry) {
				storeLong(cc.key, (String)cache.get(cc.key)[0]);
			}
			this.drawShadowedText(gg, cc, rep, text, maxw);
			return null;
		}
		double offy = sineOffset(fa, type);
		int fs = gg.getFont().getSize();
		double ps = pulseScale(type, fa);
		double off = computeOffset(type, offy, cc, fs);
		g.translate(cc.x, (int)off);
		g.scale(ps, ps);
		
		// Key, tooltip and colour all go into the cache key, so a change in any of them renders a
		// fresh image.
		String uKey = new StringBuilder().append("dancing")
				.append(cc.key)
				.append(cc.tooltip)
				.append(gg.getColor())
			.toString();
		
		ImageCache3.CachedImage ci = ImageCache3.get(uKey);
		if (ci == null) {
			// The 20 px beyond the key width leaves room for the copy drawn one pixel to the
			// right.
			ci = ImageCache3.create(uKey, tw1 + 20, cc.bounds.height);
			Graphics f = ci.getGraphics();
			f.setFont(gg.getFont());
			f.setColor(gg.getColor());
			GraphicsUtil.setTextAntialiasing(f, true);
			f.drawString(rep, 0, fs);
			f.drawString(rep, 1, fs); //hacking bold
			GraphicsUtil.setTextAntialiasing(f, false);
		}
		
		// Captures the translated and scaled transform before the original is restored, so the
		// image uses it whenever the Runnable runs.
		TransformedImageDraw ret = new TransformedImageDraw(gg, ci, g.getTransform(), this.items);
		g.setTransform(oats);
		gg.drawString(text, cc.x + maxw, cc.y);
		gg.drawString(text, cc.x + maxw + 1, cc.y); //faux-bold
		int w = maxw + gg.getFontMetrics().stringWidth(text);
		
		if (cc.bounds.width != w) {//update hit-area
			cc.bounds.width = w;
		}
		
		return ret;
	}
	
	private static class TransformedImageDraw implements Runnable {
		private Graphics g;
		private ImageCache3.CachedImage image;
		private AffineTransform transform;
		private HyperList list;
		
		public TransformedImageDraw(Graphics g, ImageCache3.CachedImage image, AffineTransform transform, HyperList list) {
			this.g = g;
			this.image = image;
			this.transform = transform;
			this.list = list;
		}
		
		@Override
		public void run() {
			Graphics2D g2 = (Graphics2D)g;
			AffineTransform oats = g2.getTransform();
			g2.setTransform(this.transform);
			this.g.drawImage(image.getImage(), 0, 0, this.list);
			g2.setTransform(oats);
		}
	};
	
	/**
	 * vertical offset of the animated text for the current swing
	 */
	private final double computeOffset(boolean type, double offy, RenderContext cc, int fs) {
		double off;
		// Example for the other branch: depth 100, y 120, fs 12, offy -1 gives 100 - (20 - 11 + 6)
		// - 6 = 79.
		if (type) {
			off = cc.depth + cc.order;
			off += offy * ((cc.depth + cc.order - cc.y) + fs/2.0);
			off -= fs/2.0;
		} else {
			off = cc.depth;
			off += offy * ((cc.y - cc.depth) - (fs - 1) + fs/2.0);
			off -= fs/2.0;
		}
		return off;
	}
	
	/**
	 * Scale stays within 0.9..1.1, in opposite phase per branch: at fa = π/2 the deeper-linked
	 * entry is at 1.1 and the other at 0.9.
	 */
	private final double pulseScale(boolean type, double fa) {
		if (type == false) {
			return 1+0.1*Math.sin(fa-Math.PI);
		} else {
			return 1+0.1*Math.sin(fa);
		}
	}
	
	private final void drawShadowedText(Graphics gg, RenderContext cc, String rep, String text, int maxw) {
		GraphicsUtil.setTextAntialiasing(gg, true);
		gg.drawString(rep, cc.x, cc.y);
		gg.drawString(rep, cc.x + 1, cc.y);
		gg.drawString(text, cc.x + maxw, cc.y);
		gg.drawString(text, cc.x + maxw + 1, cc.y);
		GraphicsUtil.setTextAntialiasing(gg, false);
		int w = maxw + gg.getFontMetrics().stringWidth(text);
		if (cc.bounds.width != w) {//update hit-area
			cc.bounds.width = w;
		}
	}

	/**
	 * Returns 0, meaning no swing, when the fraction lies outside 0..1; otherwise eased fraction
	 * times 2π·amplitude, e.g. amplitude 3 and eased 0.5 give 3π.
	 */
	private final double fadeAmount(long n, boolean c) {
		int ab = amplitude;
		int se = shortExpiry;
		if (c == true) {
			ab = altAmplitude;
			se = altShortExpiry;
		}
		
		float a = CachedImage.fractionSinceNow(n, se);
		if (a < 0 || a > 1) {
			return 0;
		} else {
			a = curve.ease(a, se);
			return 2*Math.PI*ab*a;
		}
	}

	/**
	 * Yields -cos(fa) for ordinary entries and cos(fa) for deeper-linked ones, so at fa = 0 they
	 * start at -1 and 1.
	 */
	private final double sineOffset(double fa, boolean type) {
		try {
			if (type == false) {
				return Math.sin(fa-Math.PI/2);
			} else {
				return Math.sin(fa-3*Math.PI/2);
			}
		} catch(RenderFault2 e) {
			return 0.0;
		}
	}
	
	/**
	 * No pending work is reported and every other paint pass is declined, so only paint draws.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}
	
	@Override
	public boolean isBlocking() {
		return false;
	}
	
	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public boolean paintShadow(Graphics g, RenderContext c) {
		return false;
	}

	@Override
	public boolean paintForeground(Graphics g, RenderContext c) {
		return false;
	}

	@Override
	public boolean shouldPaint(Graphics g, RenderContext c) {
		return false;
	}

	@Override
	public boolean paintOverlay(Graphics g, RenderContext c) {
		return false;
	}

	public void removeEntry(String key) {
		try {
			cache.remove(key);
		} catch(RenderFault2 e) {}
	}

	/**
	 * Pins two entries that point at each other once the animation of the first one is over.
	 */
	public void linkEntries(String a, String b) {
		Object[] objA = cache.get(a);
		Object[] objB = cache.get(b);
		// Pins only when each record names the other and the first one's swing, timed with pinned
		// settings, is over; both then restart 500 ms after now.
		if (objA != null && ((String)objA[0]).equals(b) 
			&& objB != null && ((String)objB[0]).equals(a)
			&& fadeAmount(((Long)objA[1]).longValue(), true) == 0.0) {
			this.storePinned(a, b);
			this.storePinned(b, a);
		}
	}
}

/*
 * Draws falling white snow under a chat nick that is in the host's "snowNick" section, and grows
 * snow piles at the bottom of the list. Each paintImage call first decides whether the nick may
 * snow at all. It then finds the rows from the nick down to the next flaming or snowing nick, and
 * keeps a particle count that fits that height. It moves each SnowParticle and, after a delay,
 * draws three pile images that rise pixel by pixel. Fields carry state between frames, so piles
 * restart whenever the list's final entry changes.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class SnowNickSprite extends CachedImage {
	private static final long NANOS_PER_MILLI = 1000 * 1000;
	private static final long NANOS_PER_SECOND = NANOS_PER_MILLI * 1000;
	/**
	 * Spawning starts 4 s after the final entry is recorded, piles show after 8 s, and old piles
	 * fade over 5 s.
	 */
	private static final long SPAWN_DELAY_NANOS = 4 * NANOS_PER_SECOND;
	private static final long HIDE_DELAY_NANOS = 8 * NANOS_PER_SECOND;
	private static final long REST_DELAY_NANOS = 5 * NANOS_PER_SECOND;
	private static final String PILE_IMAGE_PREFIX = "pics/features/schneewehe/pile_";
	private static final String PNG_SUFFIX = ".png";
	private static final int PILE_COUNT = 3;
	private static final int PILE_INDEX_START = 0;
	/**
	 * Lower and upper bound of a particle's fall duration, as passed to fractionSince; shared with
	 * getSizeRange.
	 */
	private static int[] SIZE_RANGE;

	static {
		try {
			SIZE_RANGE = new int[] { 3500, 9000 };
		} catch (SpriteException2 ex) {
		}

	}

	private static final int FRAME_SCALE = 50;
	private static final long LIFETIME_NANOS = 3 * NANOS_PER_SECOND;
	private static final int MAX_OFFSET = 150;
	private static final int DEFAULT_STEP = 1;

	private final String sceneKey;
	private final ChatFrame sessionInfo;
	private final long startTime;
	private long lastHitNanos;
	/**
	 * Pile heights saved when the final entry changed, drawn while fading out.
	 */
	private int[] previousCounts;
	private ArrayList<SnowParticle> particles;
	private boolean finished;
	private final HyperList hyperList;
	private final String nick;
	private final AppContext2 appContext;
	public boolean disposed = false;
	/**
	 * Visible height in pixels of each pile image, indexed like frames.
	 */
	private int[] frameCounts;
	/**
	 * Final entry of the list as seen at the previous frame; null means the tracking restarts.
	 */
	private String lastItem = null;
	private long lastSpawnNanos = 0L;
	private AnimatedImage[] frames;

	public SnowNickSprite(AppContext2 appContext, HyperList hyperList,
			String nick, ChatFrame sessionInfo) {
		super(appContext, new Hashtable<>(), 0);
		this.appContext = appContext;
		this.nick = nick;
		this.startTime = now();
		// Loads pile_0.png to pile_2.png; frameCounts starts at zero for each of them.
		this.frames = new AnimatedImage[PILE_COUNT];
		for (int i = PILE_INDEX_START; i < this.frames.length; i++) {
			this.frames[i] = appContext.loadAnimatedImage(PILE_IMAGE_PREFIX + i
					+ PNG_SUFFIX, hyperList);
		}
		this.frameCounts = new int[this.frames.length];
		this.hyperList = hyperList;
		// Captured once, so paintRegion can tell when the session has changed.
		this.sceneKey = sessionInfo.getSessionId();
		this.sessionInfo = sessionInfo;
		this.particles = new ArrayList<>();
	}

	@Override
	public int getWidgetHeight() {
		return 0;
	}

	@Override
	public int getWidgetWidth() {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void paintImage(Graphics graphics, int width, int height,
			ImageObserver imageobserver) {
		// Any other running nick effect, a missing nick, disabled effects or disposal hides the
		// sprite for this frame.
		if (disposed || hyperList.model.indexOf(nick) < 0
				|| !appContext.effectsEnabled() || sessionInfo.getEffects("alien").containsKey(nick)
				|| sessionInfo.getEffects("dancing").containsKey(nick)
				|| sessionInfo.getEffects("biglove").containsKey(nick)
				|| hyperList.context.getSection("butterfly").containsKey(nick)
				|| hyperList.context.getSection("splashNick").containsKey(nick)
				|| hyperList.context.getSection("slapPicNick").containsKey(nick)
				|| hyperList.context.getSection("moskitoBite").containsKey(nick)
				|| hyperList.context.getSection("monster").containsKey(nick)) {
			setVisible(false);
			return;
		}
		setVisible(true);
		// vertical scroll of the list, and its horizontal shift
		int step = hyperList.listPanel.getScrollOffset();
		double shiftX = hyperList.model.getHorizontalOffset();
		List entries = this.hyperList.model.getEntries();
		List entryList = entries;
		HyperList list = hyperList;
		String[] items = list.getItems();
		String lastNick = items[items.length - 1];

		if (nick.equals(lastNick)) {// the nick is the last entry, there is
									// nothing below it to snow on
			if (particles.size() > 0) {
				particles.clear();
				lastItem = null;
				frameCounts = new int[frames.length];
				lastSpawnNanos = 0L;
			}
			return;
		}
		// Both early returns reset particles, piles and timers, so a nick that starts snowing
		// again begins from scratch.
		Hashtable snowNicks = ((AppContext2) host).getSection("snowNick");// nicks
		// that currently snow
		if (!snowNicks.containsKey(nick)) {
			if (particles.size() > 0) {
				particles.clear();
				lastItem = null;
				frameCounts = new int[frames.length];
				lastSpawnNanos = 0L;
			}
			return;
		}
		Hashtable flameNicks = ((AppContext2) host).getSection("flame");
		int lastIndex = 0;
		int nickIndex = -1;
		boolean lastItemListed = false;
		boolean blockedBelow = false;
		int row = 0;
		// find the nick and the last entry below it before the next
		// flaming or snowing nick
		while (row < items.length) {
			if (lastItem != null && lastItem.equals(items[row])) {
				lastItemListed = true;
			}
			if (nickIndex == -1) {
				if (nick.equals(items[row])) {
					nickIndex = row;
				}
			} else if (flameNicks.containsKey(items[row])) {
				lastIndex = row - 1;
				blockedBelow = true;
				break;
			} else if (snowNicks.containsKey(items[row])) {
				lastIndex = row - 1;
				blockedBelow = true;
				break;
			} else {
				lastIndex = row;
			}
			row++;
		}
		// The nick is gone from the items, so finished makes paintRegion report true.
		if (nickIndex == -1) {
			finished = true;
			return;
		}
		Object nickEntry = entryList.get(nickIndex);
		Rectangle nickRect = ((ListEntry) nickEntry).getRect();
		Object lastEntry = entryList.get(lastIndex);
		Rectangle lastRect = ((ListEntry) lastEntry).getRect();
		// Example: nick bottom at 20+20=40, last row bottom at 80+20=100, so snow falls over 60
		// pixels.
		int snowHeight = lastRect.y + lastRect.height
				- nickRect.y - nickRect.height;
		long nowNanos = now();
		int baseY = nickRect.y + nickRect.height - 3;
		// Scaling by 50 and dividing back out leaves a cap close to snowHeight, about one particle
		// per pixel of height.
		int maxParticles = (int) (FRAME_SCALE * ((double) snowHeight / FRAME_SCALE));
		if (particles.size() < maxParticles) {
			// At most one particle is added per frame, and none until 4 s after lastSpawnNanos was
			// set.
			if (lastSpawnNanos != 0L
					&& (lastSpawnNanos + SPAWN_DELAY_NANOS) < nowNanos) {
				SnowParticle newParticle = new SnowParticle();
				SnowParticle.spawn(newParticle, nowNanos, baseY);
				particles.add(newParticle);
			}
		} else if (particles.size() > maxParticles) {
			// Expired particles are dropped; the rest are marked killed until the excess is
			// covered, and they become expired at their next reset.
			int killCount = 0;
			Iterator iterator = particles.iterator();
			while (iterator.hasNext()) {
				SnowParticle candidate = (SnowParticle) iterator.next();
				if (SnowParticle.isExpired(candidate)) {
					iterator.remove();
				}
				if (killCount >= particles.size() - maxParticles) {
					break;
				}
				candidate.kill();
				killCount++;
			}

		}
		Color color = graphics.getColor();
		graphics.setColor(Color.WHITE);
		SnowParticle particle;
		// The update clause draws each particle after the body fetches it; the colour is restored
		// afterwards.
		for (Iterator iterator1 = particles.iterator(); iterator1.hasNext(); SnowParticle
				.render(particle, graphics, snowHeight, nowNanos, baseY, shiftX, step)) {
			particle = (SnowParticle) iterator1.next();
		}

		graphics.setColor(color);
		if (lastItem == null) {
			lastItem = lastNick;
			lastSpawnNanos = nowNanos;
			frameCounts = new int[frames.length];
		} else if (lastItem != lastNick) {
			if (lastItemListed) {
				lastHitNanos = nowNanos;
				previousCounts = frameCounts;
			}
			lastItem = lastNick;
			lastSpawnNanos = nowNanos;
			frameCounts = new int[frames.length];
		}
		// Piles form only when snow reaches the end of the list without meeting another flaming or
		// snowing nick.
		if (blockedBelow) {
			return;
		}

		// fade out the piles of the previous list state
		if (lastHitNanos + REST_DELAY_NANOS > nowNanos) {
			// The divisor turns 5 s into 5000.0 ms; alpha falls as fractionSince grows, and the
			// old piles are drawn one row above lastIndex.
			float alpha = (float) (1.0 - fractionSince(lastHitNanos, REST_DELAY_NANOS / 1000000d));
			float previousAlpha = GraphicsUtil.getScale(graphics);
			GraphicsUtil.setAlpha(graphics, alpha);
			Object previousEntry = entryList.get(lastIndex - 1);
			Rectangle previousRect = ((ListEntry) previousEntry).getRect();
			drawFrames(graphics, previousRect.y, shiftX, step, height, previousCounts);
			GraphicsUtil.setAlpha(graphics, previousAlpha);
		}
		if ((lastSpawnNanos + HIDE_DELAY_NANOS) > nowNanos) {
			return;
		}
		renderStep(graphics, lastRect.y, shiftX, step, height);
	}

	private void drawFrames(Graphics graphics, int top, double shiftX, int scroll,
			int clipHeight, int counts[]) {
		try {
			// The clip starts at the row's top in view coordinates and spans clipHeight pixels.
			// Each image's top sits counts[pile] pixels above the clip bottom. With top=100,
			// scroll=20, clipHeight=40 and a count of 5, the image is drawn at y=115, and only its
			// top 5 rows fall inside 80..120.
			int clipTop = top - scroll;
			int clipLeft = (int) (0.0 - shiftX - 3.0);
			Shape shape = graphics.getClip();
			graphics.setClip(new Rectangle(clipLeft, clipTop, hyperList.getWidth(),
					clipHeight));
			for (int pile = 0; pile < frames.length; pile++) {
				graphics.drawImage(frames[pile].getDisplayImage(), clipLeft, (clipTop + clipHeight) - counts[pile], hyperList);
			}
			graphics.setClip(shape);
		} catch (SpriteException2 ex) {
			return;
		}
	}

	private final void renderStep(Graphics graphics, int top, double shiftX, int scroll,
			int clipHeight) {
		drawFrames(graphics, top, shiftX, scroll, clipHeight, frameCounts);
		// Growth happens only on frames whose millisecond value of now() is a multiple of 20.
		if (now() / 1000000L % 20L != 0L) {
			return;
		}
		// let a randomly chosen pile grow by one pixel
		double random = Math.random();
		double pileCount = frameCounts.length;
		// Math.random() is below 1, so the index is 0, 1 or 2.
		int pile = (int) (random * pileCount);
		// A pile never grows to the full clipHeight. With clipHeight=40 it stops at 39.
		if (clipHeight - (frameCounts[pile] + 1) <= 0) {
			return;
		}
		frameCounts[pile]++;
		return;
	}

	@Override
	public boolean paintRegion(Graphics graphics, int x, int y, int width,
			int height, ImageObserver imageobserver) {
		try {
			// True once the chat session differs from the one seen at construction, or the sprite
			// is finished or disposed.
			if (!sessionInfo.getSessionId().equals(sceneKey)) {
				return true;
			}
			if (finished || disposed) {
				return true;
			}
		} catch (SpriteException2 ex) {
			return false;
		}
		return false;
	}

	@Override
	public void dispose() {
		try {
			// Setting disposed makes the next paintImage hide the sprite before either nulled
			// field is used.
			frames = null;
			particles = null;
			disposed = true;
		} catch (SpriteException2 ex) {
		}
	}

	@Override
	public String getWidgetName() {
		return "SnowNickSprite";
	}

	private static class SnowParticle {
		private int offsetX;
		private int startY;
		private long startNanos;
		private int lifetimeFrames;
		private double speed;
		private boolean killed;
		private boolean expired;

		public void kill() {
			try {
				killed = true;
			} catch (SpriteException2 ex) {
			}
		}

		/**
		 * A killed particle is flagged expired here, so paintImage can remove it at the next
		 * excess check.
		 */
		private final void reset(long now, int baseY) {
			if (killed) {
				expired = true;
			}
			startNanos = now;
			offsetX = (int) (Math.random() * SnowNickSprite.MAX_OFFSET);
			startY = baseY;
			// A random start delay of up to 3 s, in nanoseconds, added to startNanos before the
			// fall begins.
			speed = Math.random() * (SnowNickSprite.LIFETIME_NANOS);
			// Fall duration chosen between 3500 and 9000, as given to fractionSince.
			lifetimeFrames = (int) (SnowNickSprite.SIZE_RANGE[0] + Math
					.random()
					* (SnowNickSprite.SIZE_RANGE[1] - SnowNickSprite.SIZE_RANGE[0]));
		}

		private final void draw(Graphics graphics, int snowHeight, long now, int baseY, double shiftX,
				int scroll) {
			float fraction = CachedImage.fractionSince((long) (startNanos + speed), lifetimeFrames);
			if (fraction > 0) {
				// The particle moves 100 pixels over a full fraction, and restarts at baseY once
				// it passes the bottom of the snow area.
				int posY = (int) (startY + 100.0 * fraction);
				if (posY > snowHeight + baseY) {
					reset(now, baseY);
					return;
				}
				int drawX = (int) (offsetX + shiftX);
				int drawY = posY - scroll;
				graphics.drawRect(drawX, drawY, 1, 1);
			}
		}

		public static void spawn(SnowParticle particle, long now, int baseY) {
			try {
				particle.reset(now, baseY);
			} catch (SpriteException2 ex) {
			}
		}

		public static boolean isExpired(SnowParticle particle) {
			return particle.expired;
		}

		public static void render(SnowParticle particle, Graphics graphics,
				int snowHeight, long now, int baseY, double shiftX, int scroll) {
			try {
				particle.draw(graphics, snowHeight, now, baseY, shiftX, scroll);
			} catch (SpriteException2 ex) {
			}
		}

	}

	/**
	 * Returns the shared array itself, so changes by a caller alter every later particle's range.
	 */
	public static int[] getSizeRange() {
		return SIZE_RANGE;
	}
}

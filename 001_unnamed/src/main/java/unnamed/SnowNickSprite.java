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
	private static final long SPAWN_DELAY_NANOS = 4 * NANOS_PER_SECOND;
	private static final long HIDE_DELAY_NANOS = 8 * NANOS_PER_SECOND;
	private static final long REST_DELAY_NANOS = 5 * NANOS_PER_SECOND;
	private static final String PILE_IMAGE_PREFIX = "pics/features/schneewehe/pile_";
	private static final String PNG_SUFFIX = ".png";
	private static final int PILE_COUNT = 3;
	private static final int PILE_INDEX_START = 0;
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
	private final long startTime14;
	private long lastHitNanos;
	private int[] previousCounts;
	private ArrayList<SnowParticle> particles;
	private boolean finished4;
	private final HyperList hyperList;
	private final String nick;
	private final AppContext2 host8;
	public boolean disposed = false;
	private int[] frameCounts;
	private String lastItem = null;
	private long lastSpawnNanos = 0L;
	private AnimatedImage[] frames;

	public SnowNickSprite(AppContext2 host2, HyperList hyperList,
			String nick, ChatFrame sessionInfo) {
		super(host2, new Hashtable<>(), 0);
		this.host8 = host2;
		this.nick = nick;
		this.startTime14 = now();
		this.frames = new AnimatedImage[PILE_COUNT];
		for (int i = PILE_INDEX_START; i < this.frames.length; i++) {
			this.frames[i] = host2.loadAnimatedImage(PILE_IMAGE_PREFIX + i
					+ PNG_SUFFIX, hyperList);
		}
		this.frameCounts = new int[this.frames.length];
		this.hyperList = hyperList;
		this.sceneKey = sessionInfo.getSessionId();
		this.sessionInfo = sessionInfo;
		this.particles = new ArrayList<>();
	}

	@Override
	public int getHeight3() {
		return 0;
	}

	@Override
	public int getWidth2() {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void paintImage(Graphics graphics, int i12, int i13,
			ImageObserver imageobserver) {
		// The sprite is hidden while disposed, or while the nick is busy with any of these other
		// effects.
		if (disposed || hyperList.model.indexOf(nick) < 0
				|| !host8.effectsEnabled() || sessionInfo.getEffects("alien").containsKey(nick)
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
		double f = hyperList.model.getHorizontalOffset();
		List zhIterator = this.hyperList.model.getEntries();
		List zhIterator2 = zhIterator;
		HyperList hyperlistHelper = hyperList;
		String[] aListHelper = hyperlistHelper.getItems();
		String bgname = aListHelper[aListHelper.length - 1];

		if (nick.equals(bgname)) {// the nick is the last entry, there is
									// nothing below it to snow on
			if (particles.size() > 0) {
				particles.clear();
				lastItem = null;
				frameCounts = new int[frames.length];
				lastSpawnNanos = 0L;
			}
			return;
		}
		Hashtable stealthnamehas = ((AppContext2) host).getSection("snowNick");// nicks
		// that currently snow
		if (!stealthnamehas.containsKey(nick)) {
			if (particles.size() > 0) {
				particles.clear();
				lastItem = null;
				frameCounts = new int[frames.length];
				lastSpawnNanos = 0L;
			}
			return;
		}
		Hashtable flameHash = ((AppContext2) host).getSection("flame");
		int lastIndex = 0;
		int k = -1;
		boolean flag = false;
		boolean snowFlag = false;
		int spc2 = 0;
		// find the nick and the last entry below it before the next
		// flaming or snowing nick
		while (spc2 < aListHelper.length) {
			if (lastItem != null && lastItem.equals(aListHelper[spc2])) {
				flag = true;
			}
			if (k == -1) {
				if (nick.equals(aListHelper[spc2])) {
					k = spc2;
				}
			} else if (flameHash.containsKey(aListHelper[spc2])) {
				lastIndex = spc2 - 1;
				snowFlag = true;
				break;
			} else if (stealthnamehas.containsKey(aListHelper[spc2])) {
				lastIndex = spc2 - 1;
				snowFlag = true;
				break;
			} else {
				lastIndex = spc2;
			}
			spc2++;
		}
		// A nick that is no longer listed ends the sprite, and paintRegion then reports true.
		if (k == -1) {
			finished4 = true;
			return;
		}
		Object object = zhIterator2.get(k);
		Rectangle ialprecthelper = ((ListEntry) object).getRect();
		Object listentryhelper2 = zhIterator2.get(lastIndex);
		Rectangle crectanglehelper2 = ((ListEntry) listentryhelper2).getRect();
		// This is the distance from the nick's bottom edge to the bottom of the last covered
		// entry. For example, a nick at y=20 with h=16 and a last entry at y=100 with h=16 gives
		// 116 - 36 = 80.
		int snowHeight = crectanglehelper2.y + crectanglehelper2.height
				- ialprecthelper.y - ialprecthelper.height;
		long l2 = now();
		int baseY = ialprecthelper.y + ialprecthelper.height - 3;
		// This works out to snowHeight truncated to an int, so the particle cap is one particle
		// per pixel of drop height; for example 137 gives (int)(50 * 2.74) = 137.
		int l2a = (int) (FRAME_SCALE * ((double) snowHeight / FRAME_SCALE));
		if (particles.size() < l2a) {
			// No particle spawns until lastSpawnNanos has been set at the end of a paint. After
			// that, one particle is added per paint once 4 s have passed since the last list
			// change.
			if (lastSpawnNanos != 0L
					&& (lastSpawnNanos + SPAWN_DELAY_NANOS) < l2) {
				SnowParticle shiznup2 = new SnowParticle();
				SnowParticle.spawn(shiznup2, l2, baseY);
				particles.add(shiznup2);
			}
		} else if (particles.size() > l2a) {
			int spcpc = 0;
			Iterator iterator = particles.iterator();
			while (iterator.hasNext()) {
				SnowParticle snowparticle1 = (SnowParticle) iterator.next();
				if (SnowParticle.isExpired(snowparticle1)) {
					iterator.remove();
				}
				// Surplus particles are only marked killed here. They are removed on a later pass,
				// once they reach the bottom, reset and become expired, so the count drops
				// gradually.
				if (spcpc >= particles.size() - l2a) {
					break;
				}
				snowparticle1.kill();
				spcpc++;
			}

		}
		Color color = graphics.getColor();
		graphics.setColor(Color.WHITE);
		SnowParticle snowparticle;
		for (Iterator iterator1 = particles.iterator(); iterator1.hasNext(); SnowParticle
				.render(snowparticle, graphics, snowHeight, l2, baseY, f, step)) {
			snowparticle = (SnowParticle) iterator1.next();
		}

		graphics.setColor(color);
		if (lastItem == null) {
			lastItem = bgname;
			lastSpawnNanos = l2;
			frameCounts = new int[frames.length];
		} else if (lastItem != bgname) {
			// The old piles are kept for fading only if the previous last entry is still somewhere
			// in the list.
			if (flag) {
				lastHitNanos = l2;
				previousCounts = frameCounts;
			}
			lastItem = bgname;
			lastSpawnNanos = l2;
			frameCounts = new int[frames.length];
		}
		// When another flaming or snowing nick lies below, only the flakes are drawn and no piles.
		if (snowFlag) {
			return;
		}

		// fade out the piles of the previous list state
		if (lastHitNanos + REST_DELAY_NANOS > l2) {
			// Alpha falls from 1 toward 0 over the 5000 ms rest period.
			float f4 = (float) (1.0 - fractionSince(lastHitNanos, REST_DELAY_NANOS / 1000000d));
			float f6 = GraphicsUtil.getScale(graphics);
			GraphicsUtil.setAlpha(graphics, f4);
			Object object1 = zhIterator2.get(lastIndex - 1);
			Rectangle crectanglehelper3 = ((ListEntry) object1).getRect();
			drawFrames(graphics, crectanglehelper3.y, f, step, i13, previousCounts);
			GraphicsUtil.setAlpha(graphics, f6);
		}
		// Piles appear only 8 s after the last entry changed.
		if ((lastSpawnNanos + HIDE_DELAY_NANOS) > l2) {
			return;
		}
		renderStep(graphics, crectanglehelper2.y, f, step, i13);
	}

	private void drawFrames(Graphics graphics, int i, double f, int j,
			int k, int ai[]) {
		try {
			int l = i - j;
			int l1 = (int) (0.0 - f - 3.0);
			Shape shape = graphics.getClip();
			graphics.setClip(new Rectangle(l1, l, hyperList.getWidth(),
					k));
			for (int i1 = 0; i1 < frames.length; i1++) {
				// Each pile is drawn lower by its count less, so a higher count raises it by that
				// many pixels inside the clip.
				graphics.drawImage(frames[i1].getDisplayImage(), l1, (l + k) - ai[i1], hyperList);
			}
			graphics.setClip(shape);
		} catch (SpriteException2 ex) {
			return;
		}
	}

	private final void renderStep(Graphics graphics, int i, double f, int j,
			int k) {
		drawFrames(graphics, i, f, j, k, frameCounts);
		// Growth runs only on paints that land on a millisecond divisible by 20, so it depends on
		// how often paints happen.
		if (now() / 1000000L % 20L != 0L) {
			return;
		}
		// let a randomly chosen pile grow by one pixel
		double d = Math.random();
		double d1 = frameCounts.length;
		int i1 = (int) (d * d1);
		// A pile never grows to the full clip height k. With k=40 it stops at 39.
		if (k - (frameCounts[i1] + 1) <= 0) {
			return;
		}
		frameCounts[i1]++;
		return;
	}

	@Override
	public boolean paintRegion(Graphics graphics, int i4, int i5, int _w,
			int _h, ImageObserver imageobserver) {
		try {
			if (!sessionInfo.getSessionId().equals(sceneKey)) {
				return true;
			}
			if (finished4 || disposed) {
				return true;
			}
		} catch (SpriteException2 ex) {
			return false;
		}
		return false;
	}

	@Override
	public void reset2() {
		try {
			// After this, paintImage still returns at its disposed check before it touches the
			// nulled fields.
			frames = null;
			particles = null;
			disposed = true;
		} catch (SpriteException2 ex) {
		}
	}

	@Override
	public String getName5() {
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

		private final void reset(long l, int i) {
			if (killed) {
				expired = true;
			}
			startNanos = l;
			offsetX = (int) (Math.random() * SnowNickSprite.MAX_OFFSET);
			startY = i;
			// This is a random start delay of up to 3 s, which staggers the particles so they do
			// not fall together.
			speed = Math.random() * (SnowNickSprite.LIFETIME_NANOS);
			lifetimeFrames = (int) (SnowNickSprite.SIZE_RANGE[0] + Math
					.random()
					* (SnowNickSprite.SIZE_RANGE[1] - SnowNickSprite.SIZE_RANGE[0]));
		}

		private final void draw(Graphics graphics, int i, long l, int j, double f,
				int j5) {
			float f2 = CachedImage.fractionSince((long) (startNanos + speed), lifetimeFrames);
			if (f2 > 0) {
				// A particle falls 100 px over its whole fraction. Once it passes baseY plus
				// snowHeight, it restarts at baseY.
				int i2 = (int) (startY + 100.0 * f2);
				if (i2 > i + j) {
					reset(l, j);
					return;
				}
				int j3 = (int) (offsetX + f);
				int k3 = i2 - j5;
				graphics.drawRect(j3, k3, 1, 1);
			}
		}

		public static void spawn(SnowParticle snowparticle, long l, int i) {
			try {
				snowparticle.reset(l, i);
			} catch (SpriteException2 ex) {
			}
		}

		public static boolean isExpired(SnowParticle snowparticle) {
			return snowparticle.expired;
		}

		public static void render(SnowParticle snowparticle, Graphics graphics,
				int i, long l, int j, double f, int j5) {
			try {
				snowparticle.draw(graphics, i, l, j, f, j5);
			} catch (SpriteException2 ex) {
			}
		}

	}

	public static int[] getSizeRange() {
		return SIZE_RANGE;
	}
}

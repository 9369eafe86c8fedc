/*
 * Runs a timed heart-shaped spotlight over a channel list. paintImage moves the heart through
 * computePosition and repaints nearby list items, offset and darkened, as a shadow. paintRegion
 * reads current, which only paintImage sets, then dims everything outside the heart and draws the
 * heart plus a beam to the bottom center. The heart sways across the width until elapsed time
 * 11000, then follows the entry named by channelKey. From 18700 it eases onto that entry and
 * pulses, and may show HEARTLIGHT_DONE. From 22000 advance fades it out, and paintRegion then
 * returns true.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.Easing.Coordinates;

public class HeartLightWidget extends CachedImage {
	
	/**
	 * Gives PHASE_MS 120 * 7000 / 480 = 1750 and CYCLE_TICKS 1200, and is the interpolation period
	 * in computePosition: 120 once ready, 120 / 1.5 = 80 before.
	 */
	private static final double PULSE_PERIOD = 120f;
	
	/**
	 * Added to HOLD_MS for deadline = 27000; the exit starts when elapsedMillis reaches deadline -
	 * 5000 = 22000.
	 */
	private static final long DURATION_MS = 22000;
	
	private static final float BEAM_ALPHA = 0.5f;
	
	private static final float FADE_FACTOR = 0.85f;

	private static final long HOLD_MS = 5000;
	
	/**
	 * Length of the glow fade-in; updateGlow stops animating once elapsedMillis reaches 1750.
	 */
	private static final double PHASE_MS = PULSE_PERIOD * 7000/ 480.0;
	
	private static final int CYCLE_TICKS = (int) (PULSE_PERIOD * 10.0);

	private final HyperList hyperList;
	/**
	 * Random per instance and passed to Easing.wave: speedA in [2, 3), speedB in [2.5, 4.5), drift
	 * in (-1.9, -0.9].
	 */
	private final double speedA = 2 + Math.random();
	private final double speedB = 2.5 + Math.random() * 2;
	private final double drift = -0.9 - Math.random();

	/**
	 * Idle y target; computePosition flips it between homeY and y + homeY whenever the heart comes
	 * within 5 px.
	 */
	private double baseline = 0;
	private ChatFrame session;
	
	/**
	 * Tick when the exit began; advance measures progress from here.
	 */
	private long startTime7;

	private AnimatedImage heartImage;
	
	private AnimatedImage beamImage;

	private boolean firstFrame = true;
	
	private boolean started = false;
	
	/**
	 * Position when the end ease begins, so the ease starts from a fixed point rather than the
	 * moving position.
	 */
	private Coordinates home;

	/**
	 * Set from 11000 on: slows the sway and lets the heart follow the selected entry's height.
	 */
	private boolean ready = false;

	private long startTick;
	
	/**
	 * Heart scale, written by computeScale while pulsing and by advance during the exit.
	 */
	private float scale = 1.0f;
	
	/**
	 * Opacity of the heart, of the dimming (0.7 * glow) and, once started, of the shadow (0.4 *
	 * glow).
	 */
	private float glow = 0f;
	
	/**
	 * Cleared for good when the fade-in ends, so updateGlow is no longer called.
	 */
	private boolean animating = true;

	private String channelName;

	private String channelKey;

	private Coordinates position;

	private Coordinates offset;

	private Coordinates current;

	private long lastFrame;

	private Boolean sendFeedback = false;

	private int homeY;

	/**
	 * Set by computePosition once elapsedMillis reaches 18700.
	 */
	private boolean ended = false;

	private long deadline;
	
	/**
	 * Name, ChannelName and SendFeedback are optional; a HyperList under "HyperList" is needed by
	 * both paint methods.
	 */
	public HeartLightWidget(ClientContext host, Hashtable prop, ChatFrame session) {
		super(host, prop, 0);
		this.heartImage = host.loadImage("pics/features/heart-light/heart_light.png");
		this.beamImage = host.loadImage("pics/features/heart-light/beam.png");
		this.hyperList = (HyperList) prop.get("HyperList");
		this.session = session;
		if (prop.containsKey("Name")) {
			this.channelKey = (String) prop.get("Name");
		}
		if (prop.containsKey("ChannelName")) {
			this.channelName = (String) prop.get("ChannelName");
		}
		if (prop.containsKey("SendFeedback")) {
			this.sendFeedback = (Boolean) prop.get("SendFeedback");
		}
		this.deadline = DURATION_MS + HOLD_MS;
		this.offset = new Coordinates(0, 0);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public void dispose() {}

	@Override
	public void paintImage(Graphics graphics, int x, int y, ImageObserver observer) {
		int headerHeight = hyperList.view.getHeaderHeight();
		if (firstFrame) {
			firstFrame = false;
			// Selects the channel entry before the first position is taken, then rereads the
			// header height in case the selection changed it.
			this.tune(y, headerHeight);
			headerHeight = hyperList.view.getHeaderHeight();
		}
		// First paint: the heart starts at x / 2, just below the header, and that header height
		// becomes both baseline and homeY.
		if (this.position == null) {
			this.position = new Coordinates(x / 2, y + headerHeight);
			this.offset = position;
			this.baseline = headerHeight;
			this.homeY = headerHeight;
		}
		
		this.current = position;
		// Once started the heart stops moving and keeps its last position.
		if (!started) {
			this.current = computePosition(x, y);
		}
		
		offset.x = current.x - hyperList.listPanel.getScrollOffset();
		offset.y = current.y - headerHeight;

		float oldAlpha = GraphicsUtil.getScale(graphics);
		if (started) {
			GraphicsUtil.setAlpha(graphics, glow * 0.4f);
		}
		
		// The shadow shift grows with distance from x / 2: a heart 150 px right of it gives
		// eclipse -10, so paintItems gets a horizontal shift of 10 + j.
		int eclipse = (int) (x / 2 - offset.x) / 15;
		int em = 1;
		int ly = -4;
		
		// repaint the list slightly shifted around the heart to cast a shadow
		Shape clip = graphics.getClip();
		graphics.setClip(new Rectangle((int) offset.x - 27, (int) offset.y - 22, 54, 44));
		List<ListEntry> list3 = new ArrayList<>(hyperList.model.getEntries());
		int s = list3.size();
		// Nine passes at shifts -1 to 1 in both axes soften the shadow edge.
		for (int j = -em; j < em + 1; j++) {
			for (int k = -em; k < em + 1; k++) {
				Color color = new Color(0.0f, 0.0f, 0.0f, 0.13f);
				hyperList.view.paintItems(graphics, x, 0, list3, s, color, -eclipse + j, ly + k);
			}
		}
		graphics.setClip(clip);
		GraphicsUtil.setAlpha(graphics, oldAlpha);
	}
	

	@Override
	public boolean paintRegion(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
		// Draws nothing and returns true unless the session is the configured channel.
		if (!session.getName().equals(this.channelName)) {
			return true;
		}
		cacheImage(this.heartImage.getDisplayImage());
		cacheImage(this.beamImage.getDisplayImage());
		// The heart pulses only between ended (18700) and started (22000).
		if (ended && !started) {
			this.scale = computeScale();
		}
		
		int w = Math.round(heartImage.getWidth(observer) * scale);
		int h = Math.round(heartImage.getHeight(observer) * scale);
		
		// Both checks are one-way and record the tick at which they first held.
		if (!started && !ready && (11000f - elapsedMillis()) <= 0) {
			ready = true;
			startTick = now();
		}
		
		if (!started && (deadline - elapsedMillis()) <= 5000) {
			started = true;
			startTime7 = now();
		}
		
		if (animating) {
			updateGlow();
		}
		
		if (started) {
			boolean finished = advance();

			if (finished) {
				return true;
			}
		}

		// current comes from paintImage; subtracting the region origin gives region-local
		// coordinates.
		int px = (int) current.x - x;
		int py = (int) current.y - y;
		
		float oldAlpha = 1.0f;
		// Alpha is replaced only while fading in or out, and restored after drawing.
		if (started || animating) {
			oldAlpha = GraphicsUtil.getScale(graphics);
			GraphicsUtil.setAlpha(graphics, glow);
		}
		drawDimmed(graphics, width, height, w, h, px, py);
		final Graphics2D g = (Graphics2D) graphics.create();
		// The heart is centered on (px, py) and scaled about its top-left corner.
		int left = px - w / 2;
		int top = py - h / 2;
		final AffineTransform transform = new AffineTransform();
		transform.translate(left, top);
		transform.scale(scale, scale);
		GraphicsUtil.setAdvancedRendering(g, true);
		g.drawImage(this.heartImage.getDisplayImage(), transform, observer);
		AffineTransform t = beamTransform(width, height, h, px, py, observer);
		if (!started) {
			g.drawImage(this.beamImage.getDisplayImage(), t, observer);
		}
		if (started || animating) {
			GraphicsUtil.setAlpha(graphics, oldAlpha);
		}
		GraphicsUtil.setAdvancedRendering(g, false);
		return false;
	}

	/**
	 * Shear applies first, then the y stretch, then translation, so the beam's top row is centered
	 * on px and its bottom row moves by width / 2 - px to the center. With height 600, py 200, hh
	 * 40 and a 100 px beam, scaleY is 4.3 and the beam spans y 170 to 600.
	 */
	private final AffineTransform beamTransform(int width, int height, int hh, int px, int py, ImageObserver observer) {
		int w1 = beamImage.getWidth(observer);
		int h1 = beamImage.getHeight(observer);
		AffineTransform transform = new AffineTransform();
		// stretch the beam from below the heart down to the bottom edge
		double scaleY = 50 + height - py - hh / 2;
		scaleY/= h1;
		// lean the beam towards the horizontal center
		double scaleX = (width / 2 - px);
		scaleX/= h1;
		transform.translate(width / 2 - w1 / 2 - (int) Math.round(h1 * scaleX), height - (h1 * scaleY));
		transform.scale(1, scaleY);
		transform.shear(scaleX, 0);
		return transform;
	}
	
	/**
	 * Passes target 1 and t1 = elapsed / 1750 to Easing.extrapolate; at 875 ms t1 is 0.5. Once t1
	 * reaches 1, glow stays where it was.
	 */
	private final void updateGlow() {
		int elapsed = elapsedMillis();
		double t1 = elapsed / PHASE_MS;
		if (t1 >= 1) {
			animating = false;
			return;
		}
		float alpha = 0.0f;
		Coordinates base = new Coordinates(this.glow, alpha, this.scale);
		Coordinates res = Easing.extrapolate(1.0f, 0.0f, 20, base, (float) t1);
		this.glow = (float) res.x;
	}
	
	/**
	 * Progress t = elapsed / 5000 ends at 0.8, i.e. 4000 after startTime7. Until then glow and
	 * scale come from x and z of Easing.interpolate, which shares lastFrame with computePosition.
	 */
	private final boolean advance() {
		long elapsed = elapsedSince(this.startTime7);
		double t = (elapsed / 5000D);
		if (t >= 0.8) {
			return true;
		}
		
		float alpha = 0.0f;
		Coordinates base = new Coordinates(this.glow, alpha, this.scale);
		Coordinates res = Easing.interpolate(0, 0, 20, base, (float) t, 1, now() / 1000000, lastFrame);
		lastFrame = now() / 1000000;
		this.glow = (float) res.x;
		this.scale = (float) res.z;
		return false;
	}
	
	/**
	 * Four rectangles cover all but the heart's w by h box: above it, left of it, below it right
	 * of its left edge, and right of it at its height.
	 */
	private final void drawDimmed(Graphics graphics, int width, int height, int w, int h, int px, int py) {
		graphics.setColor(new Color(0.0f, 0.0f, 0.0f, 0.7f * glow));
		graphics.fillRect(0, 0, width, py - h / 2);
		graphics.fillRect(0, py - h / 2, px - w / 2, height - (py - h / 2 + 1));
		graphics.fillRect(px - w / 2, Math.round(py + h / 2f) + (h % 2 == 0 ? 0 : 0), (int) (width - (px - w / 2f + 1)), (int) (height - (py + h / 2f + 1)));
		graphics.fillRect((int) (px + Math.ceil(w / 2f)), (int) Math.ceil(py - h / 2f), (int) (width - (px + w / 2f)), h);
	}

	/**
	 * A ChannelException is ignored so painting goes on.
	 */
	private final void tune(int w, int h) {
		try {
			hyperList.view.selectChannel(channelKey);
		} catch (ChannelException e) {
			return;
		}
	}

	/**
	 * On a 1200 cycle: 1 until 150, 1.25 until 400, 1 until 650, then 1.25 falling over 650. Cycle
	 * 975 gives phase 0.5 and scale 1.125; the cycle wraps near 1.04.
	 */
	private final float computeScale() {
		int cycle = elapsedMillis();
		cycle = cycle % CYCLE_TICKS;

		int t1 = 150, t2 = t1 + 250, t3 = t2 + 250;

		if (cycle < t1) {
			return 1f;
		} else if (cycle < t2) {
			return 1.25f;
		} else if (cycle < t3) {
			return 1f;
		}

		float phase = (float) (cycle - t3) / t3;
		phase = Math.min(phase, 1f);

		float min = 0.25f;
		float max = 0.25f;

		return 1f + (max - (min * phase));
	}

	/**
	 * Returns and stores the next position. x sways around width / 2 by up to width / 4; after
	 * ended it eases from home onto the selected entry.
	 */
	private final Coordinates computePosition(int width, int y) {
		long tickMs = now() / 1000000;
		double a = speedA, b = speedB;
		double drift = this.drift;
		double t = Easing.wave(a, b, drift, deadline - HOLD_MS - tickMs);
		
		double phase;
		// At the switch elapsedSince(startTick) is near zero, so the sine resumes from its value
		// at startTick, then runs with divisor 400 instead of 250.
		if (this.ready) {
			double deltaTicks = elapsedSince(startTick) / 400.0;
			phase = Math.sin(deltaTicks + startTick / 1000000 / 250.0);
		} else {
			phase = Math.sin(tickMs / 250.0);
		}

		// duration is the end-ease progress: 0.5 at 250 past 18700, capped at 1 below.
		float remaining = 18700f - elapsedMillis();
		this.ended = remaining <= 0;
		float duration = Math.abs(remaining / 500f);
		int midpoint =  width / 2;
		
		double phaseOffset = phase * width / 4;
		double target = midpoint + phaseOffset;
		double height = t;
		// A missing entry leaves selectedIndex null, keeping the heart on the baseline bob.
		int found = hyperList.model.indexOf(channelKey);
		int[] selectedIndex = found < 0 ? null : new int[] { found };
		// the swaying x is kept unless the heart heads for the selected item
		boolean forceTargetX = true;
		
		if (this.ready && selectedIndex != null) {
			if (this.ended) {
				if (this.home == null) {
					this.home = this.position;
				}
				Rectangle bounds = this.hyperList.model.getEntry(selectedIndex[0]).getScrolledBounds();
				if (bounds != null) {
					// The x target becomes half the entry's bounds width, plus 30 if selected, and
					// the eased x is kept.
					target = (bounds.getWidth() / 2) + (this.hyperList.model.getEntry(selectedIndex[0]).isSelected() ? 30 : 0);
					forceTargetX = false;
					if (sendFeedback) {
						this.sendChannel(this.channelName);
						sendFeedback = false;
					}
				}
			}
			ListEntry item =  hyperList.model.getEntry(selectedIndex[0]);
			if (item != null && item.getScrolledBounds() != null) {
				Rectangle bounds = item.getScrolledBounds();
				height = bounds.y + bounds.height / 2;
			}
		} else {
			height = baseline;
		}
		
		Coordinates res;
		// Also captures home when ending happens before ready.
		if (this.ended && selectedIndex != null) {
			if (this.home == null) {
				this.home = this.position;
			}
			res = Easing.extrapolate(target, height, 1.0, this.home, Math.min(duration, 1f));
		} else {
			res = Easing.interpolate(target, height, 1.0, this.position, 0.1f, (double) (PULSE_PERIOD / (this.ready? 1.0 :1.5)), tickMs, lastFrame);
		}
		if (forceTargetX) {
			res.x = target;
		}
		// Previous tick for the next Easing.interpolate call.
		lastFrame = tickMs;
		this.position = res;
		// Swapping the target makes the heart bob between two heights.
		if (Math.abs(this.position.y - baseline) <= 5) {
			if (baseline == homeY) {
				baseline = y + homeY;
			} else {
				baseline = homeY;
			}
		}
		return res;
	}

	@Override
	public String getWidgetName() {
		return "HeartLight";
	}
	
	@Override
	public int getWidgetWidth() {
		return 0;
	}

	@Override
	public int getWidgetHeight() {
		return 0;
	}
	
	/**
	 * Shows a HEARTLIGHT_DONE node from the current screen, carrying CHANNEL_NAME.
	 */
	public void sendChannel(String channelName) {
		ConfigNode msg = this.host.getCurrentScreen().createNode("HEARTLIGHT_DONE");
		msg.put("CHANNEL_NAME", channelName);
		this.host.showScreen(msg);
	}
}

/*
 * Plays a one-off animation on the canvas inherited from ChatComponent. One sprite per entry in
 * cloverPoints flies in from a random point outside the 800x675 design area, eases to its fixed
 * position, holds, then leaves toward another random outside point, while an optional nick label
 * fades in and out. The constructor queues every step up front, and the first clover's last step
 * removes the shared "all" sprites and disposes the scene. Every sprite carries that lookup name,
 * so onResize can recenter and rescale them together, using computeScale to keep the aspect ratio.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ShamrockScene extends ChatComponent {

	private static final int MAX_WAIT_MS = 1000;
	private static final String SPRITE_PREFIX = "pics/features/shamrock/sprite_";
	private static final String SPRITE_SUFFIX = ".png";
	private static final Color LIGHT_GREEN;
	private static final Color DARK_GREEN;

	static {
		try {
			LIGHT_GREEN = new Color(191, 237, 158);
			DARK_GREEN = new Color(54, 116, 13);
		} catch (RenderException11 ex) {
			throw new AssertionError(ex);
		}
	}
	private static final int WIDTH = 800;
	private static final int HEIGHT = 675;

	private static final int JITTER = 210;
	/**
	 * Target positions in the 800x675 design space, 44 in all; the constructor makes one clover
	 * per entry and turns each into coordinates measured from the middle of that space.
	 */
	private final List<Point> cloverPoints;
	{
		cloverPoints = new ArrayList<>();
		cloverPoints.add(new Point(202, 114));
		cloverPoints.add(new Point(260, 94));
		cloverPoints.add(new Point(316, 87));
		cloverPoints.add(new Point(348, 129));
		cloverPoints.add(new Point(378, 177));
		cloverPoints.add(new Point(367, 245));
		cloverPoints.add(new Point(264, 300));
		cloverPoints.add(new Point(261, 269));
		cloverPoints.add(new Point(213, 263));
		cloverPoints.add(new Point(180, 210));
		cloverPoints.add(new Point(174, 160));
		cloverPoints.add(new Point(446, 165));
		cloverPoints.add(new Point(452, 122));
		cloverPoints.add(new Point(487, 87));
		cloverPoints.add(new Point(540, 64));
		cloverPoints.add(new Point(600, 83));
		cloverPoints.add(new Point(639, 128));
		cloverPoints.add(new Point(637, 189));
		cloverPoints.add(new Point(600, 214));
		cloverPoints.add(new Point(555, 250));
		cloverPoints.add(new Point(423, 304));
		cloverPoints.add(new Point(438, 253));
		cloverPoints.add(new Point(177, 430));
		cloverPoints.add(new Point(218, 378));
		cloverPoints.add(new Point(260, 355));
		cloverPoints.add(new Point(314, 331));
		cloverPoints.add(new Point(333, 499));
		cloverPoints.add(new Point(286, 529));
		cloverPoints.add(new Point(228, 524));
		cloverPoints.add(new Point(192, 488));
		cloverPoints.add(new Point(570, 317));
		cloverPoints.add(new Point(616, 358));
		cloverPoints.add(new Point(637, 400));
		cloverPoints.add(new Point(632, 466));
		cloverPoints.add(new Point(580, 503));
		cloverPoints.add(new Point(545, 533));
		cloverPoints.add(new Point(498, 528));
		cloverPoints.add(new Point(461, 491));
		cloverPoints.add(new Point(451, 442));
		cloverPoints.add(new Point(518, 476));
		cloverPoints.add(new Point(402, 472));
		cloverPoints.add(new Point(410, 527));
		cloverPoints.add(new Point(420, 568));
		cloverPoints.add(new Point(434, 618));
	}

	private static final int SHORT_DELAY_MS = 1000;
	private static final int FADE_MS = 3000;
	private static final int END_DELAY_MS = 7000;
	private static final int HOLD_MS = 3000;
	private static final int BLINK_MS = 500;
	private static final String ALL_TAG = "all";

	public ShamrockScene(ChatFrame channel, AppContext2 imageLoader, Container textPanel,
			String nick) {
		super("Shamrock", channel, imageLoader, textPanel, new Hashtable<>(), 0);
		setPaused(true);
		setVisible(true);
		this.canvas.setFocusable(false);
		// Every sprite below gets this lookup name, which is how onResize and the final removal
		// reach all of them at once.
		this.canvas.createGroup(ALL_TAG);

		if (nick != null) {
			final TextSpan nickLabel;
			nickLabel = new TextSpan("nick", 50, nick, null, 90, 1, LIGHT_GREEN, DARK_GREEN, 640, 0);
			nickLabel.setLookupName(ALL_TAG);
			this.canvas.addSprite(nickLabel);
			final int yOffset;
			yOffset = -10;
			// The label's timings add up to 1000 + 2000 + 7000 + 3000 = 13000 ms, with the last
			// value going 0, 255, 255, 0, so it ends before the clovers' 14000 ms run does.
			nickLabel.addStep(new Keyframe(SHORT_DELAY_MS, 0, yOffset, 0));
			nickLabel.addStep(new Keyframe(SHORT_DELAY_MS * 2, 0, yOffset, 255));
			nickLabel.addStep(new Keyframe(END_DELAY_MS, 0, yOffset, 255));
			nickLabel.addStep(new Keyframe(FADE_MS, 0, yOffset, 0, true));
		}

		for (int i = 0; i < cloverPoints.size(); i++) {
			final AnimatedImage image;
			// Each clover picks one of two sprite images at random.
			image = imageLoader.loadImage(SPRITE_PREFIX + (Math.random() > 0.5 ? "3" : "4") + SPRITE_SUFFIX);
			final HoverImage clover;
			clover = new HoverImage(2 + i, "clover" + i, image);
			clover.setLookupName(ALL_TAG);
			this.canvas.addSprite(clover);

			final float scale;
			// Scale falls in [0.75, 1.0) and start spin in [0, 2.5); the scale is reused unchanged
			// in every step of this clover.
			scale = (float) (0.75 + (Math.random() * 0.25));

			final Point start;
			start = randomPoint();

			final float spin;
			spin = (float) (Math.random() * 2.5);

			// Starts at a random outlying point with last value 0, then reaches 255 over BLINK_MS
			// without moving.
			clover.addStep(new Keyframe(0, start.x, start.y, scale, spin, 0, false));
			clover.addStep(new Keyframe(BLINK_MS, start.x, start.y, scale, spin, 255, false));

			final int targetX;
			// Multiplying and dividing by WIDTH cancels out, so this is x minus 400. For (202,
			// 114) the target is (-198, -223), because HEIGHT / 2 is 337 in integer division.
			targetX = (cloverPoints.get(i).x * WIDTH) / WIDTH - (WIDTH / 2);
			final int targetY;
			targetY = (cloverPoints.get(i).y * HEIGHT) / HEIGHT - (HEIGHT / 2);
			final float targetSpin;
			targetSpin = (float) (Math.random() * 2.5);

			clover.addStep(new Keyframe(FADE_MS, targetX, targetY, scale, targetSpin, 255, false)
			.setInterpolator(new EaseOutQuadratic()));
			// Keeps the clover in place for END_DELAY_MS between arriving and leaving.
			clover.addStep(new ShapeRule(END_DELAY_MS));

			final Point end;
			end = randomPoint();
			final float endSpin;
			endSpin = (float) (Math.random() * 2.5);
			clover.addStep(new Keyframe(FADE_MS, end.x, end.y, scale, endSpin, 255, false)
			.setInterpolator(new SquareEasing()));

			final float tailSpin;
			// Pushes the final spin 0.1 further in the direction the clover was already turning;
			// for example, 1.2 then 2.0 gives 2.1.
			tailSpin = targetSpin < endSpin ? endSpin + 0.1f : endSpin - 0.1f;
			final Keyframe tail;
			if (end.x > WIDTH && end.y > 0) {
				final int offsetX;
				offsetX = 0;
				final int offsetY;
				offsetY = 0;
				final int dx;
				dx = end.x - targetX;
				final double slope;
				slope = (double) ((end.y - targetY) - offsetY) / (dx - offsetX);
				/* y - y1 = m (x - x1) */
				/* y = m * (x + 70 - x1) + y1 */
				final int dy;
				dy = (int) (slope * (dx + 70));
				tail = new Keyframe(BLINK_MS, (int) (dy / slope) + targetX, dy + targetY, scale, tailSpin,
						0, true);
			} else {
				tail = new Keyframe(BLINK_MS, end.x, end.y, scale, tailSpin, 0, true);
			}
			// Every clover uses the same timings, 0 + 500 + 3000 + 7000 + 3000 + 500 = 14000 ms.
			// The first clover's tail is therefore due when all of them end, and its callback
			// removes the tagged sprites and disposes the scene, ignoring RenderException11.
			if (i == 0) {
				tail.setSprite(sprite -> {
					try {
						canvas.removeNamed(ALL_TAG);
						dispose();
					} catch (RenderException11 ex) {
					}
				});
			}

			clover.addStep(tail);
		}
	}

	/* random outlying point where a clover enters or leaves the scene */
	private final Point randomPoint() {
		int maxX;
		// With the design size the bounds are 1010 x 885, which is the size plus JITTER on each
		// axis.
		maxX = WIDTH + JITTER;
		int maxY;
		maxY = HEIGHT + JITTER;
		final float[] scales;
		scales = computeScale(WIDTH, HEIGHT);
		if (scales[0] < 1) {
			maxX = maxX + (int) (maxX * (1 - scales[0]));
		}
		if (scales[1] < 1) {
			maxY = maxY + (int) (maxY * (1 - scales[1]));
		}
		final boolean isX;
		// When isX is true, the point lands in a band JITTER wide left or right of the bounds,
		// with y anywhere inside them. Otherwise it lands in a band above or below, with x
		// anywhere inside.
		isX = Math.random() > 0.5;
		final int rx;
		rx = (int) (isX ? (Math.random() > 0.5 ? (0 - (Math.random() * JITTER)) : (maxX + JITTER
				* Math.random())) : (maxX * Math.random()));
		final int ry;
		ry = (int) (isX ? (maxY * Math.random()) : (Math.random() > 0.5 ? (0 - (Math.random() * JITTER))
				: (maxY + JITTER * Math.random())));
		final int px;
		// Subtracting half the jitter and half the bound centres the point the way the targets are
		// centred, and the multiply and divide by maxX cancel. For example, rx = -100 gives -205 -
		// 505 = -710.
		px = (rx - JITTER / 2) * maxX / maxX - (maxX / 2);
		final int py;
		py = (ry - JITTER / 2) * maxY / maxY - (maxY / 2);
		return new Point(px, py);
	}

	@Override
	public void onResize(int x, int y, int width, int height) {
	    final float[] scales;
	    scales = computeScale(width, height);
	    // A zero-length step on the tagged sprites moves them to the new centre and applies the
	    // same scale on both axes.
	    canvas.getSprite(ALL_TAG).addStep(new Keyframe(0, width / 2, height / 2, scales[0],
	                                                   scales[1], 0.0f, 255, false, null));
	}

	private final float[] computeScale(int width, int height) {
		float ratio0;
		ratio0 = width / (float) WIDTH;
		float ratio1;
		ratio1 = height / (float) HEIGHT;
		// Each ratio is first held at 0.5 or more, then both take the smaller one, so the aspect
		// ratio is kept. For example, 400x675 gives 0.5 and 1.0, so both become 0.5; 1600x675
		// gives 1.0 for both.
		if (ratio0 < 0.5f)
			ratio0 = 0.5f;
		if (ratio1 < 0.5f)
			ratio1 = 0.5f;
		if (ratio0 > ratio1)
			ratio0 = ratio1;
		if (ratio1 > ratio0)
			ratio1 = ratio0;
		final float[] scales;
		scales = new float[2];
		scales[0] = ratio0;
		scales[1] = ratio1;
		return scales;
	}
}

/*
 * Renders a text line whose leading part is a key, and animates a butterfly sprite for it. The
 * sprite starts at the row of the nick that the options map to the key, pauses, flies for a time
 * that grows with the distance between the two rows, and then settles on the key's row. paint lays
 * out the text and updates the line's width. shouldPaint moves a FlyState, kept per tooltip and
 * key, through its phases by wall-clock time. Each flight frame passes the stored position and
 * last timestamp to Easing.interpolate and saves the result for the next frame.
 */
package unnamed;

import base.HyperList;

import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;


public class ButterflyOverlay implements Renderer {

	/**
	 * Static, so configure on any instance replaces the options seen by every instance and by
	 * isOptionSet. drawNickLabel and shouldPaint call options.get without a null check, so
	 * configure must run before painting.
	 */
	private static Map<String, String> options;

	private AppContext2 loader;

	private HyperList channelList;

	private static final long pauseMillis = 1000;

	/**
	 * Loaded once in the constructor and picked by spriteIndex of the key, as yOffsets is.
	 */
	public AnimatedImage[] sprites = new AnimatedImage[3];

	private final int[] yOffsets = {-10, -18, -17};

	private HashMap<String, HashMap<String, FlyState>> stateByNick = new HashMap<String, HashMap<String, FlyState>>();

	private static final int SPRITE_SIZE = 30;
	private static final int maxHeight = 50;

	/**
	 * Each instance draws its own flight parameters once. Math.random lies in [0,1), so flapRate
	 * is in [1,2), horizontalSpeed in (-3,-1] and liftForce in [1.5,3.5); these three shape the
	 * vertical wave in computePosition.
	 */
	private final double flapRate = 1 + Math.random();
	private final double horizontalSpeed = -1 - (Math.random() * 2);
	private final double liftForce = 1.5 + (Math.random() * 2);

	/**
	 * The horizontal swing is drawn the same way: glideRate in [2,3), fallRate in [2.5,4.5) and
	 * dampFactor in (-1.9,-0.9].
	 */
	private final double glideRate = 2 + Math.random();
	private final double fallRate = 2.5 + (Math.random() * 2);
	private final double dampFactor = -0.9 - Math.random();

	public ButterflyOverlay(final AppContext2 loader,
			final HyperList channelList) {

		this.loader = loader;
		this.channelList = channelList;

		sprites[0] = loader.loadImage("pics/features/butterflyeffect/butterfly-left_fly.gif", channelList);
		sprites[1] = loader.loadImage("pics/features/butterflyeffect/butterfly-right_fly.gif", channelList);
		sprites[2] = loader.loadImage("pics/features/butterflyeffect/butterfly-middle_fly.gif", channelList);
	}

	@Override
	public void configure(final Map<String, String> options) {
		ButterflyOverlay.options = options;
	}

	/**
	 * Returns false when configure has not run or the key is absent; the match uses equals, so
	 * case matters.
	 */
	public static boolean isOptionSet(final String key, final String checkValue) {
		if (options == null) {
			return false;
		}

		final String value = options.get(key);
		return value != null && value.equals(checkValue);
	}

	/**
	 * Any exception from drawing is reported, and true is returned.
	 */
	@Override
	public boolean paint(final Graphics g, final RenderContext c) {
		try {
			return drawNickLabel(g, c);
		} catch (Exception e) {
			AppContext2.reportException(e);
		}
		return true;
	}

	private final boolean drawNickLabel(final Graphics g,
			final RenderContext c) {
		// String.valueOf turns a missing option into the text "null", which goes to
		// isNickInChannel like any other name.
		String nick = String.valueOf(ButterflyOverlay.options.get(c.key));

		String text = c.text;

		int newWidth;
		if (!channelList.isNickInChannel(nick)) {
			g.drawString(c.text, c.x, c.y);
			newWidth = g.getFontMetrics().stringWidth(text);
		} else {
			// Splits the text at the key's length. Text shorter than c.key makes substring throw,
			// which paint catches.
			String nickPart = text.substring(0, c.key.length());
			String other = c.text;
			String messagePart = other.substring(c.key.length());

			int nickPartWidth = 0;

			// The sprite index decides where room is left for the butterfly. Index 0 shifts the
			// nick right by 16 px, so a 40 px nick gives nickPartWidth 56 and the message starts
			// at c.x + 56.
			int idx = spriteIndex(nickPart);
			if (idx == 0) {
				int yOffset = 0;
				int xOffset = 16;
				g.drawString(nickPart, c.x + xOffset, c.y + yOffset);
				nickPartWidth = g.getFontMetrics().stringWidth(nickPart)
						+ xOffset;
			} else {
				int idx1 = 1;
				if (idx == idx1) {
					int yOffset = 0;
					int xOffset = 15;
					// the gap goes after the nick, not before it
					g.drawString(nickPart, c.x, c.y + yOffset);
					nickPartWidth = g.getFontMetrics().stringWidth(nickPart)
							+ xOffset;
				} else {
					int yOffset = 0;
					int xOffset = 0;
					g.drawString(nickPart, c.x + xOffset, c.y + yOffset);
					nickPartWidth = g.getFontMetrics().stringWidth(nickPart)
						+ xOffset;
				}
			}

			g.drawString(messagePart, c.x
				+ nickPartWidth, c.y);
			int messagePartWidth = g.getFontMetrics().stringWidth(messagePart);
			newWidth = nickPartWidth + messagePartWidth;
		}

		// Updates the stored bounds and returns true only when the measured width differs from
		// them; an unchanged line returns false.
		if (c.bounds.width != newWidth) {
			c.bounds.width = newWidth;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean shouldPaint(final Graphics g, final RenderContext c) {
		String nick = String.valueOf(ButterflyOverlay.options.get(c.key));
		if (!channelList.isNickInChannel(nick)) {
			return false;
		}

		long now = System.currentTimeMillis();

		int nickYPos = channelList.getYPosOnScreen(nick);
		int yPos = channelList.getYPosOnScreen(c.key);

		// For rows 50 px apart, durationDelta is 7000 + 50/10*2000 = 17000 ms.
		int minDistance = Math.abs(yPos - nickYPos);
		long minTime = 7000;

		// the flight lasts longer the further apart both entries are
		long durationDelta = minTime + (long) ((double) minDistance / 10 * 2000);

		// Phases: the first call places the sprite at the nick's row and stores the state, and it
		// stays still for pauseMillis. Then falling is set, and the next call restarts the clock
		// and flies for durationDelta. Then landed is set, the clock restarts again and the
		// landing runs for another durationDelta. After that the sprite is drawn at rest on the
		// key's row.
		FlyState state = getState(c.tooltip, c.key);
		if (state.startTime == 0) {
			state.startTime = now;
			int originY = nickYPos + getYOffset(c.key);
			int originX = c.x + centerOffset(g, c.key, nick);
			state.position = new Easing.Coordinates(originX, originY);
			putState(c.tooltip, c.key, state);
			drawSprite(g, c.key, state.position);
		} else if (state.falling == false && now <= state.startTime + pauseMillis) {
			drawSprite(g, c.key, state.position);
		} else if (state.falling == false && now > state.startTime + pauseMillis) {
			// This change persists without putState because, by now, getState returns the stored
			// object.
			state.falling = true;
			drawSprite(g, c.key, state.position);
		} else if (state.falling == true && state.lastTime == 0) {
			state.startTime = now;
			state.lastTime = now;
			putState(c.tooltip, c.key, state);
			drawFlyingImage(g, c, c.key, nick, durationDelta);
		} else if (state.landed == false && now < state.startTime + durationDelta) {
			drawFlyingImage(g, c, c.key, nick, durationDelta);
		} else if (state.landed == false) {
			state.landed = true;
			state.startTime = now;
			putState(c.tooltip, c.key, state);
			drawFallingImage(g, c, c.key, nick, durationDelta);
		} else if (state.landed == true && now < state.startTime + durationDelta) {
		drawFallingImage(g, c, c.key, nick, durationDelta);
		} else {
			drawSprite(g, c, c.key);
		}

		return true;
	}

	/**
	 * Returns a fresh, unstored FlyState when either map level has no entry, so changes to it last
	 * only if putState follows.
	 */
	private final FlyState getState(final String tooltipText,
			final String nick) {
		try {
			HashMap<String, FlyState> perChannel = stateByNick.get(tooltipText);
			if (perChannel == null) {
				return new FlyState();
			}

			FlyState state = perChannel.get(nick);
			if (state == null) {
				state = new FlyState();
			}
			return state;
		} catch (IndexError e) {
			return null;
		}
	}

	/**
	 * Creates the inner map on first use and puts it back, so state is keyed first by tooltip text
	 * and then by key.
	 */
	private final void putState(final String tooltipText, final String nick,
			final FlyState state) {

		HashMap<String, FlyState> perChannel = stateByNick.get(tooltipText);
		if (perChannel == null) {
			perChannel = new HashMap<String, FlyState>();
		}

		perChannel.put(nick, state);
		stateByNick.put(tooltipText, perChannel);
	}

	private final void drawFlyingImage(final Graphics g, final RenderContext c,
			final String key, final String nick, final long durationDelta) {

		int nickYPos = channelList.getYPosOnScreen(nick);
		int keyYPos = channelList.getYPosOnScreen(key);

		Easing.Coordinates position = computePosition(nickYPos, keyYPos, durationDelta, c.tooltip, key);

		g.drawImage(getSprite(key).getDisplayImage(), (int) position.x,
				(int) position.y, null);
	}

	/**
	 * Steers from the stored position toward the rest point on the key's row, using
	 * Easing.interpolate with gravity 50. It saves the result and the time so the next frame
	 * continues from there.
	 */
	private final void drawFallingImage(final Graphics g,
			final RenderContext c, final String key, final String nick, final long durationDelta) {

		FlyState state = getState(c.tooltip, key);
		long now = System.currentTimeMillis();

		int keyYPos = channelList.getYPosOnScreen(key);
		int yPos = keyYPos + getYOffset(key);
		int originX = c.x + centerOffset(g, key, key);

		double targetX = originX;
		double targetY = yPos;
		double scale = 1;
		Easing.Coordinates currentPosition = state.position;
		float flapSpeed = 0.1f;
		double gravity = 50;

		Easing.Coordinates tmp = Easing.interpolate(targetX, targetY, scale,
				currentPosition, flapSpeed, gravity, now, state.lastTime);
		state.lastTime = now;	state.position = tmp;

		Easing.Coordinates position = tmp;
		g.drawImage(getSprite(key).getDisplayImage(), (int) position.x,
				(int) position.y, null);
	}

	private final AnimatedImage getSprite(final String key) {
		try {
			return sprites[spriteIndex(key)];
		} catch (IndexError e) {
			return null;
		}
	}

	public static int spriteCountFor(final String key) {
		// Keys of up to 10 characters count 2 sprites, and longer keys count 3.
		return key.length() <= 10 ? 2 : 3;
	}

	public static int spriteIndex(final String key) {
		// Math.abs followed by % 2 gives 0 or 1. Integer.MIN_VALUE keeps a negative abs but is
		// even, so it also gives 0.
		int idx = key.hashCode();
		idx = Math.abs(idx) % 2;

		if (idx >= spriteCountFor(key)) {
			return idx - 1;
		} else {
			return idx;
		}
	}

	private final int getYOffset(final String key) {
		try {
			return yOffsets[spriteIndex(key)];
		} catch (IndexError e) {
			return 0;
		}
	}

	private final int centerOffset(final Graphics g, final String key,
			final String txt) {

		int idx = spriteIndex(key);
		int idx1 = spriteIndex(txt);

		// padding is 0 when txt maps to index 1 and 16 otherwise. For a key at index 1 and a 40 px
		// txt, padding 16 gives 8 + 40 - 6 = 42, and padding 0 gives 40 - 16 = 24.
		int padding = idx1 == 1 ? 0 : 16;

		if (idx == 0) {
			return 0;
		} else if (idx == 1) {
			return (int) (padding / 2.0 + g.getFontMetrics()
					.stringWidth(txt) - (padding == 0 ? 16 : 6));
		} else {
			return (int) (padding / 2.0 + g.getFontMetrics()
					.stringWidth(txt) / 2.0 - (padding == 0 ? 27 : 20));
		}
	}

	private final Easing.Coordinates computePosition(final int nickYPos,
			final int keyYPos, final long durationDelta, final String tooltip,
			final String key) {

		FlyState state = getState(tooltip, key);
		long startTime = state.startTime;
		Easing.Coordinates currentPos = state.position;
		long lastTime = state.lastTime;
		long currentTime = System.currentTimeMillis();
		long endTime = startTime + durationDelta;

		// Both waves take the time left until endTime, so they change as the flight runs; their
		// shape comes from Easing.wave and this instance's random parameters.
		double wave = Easing.wave(flapRate, horizontalSpeed, liftForce,
				endTime - currentTime);
		double swing = Easing.wave(glideRate, fallRate, dampFactor,
				endTime - currentTime);

		double progress = (double) (currentTime - startTime) / durationDelta;
		double distance = Math.abs(nickYPos - keyYPos);

		// For distance 100 and wave 0, wobble is 100 - 0.5*80 = 60, so at progress 0.5 targetY is
		// 100 - 30 = 70. Which row is lower decides whether rising progress moves targetY down
		// from distance or up toward it.
		double wobble = distance - (wave + 1) / 2 * (distance * 4 / 5);
		double targetY;
		if (nickYPos > keyYPos) {
			targetY = distance - wobble * progress;
		} else {
			targetY = distance - wobble * (1 - progress);
		}
		// A swing of 0 gives a targetX of 85.
		double targetX = (swing + 1) / 2 * 170;

		Easing.Coordinates newPosition;
		newPosition = Easing.interpolate(targetX, targetY, 1,
				currentPos, 0.1f, 30, currentTime, lastTime);
		// Storing the time and position makes the next frame's interpolate step from here.
		state.lastTime = currentTime;
		state.position = newPosition;

		return newPosition;
	}

	/**
	 * Draws at rest: the frame at spriteIndex of a three-sprite ButterflySet, placed on the key's
	 * row plus its yOffset and shifted left and up by 1 px.
	 */
	private final void drawSprite(final Graphics g, final RenderContext c,
			final String key) {
		ButterflyEffect.ButterflySet s = ButterflyEffect
				.getButterflies(loader, key, 3, channelList);

		int nickYPos = channelList.getYPosOnScreen(key);
		int yPos = nickYPos + getYOffset(key);
		int originX = c.x + centerOffset(g, key, key);

		LayeredImage sprite = s.frames[spriteIndex(key)];
		sprite.drawSafely(g, originX - 1, yPos - 1, channelList);
	}

	/**
	 * Draws at a given position during the start and pause phases; if an IndexError is thrown, it
	 * is swallowed and nothing is drawn.
	 */
	private final void drawSprite(final Graphics g, final String key,
			final Easing.Coordinates position) {

		try {
			ButterflyEffect.ButterflySet s = ButterflyEffect.getButterflies(loader, key, 3, channelList);

			LayeredImage sprite = s.frames[spriteIndex(key)];
			sprite.drawSafely(g, (int) position.x, (int) position.y,
					channelList);
		} catch (IndexError e) {
		}
	}

	/**
	 * The shadow, foreground and overlay passes draw nothing and return false, and the class is
	 * never blocking, interactive or dirty.
	 */
	@Override
	public boolean paintShadow(Graphics g, RenderContext c) {
		return false;
	}

	@Override
	public boolean paintForeground(Graphics g, RenderContext c) {
		return false;
	}

	@Override
	public boolean paintOverlay(Graphics g, RenderContext c) {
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
	public boolean isDirty() {
		return false;
	}

	/**
	 * A startTime of 0 marks a key not yet seen, and a lastTime of 0 a flight not yet begun;
	 * position holds the last drawn point across frames.
	 */
	private static class FlyState {

		public boolean landed = false;
		public boolean falling = false;
		public long startTime = 0;
		public Easing.Coordinates position;
		public long lastTime = 0;
	}
}

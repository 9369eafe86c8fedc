/*
 * Plays a snowball throw at a nickname in a chat list. For about five seconds paintRegion draws a
 * hand holding a ball, and in the last 1200 ms the ball flies toward the nick's row. When the
 * deadline passes, the object adds itself as a sprite to the list host. From then on paintImage
 * draws a snow mark over the nick for a fifteen-minute cycle, and the mark fades during the last
 * five minutes. The effect ends early if the owner frame's current state is no longer the one
 * captured at construction.
 */
package unnamed;

import base.HyperList;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Random;

public class SnowBall extends CachedImage {
	/**
	 * Units of now() per millisecond; every duration below is milliseconds times this factor, e.g.
	 * startDelay is 5000 ms.
	 */
	private static final long millisDivisor = 1000000l;

	public final long startDelay = 5000 * 1000000l;
	public final long cycleLength = 15 * 60000 * 1000000l;
	public final long phaseLength = 5 * 60000 * 1000000l;
	public final long waitDuration = 3000 * 1000000l;
	public final long blinkDuration = 800 * 1000000l;

	private final String handImagePath = "features/schneeball/handschuh.gif"; //$NON-NLS-1$
	private final String handAnimationPath = "features/schneeball/handschuh_ani.gif"; //$NON-NLS-1$
	private final String snowballImagePath = "features/schneeball/schneeball.png"; //$NON-NLS-1$
	private final String nickImagePath = "features/schneeball/schnee_nick.png"; //$NON-NLS-1$

	/**
	 * deadline is when the ball lands, stateEnd ends the active cycle, and phaseEnd starts the
	 * fade at stateEnd minus phaseLength.
	 */
	private long deadline;
	private long stateEnd;
	private long phaseEnd;

	private AnimatedImage handImage;
	private AnimatedImage handAnimation;
	private AnimatedImage snowballImage;
	private AnimatedImage nickImage;

	public boolean active = false;
	private HyperList spriteHost;
	private int nickYPos;
	private String nickname;
	public int targetY = 0;
	/**
	 * -1 means no x has been chosen yet; paintImage sets it once.
	 */
	public int randomX = -1;
	public int flashCount;
	private final ChatFrame owner;
	private String lastState;

	public SnowBall(ChatFrame owner, ClientContext ctx, TextLabel2 label, Hashtable extra) {
		super(ctx, extra, 0);

		deadline = now() + startDelay;
		spriteHost = owner.getHyperList();
		nickname = (String) extra.get("nick");
		nickYPos = spriteHost.getYPosOnScreen(nickname);
		handImage = loadPicture(handImagePath);
		handAnimation = loadPicture(handAnimationPath).copy();
		snowballImage = loadPicture(snowballImagePath);
		nickImage = loadPicture(nickImagePath);
		// Adds the current scroll to store the nick's y in content coordinates, so drawNick can
		// subtract the later scroll and stay on the same row.
		targetY = nickYPos + spriteHost.viewport.getScrollY();
		flashCount = 0;
		this.owner = owner;
		// Snapshot that stateChanged compares against to end the effect when the frame moves to
		// another state.
		lastState = owner.getCurrentState();
	}

	// Draws the throw; returns true once the ball is handed to the sprite host or the effect is over
	@Override
	public boolean paintRegion(Graphics g, int xx, int yy, int w, int h, ImageObserver o) {
		boolean end = false;
		if (active) {
			// While active, the effect ends at stateEnd, fifteen minutes after landing, or on a
			// state change.
			if ((now()) > (stateEnd) || (stateChanged())) {
				end = true;
			} else {
				end = false;
			}
		} else {
			long now = 0;
			drawHand(g, xx, yy, w, h, o);
			now = now();
			if (now > (deadline)) {
				active = true;
				stateEnd = now + (cycleLength);
				phaseEnd = stateEnd - (phaseLength);
				// The key is the landing time as a string, so sprites added at different times get
				// different keys.
				this.spriteHost.addSprite("" + (now), this); //$NON-NLS-1$
				end = true;
			} else if (stateChanged()) {
				end = true;
			} else {
				end = false;
			}
		}
		return end;
	}

	private final boolean stateChanged() {
		boolean ret = false;
		try {
			// Compares object identity with the snapshot; a StaleStateException leaves ret false,
			// so the effect keeps running.
			ret = lastState != owner.getCurrentState();
		} catch (StaleStateException e) {
		}
		return ret;
	}

	private final void drawNick(Graphics g, int w, int h, ImageObserver o) {
		long now = 0;
		int topSpace = spriteHost.viewport.getScrollY();
		float saveAlpha = 1.f;
		now = now();

		saveAlpha = GraphicsUtil.getScale(g);
		// The fade runs only in the last phaseLength; stateEnd minus phaseLength equals phaseEnd.
		// Using 1 minus progress takes the mark from opaque toward transparent.
		if (now > phaseEnd) {
			float phase = fractionSince(stateEnd - phaseLength, ((double) (phaseLength / millisDivisor)));
			GraphicsUtil.setAlpha(g, (1.f - phase));
		}

		cacheImage(nickImage.getDisplayImage());
		nickImage.drawAt(g, (randomX - spriteHost.viewport.getScrollX()), (targetY - topSpace), o);

		// Restores the alpha read earlier, so later painting on g is not dimmed.
		GraphicsUtil.setAlpha(g, saveAlpha);
	}

	private final void drawHand(Graphics g, int xPosOld, int yPosOld, int w, int h, ImageObserver o) {
		long now = now();
		long remainingTime = 0l;
		// Three stages by time left before deadline: more than 2000 ms shows a static hand and
		// ball, 2000 to 1200 ms is the windup, and the last 1200 ms is the throw.
		if (now > (deadline - 1200 * millisDivisor)) {
			remainingTime = 1200 * millisDivisor;
			cacheImage(handAnimation.getDisplayImage());
			handAnimation.drawScaled(g, xPosOld, yPosOld, handAnimation.getWidth(o), handAnimation.getHeight(o), o);

			// Flight progress of the snowball
			float alphaHand = fractionSince(deadline - remainingTime, ((double) (remainingTime / millisDivisor)));
			// Schneeball fliegt zum Nick
			int toX = w - xPosOld + 10;
			// Vertical distance from the hand to the nick's row, used as the flight target.
			int toY = (yPosOld - nickYPos);
			KnuddelSprite.Position dir = KnuddelSprite.createPosition(toX, toY, alphaHand, null);
			cacheImage(snowballImage.getDisplayImage());
			// Schneeball fliegt wirklich!
			snowballImage.drawScaled(g, (int) (xPosOld + dir.posX), (int) (yPosOld + dir.posY),
					snowballImage.getWidth(o), snowballImage.getHeight(o), o);
		} else if (now > (deadline - 2000 * millisDivisor)) {
			// The static hand is drawn only on the first two windup frames, so it flashes briefly
			// before the animation shows alone.
			if (flashCount == 0 || flashCount == 1) {
				cacheImage(handImage.getDisplayImage());
				handImage.drawScaled(g, xPosOld, yPosOld, handImage.getWidth(o), handImage.getHeight(o), o);
				flashCount++;
			}
			cacheImage(handAnimation.getDisplayImage());
			handAnimation.drawScaled(g, xPosOld, yPosOld, handAnimation.getWidth(o), handAnimation.getHeight(o), o);

			remainingTime = (deadline - 2000 * millisDivisor);
			double werteBereich = 500;

			// Progress since the windup began, over a range of 500. The ball is nudged 2 times
			// alpha left and 3 times alpha down, e.g. alpha 1 moves it 2 px left and 3 px down.
			float alpha = fractionSince(remainingTime, werteBereich);
			cacheImage(snowballImage.getDisplayImage());
			snowballImage.drawScaled(g, (int) (xPosOld - 2.f * alpha), (int) (yPosOld + 3.f * alpha),
					snowballImage.getWidth(o), snowballImage.getHeight(o), o);
		} else {
			cacheImage(handImage.getDisplayImage());
			handImage.drawScaled(g, xPosOld, yPosOld, handImage.getWidth(o), handImage.getHeight(o), o);

			cacheImage(snowballImage.getDisplayImage());
			snowballImage.drawScaled(g, xPosOld, yPosOld, snowballImage.getWidth(o), snowballImage.getHeight(o), o);
		}
	}

	@Override
	public void paintImage(Graphics g, int xx, int yy, ImageObserver o) {
		try {
			if (active) {
				if (randomX == -1) {
					// Chosen once per effect, from 0 to xx minus 21, which keeps the mark at least
					// 20 px from the right edge.
					randomX = ((new Random().nextInt(xx - 20)));
				}
				drawNick(g, xx, yy, o);
			}
		} catch (StaleStateException e) {

		}
	}

	@Override
	public String getWidgetName() {
		return "SnowBall";
	}

	@Override
	public void dispose() {

	}

	@Override
	public int getWidgetWidth() {
		// The widget has zero size and is disabled; all drawing goes through paintRegion and
		// paintImage.
		return 0;
	}

	@Override
	public int getWidgetHeight() {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
}

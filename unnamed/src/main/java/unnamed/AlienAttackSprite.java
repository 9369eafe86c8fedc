package unnamed;

import base.HyperList;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * An alien ship over the nick list: it flies in over the row of the nick given as "nick", holds
 * its beam on the nick for "duration" milliseconds and flies off again. While the beam is on, the
 * nick carries the channel's "alien" effect, so the other nick effects stand back.
 */
public class AlienAttackSprite extends CachedImage {
	private static final String SHIP_IMAGE = "features/alienattack/ufo.gif";
	private static final String BEAM_IMAGE = "features/alienattack/beam.gif";
	private static final int FLIGHT = 2000;

	private final HyperList list;
	private final ChatFrame channel;
	private final String nick;
	private final int duration;
	private final AnimatedImage ship;
	private final AnimatedImage beam;
	private boolean stopped;

	public AlienAttackSprite(AppContext2 host, Hashtable params, TextLabel2 label, ChatFrame channel) {
		super(host, params, 0);
		this.channel = channel;
		this.list = channel.getSpriteList();
		this.nick = getStringOr("nick", "");
		this.duration = getIntOr("duration", 3000);
		this.ship = loadPicFor(SHIP_IMAGE, list.view);
		this.beam = loadPicFor(BEAM_IMAGE, list.view);
	}

	@Override
	public boolean paintRegion(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
		int row = list.getYPosOnScreen(nick);
		int elapsed = elapsedMillis();
		// The run lasts two flights plus the beam, 7000 ms with the default duration. Dropping the
		// effect on every exit keeps the nick from holding "alien" after the sprite ends.
		if (stopped || row < 0 || elapsed > 2 * FLIGHT + duration) {
			channel.getEffects("alien").remove(nick);
			markFinished(true);
			return false;
		}
		Image shipImage = ship.getDisplayImage();
		if (shipImage == null) {
			// An image still loading skips this frame without finishing the sprite; the next paint
			// tries again.
			return false;
		}
		int targetX = x + list.getRelativeXPos(nick) / 2;
		// The ship's bottom rests on the nick's row, so the beam drawn below it starts at the row
		// itself.
		int targetY = y + row - shipImage.getHeight(observer);
		int shipX = targetX;
		// At 0 ms the ship is at the right edge (x + width), at 1000 ms halfway, and at 2000 ms on
		// the target.
		if (elapsed < FLIGHT) {
			// flies in from the right edge
			shipX = targetX + (int) ((width - targetX + x) * (1 - elapsed / (float) FLIGHT));
		} else if (elapsed > FLIGHT + duration) {
			// and leaves to the left
			shipX = targetX - (int) ((targetX - x + shipImage.getWidth(observer)) * ((elapsed - FLIGHT - duration) / (float) FLIGHT));
		} else {
			// Put on every beam frame, so the effect holds for the whole beam phase.
			channel.getEffects("alien").put(nick, this);
			Image beamImage = beam.getDisplayImage();
			if (beamImage != null) {
				graphics.drawImage(beamImage, targetX, targetY + shipImage.getHeight(observer), observer);
			}
		}
		graphics.drawImage(shipImage, shipX, targetY, observer);
		return false;
	}

	@Override
	public void paintImage(Graphics graphics, int x, int y, ImageObserver observer) {
	}

	@Override
	public int getWidgetWidth() {
		return 0;
	}

	@Override
	public int getWidgetHeight() {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void dispose() {
		// Only flags the stop; the effect is cleared and the sprite finished on its next paint.
		stopped = true;
	}

	@Override
	public String getWidgetName() {
		return "AlienAttackSprite";
	}
}

package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class DebugOverlayController implements MessageHandler2, PropertyChangeListener, FramePrompt {
	private final Map<String, ConfigNode> itemsByName = new HashMap<>();
	private volatile Preloader preloader;
	private volatile Map<Short, Point> presentPositions;
	private volatile Map<Short, Wrapping> wrappings;
	private volatile boolean debug = false;

	/**
	 * Adds a highlight effect to the present's group sprite "pres<nr>Grp", or a reset effect when
	 * not highlighted; does nothing if that group is not on the canvas.
	 */
	private final void setPresentHighlighted(short presentNr, SpriteCanvas canvas, boolean highlighted) {
		Sprite group = canvas.getSprite("pres" + presentNr + "Grp");
		if (group != null) {
			if (highlighted) {
				group.addStep(new EffectRule(1000, 97, 0, 10.0F, 0.0F, 1, true));
			} else {
				group.addStep(new EffectRule(1000, 0, true));
			}
		}
	}

	/**
	 * Builds one present: a group that fades in, the wrapping image, and for a present with a
	 * nickname a clickable tag showing "von" and the nick. Nothing is drawn without both a
	 * position for presentNr and a wrapping for its wrapping id.
	 */
	private final void addPresentView(ConfigNode present, short presentNr, SpriteCanvas canvas, int fadeInTime, String roomId) {
		if (present == null) {
			return;
		}
		short shortId = present.getShort("SHORT_ID");
		String nick = present.getString("NICKNAME");
		String name = "pres" + shortId;
		Point position = presentPositions.get(presentNr);
		short wrappingId = present.getShort("XMAS_WRAPPING_ID");
		Wrapping wrapping = wrappings.get(wrappingId);
		if (position != null && wrapping != null) {
			String groupName = name + "Grp";
			PlaceholderShape group = new PlaceholderShape(groupName, "roomScroll2");
			// fade the present group in at its room position
			group.addStep(new Keyframe(0, position.x, position.y, 0));
			group.addStep(new Keyframe(fadeInTime, position.x, position.y, 255));
			canvas.queueSprite(group);
			// Depth grows with y so lower presents draw in front; y = 300 gives depth 510.
			int depth = 500 + position.y - 250 - 40;
			String[] images = wrapping.imageSpec.split("<>");
			Hashtable options = UiUtil.parseOptions(images[0]);
			// The "my" option from the first image spec becomes the vertical offset; hover raises
			// the present by 2 pixels from it.
			final int offsetY = options.containsKey("my") ? ((Integer) options.get("my")).intValue() : 0;
			for (int i = 0; i < images.length; i++) {
				// These offset markers are removed from every image spec so the file names
				// resolve; the offset is applied through keyframes instead.
				images[i] = images[i].replace(".my_-6", "").replace(".my_-13", "");
			}
			final ImageSprite presentSprite = new ImageSprite(depth, name, "pics/", images, images, preloader);
			presentSprite.setSmoothing(false);
			presentSprite.setBorder(null);
			presentSprite.setSize(options.containsKey("w") ? ((Integer) options.get("w")).intValue() : 50,
					options.containsKey("h") ? ((Integer) options.get("h")).intValue() : 50);
			presentSprite.setToolTip(null);
			presentSprite.setPixelHitTest(true);
			presentSprite.setGroup(groupName);
			presentSprite.setAlign(Align.BOTTOM);
			presentSprite.addStep(new Keyframe(0, offsetY));
			canvas.queueSprite(presentSprite);
			if (nick != null) {
				String command = "chat:/solvavia openpresent:" + roomId + ":" + shortId;
				presentSprite.setAction(command);
				presentSprite.setCursor(Cursor.getPredefinedCursor(12));
				presentSprite.setProperty("presentRootSprite", presentSprite);
				presentSprite.setProperty("presentNr", presentNr);
				presentSprite.setProperty("presentNick", nick);
				int tagOffset = 3;
				// Presents numbered 5 and up count as big: their tag sits 100 deeper and is shown
				// only on hover.
				final boolean bigPresent = presentNr >= 5;
				// Tag side alternates by x parity, but a big present forces the side away from the
				// near edge.
				boolean mirrored = position.x % 2 == 0;
				// big presents near the room edges keep their tag inside the room
				if (bigPresent) {
					if (position.x < 70) {
						mirrored = false;
					} else if (position.x > 320) {
						mirrored = true;
					}
				}
				boolean flipped = wrappingId % 2 == 0;
				int direction = mirrored ? -1 : 1;
				String tagName = "tag" + presentNr;
				// With tagOffset 3, a tag gets x 0 when the present is not mirrored and -6 when it
				// is.
				final int tagX = direction * tagOffset - 3;
				final int tagY = -35 - offsetY;
				int nickWidth = TextMetrics.stringWidth(nick, UiUtil.font(false, false, 10));
				String tagImage;
				int tagWidth;
				// The tag image is picked by nick width, and the label is truncated to that tag's
				// width (40, 50 or 65).
				if (nickWidth < 40) {
					tagImage = "tag_small";
					tagWidth = 40;
				} else if (nickWidth < 50) {
					tagImage = "tag_medium";
					tagWidth = 50;
				} else {
					tagImage = "tag_large";
					tagWidth = 65;
				}
				// The tag and its labels draw above the present.
				depth += 100;
				if (bigPresent) {
					depth += 100;
				}
				String tagPath = "pics/xmas/packaging/" + tagImage + ".." + (flipped ? ".mirrorh" : "")
						+ (mirrored ? ".mirror" : "") + ".png";
				final BitmapSprite tag = new BitmapSprite(depth, tagName, loadImage(tagPath, canvas));
				tag.setVisible(true);
				tag.setGroup(name);
				tag.setAlign(mirrored ? Align.RIGHT : Align.LEFT);
				tag.setVerticalAlign(Align.BOTTOM);
				// the tag of a big present stays hidden until hovered
				tag.addStep(new Keyframe(0, tagX, tagY, bigPresent ? 0 : 255));
				// A hidden big-present tag gets no click action, cursor or hover listener; only
				// the present itself reacts.
				if (!bigPresent) {
					tag.setAction(command);
					tag.setCursor(Cursor.getPredefinedCursor(12));
				}
				tag.setProperty("presentRootSprite", presentSprite);
				canvas.queueSprite(tag);
				TextSprite fromLabel = new TextSprite(tagName + "From", depth, "von", 9, 0);
				fromLabel.setGroup(tagName);
				fromLabel.addStep(new Keyframe(direction * 5, flipped ? -6 : -4));
				canvas.queueSprite(fromLabel);
				TextSprite nickLabel = new TextSprite(tagName + "Txt", depth, nick, 10, 0);
				nickLabel.setTruncation("..", tagWidth);
				nickLabel.setGroup(tagName);
				nickLabel.addStep(new Keyframe(direction * 5, flipped ? 2 : 4));
				canvas.queueSprite(nickLabel);
				SpriteListener hoverListener = new SpriteListener() {
					@Override
					public void mouseEntered() {
						presentSprite.addStep(new Keyframe(0, offsetY - 2));
						if (bigPresent) {
							tag.addStep(new Keyframe(0, tagX, tagY, 255));
						}
					}

					@Override
					public void mouseExited() {
						presentSprite.addStep(new Keyframe(0, offsetY));
						if (bigPresent) {
							tag.addStep(new Keyframe(0, tagX, tagY, 0));
						}
					}
				};
				presentSprite.addListener(hoverListener);
				if (!bigPresent) {
					tag.addListener(hoverListener);
				}
			}
			// Debug mode shows the present number in red above the present.
			if (this.debug) {
				TextSprite label = new TextSprite(depth + 100, presentNr + "", 12, 0, Color.RED, Color.BLACK);
				label.setGroup(name);
				label.setVerticalAlign(Align.TOP);
				label.setAlign(Align.TOP);
				label.addStep(new Keyframe(0, 5));
				canvas.queueSprite(label);
			}
		}
	}
}

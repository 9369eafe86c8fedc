/*
 * Draws a tip bubble whose mask, tail and colours are derived from a NameGenerator's hex colours
 * and level. The constructor builds the mask image keys and loads four coloured tail images. It
 * then sets the wrap, shift, highlight and duration, and lets the level's Portrait colours replace
 * the outline and background. During use, updateHoverFade fades the whole group while the pointer
 * is over the bubble or its portrait, and ensurePortrait swaps in a talking portrait beside the
 * bubble. Height is never reported below 110.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

public class SpeechBubbleWidget extends TipBubble {

	private final NameGenerator palette;
	private TalkingPortrait portrait;
	private Portrait bubbleColors;
	private final String layoutGroup;
	private final ClientContext imageLoader;
	private final RenderListener eventSink;

	public SpeechBubbleWidget(int depth, String name, String displayText, byte shift, int position, int borderColor, Rectangle bounds, NameGenerator palette, ClientContext imageLoader, RenderListener eventSink,
			boolean borderStyle2) {
		// The two ImageBox keys differ only in the base versus brighter hex colour, and
		// borderStyle2 adds "-type2" to both names.
		super(depth, name, displayText, shift, "itckrist", position, borderColor, 30, bounds, ImageBox.getOrCreate("speechbubble" + (borderStyle2 ? "-type2" : "") + "-mask.colorize_511.colorizationcolor_#" + Portrait.getHexColor(palette),
				-1, "smileywars/layout"),
				ImageBox.getOrCreate("speechbubble" + (borderStyle2 ? "-type2" : "") + "-mask.colorize_511.colorizationcolor_#" + Portrait.getBrighterHexColor(palette), -1, "smileywars/layout"));
		layoutGroup = displayText;
		this.palette = palette;
		this.imageLoader = imageLoader;
		this.eventSink = eventSink;
		String colorHex = Portrait.getHexColor(palette);
		// The tails are indexed by the POS_ constants, so drawTail picks the tail image for the
		// current position directly from this array.
		images = new AnimatedImage[4];
		images[POS_TOP] = imageLoader.loadImage("pics/smileywars/layout/speechbubble-mask_tail-s...colorize_" + colorHex + ".png");
		images[POS_LEFT] = imageLoader.loadImage("pics/smileywars/layout/speechbubble-mask_tail-w...colorize_" + colorHex + ".png");
		images[POS_BOTTOM] = imageLoader.loadImage("pics/smileywars/layout/speechbubble-mask_tail-n...colorize_" + colorHex + ".png");
		images[POS_RIGHT] = imageLoader.loadImage("pics/smileywars/layout/speechbubble-mask_tail-e...colorize_" + colorHex + ".png");
		setMode(1);
		setWrap(true, 420);
		setShift(2, 0);
		setHighlighted(true);
		setDuration(220);
		// Colours from the level's Portrait override any outline and background set before;
		// without a palette or a Portrait for its level, the earlier values stay.
		if (palette != null) {
			bubbleColors = Portrait.getPortrait(palette.getLevel());
			if (bubbleColors != null) {
				setOutlineColor(bubbleColors.getBorderColor());
				setBackgroundColor(bubbleColors.getBackgroundColor());
			}
		}
	}

	@Override
	public void paintSelf(GraphicsContext g) {
		try {
			validateState();
			super.paintSelf(g);
		} catch (SmileyLoadException e) {
			/* empty */
		}
	}

	/**
	 * Only hidden bubbles fade: when done and hit, the group fades to 60 over 200, otherwise back
	 * to 255.
	 */
	public void updateHoverFade(GraphicsContext g) {
		if (hidden) {
			if (isDone() && (isHitBy(g) || portrait != null && portrait.isHitBy(g))) {
				int opacity = 60;
				// The step is added only when the top step's target differs, so calling this every
				// frame does not stack duplicate fade steps.
				if (getGroup().getTopStep().opacity != opacity) {
					getGroup().settleScale();
					getGroup().addStep(new ShapeRule(200, opacity, false));
				}
			} else if (getGroup().getTopStep().opacity != 255) {
				getGroup().settleScale();
				getGroup().addStep(new ShapeRule(200, 255, false));
			}
		}
	}

	@Override
	public void drawTail(GraphicsContext g, int x, int y) {
		Graphics2D g2d = g.getGraphics();
		AnimatedImage image = images[position];
		ImageObserver obs = g.getDrawableObserver(image);
		int imageHeight = image.getHeight(obs);
		int imageWidth = image.getWidth(obs);
		// x and y are the bubble's width and height: for example, with x = 200 and a 40-wide top
		// tail, the tail's left edge is 200/2 − 40/2 = 80.
		switch (position) {
		case POS_TOP:
			image.drawAt(g2d, x / 2 - imageWidth / 2, y - 29, obs);
			break;
		case POS_LEFT:
			image.drawAt(g2d, -imageWidth + 15, y / 2 - imageHeight / 2, obs);
			break;
		case POS_BOTTOM:
			image.drawAt(g2d, x / 2 - imageWidth / 2, -imageHeight + 7, obs);
			break;
		case POS_RIGHT:
			image.drawAt(g2d, x - 14, y / 2 - imageHeight / 2, obs);
		}
	}

	private final void validateState() {
		try {
			if (eventSink != null) {
			}
		} catch (SmileyLoadException e) {
			/* empty */
		}
	}

	public TalkingPortrait ensurePortrait(int portraitId) {
		requireStage();
		// Any previous portrait is removed from the parent first, so there is at most one, and the
		// method returns null when the new one is not created.
		if (portrait != null) {
			getParent().removeSprite(portrait);
			portrait = null;
		}
		// A portrait is built only for a positive id with both a palette and a loader, and only
		// when the level has a closed layer.
		if (portraitId > 0 && palette != null && imageLoader != null) {
			if (Portrait.hasClosedLayer(palette.getLevel())) {
				// Depth + 1 puts the portrait directly above the bubble.
				portrait = new TalkingPortrait(getDepth() + 1, getName() + "Portrait", palette, portraitId, imageLoader);
				portrait.setLookupName(getName() + "Group");
				// For example, a 300-wide bubble puts the portrait at x = −150 − 55 = −205, just
				// to its left.
				portrait.addStep(new Keyframe(-getWidgetWidth() / 2 - 55, 0, new Rectangle(-1000, -1000, 2000, 2000)));
				getParent().addSprite(portrait);
				portrait.setSpokenText(layoutGroup);
			}
		}
		return portrait;
	}

	public boolean hasPortrait() {
		try {
			return portrait != null;
		} catch (SmileyLoadException e) {
			return false;
		}
	}

	@Override
	public int getWidgetHeight() {
		try {
			// The height is clamped to at least 110: a body measuring 80 reports 110, one
			// measuring 150 reports 150.
			return super.getWidgetHeight() > 110 ? super.getWidgetHeight() : 110;
		} catch (SmileyLoadException e) {
			return 0;
		}
	}
}

/*
 * Paints a level badge: a tab with a centred "Level N" caption sits over a hollow panel frame, all
 * filled in the given color and framed by shadow tiles. The shadow images are static, shared by
 * all badges and loaded once by loadShadowImages, so that call must come before any painting.
 * paintSelf shifts the origin and lays the shadows first, so the fill covers their inner parts. It
 * then builds the shape as one Area from added and subtracted rectangles, fills it, and draws the
 * caption. Only badgeWidth changes the panel.
 */
package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Set;

public class LevelBadge extends Sprite {

	private static final int BADGE_WIDTH = 175;
	private static final int BADGE_HEIGHT = 23;
	private static final int ARC_WIDTH = 11;
	private static final int ARC_HEIGHT = 11;
	private static final int BAR_WIDTH = 181;
	private static final int BAR_RADIUS = 11;
	private static final int INSET_X = 42;
	private static final int PANEL_HEIGHT = 369;
	private static final int INSET_SMALL = 3;
	private static final int EDGE_SIZE = 13;
	private static final int SHADOW_INSET = 6;
	private static AnimatedImage[] shadowImages;

	private int badgeWidth;
	private Color color;
	private byte level;

	public static void loadShadowImages(ClientContext context) {
		if (shadowImages == null) {
			// Slots follow the file suffixes: 0 to 2 are bottom left, centre and right; 3 and 4
			// are centre left and right; 5 to 7 are top left, centre and right; 8 is the inverted
			// top right.
			shadowImages = new AnimatedImage[9];
			shadowImages[0] = context.loadImage("pics/cc/itembox-shadow_bl.png", null);
			shadowImages[1] = context.loadImage("pics/cc/itembox-shadow_bc.png", null);
			shadowImages[2] = context.loadImage("pics/cc/itembox-shadow_br.png", null);
			shadowImages[3] = context.loadImage("pics/cc/itembox-shadow_cl.png", null);
			shadowImages[4] = context.loadImage("pics/cc/itembox-shadow_cr.png", null);
			shadowImages[5] = context.loadImage("pics/cc/itembox-shadow_tl.png", null);
			shadowImages[6] = context.loadImage("pics/cc/itembox-shadow_tc.png", null);
			shadowImages[7] = context.loadImage("pics/cc/itembox-shadow_tr.png", null);
			shadowImages[8] = context.loadImage("pics/cc/itembox-shadow_tr-inverse.png", null);
		}
	}

	public LevelBadge(int depth, String instance, int badgeWidth, Color color, byte level) {
		super(depth, instance);
		this.badgeWidth = badgeWidth;
		this.color = color;
		this.level = level;
	}

	@Override
	public void paintSelf(GraphicsContext graphicsContext) {
		Graphics2D g2d;

		g2d = graphicsContext.getGraphics();
		GraphicsUtil.setAntialiasing(g2d, true);

		g2d.setColor(this.color);

		// Everything below is drawn in this shifted space, and the shadows reach 6 pixels into
		// negative coordinates.
		g2d.translate(21, 14);

		paintDecorations(g2d);

		Area mainArea = new Area(new RoundRectangle2D.Double(0, 0, BADGE_WIDTH, BADGE_HEIGHT, ARC_WIDTH, ARC_HEIGHT));
		// A strip 6 pixels wider than the tab, running from y 17 to 28, joins the lower part of
		// the tab to the top of the panel.
		mainArea.add(new Area(new Rectangle(0, 17, BAR_WIDTH, 11)));
		// The panel's width follows badgeWidth minus 42, so badgeWidth has to exceed 42 for the panel to
		// have any width.
		mainArea.add(new Area(new RoundRectangle2D.Double(0, BADGE_HEIGHT, badgeWidth - INSET_X, PANEL_HEIGHT, ARC_WIDTH, ARC_HEIGHT)));
		// Cuts the bar back to the tab's right edge above y 23; the rounded lower left corner of
		// the cut leaves a curved joint.
		mainArea.subtract(new Area(new RoundRectangle2D.Double(BADGE_WIDTH, 0, BADGE_WIDTH - 155, BADGE_HEIGHT, ARC_WIDTH, ARC_HEIGHT)));
		// Hollows the panel into a frame. With badgeWidth 250 the panel spans x 0 to 208 and the
		// hole x 2 to 206, leaving 2-pixel sides, a 2-pixel top and a 1-pixel bottom.
		mainArea.subtract(new Area(new RoundRectangle2D.Double(INSET_SMALL - 1, BADGE_HEIGHT + 2, badgeWidth - (INSET_X + 4), PANEL_HEIGHT - INSET_SMALL, BAR_RADIUS - 3, BAR_RADIUS - 3)));
		g2d.fill(mainArea);

		if (TextLabel2.isDark(this.color)) {
			g2d.setColor(Color.WHITE);
		} else {
			g2d.setColor(Color.BLACK);
		}
		g2d.setFont(AppletUtils.getDefaultFont(true, false, 11));

		FontMetrics fontMetrics = g2d.getFontMetrics();

		Rectangle2D stringBounds = fontMetrics.getStringBounds("Level " + level, g2d);

		// BADGE_WIDTH / 2 is 87 in integer math, so a 40-pixel caption starts at x 67; the
		// baseline sits half the text height below y 11.
		g2d.drawString("Level " + level, (int) ((BADGE_WIDTH / 2) - (stringBounds.getWidth() / 2)), (int) ((BADGE_HEIGHT / 2) + (stringBounds.getHeight() / 2)));
	}

	private final void paintDecorations(Graphics g) {
		g.drawImage(shadowImages[5].getDisplayImage(), -SHADOW_INSET, -SHADOW_INSET, getParent());
		g.drawImage(shadowImages[6].getDisplayImage(), EDGE_SIZE - SHADOW_INSET, -SHADOW_INSET, 161, EDGE_SIZE, getParent());
		g.drawImage(shadowImages[7].getDisplayImage(), BAR_WIDTH - EDGE_SIZE, -SHADOW_INSET, getParent());

		// The right side of the tab, then the inverted corner where the tab meets the top edge of
		// the panel.
		g.drawImage(shadowImages[4].getDisplayImage(), BAR_WIDTH - EDGE_SIZE, EDGE_SIZE - SHADOW_INSET, EDGE_SIZE, 9, getParent());
		g.drawImage(shadowImages[8].getDisplayImage(), BAR_WIDTH - EDGE_SIZE, INSET_SMALL + EDGE_SIZE, getParent());
		// The stretched top edge is badgeWidth - 230 wide, so it has no width unless badgeWidth is greater
		// than 230.
		g.drawImage(shadowImages[6].getDisplayImage(), BAR_WIDTH, INSET_SMALL + EDGE_SIZE, badgeWidth - 230, EDGE_SIZE, getParent());
		// With badgeWidth 250 this column starts at x 201 and, being 13 pixels wide, ends 6 pixels
		// past the panel's right edge at 208, matching the shadow offset.
		g.drawImage(shadowImages[7].getDisplayImage(), badgeWidth - 49, INSET_SMALL + EDGE_SIZE, getParent());
		g.drawImage(shadowImages[4].getDisplayImage(), badgeWidth - 49, 29, EDGE_SIZE, 356, getParent());
		g.drawImage(shadowImages[2].getDisplayImage(), badgeWidth - 49, 385, getParent());
		g.drawImage(shadowImages[1].getDisplayImage(), EDGE_SIZE - SHADOW_INSET, 385, badgeWidth - 42 - 14, EDGE_SIZE, getParent());
		g.drawImage(shadowImages[0].getDisplayImage(), -SHADOW_INSET, 385, getParent());
		g.drawImage(shadowImages[3].getDisplayImage(), -SHADOW_INSET, EDGE_SIZE - SHADOW_INSET, EDGE_SIZE, 378, getParent());
	}

	@Override
	public int getWidgetHeight() {
		// Reports a fixed size of 1 by 1, whatever badgeWidth is.
		return 1;
	}

	@Override
	public int getWidgetWidth() {
		return 1;
	}

	@Override
	public void collectImages(Set unloadSet) {
		try {
			// Hands the shared static shadow images to collectAll; a SpriteException is ignored.
			collectAll(unloadSet, shadowImages);
		} catch (SpriteException e) {
		}
	}
}

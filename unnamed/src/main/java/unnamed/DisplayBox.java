/*
 * Paints a framed box in three layers: a cropped burst image stretched over the whole area, a
 * 64-pixel pattern tiled on top, then an 8-pixel border of corner and edge pieces. The images are
 * static and shared by every box, so loadImages must run before any box is painted or prefetched.
 * The constructor picks once the band of the burst that matches the box's shape, and paintSelf
 * reuses that band on each frame.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Set;

public class DisplayBox extends Sprite {

	private static AnimatedImage backgroundBurst;
	private static AnimatedImage patternImage;
	/**
	 * Indexed [row][column] from the top left; the middle slot is never loaded.
	 */
	private static AnimatedImage[][] borderImages = new AnimatedImage[3][3];

	/**
	 * These four are the source rectangle's corners within a 600 by 600 area of the burst, stored
	 * as coordinates rather than sizes.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	private int innerWidth = 600;
	private int innerHeight = 600;

	public static void loadImages(IconSource iconLoader) {
		backgroundBurst = iconLoader.findIcon("pics/smileywars/_interface/boxes-n-bubbles/displaybox_bgburst.jpg");
		patternImage = iconLoader.findIcon("pics/smileywars/_interface/boxes-n-bubbles/displaybox_pattern.png");

		borderImages[0][0] = iconLoader.findIcon("pics/smileywars/_interface/boxes-n-bubbles/displaybox_tl.png");
		borderImages[0][1] = iconLoader.findIcon("pics/smileywars/_interface/boxes-n-bubbles/displaybox_tc.png");
		borderImages[0][2] = iconLoader.findIcon("pics/smileywars/_interface/boxes-n-bubbles/displaybox_tr.png");
		borderImages[1][0] = iconLoader.findIcon("pics/smileywars/_interface/boxes-n-bubbles/displaybox_cl.png");
		borderImages[1][2] = iconLoader.findIcon("pics/smileywars/_interface/boxes-n-bubbles/displaybox_cr.png");
		borderImages[2][0] = iconLoader.findIcon("pics/smileywars/_interface/boxes-n-bubbles/displaybox_bl.png");
		borderImages[2][1] = iconLoader.findIcon("pics/smileywars/_interface/boxes-n-bubbles/displaybox_bc.png");
		borderImages[2][2] = iconLoader.findIcon("pics/smileywars/_interface/boxes-n-bubbles/displaybox_br.png");
	}

	public DisplayBox(int depth, String name, int width, int height) {
		super(depth, name);
		this.width = width;
		this.height = height;

		// Width 300 and height 150 give ratio 300, offsetY 150 and innerHeight 450, so the source
		// is the centred 600 by 300 band from y 150 to 450, matching the box's 2:1 shape; a square
		// box keeps the full area.
		if (width > height) {
			// calc y crop
			float ratio = ((float) height / (float) width) * innerHeight;
			offsetY = (int) ((innerHeight - ratio) / 2f);
			innerHeight -= offsetY;
		} else if (width < height) {
			// calc x crop
			float ratio = ((float) width / (float) height) * innerWidth;
			offsetX = (int) ((innerWidth - ratio) / 2f);
			innerWidth -= offsetX;
		}
	}

	@Override
	public void paintSelf(GraphicsContext whichScreen) {
		try {
			// Draw background burst
			Graphics2D g = whichScreen.getGraphics();

			g.drawImage(backgroundBurst.getDisplayImage(), 0, 0, width, height, offsetX, offsetY, innerWidth, innerHeight, whichScreen.getDrawableObserver(backgroundBurst));

			// Draw the tiling pattern image
			ImageObserver pObserver = whichScreen.getDrawableObserver(patternImage);
			for (int x = 0; x < width; x += 64) {
				// Edge tiles are clipped, not scaled: width 150 gives columns at 0, 64 and 128
				// with widths 64, 64 and 22.
				int wSlice = x + 64 <= width ? 64 : width - x;

				for (int y = 0; y < height; y += 64) {
					int hSlice = y + 64 <= height ? 64 : height - y;

					g.drawImage(patternImage.getDisplayImage(), x, y, x + wSlice, y + hSlice, 0, 0, wSlice, hSlice, pObserver);
				}
			}

			// top
			g.drawImage(borderImages[0][0].getDisplayImage(), 0, 0, whichScreen.getDrawableObserver(borderImages[0][0]));
			// Edges stretch across the gap between the natural-size corners, so the box needs at
			// least 16 pixels on each side.
			g.drawImage(borderImages[0][1].getDisplayImage(), 8, 0, width - 16, 8, whichScreen.getDrawableObserver(borderImages[0][1]));
			g.drawImage(borderImages[0][2].getDisplayImage(), width - 8, 0, whichScreen.getDrawableObserver(borderImages[0][2]));
			// center
			g.drawImage(borderImages[1][0].getDisplayImage(), 0, 8, 8, height - 16, whichScreen.getDrawableObserver(borderImages[0][0]));
			g.drawImage(borderImages[1][2].getDisplayImage(), width - 8, 8, 8, height - 16, whichScreen.getDrawableObserver(borderImages[0][2]));
			// bottom
			g.drawImage(borderImages[2][0].getDisplayImage(), 0, height - 8, whichScreen.getDrawableObserver(borderImages[0][0]));
			g.drawImage(borderImages[2][1].getDisplayImage(), 8, height - 8, width - 16, 8, whichScreen.getDrawableObserver(borderImages[0][1]));
			g.drawImage(borderImages[2][2].getDisplayImage(), width - 8, height - 8, whichScreen.getDrawableObserver(borderImages[0][2]));
		} catch (TimeoutException3 err) {
			return;
		}
	}

	@Override
	public void collectImages(Set prefetch) {
		// Offers the same ten images that loadImages fetched.
		prefetch.add(backgroundBurst);
		prefetch.add(patternImage);

		prefetch.add(borderImages[0][0]);
		prefetch.add(borderImages[0][1]);
		prefetch.add(borderImages[0][2]);
		prefetch.add(borderImages[1][0]);
		prefetch.add(borderImages[1][2]);
		prefetch.add(borderImages[2][0]);
		prefetch.add(borderImages[2][1]);
		prefetch.add(borderImages[2][2]);
	}
}

/*
 * Draws one text label decorated as a rose vine: a recoloured rose image at the left, back and
 * front stem images long enough to span the first part of the text, and the text itself with an
 * outline. The first key-length characters pick the rose colour through the map given to
 * configure, which must be called before paint. The stem and overlay images are loaded once in the
 * constructor, while the recoloured rose is requested from the loader on every paint. Only paint
 * draws; every other Renderer hook here returns false.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Map;

public class RoseRenderer implements Renderer {

	private static final String DEFAULT_COLOR = "255,0,0";

	private Map<String, String> colorMap;

	private static final int textOffset = 32;
	private static final int stipeOffset = 27;
	private static final int imageYOffset = 22;

	public int stipeGap = 12;
	public int roseWidth = 29;
	public int stipeSpacing = 30;
	public int labelWidth = 46;

	/**
	 * Both are computed once at construction from the defaults (59 and 41); later changes to
	 * stipeSpacing, roseWidth or stipeGap do not update them.
	 */
	public int stepWidth = stipeSpacing + roseWidth;
	public int rowStep = stipeGap + roseWidth;

	private AppContext2 imageLoader;
	private AnimatedImage roseOverlayImage;
	private AnimatedImage stipe1FrontImage;
	private AnimatedImage stipeEndImage;
	private AnimatedImage stipe2BackImage;
	private AnimatedImage stipe3FrontImage;

	private static final String ROSE_OVERLAY_PATH = "pics/features/rosenranke/rose_overlay.png";
	private static final String STIPE_1_FRONT_PATH = "pics/features/rosenranke/stipe_1_front.png";
	private static final String STIPE_END_FRONT_PATH = "pics/features/rosenranke/stipe_end_front.png";
	private static final String STIPE_2_BACK_PATH = "pics/features/rosenranke/stipe_2_back.png";
	private static final String STIPE_3_FRONT_PATH = "pics/features/rosenranke/stipe_3_front.png";
	private static final String RECOLOR_PATH_PREFIX = "pics/features/rosenranke/rose_color...recolor_";
	private static final String PNG_EXTENSION = ".png";

	private HyperList hyperList;

	public RoseRenderer(AppContext2 imageLoader, HyperList hyperList) {
		this.imageLoader = imageLoader;
		this.hyperList = hyperList;
		this.roseOverlayImage = imageLoader.loadImage(ROSE_OVERLAY_PATH, hyperList);
		this.stipe1FrontImage = imageLoader.loadImage(STIPE_1_FRONT_PATH, hyperList);
		this.stipeEndImage = imageLoader.loadImage(STIPE_END_FRONT_PATH, hyperList);
		this.stipe2BackImage = imageLoader.loadImage(STIPE_2_BACK_PATH, hyperList);
		this.stipe3FrontImage = imageLoader.loadImage(STIPE_3_FRONT_PATH, hyperList);
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean paint(Graphics g, RenderContext renderCtx) {
		// The header is the part of text covered by the key's length; text must be at least as
		// long as key or substring throws.
		String header = renderCtx.text.substring(0, renderCtx.key.length());
		String tail = renderCtx.text.substring(renderCtx.key.length());
		FontMetrics metrics = g.getFontMetrics();
		int colorWidth = metrics.stringWidth(header);
		String colorName = lookupColor(header);
		StringBuilder sb = new StringBuilder();
		// The looked-up colour string, or DEFAULT_COLOR, becomes part of the recolour image's file
		// name.
		sb.append(RECOLOR_PATH_PREFIX).append(colorName).append(PNG_EXTENSION);
		imageLoader.loadImage(sb.toString(), hyperList.observer).draw(
				g, renderCtx.x,
				renderCtx.y - imageYOffset + 3, this.hyperList.observer);
		g.drawImage(roseOverlayImage.getImage(), renderCtx.x,
				renderCtx.y - imageYOffset + 3, this.hyperList.observer);

		// number of extra stipe segments needed to span the header text
		int n = 0;
		// Example with the default sizes: a header 150 pixels wide exceeds 41 + 46 = 87, so n =
		// (150 - 39 - 23) / 59 + 1 = 1 + 1 = 2; headers up to 87 pixels wide give n = 0.
		if (colorWidth > rowStep + labelWidth) {
			n = (int) ((double) ((colorWidth - (rowStep - 2)) - (labelWidth / 2)) / stepWidth) + 1;
		}
		int stipeStart = renderCtx.x + stipeOffset;
		int handlePos = stipeStart + stipeGap;
		// Back stem pieces start at x + 39 and step by 59, n + 1 in total; with n = 2 they land at
		// x + 39, x + 98 and x + 157, beneath the text drawn next.
		for (int row = 0; row < n; row++) {
			g.drawImage(stipe2BackImage.getImage(), handlePos, renderCtx.y
					- imageYOffset, this.hyperList);
			handlePos += roseWidth + stipeSpacing;
		}
		g.drawImage(stipe2BackImage.getImage(), handlePos, renderCtx.y
				- imageYOffset, this.hyperList);

		// TEXT
		Color black = Color.black;
		Color c = g.getColor();
		int sum = AppletUtils.rgbSum(g.getColor());
		// The outline contrasts with the current colour: an rgbSum under 400 gets a white outline,
		// anything else black.
		boolean lowIntensity = sum < 400;
		if (lowIntensity) {
			black = Color.white;
		}
		g.setColor(black);

		TextLabel2.drawOutlined(g, header, renderCtx.x + textOffset, renderCtx.y, 1);

		// The outline goes down first and the original colour is restored so the fill is drawn
		// over it.
		g.setColor(c);
		g.drawString(header, renderCtx.x + textOffset, renderCtx.y);

		g.setColor(black);

		TextLabel2.drawOutlined(g, tail, renderCtx.x + textOffset + colorWidth, renderCtx.y, 1);
		g.setColor(c);
		g.drawString(tail, renderCtx.x + textOffset + colorWidth, renderCtx.y);

		// Front pieces are drawn after the text so they sit on top: the first stem at x + 27, then
		// n middle pieces and the end piece; with n = 2 the middle pieces land at x + 68 and x +
		// 127 and the end piece at x + 186.
		int x2 = renderCtx.x;
		x2 += stipeOffset;
		g.drawImage(stipe1FrontImage.getImage(), x2, renderCtx.y - imageYOffset, null);
		x2 += stipeGap;
		for (int row = 0; row < n; row++) {
			g.drawImage(stipe3FrontImage.getImage(), x2 + roseWidth, renderCtx.y
					- imageYOffset, null);
			x2 += roseWidth + stipeSpacing;
		}
		x2 += roseWidth;
		g.drawImage(stipeEndImage.getImage(), x2, renderCtx.y - imageYOffset, null);

		FontMetrics fm = g.getFontMetrics();
		int width = fm.stringWidth(renderCtx.text);
		// The context is changed for the caller: bounds width becomes the whole text's width, and
		// x and bounds.x move right by 32 and 35 past the rose.
		renderCtx.bounds.width = width;
		renderCtx.x += textOffset;
		renderCtx.bounds.x += textOffset + 3;

		return false;
	}

	@Override
	public void configure(Map<String, String> colorMap) {
		this.colorMap = colorMap;
	}

	private final String lookupColor(String colorName) {
		// Keys are header texts; a header missing from the map falls back to DEFAULT_COLOR.
		String colorVal = colorMap.get(colorName);
		if (colorVal == null) {
			return DEFAULT_COLOR;
		}
		return colorVal;
	}

	@Override
	public boolean shouldPaint(Graphics g, RenderContext renderCtx) {
		return false;
	}

	@Override
	public boolean paintShadow(Graphics g, RenderContext renderCtx) {
		return false;
	}



	@Override
	public boolean paintForeground(Graphics g, RenderContext renderCtx) {
		return false;
	}

	@Override
	public boolean paintOverlay(Graphics g, RenderContext renderCtx) {
		return false;
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public boolean isBlocking() {
		return false;
	}
}

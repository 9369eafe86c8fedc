/*
 * Draws a non-interactive label as text on a filled rounded rectangle, with an optional animated
 * icon. The component's size comes from updateLayout, which runs in the constructor, in every
 * setter that changes the measured content, on each paint, and when imageUpdate reports image
 * dimensions. The width is the label text without its "ICON" markers, plus the icon width and two
 * gaps when an icon is set. paint puts the icon at the right end, or between the two halves of a
 * label split at the first "ICON". Both stateHash and equals compare the colors, font size, label,
 * padding and line spacing; neither looks at the icon or the gap.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

public class IconLabel extends BaseComponent implements ImageObserver {

	private String label;
	private final int fontSize;
	private final Color activeColor, borderColor;
	/**
	 * Light grey fill used in paint whenever the component is not interactive.
	 */
	private Color inactiveColor = new Color(0xbe, 0xbe, 0xbe);
	private final Font font;
	private final FontMetrics fontMetrics;
	private int padding = 8;
	private int lineSpacing = 10;
	private AnimatedImage icon;

	/**
	 * Space between the icon and the text next to it; getContentWidth reserves one gap on each
	 * side of the icon.
	 */
	private int gap = 2;

	public IconLabel(int id, String name, Color activeColor, Color borderColor, String label, int fontSize) {
		super(id, name);
		setInteractive(false);
		this.fontSize = fontSize;
		this.label = label;
		this.borderColor = borderColor;
		this.activeColor = activeColor;
		font = AppletUtils.getDefaultFont(false, false, fontSize);
		fontMetrics = TextUtils.getFontMetrics(font);
		updateLayout();
	}

	/**
	 * Width is the content plus padding on both sides, and height is one font line plus
	 * lineSpacing above and below. Example: text 40 wide with padding 8 gives 56; a line height of
	 * 12 with lineSpacing 10 gives 32.
	 */
	private final void updateLayout() {
		int w = getContentWidth();
		w += 2 * padding;
		int h = fontMetrics.getHeight();
		h += 2 * lineSpacing;
		setDimensions(w, h);
	}

	@Override
	public void setUserData(Object data) {
		super.setUserData(data);
		// While user data is set, a click sends the component name as a command; removing the data
		// clears it.
		setClickCommand(data != null ? name : null);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		updateLayout();
	}

	public void setIcon(AnimatedImage icon) {
		this.icon = icon;
		// The width returned here is discarded; updateLayout measures the icon again through
		// getContentWidth.
		if (icon != null) icon.getWidth(this);
		updateLayout();
	}

	@Override
	public boolean imageUpdate(Image ctx, int infos, int x, int y, int w, int h) {
		ImageLogger.registerImage(ctx, getClass().getName());
		final boolean hasData = w > 0 && h > 0;
		if (hasData) updateLayout();
		return !hasData;
	}

	public void setGap(int gap) {
		this.gap = gap;
		updateLayout();
	}

	@Override
	public void paint(GraphicsContext context) {
		// Re-measuring on every paint keeps the size in step with the icon's current dimensions.
		updateLayout();
		final boolean hasContext = context.hasValidOffset();
		final boolean inScreen = hasContext && hitTest(context.getOffsetX(), context.getOffsetY());
		final boolean hqn = hasContext && inScreen && context.isHiQuality();
		Graphics2D g = context.getGraphics();
		GraphicsUtil.setAntialiasing(g, true);
		g.setFont(font);
		final int contentWidth = getContentWidth();
		int startingX = 0;
		// Content is shifted by 2 pixels only when the label is interactive, has a valid offset,
		// passes the hit test there and paints in high quality.
		final int pushes = ! isInteractive() || ! hqn ? 0 : 2;
		startingX += pushes;
		startingX += padding;
		// textY is the bottom of the text line, and the baseline sits one descent above it.
		// Example: pushes 0, lineSpacing 10, height 12 and descent 3 give textY 22 and baseline
		// 19.
		int textY = pushes + lineSpacing + fontMetrics.getHeight();
		int labelBaseline = textY - fontMetrics.getDescent();
		g.setColor(isInteractive() ? activeColor : inactiveColor);
		int rectStartX = pushes;
		int rectStartY = pushes;
		final int rectWidth = contentWidth + (2 * padding);
		// Matches the height computed in updateLayout; lineSpacing << 1 doubles the spacing.
		final int rectHeight = (lineSpacing << 1) + fontMetrics.getHeight();
		g.fillRoundRect(rectStartX, rectStartY, rectWidth, rectHeight, 0x05, 0x05);
		g.setColor(borderColor);
		if (icon != null) {
			final ImageObserver observer = context.getDrawableObserver(icon);
			int imageWidth = icon.getWidth(observer), imageHeight = icon.getHeight(observer);
			// by default the icon sits at the right end of the rounded rectangle
			int availableImageSpace = rectWidth - imageWidth;
			availableImageSpace -= gap;
			availableImageSpace -= padding;
			// Example: rectWidth 80, icon 16, gap 2, padding 8 and pushes 0 put the icon at x 54.
			availableImageSpace += pushes;

			int availableVerticalSpace = rectHeight - imageHeight;
			// Centers the icon vertically and adds one pixel; a 16-pixel icon in a 32-pixel
			// rectangle gets topY 9.
			int topY = availableVerticalSpace / 2 + 1;
			topY += pushes;

			int imageY = topY;
			int rectX = availableImageSpace;
			int firstTextX = startingX;
			int secondTextX;
			String[] texts;
			// an ICON marker in the label places the icon between the two text parts
			if ((texts = label.split("ICON", 2)).length == 2) {
				// For "Save ICON now" the icon starts one gap after "Save ", and " now" starts one
				// gap after the icon.
				g.drawString(texts[0], firstTextX, labelBaseline);
				rectX = firstTextX + fontMetrics.stringWidth(texts[0]) + gap;
				secondTextX = rectX + imageWidth + gap;
				g.drawString(texts[1], secondTextX, labelBaseline);
			} else {
				// With no marker, the text stays at the left and the icon keeps its right-end
				// position.
				g.drawString(label, firstTextX, labelBaseline);
			}
			icon.drawAt(g, rectX, imageY, observer);
		} else {
			g.drawString(label, startingX, labelBaseline);
		}
	}


	private final int getContentWidth() {
		// The marker is removed because it is never drawn; without a parent the icon is measured
		// with a null observer.
		int w = fontMetrics.stringWidth(label.replace("ICON", ""));
		if (icon != null) {
			SpriteCanvas canvas = getParent();
			final ImageObserver drawableObserver = canvas == null ? null : canvas.getSpriteObserver(icon);
			w += icon.getWidth(drawableObserver) + (gap << 1);
		}
		return w;
	}

	public void setInactiveColor(Color inactiveColor) {
		this.inactiveColor = inactiveColor;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
		updateLayout();
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
		updateLayout();
	}

	@Override
	public int stateHash() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((activeColor == null) ? 0 : activeColor.hashCode());
		result = prime * result + ((inactiveColor == null) ? 0 : inactiveColor.hashCode());
		result = prime * result + fontSize;
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + padding;
		result = prime * result + lineSpacing;
		result = prime * result + ((borderColor == null) ? 0 : borderColor.hashCode());

		result = prime * result + (isInteractive() ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		IconLabel other = (IconLabel) obj;
		if (activeColor == null) {
			if (other.activeColor != null) return false;
		} else if (!activeColor.equals(other.activeColor)) return false;
		if (inactiveColor == null) {
			if (other.inactiveColor != null) return false;
		} else if (!inactiveColor.equals(other.inactiveColor)) return false;
		if (fontSize != other.fontSize) return false;
		if (label == null) {
			if (other.label != null) return false;
		} else if (!label.equals(other.label)) return false;
		if (padding != other.padding) return false;
		if (lineSpacing != other.lineSpacing) return false;
		if (borderColor == null) {
			if (other.borderColor != null) return false;
		} else if (!borderColor.equals(other.borderColor)) return false;
		return true;
	}
}

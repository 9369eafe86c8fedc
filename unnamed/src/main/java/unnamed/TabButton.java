package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A light one-line text label. The static factories make empty spacers and separator lines of a
 * fixed preferred size for form layouts.
 */
public class TabButton extends Component {
	private static final long serialVersionUID = 1L;

	private String text;
	private Dimension fixedSize;
	private Color lineColor;
	/**
	 * A negative value means the background fills the whole width with no fade.
	 */
	private int solidWidth = -1;
	private int fadeWidth;
	private Component paintTarget;

	public TabButton(String text) {
		this.text = text;
	}

	/** An empty spacer of this preferred size. */
	public static TabButton create(int width, int height) {
		return withSize(width, height);
	}

	public static TabButton withSize(int width, int height) {
		TabButton spacer = new TabButton(null);
		spacer.fixedSize = new Dimension(width, height);
		return spacer;
	}

	/** A line of this colour across a spacer of this size. */
	public static TabButton createSeparator(int width, int height, Color color) {
		TabButton line = withSize(width, height);
		line.lineColor = color;
		return line;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
		repaint();
	}

	/**
	 * The background is painted solid over the first {@code solidWidth} pixels and fades out over
	 * the next {@code fadeWidth}.
	 */
	public void setFill(int solidWidth, int fadeWidth) {
		this.solidWidth = solidWidth;
		this.fadeWidth = fadeWidth;
		repaint();
	}

	/** Repaints are asked of this component instead, when the label is painted by another one. */
	public void setPaintTarget(Component paintTarget) {
		this.paintTarget = paintTarget;
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		if (paintTarget != null) {
			// Only the delay is passed on, so the whole target repaints, not just this region.
			paintTarget.repaint(tm);
		} else {
			super.repaint(tm, x, y, width, height);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		if (fixedSize != null) {
			// A copy, so callers cannot change the fixed size.
			return new Dimension(fixedSize);
		}
		FontMetrics fm = getFont() == null ? null : getFontMetrics(getFont());
		if (fm == null) {
			return new Dimension(10, 16);
		}
		// Adds 2 px of padding on each side. Text 50 px wide with a 15 px line height gives 54 x
		// 19.
		return new Dimension(fm.stringWidth(text == null ? "" : text) + 4, fm.getHeight() + 4);
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	@Override
	public void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		if (lineColor != null) {
			g.setColor(lineColor);
			// A separator draws only a 1 px line across its vertical middle, with no background or
			// text.
			g.fillRect(0, h / 2, w, 1);
			return;
		}
		// Only an explicitly set background is painted. One inherited from the parent is not
		// filled in.
		Color bg = isBackgroundSet() ? getBackground() : null;
		if (bg != null) {
			if (solidWidth < 0) {
				g.setColor(bg);
				g.fillRect(0, 0, w, h);
			} else {
				g.setColor(bg);
				g.fillRect(0, 0, solidWidth, h);
				Graphics2D g2 = (Graphics2D) g;
				// Fades from the background colour to the same colour with alpha 0.
				g2.setPaint(new GradientPaint(solidWidth, 0, bg, solidWidth + fadeWidth, 0,
						new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), 0)));
				g2.fillRect(solidWidth, 0, fadeWidth, h);
			}
		}
		if (text != null && getFont() != null) {
			g.setFont(getFont());
			g.setColor(getForeground());
			FontMetrics fm = g.getFontMetrics();
			// The 2 px inset matches the padding in getPreferredSize, and the baseline centres the
			// text vertically.
			g.drawString(text, 2, (h - fm.getHeight()) / 2 + fm.getAscent());
		}
	}
}

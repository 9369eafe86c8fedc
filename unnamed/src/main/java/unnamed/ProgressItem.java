/*
 * Draws a horizontal progress bar with an optional label and star icon to its right. paint fills a
 * grey track of barWidth by barHeight, centred vertically in the widget. It then overlays a fill
 * barWidth times fraction wide, shaded as a gradient from fillColor to endColor when the two
 * differ. The label is the set text, or else a current/total pair. The static Evaluator constants
 * read and write fraction, the colours and current as doubles through the static read/write
 * helpers, so effects can animate those fields.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.font.TextAttribute;
import java.util.Map;

public class ProgressItem extends BaseComponent {

	private int barHeight = 13;

	private float fraction;
	private String label;
	private HoverImage starIcon;

	private int barWidth = 310;

	private Color fillColor;
	private Color endColor;
	private boolean underlined;
	private Integer current;
	private Integer total;

	/**
	 * Animation hook for fraction; writes go through writeFraction, which, unlike setFraction,
	 * does not cap the value at 1.0.
	 */
	public static final Effect.Evaluator FRACTION_PROPERTY = new AbstractStateListener() {
		@Override
		public Double getValue(GraphicsContext context, Sprite sprite) {
			return (double) readFraction((ProgressItem) sprite);
		}

		@Override
		public void setValue(Double value, GraphicsContext context, Sprite sprite) {
			writeFraction((ProgressItem) sprite, value.floatValue());
		}
	};

	/**
	 * Colours travel as doubles holding the packed ARGB int from getRGB, and setValue rebuilds the
	 * Color with alpha, so opaque 0xFF8D07 reads as -29433.0 and converts back to the same colour.
	 */
	public static final Effect.Evaluator FILL_COLOR_PROPERTY = new AbstractStateListener() {
		@Override
		public Double getValue(GraphicsContext context, Sprite sprite) {
			return (double) readFillColor((ProgressItem) sprite).getRGB();
		}

		@Override
		public void setValue(Double value, GraphicsContext context, Sprite sprite) {
			writeFillColor((ProgressItem) sprite, new Color(value.intValue(),
					true));
		}

	};

	public static final Effect.Evaluator END_COLOR_PROPERTY = new AbstractStateListener() {
		@Override
		public Double getValue(GraphicsContext context, Sprite sprite) {
			return (double) readEndColor((ProgressItem) sprite).getRGB();
		}

		@Override
		public void setValue(Double value, GraphicsContext context, Sprite sprite) {
			writeEndColor((ProgressItem) sprite,
					new Color(value.intValue(), true));
		}

	};

	/**
	 * getValue unboxes current, so it throws NullPointerException until setCurrent or writeCurrent
	 * has stored a value.
	 */
	public static final Effect.Evaluator CURRENT_PROPERTY = new AbstractStateListener() {
		@Override
		public Double getValue(GraphicsContext context, Sprite sprite) {
			return (double) readCurrent((ProgressItem) sprite).intValue();
		}

		@Override
		public void setValue(Double value, GraphicsContext context, Sprite sprite) {
			writeCurrent((ProgressItem) sprite, value.intValue());
		}

	};

	public ProgressItem(String name) {
		super(0, name);
		fraction = 0.0f;
		label = null;

		fillColor = new Color(0xFF8D07);
		// Equal start and end colours make paint draw a solid fill with no gradient.
		endColor = fillColor;

		setClipsChildren(false);
	}

	@Override
	public void paint(GraphicsContext context) {
		Graphics2D g2 = context.getGraphics();
		GraphicsUtil.setAntialiasing(g2, true);
		g2.setColor(new Color(0xd1d1d1));
		// Integer division centres the bar: with widget height 30 and barHeight 13, pad is 15 - 6
		// = 9.
		int pad = (getWidgetHeight() / 2 - (barHeight / 2));
		int top = pad;
		int left = 0;
		g2.fillRect(left, top, barWidth, barHeight);
		g2.setColor(fillColor);

		float fillWidth = barWidth * fraction;
		int fillStart = left + 1;
		int fillEnd = (int) fillWidth;

		if (!fillColor.equals(endColor)) {
			// The gradient spans x 0 to the fill end, holding fillColor until 30% and reaching
			// endColor at 90% of that span.
			LinearGradientPaint paint = new LinearGradientPaint(0, top, fillEnd
					+ 1, top, new float[] { 0.3f, 0.9f }, new Color[] {
					fillColor, endColor });
			g2.setPaint(paint);
		}

		// fillStart - 1 puts the fill back at x 0; with barWidth 310 and fraction 0.5 it is 155
		// pixels wide.
		g2.fillRect(fillStart - 1, top, fillEnd, barHeight);
		
		String labelText = label;
		// An empty label counts as unset and falls back to current/total, such as 3/10; with
		// neither, no text or star is drawn.
		if (label == null || label.length() <= 0) {
			// If there is no set label text, check for a display
			// of "current/total".
			if (current != null) {
				labelText = new StringBuilder().append(current).append("/")
						.append(total).toString();
			} else {
				labelText = null;
			}
		}

		if (labelText != null) {
			Font font = AppletUtils.getDefaultFont(true, false, 15);
			// Underlining needs both setUnderlined(true) and a positive hitTestIn for this
			// context.
			if (underlined && hitTestIn(context)) {
				Map atts = font.getAttributes();
				atts.put(TextAttribute.UNDERLINE,
						TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
				g2.setFont(font.deriveFont(atts));
			} else {
				g2.setFont(font);
			}

			g2.setColor(Color.BLACK);
			FontMetrics fontMetrics = TextUtils.getFontMetrics(font);
			int lw = fontMetrics.stringWidth(labelText);

			// Text starts 20 pixels right of the bar, with its baseline placed so the font's line
			// height is centred in the widget.
			g2.drawString(labelText, barWidth + 20, (getWidgetHeight() - fontMetrics.getHeight()) / 2 + fontMetrics.getAscent());

			if (starIcon != null) {
				// The push/pop pair confines the translation to the star, drawn 4 pixels past the
				// measured end of the text.
				context.pushState();
				context.translateInts(barWidth + 22 + lw + 2, (this.getWidgetHeight() - starIcon.getWidgetHeight()) / 2 + 1);
				starIcon.render(context);
				context.popState();
			}
		}
	}

	@Override
	public void setParent(SpriteCanvas n) {
		super.setParent(n);
		// The star is loaded only once, on the first non-null parent, through the canvas event
		// sink, which is cast to AppContext2; later calls only re-parent it.
		if (n != null && starIcon == null) {
			starIcon = new HoverImage(getDepth(),
					((AppContext2) n.getEventSink()).loadIcon(
							"pics/quests/star_small.png", true, n));
			starIcon.setAnimated(true);
		}
		if (starIcon != null) {
			starIcon.setParent(n);
		}
	}

	public int getBarHeight() {
		return barHeight;
	}

	/**
	 * Sets the height (in pixels) of the progress rectangle area.
	 */
	public void setBarHeight(int barHeight) {
		this.barHeight = barHeight;
	}

	/**
	 * Returns the progress fraction (from 0.0 to 1.0).
	 */
	public float getFraction() {
		return fraction;
	}

	/**
	 * Sets the progress fraction; values above 1.0 are capped at 1.0.
	 */
	public void setFraction(float f) {
		// Only the upper bound is enforced; negative values are stored unchanged.
		fraction = Math.min(f, 1.0f);
	}

	/**
	 * Returns the label string. May be null.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the label string. May be null.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Returns the width of the progress rectangle (in pixels).
	 */
	public int getWidth() {
		// Returns barWidth, which excludes the label drawn to the right of the bar.
		return barWidth;
	}

	/**
	 * Sets the width (in pixels) of the progress rectangle.
	 */
	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public void setEndColor(Color endColor) {
		this.endColor = endColor;
	}

	public void setUnderlined(boolean underlined) {
		this.underlined = underlined;
	}

	@Override
	public int stateHash() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result
				+ ((starIcon == null) ? 0 : starIcon.computeHashCode());
		result = prime * result + Float.floatToIntBits(fraction);
		result = prime * result
				+ ((fillColor == null) ? 0 : fillColor.hashCode());
		result = prime * result
				+ ((endColor == null) ? 0 : endColor.hashCode());
		result = prime * result + barHeight;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProgressItem other = (ProgressItem) obj;
		if (label == null) {
			if (other.label != null)
				return false;
		} else if (!label.equals(other.label))
			return false;
		if (Float.floatToIntBits(fraction) != Float
				.floatToIntBits(other.fraction))
			return false;
		if (barHeight != other.barHeight)
			return false;
		return true;
	}

	public static float readFraction(ProgressItem container) {
		return container.fraction;
	}

	/**
	 * Each write helper returns the value it stored.
	 */
	public static float writeFraction(ProgressItem container, float fraction) {
		container.fraction = fraction;
		return fraction;
	}

	public static Color readFillColor(ProgressItem container) {
		return container.fillColor;
	}

	public static Color writeFillColor(ProgressItem container, Color fillColor) {
		container.fillColor = fillColor;
		return fillColor;
	}

	public static Color readEndColor(ProgressItem container) {
		return container.endColor;
	}

	public static Color writeEndColor(ProgressItem container, Color endColor) {
		container.endColor = endColor;
		return endColor;
	}

	public void setCurrent(Integer current) {
		this.current = current;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public static Integer readCurrent(ProgressItem container) {
		return container.current;
	}

	public static Integer writeCurrent(ProgressItem container, Integer current) {
		container.current = current;
		return current;
	}

}

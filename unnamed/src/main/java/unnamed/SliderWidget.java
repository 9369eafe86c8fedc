/*
 * Paints a horizontal slider onto a Graphics: a flat background, a text label at each edge, tick
 * marks, a three-piece track image and a position marker. All settings come from a property table
 * through applyProperties, which the constructor calls with an empty table so every field starts
 * at its default. The setters can then override single values. paint stores the origin that the
 * tick drawing and getThumbOffset read. Changing the font, slider width or labels sets fontDirty,
 * and the next paint shrinks the font until the labels fit.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class SliderWidget implements ResultConsumer
{
	/**
	 * Gap in pixels between each widget edge and its label, also taken out of the label space in
	 * updateFont.
	 */
	private static final int LABEL_MARGIN = 10;
	private static final int TICK_GAP = 4;
	
	private final ClientContext imageLoader;
	private final ImageObserver observer;
	
	private int width;
	private int height;
	private FontMetrics fontMetrics;
	private int sliderWidth;
	private Color bgColor;
	private Color textColor;
	private String leftLabel;
	private String rightLabel;
	private AnimatedImage leftPic;
	private AnimatedImage middlePic;
	private AnimatedImage rightPic;
	/**
	 * Fraction of the track from 0 to 1, kept in range by setPosition.
	 */
	private float position;
	private AnimatedImage positionPic;
	/**
	 * Number of intervals; paint draws sectors + 1 ticks, and none when this is zero or negative.
	 */
	private int sectors;
	/**
	 * Set by paint; both are 0 until the first paint.
	 */
	private int originX, originY;
	
	private Hashtable properties;
	/**
	 * updateFont stops shrinking once the font size is at or below this.
	 */
	private int minFontSize = 9;
	
	private boolean fontDirty = true;
	
	public SliderWidget(final ClientContext imageLoader, final ImageObserver observer)
	{
		super();
		this.imageLoader = imageLoader;
		this.observer = observer;
		this.fontMetrics = TextUtils.getFontMetrics(AppletUtils.getDefaultFont(true, false, 12));
		// An empty table makes every getter return its default, so no field is left unset after
		// construction.
		applyProperties(new Hashtable(), new HashMap<Color, Color>());
	}
	
	public void setFont(final Font f)
	{
		this.fontMetrics = TextUtils.getFontMetrics(f);
		this.fontDirty = true;
	}
	
	public void setSliderWidth(final int sliderWidth)
	{
		this.sliderWidth = sliderWidth;
		this.fontDirty = true;
	}
	
	public void setBgColor(final String bgColor)
	{
		this.bgColor = AppletUtils.parseColor(bgColor);
	}
	
	public void setPicLeft(final String name)
	{
		this.leftPic = this.loadImage("pics/" + name + ".png");
	}
	
	public void setPicMiddle(final String name)
	{
		this.middlePic = this.loadImage("pics/" + name + ".png");
	}
	
	public void setPicRight(final String name)
	{
		this.rightPic = this.loadImage("pics/" + name + ".png");
	}
	
	public void setPosition(float position)
	{
		// Out-of-range values are clamped: 1.3 becomes 1.0 and -0.2 becomes 0.0.
		if (position > 1.0f)
		{
			position = 1.0f;
		}
		else if (position < 0.0f)
		{
			position = 0.0f;
		}
		this.position = position;
	}
	
	public void setTextColor(final String textColor)
	{
		this.textColor = AppletUtils.parseColor(textColor);
	}
	
	public void setTextColor(final Color color)
	{
		this.textColor = color;
	}
	
	public void setPositionPic(final String name)
	{
		this.positionPic = this.loadImage("pics/" + name + ".png");
	}
	
	public void setLeftLabel(final String left)
	{
		this.leftLabel = left;
		this.fontDirty = true;
	}
	
	public void setRightLabel(final String right)
	{
		this.rightLabel = right;
		this.fontDirty = true;
	}
	
	public void setWidth(final int width)
	{
		this.width = width;
		// Resets the slider width to the derived default, so any custom slider width must be set
		// after the width.
		this.setSliderWidth(this.defaultSliderWidth());
	}
	
	private final int defaultSliderWidth()
	{
		// A width of 500 gives 500 / 2 + 9 = 259.
		return this.getWidth() / 2 + 9;
	}
	
	public void applyHeight(final int height)
	{
		this.setHeight(height);
	}
	
	public void paint(final Graphics g, final int x, final int y)
	{
		this.originX = x;
		this.originY = y;
		TextLabel2.paintBackground(g, this.bgColor, this.bgColor, this.originX, this.originY, this.getWidth(), this.getHeight());
		// Centres the text baseline vertically: height 22 with a 12-point font gives originY + (22
		// + 12) / 2 - 2 = originY + 15.
		final int baseY = this.originY + (this.getHeight() + this.fontMetrics.getFont().getSize()) / 2 - 2;
		this.drawLabels(g, baseY);
		final int centerX = this.originX + this.getWidth() / 2;
		// Integer halving trims odd widths: 259 gives 129 on each side, so the drawn span is 258.
		final int sliderStartX = centerX - this.sliderWidth / 2;
		final int sliderEndX = centerX + this.sliderWidth / 2;
		this.drawSectors(g, centerX, sliderStartX, sliderEndX);
		final AnimatedImage leftImage = this.leftPic;
		final ImageObserver imageObserver = this.observer;
		// All three track pieces are placed and sized by the left piece's height.
		final int picY = this.originY + (this.getHeight() - leftImage.getHeight(imageObserver)) / 2 + 1;
		this.drawPics(g, picY, sliderStartX, sliderEndX);
		this.drawPositionPic(g, sliderStartX);
	}
	
	public int getThumbOffset()
	{
		// originX cancels out, so this is the track start relative to the widget: width 500 and
		// slider 259 give 250 - 129 = 121.
		return this.originX + this.getWidth() / 2 - this.sliderWidth / 2 - this.originX;
	}
	
	private final void drawLabels(final Graphics g, final int baseY)
	{
		this.updateFont();
		g.setColor(this.textColor);
		g.setFont(this.fontMetrics.getFont());
		g.drawString(this.leftLabel, this.originX + LABEL_MARGIN, baseY);
		g.drawString(this.rightLabel, this.originX + this.getWidth() - this.fontMetrics.stringWidth(this.rightLabel) - LABEL_MARGIN, baseY);
	}
	
	/** Shrinks the font one step at a time until both labels fit beside the slider. */
	private final void updateFont()
	{
		// The method recurses one point size at a time and re-measures with the new metrics until
		// both labels fit or the size reaches minFontSize. The flag is cleared only after that.
		if (this.fontDirty)
		{
			final Font font = this.fontMetrics.getFont();
			if (font.getSize() > this.minFontSize)
			{
				// Width 500 and slider 259 leave (500 - 259) / 2 - 10 - 4 = 106 pixels for each
				// label.
				final int labelSpace = (this.getWidth() - this.getSliderWidth()) / 2 - LABEL_MARGIN - 4;
				final int leftStrWidth = this.fontMetrics.stringWidth(this.leftLabel);
				final int rightStrWidth = this.fontMetrics.stringWidth(this.rightLabel);
				if (leftStrWidth > labelSpace || rightStrWidth > labelSpace)
				{
					// Keeps the bold and italic style but takes the default font, not the current
					// family.
					this.fontMetrics = TextUtils.getFontMetrics(AppletUtils.getDefaultFont(font.isBold(), font.isItalic(), font.getSize() - 1));
					this.updateFont();
				}
			}
			this.fontDirty = false;
		}
	}
	
	private final int drawSectors(final Graphics g, final int centerX, final int sliderStartX, final int sliderEndX)
	{
		if (this.sectors > 0)
		{
			final float sliderAreaWidth = (float) (sliderEndX - sliderStartX);
			// A span of 258 with 4 sectors gives a step of 64.5, so ticks fall at offsets 0, 64,
			// 129, 193 and 258.
			final float step = sliderAreaWidth / this.sectors;
			for (int i = 0; i < this.sectors + 1; ++i)
			{
				final int tickX = (int) (sliderStartX + i * step);
				this.drawTick(g, tickX);
			}
		}
		return sliderStartX;
	}
	
	private final void drawTick(final Graphics g, final int tickX)
	{
		// Each tick is a translucent dark line with a lighter line one pixel to its right, both
		// the full widget height.
		g.setColor(AppletUtils.parseColor("0,0,0,74"));
		g.drawLine(tickX, this.originY, tickX, this.originY + this.getHeight() - 1);
		g.setColor(AppletUtils.parseColor("255,255,255,150"));
		g.drawLine(tickX + 1, this.originY, tickX + 1, this.originY + this.getHeight() - 1);
	}
	
	private final void drawPics(final Graphics g, final int picY, final int sliderStartX, final int sliderEndX)
	{
		g.drawImage(this.leftPic.getDisplayImage(), sliderStartX, picY, this.observer);
		// The middle piece is stretched between the two caps. When sliderWidth is even it ends
		// exactly where the right cap starts; when it is odd the two overlap by a pixel.
		g.drawImage(this.middlePic.getDisplayImage(), sliderStartX + this.leftPic.getWidth(this.observer), picY, this.sliderWidth - this.leftPic.getWidth(this.observer) - this.rightPic.getWidth(this.observer) + 1, this.leftPic.getHeight(this.observer), this.observer);
		g.drawImage(this.rightPic.getDisplayImage(), sliderEndX - this.rightPic.getWidth(this.observer) + 1, picY, this.observer);
	}
	
	private final void drawPositionPic(final Graphics g, final int sliderStartX)
	{
		// Centres the marker on position * sliderWidth: start 121, position 0.5, slider 259 and an
		// 11-pixel marker give 121 + 129.5 - 5, truncated to 245. It is drawn 6 pixels above
		// originY, so it rises above the widget's top edge.
		final int posPxX = (int) (sliderStartX + this.position * this.sliderWidth - this.positionPic.getWidth(this.observer) / 2);
		g.drawImage(this.positionPic.getDisplayImage(), posPxX, this.originY - 6, this.observer);
	}
	
	public Dimension getPreferredSize()
	{
		return new Dimension(this.getWidth(), this.getHeight());
	}
	
	public void applyProperties(final Hashtable properties, final Map<Color, Color> remap)
	{
		this.properties = properties;
		// Width must be applied before the sliderWidth default is read, because defaultSliderWidth
		// depends on it.
		this.setWidth(this.getIntProperty("width", 500));
		this.applyHeight(this.getIntProperty("height", 22));
		// The property holds a percentage, so the default 50 becomes 0.5.
		this.setPosition(this.getIntProperty("position", 50) / 100.0f);
		this.setSliderWidth(this.getIntProperty("sliderWidth", this.defaultSliderWidth()));
		// Colours are parsed, remapped and turned back into "r,g,b,a" text, because the setters
		// take strings.
		this.setBgColor(this.remapColor(this.getStringProperty("bgColor", "208,209,255"), remap));
		this.setTextColor(this.remapColor(this.getStringProperty("textColor", "0,0,0"), remap));
		this.setLeftLabel(this.getStringProperty("left", "0%"));
		this.setRightLabel(this.getStringProperty("right", "100%"));
		this.setPicLeft(this.getStringProperty("picLeft", "w2/w2_slider_l"));
		this.setPicRight(this.getStringProperty("picRight", "w2/w2_slider_r"));
		this.setPicMiddle(this.getStringProperty("picMiddle", "w2/w2_slider_c"));
		this.setPositionPic(this.getStringProperty("picPosition", "w2/w2_slider_position-arrow"));
		this.setSectors(this.getIntProperty("sectors", 4));
	}
	
	private final String remapColor(final String color, final Map<Color, Color> remap)
	{
		final Color c = AppletUtils.parseColor(color);
		// A colour is replaced only when an equal Color, alpha included, is a key in the map.
		final Color colorMapped = remap.getOrDefault(c, c);
		return new StringBuilder().append(colorMapped.getRed()).append(",").append(colorMapped.getGreen()).append(",").append(colorMapped.getBlue()).append(",").append(colorMapped.getAlpha()).toString();
	}
	
	private final int getIntProperty(final String name, final int defaultValue)
	{
		// The value must be an Integer or absent; any other type fails the cast with a
		// ClassCastException.
		final Integer integer = (Integer) this.properties.get(name);
		return (integer == null) ? defaultValue : ((int) integer);
	}
	
	private final String getStringProperty(final String name, final String defaultValue)
	{
		final String value = (String) this.properties.get(name);
		// Both a null and an empty string fall back to the default.
		return TextUtils.isNullOrEmpty(value) ? defaultValue : value;
	}
	
	public int getWidth()
	{
		return this.width;
	}
	
	public void setHeight(final int height)
	{
		this.height = height;
	}
	
	public int getHeight()
	{
		return this.height;
	}
	
	public void setSectors(final int sectors)
	{
		this.sectors = sectors;
	}
	
	public int getSectors()
	{
		return this.sectors;
	}
	
	public int getSliderWidth()
	{
		return this.sliderWidth;
	}
	
	public float getPosition()
	{
		return this.position;
	}
	
	@Override
	public void collectImages(final Set results)
	{
		// Hands each of the four loaded images to Sprite.collectOne with the same result set.
		Sprite.collectOne(results, this.leftPic);
		Sprite.collectOne(results, this.middlePic);
		Sprite.collectOne(results, this.rightPic);
		Sprite.collectOne(results, this.positionPic);
	}
	
	public String getLeftLabel()
	{
		return this.leftLabel;
	}
	
	public String getRightLabel()
	{
		return this.rightLabel;
	}
	
	private final AnimatedImage loadImage(final String path)
	{
		// The observer is passed on as the Component argument only when it is one; otherwise null
		// is passed.
		return this.imageLoader.loadImage(path, (this.observer instanceof Component) ? ((Component) this.observer) : null);
	}
}

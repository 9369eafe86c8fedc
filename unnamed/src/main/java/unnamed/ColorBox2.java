/*
 * Paints a box, square or rounded, whose colors switch among a normal, a hovered and a selected
 * set, with optional glow shadows and per-side borders. Its size is fixed at construction or, when
 * a parent sprite is given, follows that parent's size plus padding on each side. The setters only
 * store colors and flags, and paintSelf reads them on every paint, so a change shows on the next
 * repaint.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Set;

public class ColorBox2 extends Sprite {
	private Color baseBorder, baseFill;
	private Color hoverFill, hoverBorder;
	private Color pressedFill, pressedBorder;
	private final Sprite parent;
	private int paddingX, paddingY;
	
	/**
	 * Null means square corners with each enabled side drawn as its own line; any value switches
	 * the fill and the outline to a rounded rectangle with that arc size, and enables the glows.
	 */
	private Integer cornerRadius = null;
	private boolean topBorder=true, rightBorder=true, bottomBorder=true, leftBorder=true;
	private boolean selected;
	private boolean shadowEnabled;
	private boolean shadowOnSelected;
	/**
	 * Glow colors for the shadow; they stay QuestTile.frameColors until setShadowColor builds a
	 * ramp from a single color.
	 */
	private Color[] shadowColors = QuestTile.frameColors;
	private Color selectedTopColor, selectedFill, selectedBorder;
	
	/**
	 * Standalone box of fixed size; the color given is stored as baseBorder, which paintSelf uses
	 * as the fill.
	 */
	public ColorBox2(int depth, String name, Color baseFill, int width, int height) {
		this(depth, name, baseFill, width, height, null);
	}
	
	// parent must have an id
	public ColorBox2(int depth, String name, Color baseBorder, int width, int height, Sprite parent) {
		// With a parent, the box takes the parent's name as its lookup name and gets padding 3
		// vertically and 4 horizontally, so a 100 by 20 parent yields a 108 by 26 box.
		super(depth, name);
		selected=false;
		shadowEnabled=false;
		shadowOnSelected=false;
		this.baseBorder = baseBorder;
		this.width = width;
		this.height = height;
		this.parent = parent;
		if (parent!=null) {
			if (parent.getName()==null) {
				throw new RuntimeException("Parent of ColorBox has no ID. (myID: " + name +
						"  Parent: " + parent.getName() + ")");
			}
			setLookupName(parent.getName());
			setPadding(3, 4, 0x80);
		}
	}
	
	/**
	 * Padding applies on each side, so the size grows by twice each value; the alpha is narrowed
	 * to a byte and passed in a new keyframe step.
	 */
	public void setPadding(int y, int x, int alpha) {
		paddingY = y;
		paddingX = x;
		addStep(new Keyframe(0,0,0, 1.0f,0.0f, (byte)alpha,false));
	}
	@Override
	public void paintSelf(GraphicsContext gl) {
		// Normal state: baseFill is the gradient top, baseBorder the fill and pressedFill the
		// outline. Selection takes precedence over hover, and each override applies only when its
		// field is non-null, so unset ones keep the normal color.
		Color topColor=baseFill, fillColor=baseBorder, borderColor=pressedFill;
		if (selected) {
			if (selectedTopColor!=null)
				topColor = selectedTopColor;
			if (selectedFill!=null)
				fillColor = selectedFill;
			if (selectedBorder!=null)
				borderColor = selectedBorder;
		} else if(isHitBy(gl)) {
			if(hoverFill != null)
				topColor = hoverFill;
			if(hoverBorder != null)
				fillColor = hoverBorder;
			if (pressedBorder!=null)
				borderColor = pressedBorder;
		}
		Graphics2D g2d = gl.getGraphics();
		GraphicsUtil.setAntialiasing(g2d, true);
		int w = getWidgetWidth();
		int h = getWidgetHeight();
		// The gradient path is taken only when the top color is set and differs from the fill; it
		// ignores cornerRadius and both glows.
		if (topColor!=null && !topColor.equals(fillColor)) {
			// if the background is specified as two colors, use a gradient.
			TextLabel2.paintGradient(g2d, 0,0, w,h, topColor, fillColor);
		} else if (fillColor!=null) {
			g2d.setColor(fillColor);
			if (cornerRadius!=null) {
				RoundRectangle2D.Float rect =
					new RoundRectangle2D.Float(0,0, w-1,h,
							(int)cornerRadius, (int)cornerRadius);
				// Glows are painted before the fill so the fill covers their inner part; the
				// shadow shape is shifted 2 right and 4 down and is 4 narrower than the fill.
				if (shadowEnabled)
					QuestTile.drawGlow(g2d, new RoundRectangle2D.Float(2, 4, w-1-4, h-4, (int)cornerRadius, (int)cornerRadius),
						6.5f, QuestTile.frameFractions, shadowColors);
				if (selected && shadowOnSelected)
					QuestTile.drawGlow(g2d, rect, 9f, QuestTile.frameFractions, QuestTile.glowColors);
				// Set again after the glow calls so the fill does not depend on the color they
				// leave on the context.
				g2d.setColor(fillColor);
				g2d.fill(rect);
			} else {
				g2d.fillRect(0,0, w, h);
			}
		}
		
		// Edges sit at w-1 and h-1 so the lines stay inside the w by h area.
		if (borderColor!=null){
			g2d.setColor(borderColor);
			if (cornerRadius!=null) {
				RoundRectangle2D.Float rect = new RoundRectangle2D.Float(0,0, w-1,h,
						(int)cornerRadius, (int)cornerRadius);
				g2d.draw(rect);
			} else {
				// draw each enabled side separately
				if (topBorder)
					g2d.drawLine(0,0, w-1,0);
				if (rightBorder)
					g2d.drawLine(w-1,0, w-1,h-1);
				if (bottomBorder)
					g2d.drawLine(0,h-1, w-1,h-1);
				if (leftBorder)
					g2d.drawLine(0,0, 0,h-1);
			}
		}
	}
	@Override
	public int getWidgetHeight() {
		try {
			// Recomputed on each call, so the height follows later changes to the parent's size; a
			// DataException3 during the lookup yields 0.
			return this.parent==null ? this.height : this.parent.getWidgetHeight() + 2*this.paddingY;
		} catch (DataException3 e) {
			return 0;
		}
	}
	@Override
	public int getWidgetWidth() {
		return this.parent==null ? this.width : this.parent.getWidgetWidth() + 2*this.paddingX;
	}
	@Override
	public void collectImages(Set set) {}
	
	public Color getBaseFill() {
		return baseFill;
	}

	public Color getBaseBorder() {
		return baseBorder;
	}

	public void setBaseFill(Color baseFill) {
		try {this.baseFill = baseFill;} catch (DataException3 e){}
	}

	public void setBaseBorder(Color baseBorder) {
		try {this.baseBorder = baseBorder;} catch (DataException3 e){}
	}

	public Color getHoverFill() {
		return hoverFill;
	}

	public void setHoverFill(Color hoverFill) {
		try {this.hoverFill = hoverFill;} catch (DataException3 e){}
	}

	public Color getHoverBorder() {
		return hoverBorder;
	}

	public void setHoverBorder(Color hoverBorder) {
		try {this.hoverBorder = hoverBorder;} catch (DataException3 e){}
	}

	public Color getPressedFill() {
		return pressedFill;
	}

	public void setPressedFill(Color pressedFill) {
		try {this.pressedFill = pressedFill;} catch (DataException3 e){}
	}

	public Color getPressedBorder() {
		return pressedBorder;
	}

	public void setPressedBorder(Color pressedBorder) {
		try {this.pressedBorder = pressedBorder;} catch (DataException3 e){}
	}
	public void setBorders(boolean top, boolean right, boolean bottom, boolean left) {
		topBorder = top;
		rightBorder = right;
		bottomBorder = bottom;
		leftBorder = left;
	}
	public void setCornerRadius(Integer cornerRadius) {
		try {this.cornerRadius = cornerRadius;} catch (DataException3 e){}
	}
	
	//radius, base border, pressed fill, base fill
	public void setStyle(Integer r, Color b, Color tf, Color bf) {
		// Because paintSelf reads pressedFill as the normal outline, tf is the border drawn when
		// the box is neither hovered nor selected.
		setCornerRadius(r);
		setBaseBorder(b);
		setPressedFill(tf);
		setBaseFill(bf);
	}
	
	//hover border, pressed border, hover fill
	//pressed fill is set by setStyle.
	public void setHoverColors(Color hover, Color pressed, Color rollover) {
		// While hovered, hover replaces the fill, rollover the gradient top and pressed the
		// outline.
		setHoverBorder(hover);
		setPressedBorder(pressed);
		setHoverFill(rollover);
	}
	public void setSelectedColors(Color selectedTop, Color selectedBottom, Color selectedBorder) {
		setSelectedFill(selectedTop);
		setSelectedBorder(selectedBottom);
		setSelectedTopColor(selectedBorder);
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelectedState(boolean selected) {
		try {this.selected = selected;} catch (DataException3 e){}
	}
	public void setSelectedTopColor(Color selectedTopColor) {
		try {this.selectedTopColor = selectedTopColor;} catch (DataException3 e){}
	}
	public void setSelectedFill(Color selectedFill) {
		try {this.selectedFill = selectedFill;} catch (DataException3 e){}
	}
	public void setSelectedBorder(Color selectedBorder) {
		try {this.selectedBorder = selectedBorder;} catch (DataException3 e){}
	}
	public void setShadowEnabled(boolean shadowEnabled) {
		try {this.shadowEnabled = shadowEnabled;} catch (DataException3 e){}
	}
	public void setShadowOnSelected(boolean shadowOnSelected) {
		try {this.shadowOnSelected = shadowOnSelected;} catch (DataException3 e){}
	}
	public void setShadowColor(Color sc) {
		// A null color turns the shadow off and keeps the previous glow colors.
		shadowEnabled = sc!=null;
		if (sc == null)
			return;
		ArrayList<Color> out = new ArrayList<Color>();
		int[] alps = new int[4];
		alps[0] = 255;
		alps[1] = 255;
		alps[2] = 60;
		alps[3] = 0;
		// For red (200,0,0) this gives (200,0,0,255) twice, then (200,0,0,60) and (200,0,0,0).
		for (int alpha : alps)
			out.add(new Color(sc.getRed(), sc.getGreen(), sc.getBlue(), alpha));
		shadowColors = out.toArray(new Color[out.size()]);
	}
}

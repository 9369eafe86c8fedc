/*
 * Sprite that draws one row of a table. When the first label is an experience number, a level icon
 * is drawn from it, followed by each label at an x position built up from the offsets. The first
 * paint after setLabels also lays out a hit rectangle per label. Later paints test the pointer
 * against those rectangles to highlight the hovered column and choose its sub-label, which
 * getUserData returns. The column given by setSelectedIndex gets an expand or collapse arrow.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.util.Set;

public class RowData2 extends Sprite {

	private int defaultFontSize = 12;
	private int defaultSpacing = 2;
	
	private String[] labels;
	private String[] subLabels;
	private AnimatedImage[] icons;
	private Color[] colors;
	/**
	 * Entries are added to x one per label, so they are steps from the previous column, not
	 * absolute positions.
	 */
	private int[] offsets = new int[]{   0,  40,  281-12,  55,  55,  75, 80, 96
	};

	private int[] spacings;
	private int[] fontSizes;
	private boolean hoverable = false;

	private Rectangle[] bounds;

	private String selectedValue;
	
	private boolean expanded = true;

	private int selectedIndex = -1;
	
	private boolean manyItems = false;
	
	/**
	 * Loads one icon per entry of GameConstants.LEVEL_STEPS, with file numbering starting at 1.
	 */
	public RowData2(int id, String imageRegionId, GameScreen screen) {
		super(id, imageRegionId);

		icons = new AnimatedImage[GameConstants.LEVEL_STEPS.length];

		for (int i = 0; i < GameConstants.LEVEL_STEPS.length; i++) {
			icons[i] = screen.loadImage("pics/smileywars/level-icon_00"+(i+1)+"_2px.png");
		}
	}
	
	@Override
	public void paintSelf(GraphicsContext gc) {
		
		// Replaces the offsets at the start of every paint, including any array passed to
		// setOffsets.
		offsets = new int[]{  0,  40,  256+13,  55,  55,  75, 80, 96
		};

		// With no labels, neither the icon nor hit areas are drawn, and selectedValue keeps its
		// old value.
		if (labels == null || labels.length == 0) {
			return;
		}
		Graphics2D g = gc.getGraphics();
		
		if (getParent().isDebug()) {
			g.setColor(Color.BLUE);
			g.setStroke(new BasicStroke(2.0f));
			g.drawRect(0, 0, getWidgetWidth(), getWidgetHeight());
		}
		
		int x = 45, y = 18;
		
		// If the number cannot be parsed, levelXp stays 0 and the icon for that experience is
		// drawn, centered on (x-3, y-5).
		if (!this.labels[0].endsWith("Stufe") && !this.labels[0].endsWith("Bot")) {
			int levelXp = 0;
			try {
				levelXp = Integer.parseInt(this.labels[0]);
			} catch (Exception ex) {
				System.out.println("Could not parse Number "+this.labels[0]);
			}
			
			int levelIndex = GameScreen.xpToLevel(levelXp);
			ImageObserver observer = gc.getDrawableObserver(icons[levelIndex]);
			
			int w = icons[levelIndex].getWidth(observer);
			int h = icons[levelIndex].getHeight(observer);
			
			g.drawImage(icons[levelIndex].getDisplayImage(), x - w/2 - 3, y - h/2 - 5, gc.getDrawableObserver(icons[levelIndex]));
		}

		Rectangle[] bounds = this.bounds;
		if (bounds == null) {
			bounds = new Rectangle[labels.length];
		}
		int index = 0;

		String selectedSubLabel = null;

		for (String label : labels) {

			int spacing = defaultSpacing;
			if (spacings != null && spacings.length > index   &&   spacings[index] > 0) {
				spacing = spacings[index];
			}
			int fontSize = defaultFontSize;
			if (fontSizes != null && fontSizes.length > index   &&   fontSizes[index] > 0) {
				fontSize = fontSizes[index];
			}

			g.setFont(AppletUtils.getDefaultFont(true, false, fontSize));
			FontMetrics fm = g.getFontMetrics();
			
			
			
			// With more than 8 labels, column 2 moves 50 px to the left only for itself, undone
			// below. Later columns read offsets one slot behind. Example with the offsets above: x
			// is 45, 85, 304, then 354 and 409, instead of 45, 85, 354, 409. Only nine labels fit
			// the eight offsets in this mode.
			if (manyItems && index == 2) {
				x += (offsets[2] - 50);
			}
			else if (manyItems && index > 2) {
				x += offsets[index - 1];
			} else {
				x += offsets[index];
			}
			
			
			// hit areas are laid out only once per label set
			if (this.bounds == null) {
				String text = label;
				String alignment = "C";
				// A label like "l:Name" gives alignment "L" and text "Name". Without such a prefix
				// the alignment defaults to centered.
				if (text.matches(".:.*")) {
					
					alignment = text.split(":", 2)[0].toUpperCase();
					text = text.split(":", 2)[1];
				}
				
				// "#" separates text lines, and the box is as wide as the widest line plus 10 px
				// padding.
				String split[] = text.split("#");
				
				int w = 0;
				int dw = 10;
				for (String s : split) {
					w = Math.max(w, fm.stringWidth(s) + dw);
				}

				// 28 px tall. With y = 18 the box spans y = 1 to 29.
				int h = getWidgetHeight()+2;
				
				// Texts shorter than 4 characters shift 2 px left, matching the shift used when
				// drawing below.
				int dx = text.length() < 4 ? 2 : 0;
				int tempX = x-dx;
				// L starts the box 5 px left of the anchor, C centers it, and any other letter
				// starts it 5 px right. Example: anchor 85 and width 50 centered give tempX 60.
				if (alignment.equals("L")) {
					tempX = tempX - dw/2;
				}
				else if (alignment.equals("C")) {
					tempX = tempX - w/2;
				}
				else {
					tempX = tempX + dw/2;
				}

				bounds[index] = new Rectangle(tempX, y-h/2-3, w, h);
			}
			
			int dx = label.length() < 4 ? 2 : 0;
			// When colors is set, it needs an entry for every label.
			Color color = colors==null ? Color.WHITE : colors[index];
			
			if (getParent().isDebug()) {
				g.setColor(Color.RED);
				g.setStroke(new BasicStroke(2.0f));
				g.draw(bounds[index]);
			}
			// Hit testing uses the rectangles stored by an earlier paint, so nothing is
			// highlighted on the first paint of a new label set.
			int highligthIndex = findIndexAt(gc);
			if (highligthIndex >= 0 && subLabels != null && subLabels.length > highligthIndex) {
				selectedSubLabel = subLabels[highligthIndex];
			}
			boolean hightlight = hoverable && highligthIndex == index;
			if (hightlight) {
				gc.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			
			Rectangle textBounds = GraphicsUtil.drawText(gc.getGraphics(), gc.getAlpha(), label, x-dx, y, spacing, fontSize, true, hightlight, color, Color.BLACK);
			
			
			// Down arrow when expanded, up arrow when collapsed, 5 px right of the drawn text.
			if (selectedIndex == index) {
				String expandedLable = expanded ? "\u25bc" : "\u25b2";
				
				int arrowY = textBounds.y + textBounds.height 
						- g.getFontMetrics().getHeight() - 1;
				
				GraphicsUtil.drawText(gc.getGraphics(), gc.getAlpha(), expandedLable, 
						textBounds.x + textBounds.width + 5, arrowY, spacing, 9, false, false, color, Color.BLACK);
			}
			if (manyItems && index == 2) {
				x -= (offsets[2] - 50);
			}
			index++;
		}
		
		this.bounds = bounds;
		
		
		// Null when no column with a sub-label is hovered.
		this.selectedValue = selectedSubLabel;
	}
	
	
	
	/**
	 * Maps the context's offset point into this sprite's coordinates and returns the first
	 * rectangle containing it. Returns -1 before layout or when nothing matches.
	 */
	private final int findIndexAt(final GraphicsContext context) {
		Rectangle[] bounds = this.bounds;
		if (bounds != null) {
			Point2D.Double p = new Point2D.Double(context.getOffsetX(), context.getOffsetY());
			inverseTransformPoint(p);
			for (int i = 0; i < bounds.length; i++) {
				if (bounds[i] != null) {
					if (bounds[i].contains(p)) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	
	@Override
	public Object getUserData() {
		return selectedValue;
	}
	
	
	@Override
	public int getWidgetWidth() {
		return 70 + 700;
	}
	
	@Override
	public int getWidgetHeight() {
		return 26;
	}
	
	@Override
	public void collectImages(Set renderHints) {
		
		collectAll(renderHints, icons);

	}
	
	public void setLabels(final String... labels) {
		this.labels = labels;
		// Forces hit areas to be laid out again on the next paint. manyItems is never reset by a
		// later shorter set.
		bounds = null;
		if (this.labels.length > 8) {
			manyItems = true;
		}
	}
	
	public void setColors(Color[] colors) {
		this.colors = colors;
	}
	
	public String[] getLabels() {
		return labels;
	}

	public String[] getSubLabels() {
		return subLabels;
	}

	/**
	 * Indexed in parallel with labels. Hovering a column beyond its length selects nothing.
	 */
	public void setSubLabels(final String... subLabels) {
		this.subLabels = subLabels;
	}
	
	public int[] getOffsets() {
		return offsets;
	}

	public void setOffsets(final int[] offsets) {
		this.offsets = offsets;
	}

	public int[] getFontSizes() {
		return fontSizes;
	}

	public void setFontSizes(final int... fontSizes) {
		this.fontSizes = fontSizes;
	}

	public boolean isHoverable() {
		return hoverable;
	}

	public void setHoverable(final boolean hoverable) {
		this.hoverable = hoverable;
	}

	public int getDefaultFontSize() {
		return defaultFontSize;
	}

	public void setDefaultFontSize(final int defaultFontSize) {
		this.defaultFontSize = defaultFontSize;
	}

	public int getDefaultSpacing() {
		return defaultSpacing;
	}

	public void setDefaultSpacing(final int defaultSpacing) {
		this.defaultSpacing = defaultSpacing;
	}

	public int[] getSpacings() {
		return spacings;
	}

	public void setSpacings(final int... spacings) {
		this.spacings = spacings;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * -1 draws no arrow.
	 */
	public void setSelectedIndex(final int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(final boolean expanded) {
		this.expanded = expanded;
	}
	
}

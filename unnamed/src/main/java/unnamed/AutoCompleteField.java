/*
 * Provides a text input sprite with a list of stored entries painted beneath it, each entry held
 * as { key, display text, last painted bounds }. Painting lays the entries out as icon tiles or as
 * rounded text boxes and records each box's bounds, and dispatchMouseEvent hit-tests those bounds
 * for hover, press and drag reordering. A press on an entry sets focusIndex and shows the
 * SuggestionList popup, whose close box sends an ACTIONTYPE 3 node and removes the entry.
 * Releasing a drag sends the whole new order as an ACTIONTYPE 4 node, and applyAction applies
 * incoming add (2) and remove (3) nodes. Typed text and the "Enter" zone at the right edge go
 * through the SuggestionListener completer.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

//
// A text field with a list of stored entries
// painted below it. Entries can be reordered
// by dragging them; pressing an entry opens a
// popup with its icon and a close box that
// removes the entry.
//
public class AutoCompleteField extends ScaledComponentPane implements ChangeSupplier, TextCallback
{
/**
 * 500 ms converted to nanoseconds, 500,000,000.
 */
public static final long delayNanos = TimeUnit.MILLISECONDS.toNanos(500L);

//styling
private int fontSize = 12;
private final Color whiteColor;
private Color highlightColor;
private final Color redColor;
private final Color borderColor;
private final Color grayColor;
private final Color hintColor;
private final Color enterColor;
private int enterMargin;
private Font enterFont;
private int enterWidth;
/**
 * Set by applyAction when a removed entry's text is put into an empty field; paintSelf then fills
 * the text strip red, and KeyHandler clears the flag on any key event while the canvas can focus
 * this field.
 */
private boolean autoFilled = false;

//entry list styling
private final int maxLines;
/**
 * Outline colour for icon tiles here and for the popup's icon box.
 */
private final Color selectedColor;
/**
 * Fill for text boxes that are idle, meaning not hovered, dragged or focused.
 */
private final Color hoverColor;
/**
 * Fill for hovered, dragged or focused text boxes, and for the drag copy drawn by paintSelection.
 */
private final Color rowColor;
private final Color textColor;
private final Color toolbarColor;

//text field height once the component is taller than the font size
private final int collapsedHeight;
//each entry: { value, display text, bounds of its last painted box }
private final Vector<Object[]> entries;
/**
 * Supplies images, the current screen used to build action nodes, and the session token put into
 * them.
 */
private final ClientContext session;

//various properties
private int contentHeight = 0;
/**
 * Font used for entry text in paintSelf and, through getFont, in the popup.
 */
private Font font;
/**
 * True by default; collapse clears it, so getWidgetHeight stops adding contentHeight and
 * paintEntries stops giving bounds to text entries beyond maxLines rows or the widget height.
 */
private boolean expanded = true;
/**
 * Popup sprite for the focused entry, added to the same canvas in the constructor.
 */
private final SuggestionList listPanel;
private String label;
/**
 * Names the image that iconFor loads from "pics/", so every entry shows the same icon; the grey
 * placeholder text comes from label instead.
 */
private String hintText = "-";
/**
 * Lower bounds on an icon tile's width and height, so smaller icons are centred inside a tile of
 * at least 62 by 62.
 */
private int minWidth = 62;
private int minHeight = 62;

/**
 * Created once by setupCompleter; the callers below check for null before using it.
 */
private SuggestionListener completer = null;
/**
 * Created lazily by asToggler; its action listener either submits the field's text or copies a
 * chosen command into the field.
 */
private TypeAheadListBox model;

/**
 * Carries the HEIGHT property change fired from paintEntries.
 */
private SafePropertyChangeSupport changeSupport = new SafePropertyChangeSupport(this);
/**
 * When true, entries are full-width text boxes and icon tiles are skipped; setCompact also
 * detaches this field as the text field's style handler.
 */
private boolean compact = false;

//indices into entries for hover, drag and popup state, and the pointer shown over the field
private int hoverIndex = -1;
/**
 * Index where a press on an entry started, -1 otherwise; commitPending moves a dragged entry back
 * to it.
 */
private int pressedIndex = -1;
/**
 * Index of the entry being dragged, -1 while no drag is in progress.
 */
private int selectedIndex = -1;
/**
 * Index of the pressed entry; the popup reads it through getSelectedIndex to decide whether to
 * show.
 */
private int focusIndex = -1;
/**
 * Cursor that paintSelf applies; dispatchMouseEvent sets it to a hand over entries and the Enter
 * zone.
 */
private Cursor pointerCursor;
/**
 * Last mouse point in local coordinates; paintSelection draws the dragged entry's copy there.
 */
private Point2D lastPoint = null;

/**
 * Anchor sprite given to the TypeAheadListBox.
 */
public Sprite scrollFrame = new AnchoredSprite(0, this) {
	@Override
	public int getWidgetHeight()
	{
		// Twice the text field's height minus the anchor's height; for a 20-pixel field and a
		// 15-pixel anchor this gives 25.
		return (AutoCompleteField.this.getTextField().getHeight() << 1) - anchor.getWidgetHeight();
	}
};

/**
 * Order matters: setupCompleter runs before the colour fields are set and needs asToggler to have
 * built model first, and setCompact runs last, after listPanel exists.
 */
public AutoCompleteField(int depth, String name, SpriteCanvas canvas, ClientContext session) {
	super(depth, canvas, name, depth, depth, new MirroredTextField("", canvas));

this.session = session;
		// fontSize is still its initial 12 here, because field initializers run before the
		// constructor body.
		getTextField().setFont(AppletUtils.getDefaultFont(false, false, fontSize));
		getTextField().addKeyListener(new KeyHandler());
		this.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
	getTextField().setForeground(Color.black);
 	getTextField().setBackground(Color.black);
		  // Builds model and the completer before any entries or the popup exist.
		  setupCompleter();
	
	whiteColor = Color.white;
	highlightColor = whiteColor;
	redColor = Color.red;
	borderColor = new Color(133, 150, 174);
	grayColor = new Color(174, 174, 174);
	hintColor = grayColor;
	
	enterColor = new Color(1, 1, 255);
	enterMargin = 4;
	enterFont = AppletUtils.getDefaultFont(true, false, 12);
	// Measured once; paintSelf right-aligns the "Enter" label with it, and dispatchMouseEvent uses
	// it to size the Enter hit zone.
	enterWidth = TextUtils.measureWidth("Enter", enterFont);
	
	maxLines = 3;
	selectedColor = new Color(164, 164, 255);
	hoverColor = new Color(218, 218, 255);
	rowColor = new Color(175, 175, 255);
	textColor = Color.black;
	toolbarColor = new Color(203, 210, 221);
	
	// Height that componentResized gives the text field once the widget is taller than fontSize.
	collapsedHeight = 17;
	entries = new Vector<Object[]>();
		
		// The popup must live on the same canvas as this field so it can be painted and receive
		// mouse events.
		listPanel = new SuggestionList(depth, this);
		canvas.addSprite(this.listPanel);
		// Reapplies the default false so this field is registered as the MirroredTextField's style
		// handler.
		this.setCompact(this.compact);
		
}

	/**
	 * Clears expanded: getWidgetHeight then reports only the base height, and paintEntries no
	 * longer fires HEIGHT changes.
	 */
	public void collapse()
	{
		expanded = false;
	}
	/**
	 * Creates model only on the first call, so later calls keep the same list box and listener.
	 */
	public void asToggler()
	{
		if ( model == null )
		{
				model = new TypeAheadListBox(scrollFrame, new String[0], new String[0], new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e)
					{
					  String identifier = e.getActionCommand();
					  // A null action command submits the current field text, but only when the
					  // completer reports it usable; any other command is copied into the text
					  // field.
					  if ( identifier == null )
					  {
					   if ( AutoCompleteField.getCompleter(AutoCompleteField.this).isUsable(AutoCompleteField.this.getTextField().getText()) )
					   {
			      				AutoCompleteField.getCompleter(AutoCompleteField.this).sendValue(AutoCompleteField.this.getTextField().getText());
					   }
					   
					  }
					  else
					  {
						AutoCompleteField.this.getTextField().setText(identifier);
					  }

					}
				});
		}
	}
	/**
	 * On detaching (canvas null) from an existing parent, it first sends the completer's suggest
	 * response to the old parent's event sink, because after super.setParent the old canvas is no
	 * longer reachable through getParent.
	 */
	@Override
	public void setParent(SpriteCanvas canvas) 
	{
          SpriteCanvas oldValue = getParent();
          if (canvas == null)
          {
           if ( (oldValue != null) && (this.completer != null) )
           {
            this.completer.sendSuggestResponse(oldValue.getEventSink(), this.completer);
           }
          }
          super.setParent(canvas);
	}
	/**
	 * Builds model first, since the SuggestionListener is constructed with it, then registers the
	 * listener for key events on the text field, stores it as completer and sends the first
	 * suggest request.
	 */
	private final void setupCompleter()
	{
	 	asToggler();
		SuggestionListener listener = new SuggestionListener(model, this.session, this, 50);
		getTextField().addKeyListener(listener);
		this.completer = listener;
		listener.sendSuggestRequest(this.session, this.completer);
	}
	/**
	 * Replaces all entries with each node's STRING_VALUE, used as both key and display text; every
	 * element must be a ConfigNode or the cast throws ClassCastException, and case-insensitive
	 * duplicates are dropped by addEntry.
	 */
	public void loadHistory(Vector nodes)
	{
		clearEntries();
		Iterator iter = nodes.iterator();
		while(iter.hasNext())
		{
			ConfigNode node = (ConfigNode)iter.next();
			String value = node.getString("STRING_VALUE");
			
			this.addEntry(value,value);
		}
	}
	/**
	 * Null text is ignored. Indices are reset because positions may shift, and text that equals an
	 * existing key ignoring case is rejected, so adding "apple" after "Apple" changes nothing. New
	 * entries start with null bounds until the next paint.
	 */
	public void addEntry(String text, String value) 
	{
              if (text == null)
              {
                        return ;
              }
		this.focusIndex = -1;
		this.hoverIndex = -1;
		this.selectedIndex = -1;
	int k = 0;
	while(k < this.entries.size())
	{
                        Object[] vector = this.entries.elementAt(k);
                        // Matching here ignores case, while removeEntry matches with equals, so
                        // case matters there.
                        if( text.equalsIgnoreCase( (String)vector[0]) )
                        {
                                return; //if two values are the same, I don't want them in the list twice
                        }
                        k++;
            }
            
            Object[] values = new Object[3];
            values[0] = text;
            values[1] = value; 
            values[2] = null;
            this.entries.addElement(values);
            
            
	}
	/**
	 * Replaces the entry at index without a duplicate check and clears its bounds; an index
	 * outside the list makes Vector.setElementAt throw ArrayIndexOutOfBoundsException.
	 */
	public void setEntry(int index, String text, String value) 
	{
              if (text == null)
              {
                        return ;
              }
		this.focusIndex = -1;
		this.hoverIndex = -1;
		this.selectedIndex = -1;
		
		Object[] values = new Object[3];
		
		
		values[0] = text;
		values[1] = value;
		values[2] = null;
		this.entries.setElementAt(values, index);
	}
        /**
         * Empties the list and resets every index into it, so no hover, drag or popup state refers
         * to a removed slot.
         */
        public void clearEntries()
        {
                this.entries.clear();
                this.focusIndex = -1;
                this.hoverIndex = -1;
                this.selectedIndex = -1;
        }
        
	/**
	 * Removes every entry whose key equals value exactly, resetting the indices on each hit.
	 */
	public void removeEntry(String value)
	{
                if (value == null)
                {
                        return ;
                }
		for (int k = 0; k < this.entries.size(); k++)
		{
			Object[] entry = entries.elementAt(k);
			if (value.equals(entry[0]))
			{
					this.focusIndex = -1;
					this.hoverIndex = -1;
					this.selectedIndex = -1;
					entries.removeElementAt(k);
					// Steps back so the element shifted into slot k is tested next: removing "b"
					// from [a, b, c] at k=1 moves c to slot 1, and k-- followed by k++ checks slot
					// 1 again.
					k--;
			}
		}
	}
        
        
	/**
	 * Loads "pics/" plus hintText on every call, so with the default hintText the path is
	 * "pics/-"; painting and the popup's size both call it.
	 */
	public AnimatedImage iconFor()
	{
		return this.session.loadImage("pics/" + this.getHintText(), this.getParent() );
		
	}
        
	public void setLabel(String lbl) {
            this.label = lbl;
        }

        public String getLabel() {
            return this.label;
        }

        /**
         * Paints the background, the text strip, the entries, the text field with its placeholder,
         * the Enter label and, during a drag, the dragged entry's copy, in that order so later
         * parts draw on top.
         */
        @Override
        public void paintSelf(GraphicsContext gx) {
            SpriteCanvas parent = getParent();
            if (parent == null) {
                return;
            }
            // When the canvas cannot focus this field, focusIndex is reset, which also hides the
            // popup on its next paint.
            boolean shouldPaint = parent.canFocus(this);
            if (!shouldPaint) {
                focusIndex = -1;
            }
            Graphics2D g2d = gx.getGraphics();
            if (pointerCursor != null) {
                gx.setCursor(pointerCursor);
            }
            g2d.setColor(whiteColor);
            g2d.fillRect(0, 0, this.getWidgetWidth(), getWidgetHeight());
            // If the field is neither auto-filled nor focusable, the colour is still white from
            // the background fill, so the strip stays white.
            if (autoFilled) {
                g2d.setColor(redColor);
            } else if (parent.canFocus(this)) {
                g2d.setColor(highlightColor);
            }
            g2d.fillRect(0, 0, this.getWidgetWidth(), getTextField().getHeight());
            g2d.setColor(toolbarColor);
            g2d.drawLine(0, getTextField().getHeight() , this.getWidgetWidth(), getTextField().getHeight());
            g2d.setColor(borderColor);
            g2d.drawRect(0, 0, this.getWidgetWidth(), getWidgetHeight());
            // Intersects with the existing clip's bounding box so nothing drawn below spills over
            // the one-pixel border.
            Shape oldClip = g2d.getClip();
            if (oldClip == null) {
                g2d.setClip(new Rectangle(1, 1, getWidgetWidth() - 2, getWidgetHeight() - 2));
            } else {
                Rectangle newClip = new Rectangle(1, 1, getWidgetWidth() - 2, getWidgetHeight() - 2);
                g2d.setClip(newClip.intersection(oldClip.getBounds()));
            }
            g2d.setFont(this.font);
            FontMetrics fm = g2d.getFontMetrics();
            int h = fm.getHeight();
            int offset = 2;
            int descent = fm.getDescent();
            // Row height with two descents of spacing: a 15-pixel line with a descent of 3 gives
            // 21.
            int textHeight = h + offset * descent;
            // alteredWidth is the text inset inside a box, allowedWidth the gap between boxes, and
            // padding the vertical gap between rows.
            int alteredWidth = 5;
            int allowedWidth = 5;
            int padding = 5;
            int y = textHeight;

            paintEntries(g2d, fm, h, y, alteredWidth, allowedWidth, padding);

            // Shifts the text field 5 pixels right, matching the 5-pixel left inset that
            // componentResized leaves.
            g2d.translate(alteredWidth, 0);

            g2d.setColor(getTextField().getForeground());
            getTextField().paint(gx.getGraphics());
            // The label is drawn as a placeholder only while the field is empty.
            if (getTextField().getText().length() == 0 && this.getLabel() != null) {
                g2d.setColor(hintColor);
                g2d.drawString(this.getLabel(), 0, fm.getAscent() + 2);
            }
            g2d.translate(-alteredWidth, 0);
            // Centres the label vertically on the strip: a 20-pixel field with a 10-pixel ascent
            // gives a baseline at 10 + 5 = 15.
            if (shouldPaint) {
                g2d.setColor(enterColor);
                g2d.setFont(enterFont);
                g2d.drawString("Enter", getWidgetWidth() - enterMargin - enterWidth, getTextField().getHeight() / 2 + g2d.getFontMetrics().getAscent() / 2);
            }
            // The dragged copy is drawn only while a drag index is in range and a mouse point is
            // known.
            if (((selectedIndex > -1) && (selectedIndex < entries.size())) && lastPoint != null) {
                paintSelection(g2d, fm, textHeight, alteredWidth, allowedWidth);
            }
        }

        /**
         * Lays the entries out as icon tiles from the left until one would pass the right edge;
         * from then on that entry and all later ones flow as text boxes, wrapping to new rows.
         * Every laid-out entry gets its bounds rewritten here, and those bounds drive hit testing
         * in dispatchMouseEvent and the popup's close box. It also measures how far the boxes
         * reach below the base height.
         */
        private final void paintEntries(Graphics2D g2d, FontMetrics fm, int h, int rowHeight, int alteredWidth, int allowedWidth, int padding) {
            boolean shouldPaint = !compact;
            //icon entries are laid out from iconX, text entries from x
            int iconX = 8;
            int x = 8;
            // Tiles start 8 pixels below the text strip and text rows 16 pixels below it.
            int markY = getTextField().getHeight();
            int iconY = markY + 8;
            int y = iconY + 8;
            int rows = 0;
            int max = 0;
            for (int i = 0; i < this.entries.size(); i++) {
                Object[] values1 = this.entries.elementAt(i);
                String value = values1[1].toString();
                // Bounds are created lazily, so entries added since the last paint cannot be hit
                // until they are painted.
                if (values1[2] == null) {
                    values1[2] = new Rectangle();
                }
                Rectangle rec = (Rectangle) values1[2];

                              if (shouldPaint)
                              {
                                g2d.setColor(this.selectedColor);
                                AnimatedImage icon = iconFor();
                                // Right edge of this tile: with iconX 8 and a 40-pixel icon, 8 +
                                // max(40, 62) + 4 = 74; if the widget is 70 wide, text layout
                                // takes over.
                                int requiredWidth = iconX + Math.max(icon.getWidth(null), this.minWidth) + 4;
                                if (requiredWidth > getWidgetWidth()) {
                                        //no room for icons: lay this entry out again as text
                                        shouldPaint = false;
                                        // The loop's i++ brings i back to this entry, so it is
                                        // laid out again as text.
                                        i--;
                                }
                                else
                                {
                                  int w = Math.max(icon.getWidth(null), 0) + 4;
                                  int h1 = icon.getHeight(null);
                                  // Baseline of the first label line, below the tile.
                                  int textY = iconY + 4 + Math.max(h1, minHeight) + h;
                                  
                                  int fixedWidth = Math.max(icon.getWidth(null), minWidth) + 4;
                                  int fixedHeight = Math.max(icon.getHeight(null), minHeight);
                                  
                                    // Centres a narrow icon in its tile: a 40-pixel icon gives w =
                                    // 44 and fixedWidth = 66, so imgX = iconX + 11.
                                    int imgX = (fixedWidth <= w) ? iconX : iconX + ((fixedWidth - w) / 2);
                                    int imgY = (fixedHeight <= h1) ? iconY : iconY
                                             + ((fixedHeight - h1) / 2);
                                    
                                    g2d.drawRect(imgX - 2, imgY - 2, w, h1 + 4);
                                      g2d.drawImage(icon.getDisplayImage(), imgX, imgY, null);
                                
                                g2d.setColor(textColor);
                                // The label is wrapped to at most three lines, each centred under
                                // the tile.
                                String[] lines = TextUtils.wrapLinesLimited(value, fixedWidth, g2d.getFont(), fm, 3, "...");
                                for (int k = 0; k < lines.length; k++) {
                                        int stringWidth = fm.stringWidth(lines[k]);
                                        g2d.drawString(lines[k], iconX + fixedWidth / 2 - stringWidth / 2, textY + k * h);
                                }
                                
                                rec.x = iconX - 2;
                                rec.y = iconY - 2;
                                // Bounds run from the tile's top to the baseline of the last label
                                // line.
                                rec.width = Math.max(w, minWidth);
                                rec.height = textY + h * (lines.length - 1) - rec.y;
                                y = Math.max(y, textY + h * lines.length);
                                // The next tile starts 10 pixels after this tile's right edge.
                                iconX = requiredWidth + 10;
                                // Reach below the base height, plus an 8-pixel margin.
                                max = Math.max(max, 8 + rec.y + rec.height - height);
                                }
                              }
                else 
                {
                                String temp = value;
                                String[] lines = null;
                                int w = fm.stringWidth(value);
                                // Non-compact boxes are the text width plus the inset on both
                                // sides; compact boxes take the full widget width.
                                w = compact ? getWidgetWidth() : w + (alteredWidth << 1);
                                if (x + w > getWidgetWidth()) {
                                            if( compact )
                                            {
                                              			// In compact mode every entry after the first starts
                                              			// a new row, and the text is wrapped to the
                                              			// remaining width; rowHeight then grows with the
                                              			// line count, for example two 15-pixel lines with
                                              			// padding 5 give 40, and that height carries over to
                                              			// later entries.
                                              			if( i != 0 )
                                              			{
                                              			y += rowHeight + padding;
                                              			x = 8;
                                              			}
                                              			
                                                  		lines = TextUtils.wrapLinesLimited(value, getWidgetWidth() - (x + allowedWidth + 2 * alteredWidth), g2d.getFont(), fm, 1000, "...");
                                  						rowHeight = lines.length * h + padding * lines.length;
                                  						rows += lines.length;
                                            }
                                            else if (x != 8) 
                                            {
                                                x = 8;
                                                rows++;
                                                y += rowHeight + padding;
                                            }

                                            if (x + w > getWidgetWidth()) {
                                                String ellipsis = "...";
                                                // Available width is the widget width less x, the
                                                // gap, both insets and the ellipsis: at width 200
                                                // and x 8 this is 177 minus the ellipsis width.
                                                temp = TextUtils.truncateToWidth(value, getWidgetWidth() - (x + allowedWidth + 2 * alteredWidth) - fm.stringWidth(ellipsis), ellipsis, fm);
                                                int newWidth = fm.stringWidth(temp);
                                                w = newWidth + (alteredWidth << 1);
                                            }
                                        }

                                if (compact) {
                                    w = getWidgetWidth() - (allowedWidth + 2 * alteredWidth);
                                }
                                // Only while collapsed: once maxLines rows are used or the next
                                // row would pass the widget height, every remaining entry loses
                                // its bounds, so clicks miss it, and the loop ends with i at the
                                // list size.
                                if (!this.expanded && (rows >= this.maxLines || y + rowHeight >= getWidgetHeight())) {
                                    //no room left: the remaining entries get no bounds
                                    for (; i < entries.size(); i++) {
                                        Object[] b = entries.elementAt(i);
                                        b[2] = null;
                                    }
                                } else {
                                    // Hovered, dragged and focused boxes use rowColor; idle ones
                                    // use hoverColor.
                                    Color color1 = (hoverIndex != i && selectedIndex != i
                                            && focusIndex != i)
                                            ? hoverColor : rowColor;
                                    GraphicsUtil.drawRoundedBoxSafely(g2d, color1, color1, x, y - fm.getAscent(), w, rowHeight, 14);

                                    g2d.setColor(textColor);

                                    if (lines != null) {
                                        for (int k = 0; k < lines.length; k++) {
                                            // Wrapped lines are spaced a line height plus padding
                                            // apart.
                                            g2d.drawString(lines[k], x + alteredWidth, y + fm.getDescent() + k * h + k * padding);
                                        }
                                    } else {
                                        g2d.drawString(temp, x + alteredWidth, y + fm.getDescent());
                                    }
                                    
                                    rec.x = x;
                                    rec.y = y - fm.getAscent();
                                    rec.width = w;
                                    rec.height = rowHeight;
                                    // The next box starts after this box and the gap.
                                    x = x + w + allowedWidth;
                                    // Reach below the base height, plus a 4-pixel margin.
                                    max = Math.max(max, 4 + rec.y + rec.height - height);
                                }
                }
            }
            
            // The HEIGHT event carries the old getWidgetHeight and the new height + max. contentHeight
            // is updated after the event so that the old value is still reported.
            if (expanded && max != contentHeight) {
                changeSupport.firePropertyChange(new PropertyChangeEvent(this, "HEIGHT", new Integer(getWidgetHeight()), new Integer(height + max)));
                contentHeight = max;
                // Repaints so the layout is redone at the new height.
                requestRepaint();
            }
        }

        /**
         * Draws a copy of the dragged entry's box at the last mouse point, truncated if it would
         * pass the right edge, then overwrites that entry's bounds with the copy's size, placing x
         * at the copy's right edge plus the gap.
         */
        private final void paintSelection(Graphics2D g2d, FontMetrics fm, int rowHeight, int alteredWidth, int allottedWidth) {
            Object[] values1 = this.entries.get(selectedIndex);
            String value = values1[1].toString();
            Rectangle rec = (Rectangle) values1[2];
            int pointX = (int) this.lastPoint.getX();
            String text = value;
            int width = fm.stringWidth(value);
            width += (alteredWidth << 1);
            // At pointX 150 with an 80-pixel box in a 200-pixel widget, the text is cut to 200 -
            // (150 + 5 + 10) = 35 pixels.
            if (pointX + width > getWidgetWidth()) {
                text = TextUtils.truncateText(value, getWidgetWidth() - (pointX + allottedWidth + 2 * alteredWidth), g2d.getFont(), "...");
                width = fm.stringWidth(text);
                width += (alteredWidth << 1);
            }
            int pointY = (int) this.lastPoint.getY();
            Color base = this.rowColor;
            TextLabel2.drawHighlightBox(g2d, base, base, pointX, pointY - fm.getAscent(), width, rowHeight);
            g2d.setColor(textColor);
            g2d.drawString(text, pointX + alteredWidth, pointY + fm.getDescent());
            int right = pointX + width + allottedWidth;
            rec.x = right;
            rec.y = pointY - fm.getAscent();
            rec.width = width;
            rec.height = rowHeight;

        }

	@Override
	public boolean isFocusable()
	{
            // setupCompleter runs only while no completer exists, so repeated calls add no
            // further key listeners or suggest requests.
            if (this.completer == null)
            {
                setupCompleter();
            }
		// Focusability follows the type-ahead model's active flag.
		return this.model.active;
	}
	@Override
	public boolean hasValue()
	{
	  // Always reports a value, whatever the field holds.
	  return true;
	}
	/**
	 * Hit-tests the entries' last painted bounds to handle hover, press and drag reordering; with
	 * no drag in progress, the x position chooses between the Enter zone and the text field.
	 * Leaving the widget undoes any unfinished drag through commitPending.
	 */
	@Override
	public void dispatchMouseEvent(MouseEvent me)
	{
		Point2D point = toLocalPoint2D(me.getX(), me.getY());
		this.lastPoint = point;

		int selectedValue = -1;
		Cursor cur = null;
		// The loop does not stop at the first hit, so with overlapping bounds the last matching
		// entry wins, except that a press returns at once.
		for (int d = 0; d < this.entries.size(); d++)
		{
			Object[] values1 = this.entries.elementAt(d);
			Rectangle bounds = (Rectangle) values1[2];
			if (bounds != null && bounds.contains(point))
			{
				cur = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
				this.hoverIndex = d;
				selectedValue = d;
				// A press on an entry focuses it, records the drag origin and shows the popup,
				// then returns so the press never reaches the text field or the Enter zone.
				if (this.selectedIndex == -1 && me.getID() == MouseEvent.MOUSE_PRESSED)
				{
					this.focusIndex = d;
					this.pressedIndex = d;
                    this.listPanel.show();
                                        return;
				}
				// The first drag event starts a drag from the pressed entry; if the press missed
				// every entry, pressedIndex is -1 and no drag starts.
				if (this.selectedIndex == -1 && me.getID() == MouseEvent.MOUSE_DRAGGED)
				{
					this.selectedIndex = this.pressedIndex;
				}
			}
		}

		// dragged past the last entry: snap to the end of the list
		if (selectedValue == -1 && this.entries.size() > 0 && me.getID() == MouseEvent.MOUSE_DRAGGED)
		{
			int finalIndex = this.entries.size() - 1;
			Object[] finalElement = this.entries.elementAt(finalIndex);
			Rectangle finalRectangle = (Rectangle) finalElement[2];
			// Snapping needs the pointer right of and below the last entry's top-left corner.
			if (finalRectangle != null && finalRectangle.x < point.getX() && finalRectangle.y < point.getY())
			{
			 selectedValue = finalIndex;
			}
		}
		this.pointerCursor = cur;
		this.hoverIndex = selectedValue;
		if (this.selectedIndex > -1 && this.selectedIndex == selectedValue && me.getID() == MouseEvent.MOUSE_DRAGGED)
		{
			// still dragging over its own slot
			return;
		}
		
		if (this.selectedIndex > -1)
		{
			this.pointerCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			// move the dragged entry to the slot under the pointer
			if (selectedValue > -1)
			{
			// Moves the dragged entry to the hovered slot: dragging A from [A, B, C] over slot 2
			// removes it, giving [B, C], then inserts it at 2, giving [B, C, A], and every index
			// becomes 2.
			Object o = this.entries.elementAt(this.selectedIndex);
				Object[] d = (Object[]) o;
					this.entries.removeElementAt(this.selectedIndex);
					this.entries.insertElementAt(d, selectedValue);
					this.hoverIndex = selectedValue;
					this.selectedIndex = selectedValue;
					this.focusIndex = selectedValue;

			}
			
			// On release the drag ends in place, the popup is shown and the new order is sent
			// through saveActions; selectedIndex is now -1, so the commitPending on MOUSE_EXITED
			// cannot undo it.
			if (MouseEvent.MOUSE_RELEASED == me.getID())
			{
				this.selectedIndex = -1;
				this.hoverIndex = selectedValue;
				this.listPanel.show();
				this.saveActions();
			}
		}
		else if (this.selectedIndex <= -1 || (me.getID() != MouseEvent.MOUSE_DRAGGED && me.getID() != MouseEvent.MOUSE_MOVED))
		{
			// With a 200-pixel widget, enterMargin 4 and enterWidth 30, x above 196 gets the
			// default cursor and x from 167 to 196 is the Enter zone.
			if ((point.getX()) > this.getWidgetWidth() - this.enterMargin)
			{
				this.pointerCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
			}
			else if (point.getX() > this.getWidgetWidth() - this.enterWidth - this.enterMargin)
			{
				// Runs on every event in the zone, including moves, so any pending drag state is
				// cleared.
				this.commitPending();
				this.pointerCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);


				// Only a press with non-blank text submits, and only when the completer reports
				// the text usable.
				if (me.getID() == MouseEvent.MOUSE_PRESSED && this.completer != null && 
				  ( (this.getTextField().getText() != null) && (this.getTextField().getText().trim().length() > 0) ) )
				{
				  if( this.completer.isUsable(this.getTextField().getText()) )
				  {
				      this.completer.sendValue(this.getTextField().getText());
				  }
				  
				}
			}
			else
			{
				this.commitPending();
				super.dispatchMouseEvent(me);
			}
		}
		if (MouseEvent.MOUSE_EXITED == me.getID())
		{
                  this.commitPending();
		}
	}
        /**
         * Puts an entry dragged away from its starting slot back there: pressed at 0 and now at 2,
         * [B, C, A] becomes [B, C], then [A, B, C]. Both drag indices are cleared in every case.
         */
        public void commitPending()
        {
                if( (this.pressedIndex > -1) && ( (this.selectedIndex > -1) && (this.selectedIndex != this.pressedIndex) ) )
                {
                          // put the dragged entry back where the drag started
                          Object d = this.entries.elementAt(this.selectedIndex);
                          Object[] o = (Object[]) d;
                          this.entries.removeElementAt(this.selectedIndex);
                          this.entries.insertElementAt(o, this.pressedIndex);
                }
                this.pressedIndex = -1;
                this.selectedIndex = -1;
        }
	@Override
	public int getWidgetHeight()
	{
		// Entry height is added only while expanded.
		int extra = expanded ? contentHeight : 0;
		return height + extra;
	}
	/**
	 * Derives the new font from the text field's current font; fontSize is also the threshold that
	 * componentResized compares the height against.
	 */
	public void setFontSize(int s)
	{
		Font temp0 = getTextField().getFont();
		
		temp0 = temp0.deriveFont((float)s);
		this.getTextField().setFont(temp0);
		this.fontSize = s;
	}
	/**
	 * Fill for the text strip while the field is focusable and not auto-filled.
	 */
	public void setHighlightColor(Color color)
	{
		this.highlightColor = color;
	}
	public void setTextColor(Color color)
	{
		getTextField().setForeground(color);
	}
	/**
	 * Reads STRING_VALUE from the W2E_ENTRY child. ACTIONTYPE 2 adds it as both key and display
	 * text; ACTIONTYPE 3 removes it and, if the field is empty, puts the text into the field and
	 * marks it auto-filled. Other types are ignored.
	 */
	public void applyAction(ConfigNode node)
	{
		ConfigNode node1 = node.getChild("W2E_ENTRY");
		
		String text = node1.getString("STRING_VALUE");
		
		if (node.getInt("ACTIONTYPE") == 2)
		{
			this.addEntry( text, text);
		}
		else if (node.getInt("ACTIONTYPE") == 3)
		{
			this.removeEntry(text);
			if ("".equalsIgnoreCase( this.getTextField().getText() ) )
			{
				this.getTextField().setText(text);
				autoFilled = true;
			}
		}
	}

        /**
         * Sends the current order as one W2E_ACTIONLIST node with ACTIONTYPE 4 and the session
         * token as OWNER_NICK, calling putChild with one W2E_ENTRY per entry that carries this
         * field's name and the entry's key.
         */
        private final void saveActions()
        {
                ConfigNode currentActionNode = this.session.getCurrentScreen().createNode("W2E_ACTIONLIST");
                currentActionNode.putString("OWNER_NICK", this.session.getSessionToken());
                currentActionNode.putInt("ACTIONTYPE", 4);
                Iterator iter = this.entries.iterator();
                while(iter.hasNext())
                {
                        Object[] values1 = (Object[]) iter.next();
                        ConfigNode entryNode = this.session.getCurrentScreen().createNode("W2E_ENTRY");
                        entryNode.putString("STRING_ID", this.getName());
                        entryNode.putString("STRING_VALUE", (String)values1[0]);
                        currentActionNode.putChild("W2E_ENTRY", entryNode);
                }
                this.session.showScreen(currentActionNode);
        }
        /**
         * Changes the image that iconFor loads for every entry and for the popup.
         */
        public void setHintText(String text1)
        {
          this.hintText = text1;
        }
        public String getHintText()
        {
          return this.hintText;
        }
	/**
	 * Registers this field as the MirroredTextField's style handler only when compact is off, and
	 * clears it when compact is on.
	 */
	public void setCompact(boolean enabled)
	{
		this.compact = enabled;
		if (getTextField() instanceof MirroredTextField)
		{
			((MirroredTextField) getTextField()).setStyleHandler( enabled ? null : this);
		}
		
	}
	/**
	 * Exposes the support that paintEntries fires HEIGHT changes on.
	 */
	@Override
	public PropertyChangeSupport changeSupport()
	{
		return changeSupport;
	}
 /**
  * Casts the component handed to the superclass constructor, which the constructor creates as a
  * MirroredTextField.
  */
 public TextInput getTextField()
 {
  return (TextInput)getComponent();
 }
        
	@Override
	public void onSecond(String value)
	{
		if (this.completer != null)
		{
			this.completer.sendValue(value);
		}
	}
	@Override
	public void onFirst(String suggestion)
	{
		if (this.completer != null)
		{
			this.completer.sendValue(suggestion);
		}
	}
	@Override
	public void onThird(String value)
	{
		if (this.completer != null)
		{
			this.completer.sendValue(value);
		}
	}
        @Override
        public void componentResized(ComponentEvent ce)
        {
                // Leaves 5 pixels at each side plus the Enter label and margin: width 200 with
                // enterWidth 30 and enterMargin 4 gives 156.
                int contentWidth = this.width - 5 - this.enterWidth - this.enterMargin - 5;
                // With fontSize 12 and height 62 the field becomes 17 high; otherwise it keeps its
                // current height.
                int componentHeight = this.height > this.fontSize ? this.collapsedHeight : getTextField().getHeight();
                getTextField().setSize(contentWidth, componentHeight);
        }
	/**
	 * Every key event while the canvas can focus the owner clears autoFilled, so the red strip set
	 * by applyAction goes away as soon as typing starts.
	 */
	private class KeyHandler implements KeyListener
	{
		private KeyHandler() {
		}
		@Override
		public void keyPressed(KeyEvent e)
		{
			SpriteCanvas parent = AutoCompleteField.this.getParent();
			if (parent != null && parent.canFocus(AutoCompleteField.this))
			{
				AutoCompleteField.setAutoFilled(AutoCompleteField.this, false);
			}
		}
		@Override
		public void keyReleased(KeyEvent e)
		{
			SpriteCanvas parent = AutoCompleteField.this.getParent();
			if (parent != null && parent.canFocus(AutoCompleteField.this))
			{
				AutoCompleteField.setAutoFilled(AutoCompleteField.this, false);
			}
		}
		@Override
		public void keyTyped(KeyEvent e)
		{
	  SpriteCanvas parent = AutoCompleteField.this.getParent();
			if (parent != null && parent.canFocus(AutoCompleteField.this))
			{
				AutoCompleteField.setAutoFilled(AutoCompleteField.this, false);
			}
		}
	}
	/**
	 * Shows the focused entry's icon, up to three wrapped lines of its display text and a close
	 * box, and hides itself while no entry is focused. The close box's bounds are saved during
	 * paint for hit testing, and a click or release inside it sends an ACTIONTYPE 3 removal and
	 * removes the entry locally.
	 */
	private class SuggestionList extends Sprite
	{
		public final AutoCompleteField owner;
		/**
		 * padding is the horizontal shift applied to all popup drawing.
		 */
		public int offsetX, offsetY, padding = 13;
		/**
		 * When clipped is true the clip is removed and every point counts as inside; when
		 * clipToBounds is true the clip is widened horizontally and hits are limited to the hit
		 * area's vertical band.
		 */
		public boolean clipped;
		public boolean clipToBounds;
                /**
                 * bounds of the close box
                 */
		public Rectangle bounds;
		/**
		 * Bottom of the last text line from the latest paint. While it is 0, getWidgetHeight estimates
		 * from the icon size.
		 */
		public int contentBottom = 0;
		
		/**
		 * Icon from the latest paint, reported by collectImages; it stays null until the first
		 * paint.
		 */
		private AnimatedImage icon;
                
		private SuggestionList(int depth, AutoCompleteField owner)
		{
		// Depth is one more than the owner's.
		super(depth + 1);
			this.owner = owner;
			this.clipped = false;
			this.clipToBounds = true;
			this.bounds = new Rectangle();
		}
		@Override
		public void paintSelf(GraphicsContext gx)
		{
			// Offsets are reset on every paint; show, getWidgetWidth and getWidgetHeight read
			// them.
			this.offsetX = 4;
            this.offsetY = 4;
            if (AutoCompleteField.getSelectedIndex(owner) < 0)
		{
			// hide the popup
				this.addStep(new Keyframe(0, 0, 0, 1.0F, 0.0F, 0, false));
				return;
		}
			Graphics2D g2d = gx.getGraphics();
			Shape oldClip = g2d.getClip();
			if ( clipped)
			{
				g2d.setClip(null);
			}
			else if (clipToBounds)
			{
				// Keeps the old clip's vertical extent but drops the horizontal limit, so drawing
				// may extend to either side.
				Rectangle newClip = new Rectangle(oldClip.getBounds());
				newClip.x = 0; newClip.width = Integer.MAX_VALUE;
				g2d.setClip(newClip);
			}
			g2d.setFont(AutoCompleteField.getFont(owner));
			g2d.setColor(AutoCompleteField.getTextColor(owner));
			Vector entries = AutoCompleteField.getEntries(owner);
			int selectedIndex = AutoCompleteField.getSelectedIndex(owner);
			Object[] values = (Object[]) entries.elementAt(selectedIndex);
			String value = values[1].toString();
			this.icon = this.owner.iconFor();
			
			g2d.translate(padding, 0);
			FontMetrics fm = g2d.getFontMetrics();
			int lineHeight = fm.getHeight();
			// First text baseline, below the icon box.
			int textY = 6 + icon.getHeight(null) + lineHeight;
			int boxWidth = icon.getWidth(null) + 4;
			int imgX;
			// A narrow icon is centred: a 40-pixel icon gives boxWidth 44, and with minWidth 62
			// imgX = 2 + 9 = 11.
			if (boxWidth >= AutoCompleteField.getMinWidth(AutoCompleteField.this))
			{
				imgX = 2;
			}
			else
			{
				imgX = 2 + (AutoCompleteField.getMinWidth(AutoCompleteField.this) - boxWidth) / 2;
			}
			int textWidth = Math.max(boxWidth, AutoCompleteField.getMinWidth(AutoCompleteField.this));
			g2d.setColor(AutoCompleteField.getWhiteColor(owner));
			g2d.fillRect(imgX - 2, 0, boxWidth, this.icon.getHeight(null) + 4);
			g2d.setColor(AutoCompleteField.getSelectedColor(owner));
			g2d.drawRect(imgX - 2, 0, boxWidth, this.icon.getHeight(null) + 4);
			g2d.drawImage(this.icon.getDisplayImage(), imgX, 2, null);
			g2d.setColor(AutoCompleteField.getTextColor(owner));
			String[] lines = TextUtils.wrapLinesLimited(value, textWidth, g2d.getFont(), fm, 3, "...");
			int textLeft = 0;
			for (int k = 0; k < lines.length; k++)
			{
				int stringWidth = fm.stringWidth(lines[k]);
				g2d.drawString(lines[k], imgX + boxWidth / 2 - stringWidth / 2, textY + k * lineHeight);
				if (textLeft == 0)
				{
					// The x of the first line, which anchors the close box.
					textLeft = imgX + boxWidth / 2 - stringWidth / 2;
				}
				if (k == lines.length - 1)
				{
					// Bottom of the last line, which getWidgetHeight reports from now on.
					contentBottom = textY + k * lineHeight + lineHeight;
				}
			}

			// close box left of the first text line
			Color white = Color.white;
			Color gray = new Color(137, 137, 137);
			// The close box is a 14 by 14 square centred on the first line's middle, 13 pixels
			// left of that line.
			int centerY = textY - fm.getAscent() / 2;
			int closeX = textLeft - 13;
			this.bounds.x = closeX - 5;
			this.bounds.y = centerY - 6;
			this.bounds.width = 14;
			this.bounds.height = 14;
			TextLabel2.drawHighlightBox(g2d, white, gray, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
			// Adds the translation back, because hits are tested in untranslated local
			// coordinates.
			this.bounds.x = this.bounds.x + padding;
			g2d.setColor(new Color(137, 137, 137));
			// The cross is drawn as three parallel pairs of 5-pixel diagonals, making it 3 pixels
			// thick.
			int x1 = closeX - 2;
			int x2 = closeX + 3;
			int y1 = centerY - 2;
			int y2 = centerY + 3;
			g2d.drawLine(x1, y1, x2, y2);
			g2d.drawLine(x1, y2, x2, y1);
			g2d.drawLine(x1 + 1, y1, x2 + 1, y2);
			g2d.drawLine(x1 + 1, y2, x2 + 1, y1);
			g2d.drawLine(x1 + 2, y1, x2 + 2, y2);
			g2d.drawLine(x1 + 2, y2, x2 + 2, y1);
			g2d.translate(-padding, 0);
			// Re-added on every paint so the popup's position follows the owner's current size.
			this.addStep(new Keyframe(0,
			-owner.getWidgetWidth() / 2 - getWidgetWidth() / 2 - offsetX,
			owner.getWidgetHeight() / 2 - getWidgetHeight() / 2 - offsetY,
			1.0F, 0.0F, -1, false));
			// Restores the clip whenever it was changed above.
			if (clipped || clipToBounds)
			{
				g2d.setClip(oldClip);
			}
		}
		/**
		 * With clipToBounds and a hit area, any point inside the area's vertical band hits,
		 * whatever its x.
		 */
		@Override
		public boolean withinShape(Point2D point)
		{
			if (clipToBounds)
			{
				if ( getHitArea() == null )
				{
					return clipped ? true : super.withinShape(point);
				}
				else
				{
					Shape theHitArea = getHitArea();
					Rectangle hitRect = theHitArea.getBounds();

					if (point.getY() >= hitRect.y && point.getY() < hitRect.y + hitRect.height)
					{
						return true;
					}
					return false;
				}
			  
			}
			else
			{
				return clipped ? true : super.withinShape(point);
			}
		}
		@Override
		public boolean hasValue()
		{
	  		// Always reports a value.
	  		return true;
		}
		@Override
		public void dispatchMouseEvent(MouseEvent me)
		{
		// A click follows its release, but by then removeEntry has reset focusIndex to -1, so the
		// same entry is not removed twice.
		if ( me.getID() == MouseEvent.MOUSE_CLICKED || me.getID() == MouseEvent.MOUSE_RELEASED )
		{
			Point2D point = toLocalPoint2D(me.getX(), me.getY());
			if (bounds.contains(point) && AutoCompleteField.getSelectedIndex(this.owner) > -1)
			{
				Object[] values = (Object[]) AutoCompleteField.getEntries(this.owner).elementAt(AutoCompleteField.getSelectedIndex(this.owner));
				Object id = values[0];
				pushValue(id);
				this.owner.removeEntry(id.toString());
			}
		  }
                }

        /**
         * Builds a W2E_ACTION node with ACTIONTYPE 3 and one W2E_ENTRY child, which is the layout
         * applyAction reads for removals, and hands it to showScreen.
         */
        private final void pushValue(Object id) {
                ConfigNode currentNode = AutoCompleteField.this.session.getCurrentScreen().createNode("W2E_ACTION");
                currentNode.putString("OWNER_NICK", AutoCompleteField.this.session.getSessionToken());
                currentNode.putInt("ACTIONTYPE", 3);
                ConfigNode entryNode = currentNode.createNode("W2E_ENTRY");
                entryNode.putString("STRING_ID", owner.getName());
                entryNode.putString("STRING_VALUE", id.toString());
                currentNode.setChild("W2E_ENTRY", entryNode);
                AutoCompleteField.this.session.showScreen(currentNode);
        }
	
		/**
		 * Zero while no entry is focused; after a paint it is contentBottom, and before that it is
		 * estimated as icon height plus both offsets, for example 40 + 8 = 48.
		 */
		@Override
		public int getWidgetHeight()
		{
			if (AutoCompleteField.getSelectedIndex(this.owner) > -1)
			{
				if ( contentBottom > 0 )
				{
					return contentBottom;
				}
			  	return Math.max(owner.iconFor().getHeight(null), 0) + 2 * offsetY;
			}
			else
			{
				return 0;
			}
		}
		/**
		 * Tile width plus both offsets plus padding: a 40-pixel icon gives 62 + 8 + 13 = 83; zero
		 * while no entry is focused.
		 */
		@Override
		public int getWidgetWidth()
		{
			if (AutoCompleteField.getSelectedIndex(this.owner) > -1)
			{
			return Math.max(owner.iconFor().getWidth(null), AutoCompleteField.getMinWidth(AutoCompleteField.this)) + (offsetX * 2) + padding;
			}
			else
			{
				return 0;
			}
		}
		/**
		 * Called on an entry press and on drag release; it names the sprite after the owner and
		 * adds a positioning keyframe.
		 */
		public void show()
		{
			setLookupName(owner.getName());
			addStep(new Keyframe(0,
			-owner.getWidgetWidth() / 2 - getWidgetWidth() / 2 - offsetX,
			owner.getWidgetHeight() / 2 - this.getWidgetHeight() / 2 - offsetY,
			1.0F, 0.0F, 255, false));
		}
		@Override
		public void collectImages(Set set)
		{
		  collectOne(set, icon);
		}
	}
	/**
	 * These static accessors let the inner classes read the owner's private state.
	 */
	public static SuggestionListener getCompleter(AutoCompleteField field)
	{
		return field.completer;
	}
	/**
	 * Returns focusIndex, the pressed entry, not the drag index selectedIndex.
	 */
	public static int getSelectedIndex(AutoCompleteField field)
	{
		return field.focusIndex;
	}
	public static Font getFont(AutoCompleteField field)
	{
		return field.font;
	}
	public static Color getTextColor(AutoCompleteField field)
	{
		return field.textColor;
	}
	public static Vector getEntries(AutoCompleteField field)
	{
		return field.entries;
	}
	public static int getMinWidth(AutoCompleteField field)
	{
		return field.minWidth;
	}
	public static Color getWhiteColor(AutoCompleteField field)
	{
		return field.whiteColor;
	}
	public static Color getSelectedColor(AutoCompleteField field)
	{
		return field.selectedColor;
	}
	public static ClientContext getSession(AutoCompleteField field)
	{ 
		return field.session;
	}
        /**
         * Returns the value it stored.
         */
        public static boolean setAutoFilled(AutoCompleteField field, boolean boolValue)
        {
          field.autoFilled = boolValue;
          return boolValue;
        }
}

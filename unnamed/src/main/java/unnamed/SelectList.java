/*
 * Implements a drop-down selection box drawn onto a TextLabel2 canvas. create builds it from an
 * attribute table with ';'-separated items, and measure fills in any sizes that were not given.
 * paintItem draws the closed box with the current text and arrow through paintCell, and records
 * the font, row height and vertical offset that layoutComponent needs, so it must run before the
 * list opens. layoutComponent opens a Swing JList or AWT List on the canvas's host, or closes the
 * one already open, which is tracked in popup. A mouse release stores the chosen index, runs the
 * onchange script on a real change and dismisses the list, after which actionPerformed detaches
 * the closer and repaints.
 */
package unnamed;

import java.awt.Container;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JList;

public class SelectList implements ItemListener, MouseMotionListener,
		MouseListener, ActionListener
{
	/**
	 * Box width, from the width attribute or else set by measure to the widest text plus room for
	 * the arrow square.
	 */
	private int width = 0;
	/**
	 * Height of the closed box, from the height attribute or else the font height with a floor of
	 * 10.
	 */
	private int itemHeight = 0;
	/**
	 * Widest item text plus 8 pixels of padding, set by measure.
	 */
	private int textWidth = 0;
	private java.awt.Font font;
	/**
	 * Height of one list row; it stays -1 until the first paintItem call measures it from the
	 * painting font.
	 */
	private int rowHeight = -1;

	// Used to draw the selected item's text
	private java.awt.Color textColor;

	private java.awt.Color shadowColor;

	private java.awt.Color backgroundColor;

	private int iconOffset;

	private java.awt.Color[] gradientColors;

	private java.awt.Color arrowColor;

	/**
	 * Item texts and their ids are filled in parallel from the elements and ids attributes, and
	 * the two may differ in length.
	 */
	public java.util.Vector<String> items = new java.util.Vector<String>();

	public java.util.Vector<String> ids = new java.util.Vector<String>();

	/**
	 * Index into items of the shown choice; -1 means none.
	 */
	public int selectedIndex = -1;

	private java.awt.image.ImageObserver imageObserver;

	private final TextLabel2 canvas;

	/**
	 * Non-null while the list is shown, which makes the next layoutComponent call close it instead
	 * of opening another.
	 */
	private PopupCloser popup;

	/**
	 * Vertical offset of the box within its line, set by paintItem and reused here to place the
	 * open list.
	 */
	private int scrollOffset;

	/**
	 * Command from the onchange attribute, run with its placeholders filled after each change of
	 * selection.
	 */
	private String onChangeScript;

	public static String getTypeName()
	{
		return TextLabel2.TYPE_NAME;
	}

	public SelectList(TextLabel2 canvas, java.util.Hashtable attributes)
	{
		this.canvas = canvas;
		iconOffset = 1;
		textColor = java.awt.Color.black;

		onChangeScript = (String) attributes.get("onchange");

		shadowColor = new java.awt.Color(112, 112, 112);
		arrowColor = java.awt.Color.black;
		backgroundColor = java.awt.Color.white;
		gradientColors = new java.awt.Color[4];
		gradientColors[0] = new java.awt.Color(242, 242, 242);
		gradientColors[1] = new java.awt.Color(235, 235, 235);

		gradientColors[2] = new java.awt.Color(219, 219, 219);
		gradientColors[3] = new java.awt.Color(207, 207, 207);
	}
	public int getItemHeight()
	{
		return itemHeight;
	}
	public int getWidth()
	{
		return width;
	}
	public void layoutComponent(int x, int y, int left, int top,
			boolean wasPressed, boolean mouseInside, boolean fitToHeight,
			boolean scrolls, TextLabel2 canvas2)
	{
		if (popup != null)
		{
			// Close the list that is already open
			popup.dismiss();
			return;
		}
		ComponentHost host = canvas2.getHost();
		if (host == null)
			return;
		// The canvas decides between an AWT List and a Swing JList.
		java.awt.Component listWidget = canvas.usesAwt() ? createAwtList()
				: createListWidget();

		java.awt.Rectangle dpyBounds = host.getContentBounds();
		int dpyHeight = dpyBounds.height;
    // With 5 rows of 16 pixels this is 80, or 84 for the AWT list.
    int elementHeight = rowHeight * items.size()
        + (canvas.usesAwt() ? 4 : 0);
		java.awt.Point menuAnchor;
		if (host instanceof SpriteCanvas)
		{
			SpriteCanvas gp = (SpriteCanvas) host;
			// The label is on the canvas as the sprite that shows it.
			java.util.List<Sprite> shown = gp.findPagesMatching(s -> s instanceof ZoomPanel && ((ZoomPanel) s).getView() == canvas2
					|| ((Sprite) s).getComponent() == canvas2);
			// With no matching sprite, the canvas's own location is used.
			java.awt.Point panelTopLeft = shown.isEmpty() ? canvas2.getLocation() : gp.findLocationOf(shown.get(0));
			// Offset the anchor by half of the canvas size
			int newY = panelTopLeft.y - canvas2.getHeight() / 2;
			int newX = panelTopLeft.x - canvas2.getWidth() / 2;
			menuAnchor = new java.awt.Point(newX, newY);
		} else
		{
			// The anchor is the canvas's screen position made relative to the host container.
			java.awt.Point canvasPos = canvas2.getLocationOnScreen();
			java.awt.Container cont = host.getContainer();
			java.awt.Point menuPos = cont.getLocationOnScreen();
			canvasPos.x -= menuPos.x;
			canvasPos.y -= menuPos.y;
			menuAnchor = canvasPos;
		}

		// Wide enough for the longest item and never narrower than the box.
		int realWidth = Math.max(textWidth, getWidth());
		int realHeight = elementHeight;
		int locY = top + menuAnchor.y;
		locY += scrollOffset;
		locY -= itemHeight;
		// Open upwards when the list doesn't fit below and there is less
		// room below than above

		boolean placeUpwards = false;
		// Example: with a 300-pixel display and the box at 250, avail is 50; an 80-pixel list does
		// not fit, and with itemHeight 20 locY is 230, which exceeds 50, so the list opens
		// upwards.
		int avail = dpyHeight - (top + menuAnchor.y + scrollOffset);
		if (avail < realHeight)
			if (avail < locY)
				placeUpwards = true;
		if (placeUpwards)
		{
			locY = top - realHeight + menuAnchor.y;
			locY += scrollOffset;
			locY++;
			locY -= itemHeight;
			// If the list would start above the host, reduce its size so
			// that it's fully on-screen, allowing scrolling.
			if (locY < 0)
			{
				// Java's % keeps the sign of locY: with locY -37 and rowHeight 16, baseHeight is
				// 16 - 5 = 11 and actualYSize is -48, so the list loses 48 pixels and starts at
				// 11.
				int baseHeight = rowHeight + locY % rowHeight;
				int actualYSize = locY - baseHeight;
				realHeight += actualYSize;
				// Widen the list so the scroll bar doesn't cover up the items
				realWidth = Math.max(this.textWidth + Math.max(itemHeight, 20),
						getWidth());
				// Make sure the list starts on an item when scrolling.
				locY = baseHeight;
			}
			listWidget.setLocation(left + menuAnchor.x, locY);
			listWidget.setSize(realWidth, realHeight);
		} else
		{
			int listY = top + menuAnchor.y + scrollOffset - 1;
			listWidget.setLocation(left + menuAnchor.x, listY);
			// If the list is too tall to fit onscreen, make it smaller
			// and allow scrolling. It's better than offscreen
			if (listY + realHeight > dpyHeight)
			{
				// Example: listY 250, display height 300 and rowHeight 16 give desiredLocY 50,
				// actualLocY 2 - 4 = -2 and a height of 52.
				int desiredLocY = dpyHeight - listY;
				int actualLocY = desiredLocY % rowHeight;
				actualLocY -= 4;
				realHeight = desiredLocY - actualLocY;
				realWidth = Math.max(this.textWidth
						+ Math.max(itemHeight, 20), getWidth());
			}
			listWidget.setSize(realWidth, realHeight);
		}
		// Hand the list to the host and listen for clicks on its container
		java.awt.Component[] listComponents = new java.awt.Component[]
		{ listWidget };
		host.setComponents(listComponents);
		popup = new PopupCloser(listComponents, host, canvas2, null);
		// Registering this object lets actionPerformed clear popup and repaint once the closer
		// dismisses the list.
		popup.setListener(this);
		Container cont = host.getContainer();
		cont.addMouseListener(popup);
	}

	/**
	 * Replaces SELECTED_TEXT, then SELECTED_ID, then SELECTED_INDEX, so placeholder words inside
	 * an item's text are themselves replaced by the later steps; nothing runs without an onchange
	 * attribute.
	 */
	private final void runOnChange()
	{
		if (onChangeScript != null)
		{
			String text = onChangeScript;
			text = text.replace("SELECTED_TEXT", getSelectedText());
			text = text.replace("SELECTED_ID", getSelectedId());

			text = text.replace("SELECTED_INDEX", String.valueOf(selectedIndex));
			canvas.executeCommand(text);
		}
	}
	/**
	 * Builds the list from a snapshot of items and preselects the current index when it is in
	 * range; the fixed cell height makes each row rowHeight tall, which mouseMoved relies on.
	 */
	private final java.awt.Component createListWidget()
	{
		JList newList = new JList(items.toArray());
		if (selectedIndex > -1 && selectedIndex < items.size())
			newList.setSelectedIndex(selectedIndex);
		newList.setFixedCellHeight(rowHeight);

		newList.setFont(font);

		newList.addMouseMotionListener(this);

		newList.addMouseListener(this);

		return newList;
	}
	/**
	 * AWT counterpart of createListWidget, with the same preselection rule.
	 */
	private final java.awt.Component createAwtList()
	{
		List newList = new List();
		for (int i = 0; i < items.size(); i++)
			newList.add(items.elementAt(i).toString());

		if (selectedIndex > -1 && selectedIndex < items.size())
			newList.select(selectedIndex);

		newList.setFont(font);
		newList.addMouseMotionListener(this);

		newList.addMouseListener(this);
		newList.addItemListener(this);

		return newList;
	}
	/**
	 * Needs font set first, as create does, and only fills itemHeight and width while they are
	 * zero or negative. Example: widest text 60 and font height 14 give textWidth 68, itemHeight
	 * 14 and width 82.
	 */
	private final void measure()
	{
		try
		{
			java.awt.Toolkit kit = AppletUtils.getToolkit();
			java.awt.FontMetrics fm = kit.getFontMetrics(font);
			int maxTextWidth = 0;
			for (int i = 0; i < items.size(); i++)
				maxTextWidth = Math.max(maxTextWidth,
						fm.stringWidth(items.elementAt(i).toString()));
			textWidth = maxTextWidth + 8;
			if (itemHeight <= 0)
				itemHeight = Math.max(fm.getHeight(), 10);
			if (width <= 0)
				width = textWidth + itemHeight;
		} catch (WidgetException we)
		{
		}
	}

	public void paintItem(java.awt.Graphics gr, int x, int y, int baseY,
			java.awt.Font f)
	{
		int realWidth = getWidth();
		int realHeight = getItemHeight();
		String selectedText = getSelectedText();

		// The first call fixes font and rowHeight for the life of the object; later calls with
		// another font do not change them.
		if (rowHeight < 0)
		{
			font = f;
			rowHeight = gr.getFontMetrics(f).getHeight();
		}
		// Offset between the item box and the given baseline
		scrollOffset = realHeight - baseY;
		// Example: itemHeight 20 and baseY 12 give (20 - 12) / 2 - 1 = 3, so the box is drawn from
		// y - 17, and the last translate undoes this exactly.
		scrollOffset /= 2;
		scrollOffset--;
		gr.translate(x, y + scrollOffset - realHeight);
		gr.setColor(java.awt.Color.white);
		gr.fillRect(0, 1, realWidth - 1, realHeight - 2);
		gr.setColor(java.awt.Color.gray);
		gr.drawRect(0, 1, realWidth - 1, realHeight - 2);
		paintCell(gr, realWidth, realHeight, null, imageObserver, textColor,
				f, rowHeight, selectedText, shadowColor, backgroundColor,
				iconOffset, gradientColors, arrowColor);
		gr.translate(-x, -y + realHeight - scrollOffset);
	}

	/**
	 * Empty string when nothing is selected or the index is past the end.
	 */
	private final String getSelectedText()
	{
		return items != null && selectedIndex >= 0
				&& selectedIndex < items.size() ? items.elementAt(selectedIndex)
				: "";
	}
	/**
	 * Empty string when ids is too short for the selected index.
	 */
	private final String getSelectedId()
	{
		try
		{
			return ids != null && selectedIndex >= 0
					&& selectedIndex < ids.size() ? ids
					.elementAt(selectedIndex) : "";
		} catch (WidgetException we)
		{
			return null;
		}
	}
	/**
	 * initialIndex is applied only when an elements key exists, otherwise the selection stays -1.
	 * height and width must parse as integers; they are set before measure so its defaults do not
	 * overwrite them.
	 */
	public static SelectList create(int initialIndex, java.util.Hashtable d,
			TextLabel2 canvas2, java.awt.Font font2)
	{
		SelectList ml = new SelectList(canvas2, d);
		ml.font = font2;
		if (d.containsKey("elements"))
		{
			Object o = d.get("elements");
			if (o != null)
			{
				String str = (String) o;
				String[] strings = TextUtils.splitString(str, ';');
				for (int i = 0; i < strings.length; i++)
					ml.items.add(strings[i]);
			}
			ml.selectedIndex = initialIndex;
		}
		if (d.containsKey("ids"))
		{
			Object o = d.get("ids");
			if (o != null)
			{
				String str = (String) o;
				String[] strings = TextUtils.splitString(str, ';');
				for (int i = 0; i < strings.length; i++)
					ml.ids.add(strings[i]);
			}
		}
		if (d.containsKey("height"))
			ml.itemHeight = Integer.parseInt(d.get("height").toString());
		if (d.containsKey("width"))
			ml.width = Integer.parseInt(d.get("width").toString());
		ml.measure();
		return ml;
	}
	// Paints the icon, text, the frames and gradient around the arrow, and
	// the arrow. Does not paint the background color or a border
	public static void paintCell(java.awt.Graphics g, int w, int h,
			AnimatedImage icon, java.awt.image.ImageObserver imageObserver,
			java.awt.Color textColor, java.awt.Font f, int baseY, String s,
			java.awt.Color shadowColor, java.awt.Color backgroundColor,
			int iconOffset, java.awt.Color[] gradientColors,
			java.awt.Color arrowColor)
	{
		// Text starts 4 pixels in and moves right past the icon plus a 2-pixel gap when one is
		// given.
		int x = 4;
		if (icon != AnimatedImage.EMPTY && icon != null)
		{
			g.drawImage(icon.getDisplayImage(), x, h / 2
					- icon.getHeight(null) / 2 + iconOffset, imageObserver);

			x += icon.getDisplayImage().getWidth(null) + 2;
		}
		g.setColor(textColor);
		if (f != null)
			g.setFont(f);
		// Clips the text to the inside of the 1-pixel border, intersected with any existing clip,
		// which is restored right after drawing.
		java.awt.Shape clip = g.getClip();
		if (clip != null)
			g.setClip(clip.getBounds().intersection(
					new java.awt.Rectangle(1, 1, w - 2, h - 2)));
		else
			g.setClip(1, 1, w - 2, h - 2);
		// Centres the text by ascent: h 20 and ascent 12 give a baseline of 20 - 4 - 2 = 14.
		g.drawString(s, x, h - (h - g.getFontMetrics().getAscent()) / 2 - 2);
		g.setClip(clip);
		// The arrow square is h - 2 wide at the right edge in the shadow color, with an inner
		// frame 2 pixels smaller in the background color.
		int smallW = h - 2;
		g.setColor(shadowColor);
		g.drawRect(w - smallW - 1, 1, smallW, smallW);
		g.setColor(backgroundColor);
		smallW -= 2;
		g.drawRect(w - smallW - 2, 2, smallW, smallW);
		int squareLeft = w - smallW - 1;
		int squareTop = 3;
		int squareWidth = w;
		squareWidth -= 2;
		int squareMargin = 1;

		TextLabel2.drawGradientRect(g, squareTop, squareTop + smallW
				- squareMargin, squareLeft, squareLeft, squareWidth, squareWidth,
				gradientColors[0], gradientColors[3]);
		// The arrow centre is (w - h/2 + 1, h/2 + 1); smallW is already reduced by 2 here, so for
		// h 20 it is 16, giving triWidth 4 and triHeight 2, a downward triangle 8 wide and 4 tall.
		int xRadius = w - h / 2 + 1;
		int yRadius = h / 2 + 1;
		int triWidth = (int) (smallW / 3.5);
		int triHeight = smallW / 6;
		g.setColor(arrowColor);
		java.awt.Polygon arrow = new java.awt.Polygon(new int[]
		{ xRadius - triWidth, xRadius, xRadius + triWidth }, new int[]
		{ yRadius - triHeight, yRadius + triHeight, yRadius - triHeight }, 3);
		g.fillPolygon(arrow);
	}
	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}
	@Override
	public void mouseClicked(MouseEvent mouseEvent)
	{
	}
	@Override
	public void mouseEntered(MouseEvent e)
	{
	}
	@Override
	public void mouseExited(MouseEvent e)
	{
	}
	@Override
	public void mousePressed(MouseEvent e)
	{
	}
	/**
	 * The list's selected index goes to select and is -1 if nothing is selected; the popup closes
	 * whether or not the choice changed.
	 */
	@Override
	public void mouseReleased(MouseEvent e)
	{
		java.awt.Component comp = (java.awt.Component) e.getSource();
		if (comp instanceof List)
			select(((List) comp).getSelectedIndex());
		else if (comp instanceof JList)
			select(((JList) comp).getSelectedIndex());
		if (popup != null)
			popup.dismiss();
	}
	/**
	 * onchange runs only on a real change, so picking the current item again does nothing.
	 */
	private final void select(int index)
	{
		if (index != selectedIndex)
		{
			selectedIndex = index;
			runOnChange();
		}
	}
	@Override
	public void mouseDragged(MouseEvent e)
	{
	}
	/**
	 * Hovering moves only the list's own selection and leaves selectedIndex alone, so no onchange
	 * runs; it acts only when the list is tall enough for every row, so y / rowHeight gives an
	 * item index.
	 */
	@Override
	public void mouseMoved(MouseEvent e)
	{
		Object source = e.getSource();
		java.awt.Component list = (java.awt.Component) source;
		int h = list.getHeight();
		int itemCount = items.size();
		if (h >= itemCount * rowHeight)
		{
			// Highlight the row under the pointer
			if (list instanceof List)
				((List) list).select(e.getY() / rowHeight);
			else
				((JList) list).setSelectedIndex(e.getY() / rowHeight);
		}
	}
	/**
	 * Runs after the closer dismisses the list: it stops listening on the host container. popup is
	 * cleared only if it is still this closer, so a newer popup is kept, and the repaint redraws
	 * the box.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		PopupCloser pc = (PopupCloser) e.getSource();
		ComponentHost menu = pc.getMenu();
		java.awt.Container cont = menu.getContainer();
		cont.removeMouseListener(pc);
		if (popup == pc)
			popup = null;
		if (canvas != null)
			canvas.repaint();
	}
}

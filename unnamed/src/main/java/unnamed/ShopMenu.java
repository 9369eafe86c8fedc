/*
 * Builds and drives an in-game market screen on a sprite canvas: a header with the player's
 * currency, a row of category tabs, and a scrollable grid of item cards, each wired to action
 * commands such as "CATEGORY:n" and "ITEM:n". setTool must run first to bind the canvas, services
 * and input listeners, and setItems and setCategories must supply data before hide() rebuilds the
 * screen. Clicks come back through actionPerformed, which applies price and energy checks, raises
 * popups, and sends purchase messages over the network connection. The slider and mouse wheel feed
 * stateChanged, which turns the slider value into a vertical offset for the item group. While
 * popupOpen is true, only popup answers and tip-bubble clicks are acted on.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import evnotix.tutorial.EvnoTixTutorial;

/**
 * Receives canvas input through the listener interfaces, slider changes through ChangeListener,
 * and wheel turns through MouseWheelListener; all three are registered in setTool.
 */
public class ShopMenu implements ToolPanelListener, ChangeListener, MouseWheelListener
{
	/**
	 * Holds the same list object passed to setItems, sorted in place there; its order is the order
	 * in which buildScrollPanel lays out the cards.
	 */
	private List<Descriptor> items;
	/**
	 * Keyed by Descriptor.index and rebuilt on every setItems call; if two items share an index,
	 * the later one in sorted order replaces the earlier.
	 */
	private Map<Integer, Descriptor> itemsById																																																														= new HashMap<Integer, Descriptor>();
	/**
	 * -1 shows every category; any other value is compared with Descriptor.flags and with
	 * NamedCode.code on the tabs.
	 */
	private byte																																																														categoryFilter						= -1;
	private GameEventSink	game;
	private SpriteCanvas	panel;
	private NamedCode[]		categories;
	private WidgetFactory2	itemBuilder;
	private ConfigNode		msg;
	private NetConnection	world;
	private ClientContext	sound;
	private ProgressionTable					progression;
	private SessionStats					region;
	/**
	 * Guards listener registration, so repeated setTool calls add this object to the canvas only
	 * once until show() clears it.
	 */
	private boolean															listening							= false;
	/** Tutorial that may restrict the allowed menu actions */
	private EvnoTixTutorial	tutorial;
	/** Whether a popup is open */
	private boolean															popupOpen							= false;
	/** Current scroll amount of the canvas */
	private int																	scrollOffset;
	/** Determines whether the sprite canvas may scroll */
	private boolean																scrollEnabled					= true;
	/** The slider for the scroll bar */
	private Slider															mainSchieber;
	/** The current scroll value */
	private float																schieberValue					= 0f;

	@Override
	public void setTool(GameEventSink game)
	{
		// All services are fetched here once; hide() and its builders assume they are non-null, so
		// setTool must precede any rebuild.
		this.game = game;
		/* Fetch the drawing panel */
		panel = game.getShape();
		/* Initialize the item builder */
		itemBuilder = new WidgetFactory2(panel);

		msg = game.getWeather();
		world = game.getWorld();
		sound = game.getSound();

		progression = game.getLighting();

		region = game.getRegion();

		/* Add panel listeners */
		if (!listening)
		{
			// Set before registering so that a re-entrant or repeated call cannot add the
			// listeners a second time.
			listening = true;
			panel.addKeyListener(this);
			panel.addMouseListener(this);
			panel.addMouseMotionListener(this);
			panel.setInputListener(this);
			panel.addMouseWheelListener(this);
		}
	}

	@Override
	public boolean isActive()
	{
		return false;
	}

	@Override
	public void show()
	{
		// Tears the screen down: the tutorial is stopped first, then every listener added in
		// setTool is detached, in reverse of the setup.
		if (tutorial != null)
		{
			tutorial.stop();
		}
		/* Remove listeners */
		panel.removeKeyListener(this);
		panel.removeMouseListener(this);
		panel.removeMouseMotionListener(this);
		panel.setInputListener(null);
		panel.removeMouseWheelListener(this);

		panel.removeAll();

		// Cleared so that the next setTool call registers the listeners again.
		listening = false;
	}

	/** {@inheritDoc} */
	public void keyTyped(KeyEvent e)
	{

	}

	/** {@inheritDoc} */
	public void keyPressed(KeyEvent e)
	{

	}

	/** {@inheritDoc} */
	public void keyReleased(KeyEvent e)
	{
		// Key code 27 is Escape; the press is ignored until AppletUtils.ready is set, and it
		// triggers a full rebuild through hide(), not a teardown.
		if (AppletUtils.ready && e.getKeyCode() == 27)
		{
			hide();
		}
	}

	/** {@inheritDoc} */
	public void mouseClicked(MouseEvent e)
	{
	}

	/** {@inheritDoc} */
	public void mousePressed(MouseEvent e)
	{

	}

	/** {@inheritDoc} */
	public void mouseReleased(MouseEvent e)
	{

	}

	/** {@inheritDoc} */
	public void mouseEntered(MouseEvent e)
	{

	}

	/** {@inheritDoc} */
	public void mouseExited(MouseEvent e)
	{

	}

	/** {@inheritDoc} */
	public void mouseDragged(MouseEvent e)
	{

	}

	/** {@inheritDoc} */
	public void mouseMoved(MouseEvent e)
	{

	}

	/** {@inheritDoc} */
	public void actionPerformed(ActionEvent e)
	{
		// The tutorial sees every action, including ones it then forbids through isAllowed below.
		if (tutorial != null)
		{
			tutorial.actionPerformed(e);
		}

		/* Perform actions only when tutorial allows */
		if (tutorial == null || tutorial.isAllowed(e.getActionCommand()))
		{
			// Bubble clicks are tested before popupOpen, so they still work while a popup blocks
			// every other command.
			if (e.getActionCommand().equals("BUBBLECLICK"))
			{
				/*
				 * Close the current bubble or advance the tutorial depending on the
				 * completion state of the bubble
				 */
				TipBubble bubble = (TipBubble) e.getSource();
				// A finished bubble lets the tutorial advance; an unfinished one has its time
				// expired instead.
				if (bubble.isDone())
				{
					/* Wake up tutorial */
					if (tutorial != null)
					{
						tutorial.wake();
					}
				}
				else
				{
					bubble.expireTime();
				}
			}
			else if (popupOpen)
			{
				/* Only allow responding to popup when a popup is open */
				if (e.getActionCommand().startsWith("FORCEBUY:"))
				{
					// Reached only while a popup is open; CATEGORY and ITEM commands fall through
					// without effect until the popup closes.
					popupOpen = false;
					game.finish();
					// For "FORCEBUY:2", split yields ["FORCEBUY", "2"] and idx becomes 2; a
					// non-numeric suffix throws NumberFormatException.
					String[] counts = e.getActionCommand().split(":");
					int idx = Integer.parseInt(counts[1]);
					Descriptor item = itemsById.get(idx);
					if (item != null)
					{
						// The price and energy checks are not repeated here; this command exists
						// only on the popup raised after those checks.
						sendPurchase(item);
					}
				}
				else if (e.getActionCommand().equals("ClosePopup"))
				{
					popupOpen = false;
					game.finish();
				}
			}
			else if (e.getActionCommand().startsWith("CATEGORY:"))
			{
				// "CATEGORY:-1" parses to -1, the value the "Alle" tab carries, which shows all
				// items.
				String[] counts = e.getActionCommand().split(":");
				categoryFilter = Byte.parseByte(counts[1]);
				// Rebuilds the whole screen so that the tabs and the grid reflect the new filter;
				// the slider position is restored from schieberValue.
				this.hide();
				this.panel.playAudio(this.sound.loadSound("pics/smileywars/_sounds/menu/button_small_junggle_converted.wav"), 0l, null);
			}
			else if (e.getActionCommand().startsWith("ITEM:"))
			{
				String[] counts = e.getActionCommand().split(":");
				// Uses the same "ITEM:n" format that every card part and buy button sends, so idx
				// is a Descriptor.index.
				int idx = Integer.parseInt(counts[1]);
				Descriptor item = itemsById.get(idx);

				/* Check the price; fail if the player cannot afford the item */
				if (item != null)
				{
					// The price in width is compared with region.baseTime; for example, width 50
					// against baseTime 40 opens the popup, and width 40 passes.
					if (item.width > region.baseTime)
					{
						/* Not enough money */
						Sprite errorField = game.createField(10, item.title + "#kostet mehr Rubine als du besitzt.", new String[] {"Abbrechen"}, new String[] {"ClosePopup"});
						errorField.addStep(new Keyframe(panel.getCanvasWidth() / 2, panel.getCanvasHeight() / 2));
						// Blocks category and item commands until ClosePopup or FORCEBUY clears
						// the flag.
						popupOpen = true;
						panel.playAudio(sound.loadSound("pics/smileywars/_sounds/menu/button_warning_Splashdust_converted.wav"), 0l, null);
					}
					else
					{
						// Items with index 2 or lower are refused outright when region.flags is
						// exactly 10.
						if (item.index <= 2 && region.flags == 10)
						{
							/* Full health, don't buy potion */
							Sprite errorField = game.createField(10, "Du hast bereits Maximale Energie.", new String[] {"OK"}, new String[] {"ClosePopup"});
							errorField.addStep(new Keyframe(panel.getCanvasWidth() / 2, panel.getCanvasHeight() / 2));
							popupOpen = true;
							panel.playAudio(sound.loadSound("pics/smileywars/_sounds/menu/button_warning_Splashdust_converted.wav"), 0l, null);
						}
						else
						{
							/* Check if a large part of the potion would be wasted */
							boolean lossError = false;
							if (item.index <= 2)
							{
								// With flags 6, index 2 gives 6 + 10 = 16 > 13 and raises the
								// warning; index 1 gives 6 + 5 = 11 and buys directly.
								if (region.flags + (5 * item.index) > 13)
								{
									lossError = true;
								}
							}

							if (lossError)
							{
								// The first button carries FORCEBUY with the item's index so that
								// the popup answer can look up the same item again.
								Sprite errorBox = game.createField(10, "Ein Grosser Teil des Energietrank w\u00fcrde#verschwendet werden. M\u00f6chtest du nicht#lieber einen kleineren Kaufen?", new String[] {"Trotzdem Kaufen", "Abbrechen"}, new String[] {"FORCEBUY:" + item.index, "ClosePopup"});
								errorBox.addStep(new Keyframe(panel.getCanvasWidth() / 2, panel.getCanvasHeight() / 2));

								popupOpen = true;
							}
							else
							{
								// Only this direct path plays the reward sound; a FORCEBUY
								// purchase is sent without it.
								sendPurchase(item);
								panel.playAudio(sound.loadSound("pics/smileywars/_sounds/menu/button_getReward_JustinBW_converted.wav"), 0l, null);
							}
						}
					}
				}
			}
		}
	}

	private final void sendPurchase(Descriptor item)
	{
		// Builds a MARKET_ACTION node with ACTION_TYPE 0 and the item's index in DATA1, then sends
		// it through the world connection.
		ConfigNode purchaseMsg = msg.createNode("MARKET_ACTION");
		purchaseMsg.putInt("ACTION_TYPE", 0);
		purchaseMsg.putValue("DATA1", item.index);
		world.sendMessage(purchaseMsg);
	}

	/** Rebuild the whole menu */
	@Override
	public void hide()
	{
		// The old "Main" group is removed first so that repeated rebuilds do not stack copies; the
		// builders below attach their sprites under "Main".
		panel.removeNamed("Main");
		Sprite mainGroup = panel.createItem("Main");
		mainGroup.addStep(new Keyframe(0, 0));
		// The header and tabs come before the scroll panel, and runScript runs only after all
		// three builders have added their sprites.
		buildHeader();
		buildCategoryButtons();
		buildScrollPanel();
		game.runScript();
	}

	/** Build the scroll panel. */
	private final void buildScrollPanel()
	{
		panel.setDirty(false);

		Sprite scrollBg = panel.addNamedItem("Scroll Background", "Main");
		// The background is centred horizontally and 60 below the canvas centre; the rectangle
		// spans the full canvas width and 462 in height around that point.
		scrollBg.addStep(new Keyframe(panel.getCanvasWidth() / 2, (panel.getCanvasHeight() / 2) + 60));
		scrollBg.addStep(new ShapeRule(new Rectangle(-panel.getCanvasWidth() / 2, -232, panel.getCanvasWidth(), 462)));

		/* Add the actual scrolling group */
		panel.addNamedItem("ScrollGroup", "Scroll Background").addStep(new Keyframe(0, 0));

		/* Add slider for the current scroll group */
		AnimatedImage sliderUp = this.sound.loadImage("pics/smileywars/_interface/buttons/scroll_button-up.png");
		AnimatedImage sliderKnob = this.sound.loadImage("pics/smileywars/_interface/buttons/scroll_knob.png");
		AnimatedImage sliderDown = this.sound.loadImage("pics/smileywars/_interface/buttons/scroll_button-down.png");
		AnimatedImage[] sliderSet1 = new AnimatedImage[] {sliderUp, sliderKnob, sliderDown};

		sliderUp = this.sound.loadImage("pics/smileywars/_interface/buttons/scroll_button-up_hover.png");
		sliderKnob = this.sound.loadImage("pics/smileywars/_interface/buttons/scroll_knob_hover.png");
		sliderDown = this.sound.loadImage("pics/smileywars/_interface/buttons/scroll_button-down_hover.png");
		AnimatedImage[] sliderSet2 = new AnimatedImage[] {sliderUp, sliderKnob, sliderDown};

		sliderUp = this.sound.loadImage("pics/smileywars/_interface/buttons/scroll_button-up_press.png");
		sliderKnob = this.sound.loadImage("pics/smileywars/_interface/buttons/scroll_knob_press.png");
		sliderDown = this.sound.loadImage("pics/smileywars/_interface/buttons/scroll_button-down_press.png");
		AnimatedImage[] sliderSet3 = new AnimatedImage[] {sliderUp, sliderKnob, sliderDown};

		// The three image sets hold the up-button, knob and down-button images for the normal,
		// hover and pressed looks; the bar is 23 by 460 and vertical.
		mainSchieber = new Slider(3, "MainSchieber", sliderSet1, sliderSet2, sliderSet3, this.sound.loadImage("pics/smileywars/_interface/buttons/scroll_bar-right.png"), 23, 460, Orientation.Vertical);
		mainSchieber.setLookupName("Main");

		mainSchieber.addStep(new Keyframe(panel.getCanvasWidth() - 30, (panel.getCanvasHeight() / 2) + 54));
		// Restores the last stored value, so a rebuild after a category change keeps the slider
		// where it was.
		mainSchieber.setValue(schieberValue);
		mainSchieber.setChangeListener(this);
		panel.addSprite(mainSchieber);

		int xPos = 0;
		// Each card occupies a 190 by 215 cell, and its visible parts use the cell minus a
		// 10-pixel margin.
		final int xSize = 190;
		int yPos = 0;
		final int ySize = 215;
		for (int i = 0; i < items.size(); i++)
		{
			Descriptor entry = items.get(i);
			// This test must stay identical to filterItems, because stateChanged sizes the scroll
			// range from that method's count.
			if (categoryFilter == -1 || categoryFilter == entry.flags)
			{
				/* Build invisible shape covering the item */
				ShapeElement basicShape = itemBuilder.buildShape(5, "ITEM:" + entry.index, "ScrollGroup", true, Color.BLACK, new Rectangle(xSize - 10, ySize - 10), -300 + xPos, -130 + yPos, null);
				/* Make shape invisible */
				basicShape.setHidden(true);
				/* Create item */
				DisplayBox item = new DisplayBox(2, null, xSize - 10, ySize - 10);
				/* Set the lookup name */
				item.setLookupName("ITEM:" + entry.index);
				// The card's parts below all use the lookup name "ITEM:n", so their coordinates
				// are relative to this box.
				item.addStep(new Keyframe(0, 0));

				this.panel.addSprite(item);

				/* Title */
				TextSpan titleSpan = itemBuilder.createColoredLabel(4, entry.title, "ITEM:" + entry.index, 12, 1, Color.WHITE, Color.BLACK, 0, -78);

				ShapeElement titleBar = itemBuilder.createShape(3, "ITEM:" + entry.index, false, Color.WHITE, new Rectangle(xSize - 20, 22), 0, -78, null);
				titleBar.addStep(new ShapeRule(0, 64, false));

				/* Item picture */
				AnimatedImage icon = this.sound.loadImage(entry.summary);
				itemBuilder.createWindow(2, icon, null, "ITEM:" + entry.index, 0, -34, null);

				/* Description */
				ZoomPanel zoom = new ZoomPanel(4, sound, "ITEMPANEL:" + entry.index, 150, 80);
				zoom.setGridColor(Color.WHITE);
				zoom.setLayer(2);
				zoom.setLabel("\u00b0>CENTER<\u00b0\u00b0>{textborder}<\u00b0_" + entry.detail);
				zoom.setLookupName("ITEM:" + entry.index);
				zoom.addStep(new Keyframe(0, 39));
				this.panel.addSprite(zoom);

				/* Build separator */
				ShapeElement separator = itemBuilder.createShape(3, "ITEM:" + entry.index, false, Color.WHITE, new Rectangle(xSize - 20, 1), 0, 39, null);
				separator.addStep(new ShapeRule(0, 128, false));

				/* Price */
				titleSpan = itemBuilder.createColoredLabel(3, game.formatTime(entry.width), "ITEM:" + entry.index, 12, 1, Color.WHITE, Color.BLACK, 0, 80);
				// Re-anchors the price label so its left edge sits 7 pixels right of the card
				// centre, to the right of the small currency icon placed at -9.
				titleSpan.addStep(new Keyframe(7 + (titleSpan.getWidgetWidth() / 2), 58));

				icon = sound.loadImage("pics/smileywars/_interface/icons/icon-blackglow_hc-small.png");
				itemBuilder.createWindow(3, icon, null, "ITEM:" + entry.index, -9, 57, null);

				/* Add the buy button */
				Button2 buy = new Button2(3, "BuyButton:" + entry.index, "pics/smileywars/_interface/buttons/button-small-blackglow", "pics/smileywars/_interface/buttons/button-small-blackglow_hover", 25, 29, "Kaufen", 12, Color.WHITE, Color.BLACK, "ITEM:" + entry.index, false, true);
				// The buy button sends the same "ITEM:n" command as the card shape, so both routes
				// go through the same purchase checks.
				buy.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				buy.setLookupName("ITEM:" + entry.index);
				buy.addStep(new Keyframe(0, 83));

				this.panel.addSprite(buy);
				/* Position next item */
				xPos += xSize;
				// xPos runs 0, 190, 380, 570 and then reaches 760, which wraps it, so each row
				// holds four cards.
				if (xPos >= 700)
				{
					xPos = 0;
					yPos += ySize;
				}
			}
		}
	}

	/** Build category buttons. */
	private final void buildCategoryButtons()
	{
		// The "Alle" entry with code -1 is prepended, so n categories produce n + 1 tabs.
		NamedCode[] filteredCategories = new NamedCode[categories.length + 1];
		filteredCategories[0] = new NamedCode("Alle", (byte) -1);
		for (int i = 1; i < filteredCategories.length; i++)
		{
			filteredCategories[i] = categories[i - 1];
		}
		int panelSize = panel.getCanvasWidth();
		// With a canvas 800 wide and 4 categories, there are 5 tabs, 800 - (30 - 20) = 790, and
		// catSize becomes 158.
		panelSize = panelSize - (30 - (filteredCategories.length << 2));

		/* Size of each button */
		int catSize = panelSize / filteredCategories.length;

		/* Build a list of shapes for each category */
		List<ShapeElement> categoryShapes = new ArrayList<ShapeElement>();
		/* Only the first button gets a left border */
		boolean canRotate = true;
		for (NamedCode category : filteredCategories)
		{
			ShapeElement shape = itemBuilder.buildShape(1, "CATEGORY:" + category.code, "Main", true, Color.BLUE, new Rectangle(catSize, 30), 0, 0, "CATEGORY:" + category.code);

			shape.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			shape.setHidden(true);

			// The tab matching the current filter gets a white label; the others use the parsed
			// light colour.
			Color color = (categoryFilter == category.code) ? (Color.WHITE) : (AppletUtils.parseColor("136,210,248"));
			TextSpan txt = itemBuilder.createColoredLabel(1, category.text, shape.getName(), 15, 1, color, Color.BLACK, 0, 3);
			categoryShapes.add(shape);

			// Only the first tab gets the left border image; canRotate is cleared after it.
			if (canRotate)
			{
				/* Attach left border graphic */
				AnimatedImage img = sound.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_cl.png");

				/* Add shaping rule */
				itemBuilder.createWindow(1, img, null, shape.getName(), -(catSize / 2) + 4, 2, null).addStep(new ShapeRule(new Rectangle(-4, -7, 8, 23)));

				canRotate = false;
			}

			/* Attach the top left corner */
			AnimatedImage img = sound.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tl.png");

			itemBuilder.createWindow(1, img, null, shape.getName(), -(catSize / 2) + 4, -txt.getWidgetHeight() / 2, null);

			// A tab 63 or less wide gets one stretched top segment instead of the loop.
			if (catSize <= 63)
			{
				/* Attach the trimmer for horizontal line draw */
				img = sound.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tc.png");

				/* Add shaping rule */
				itemBuilder.createWindow(1, img, null, shape.getName(), 0, -txt.getWidgetHeight() / 2, null).addStep(new ShapeRule(new Rectangle(-catSize / 2 + 4, -4, catSize - 8, 8)));

			}
			else
			{
				for (int x = 0; x < catSize; x += 63)
				{
					// For catSize 158, the segments are 63 at x=0, 63 at x=63, and 158 - 126 - 16
					// = 16 at x=126.
					int segWidth = (x + 63) <= (catSize - 16) ? 63 : catSize - x - 16;
					int segmentCentre = -(catSize / 2);
					segmentCentre += x;
					segmentCentre += segWidth / 2;
					int segmentMidpoint = segmentCentre + 8;
					/* Build top line segments */
					img = sound.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tc.png");

					/* Add shaping rule */
					itemBuilder.createWindow(1, img, null, shape.getName(), segmentMidpoint, -txt.getWidgetHeight() / 2, null).addStep(new ShapeRule(new Rectangle(-segWidth / 2, -4, segWidth, 8)));
				}
			}

			/* Attach the top right corner */
			img = sound.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tr.png");
			itemBuilder.createWindow(1, img, null, shape.getName(), (catSize / 2) - 4, -txt.getWidgetHeight() / 2, null);

			/* Attach the right border */
			img = sound.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_cr.png");
			/* Add shaping rule */
			itemBuilder.createWindow(1, img, null, shape.getName(), (catSize / 2) - 4, 2, null).addStep(new ShapeRule(new Rectangle(-4, -7, 8, 23)));

			// Only unselected tabs get a bottom line, so the selected tab is drawn without one.
			if (categoryFilter != category.code)
			{
				int start = catSize;
				for (int x = 0; x < start; x += 63)
				{
					// For catSize 158, the segments are 63, 63, and then 158 - 126 - 3 = 29.
					int segWidth = (x + 63) <= (start - 2) ? 63 : start - x - 3;
					int segmentCentre = -(start / 2);
					segmentCentre += x;
					segmentCentre += segWidth / 2;
					int segmentMidpoint = segmentCentre + 2;
					/* Build bottom line segments */
					img = sound.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_bc.png");
					/* Add shaping rule */
					itemBuilder.createWindow(1, img, null, shape.getName(), segmentMidpoint, (txt.getWidgetHeight() / 2) + 5, null).addStep(new ShapeRule(new Rectangle(-segWidth / 2, -4, segWidth, 8)));
				}
			}
		}

		/* Position the category buttons */
		panel.layoutList(categoryShapes, 108, 87, 0, -2);
	}

	/** Build the header for the shop. */
	private final void buildHeader()
	{
		/* Request background pattern */
		AnimatedImage image = sound.loadImage("pics/smileywars/panel_pattern.gif");
		/* Create background */
		TiledImage tiler = new TiledImage(0, "Background", image, 4, 1, 0, 0);
		// The tiled background, title, rivets and currency box all hang under "Main" and are
		// removed with it on the next rebuild.
		tiler.setLookupName("Main");
		tiler.addStep(new Keyframe(panel.getCanvasWidth() / 2, panel.getCanvasHeight() / 2));
		panel.addSprite(tiler);

		/* Title */
		TextSpan title = new TextSpan(1, "Markt", 16, 1, Color.WHITE, Color.BLACK);
		title.addStep(new Keyframe(57, 37));

		panel.addSprite(title);

		/* Fetch outer border decoration */
		image = sound.loadImage("pics/smileywars/_interface/other/rivet.png");
		/* Add to panel */
		itemBuilder.createWindow(1, image, null, "Main", 7, 8, null);
		/* Add to panel */
		itemBuilder.createWindow(1, image, null, "Main", 7, panel.getCanvasHeight() - 8, null);
		/* Add to panel */
		itemBuilder.createWindow(1, image, null, "Main", panel.getCanvasWidth() - 7, 8, null);
		/* Add to panel */
		itemBuilder.createWindow(1, image, null, "Main", panel.getCanvasWidth() - 7, panel.getCanvasHeight() - 8, null);

		/* Add the high level currency display */
		DisplayBox time = new DisplayBox(1, "HCBox", 138, 35);
		time.setLookupName("Main");
		time.addStep(new Keyframe(panel.getCanvasWidth() / 2 + 84, 33));
		panel.addSprite(time);
		/* Display the current high level currency */
		TextSpan time2 = new TextSpan(2, game.formatTime(region.baseTime) + " Rubine", 12, 1, Color.WHITE, Color.BLACK);
		time2.setLookupName("HCBox");
		// The currency text is placed so that its right edge sits at 24 inside the box, leaving
		// room for the icon at 44.
		time2.addStep(new Keyframe(24 - (time2.getWidgetWidth() / 2), 0));
		panel.addSprite(time2);

		/* Add counter icon */
		itemBuilder.createWindow(2, sound.loadImage("pics/smileywars/_interface/icons/icon-blackglow_hc-big.png"), null, "HCBox", 44, 0, null);
	}

	@Override
	public void setTutorial(EvnoTixTutorial tutorial)
	{
		// Only the first tutorial is kept; later calls are ignored once one is set, even after
		// show() stops it.
		if (this.tutorial == null)
		{
			this.tutorial = tutorial;
		}
	}

	@Override
	public void setStatus(String status, byte duration)
	{
	}

	/**
	 * Set the current categories.
	 */
	public void setCategories(NamedCode[] categories)
	{
		// The array is read on each rebuild; it must be set before hide() runs, because
		// buildCategoryButtons reads its length.
		this.categories = categories;
	}

	/**
	 * Set the current items.
	 */
	public void setItems(List<Descriptor> items)
	{
		// The caller's list is kept and sorted in place, so later changes by the caller show up on
		// the next rebuild.
		this.items = items;
		
		/* Sort by height first */
		Collections.sort(items, new Comparator()
		{
			/** Compare heights */
			public int compareHeight(Descriptor d1, Descriptor d2)
			{
				// Orders items by ascending height; equal heights keep their incoming order.
				if (d1.height < d2.height)
				{
					return -1;
				}
				else if (d1.height > d2.height)
				{
					return 1;
				}
				else
				{
					return 0;
				}
			}

			public int compare(Object o1, Object o2)
			{
				return compareHeight((Descriptor) o1, (Descriptor) o2);
			}

		});
		/* Then by category, keeping the height order within a category */
		Collections.sort(items, new Comparator()
		{
			/** Compare categories */
			public int compareFlags(Descriptor d1, Descriptor d2)
			{
				// Collections.sort is stable, so this second pass by flags keeps the height order
				// within each category.
				if (d1.flags < d2.flags)
				{
					return -1;
				}
				else if (d1.flags > d2.flags)
				{
					return 1;
				}
				else
				{
					return 0;
				}
			}

			public int compare(Object o1, Object o2)
			{
				return compareFlags((Descriptor) o1, (Descriptor) o2);
			}

		});
		// Rebuilt after sorting so that lookups by index match the current list.
		itemsById.clear();
		for (Descriptor i : items)
		{
			itemsById.put(i.index, i);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// Only slider events are handled; the slider is fetched by name so that the instance on
		// the canvas is used after a rebuild.
		if (e.getSource() instanceof Slider)
		{
			Slider item = (Slider) this.panel.getSprite("MainSchieber");
			if (item != null)
			{
				// The count uses the current filter, the same set the grid displays.
				int itemCount = filterItems(categoryFilter).size();
				if (itemCount > 8 && scrollEnabled)
				{
					// For 13 items, ceil(5 / 4) = 2 and step = 410; a slider value of 0.5 gives
					// diff -205 and offset (int)(-205 / 95.07) = -2.
					double step = Math.ceil((itemCount - 8) / 4f) * 205.0;
					float diff = (float) step * (-item.getValue());
					int scrollOffset = (int) (diff / 95.07f);
					this.scrollOffset = (scrollOffset);
					this.panel.getSprite("ScrollGroup").addStep(new ShapeRule(Integer.MAX_VALUE, this.scrollOffset));
				}
				else
				{
					// With eight or fewer items, or scrolling disabled, the slider is forced back
					// to 0 and the group is not moved.
					item.setValue(0f);
				}

				// Stored after any reset so that buildScrollPanel restores this value on the next
				// rebuild.
				schieberValue = item.getValue();
			}
		}
	}

	/**
	 * Filter items based on the specified category, -1 for all.
	 */
	private final List<Descriptor> filterItems(byte filter)
	{
		// Returns a new list on each call; the stored item list is not changed.
		List<Descriptor> filteredItems = new ArrayList<Descriptor>();
		for (Descriptor item : items)
		{
			if (filter == -1 || item.flags == filter)
			{
				filteredItems.add(item);
			}
		}
		return filteredItems;
	}

	/**
	 * Get the item by id
	 */
	public Descriptor getItem(int idx)
	{
		// Returns null for an index not present in the last setItems list.
		return itemsById.get(idx);
	}

	/**
	 * Set whether this menu allows scrolling or not.
	 */
	public void setScrollEnabled(boolean flag)
	{
		// Read only in stateChanged, so disabling scrolling takes effect at the next slider
		// change, which resets the slider to 0.
		this.scrollEnabled = flag;
	}

	/** {@inheritDoc} */
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		int rotation = e.getWheelRotation();
		// mainSchieber exists only after the first buildScrollPanel, so hide() must have run
		// before wheel input arrives.
		mainSchieber.scrollBy(rotation);
	}

	@Override
	public void setEnabled(boolean b)
	{
		// Sets popupOpen; true puts the menu in popup mode, where category and item commands are
		// ignored.
		this.popupOpen = b;
	}
}

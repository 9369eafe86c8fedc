/*
 * Runs a non-resizable shop window that draws tabs, sub-tabs and item cards as sprites on a
 * SpriteCanvas, scrolled sideways by a JScrollBar, the mouse wheel or dragging. Server messages
 * enter through handleShopCommand, which sets the mode, reads the tab tree, rebuilds the view and
 * calls populateTabs, which in turn calls setItems for the shown tab. Item ids with no cached
 * ShopItem get a placeholder and a details request; later SHOP_ITEM messages copy the details into
 * those same objects, so cards already on screen see them after a repaint. The mode, the tab
 * fields, the entries list and the updating flags are shared by these methods and the listener
 * callbacks.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.event.ChangeListener;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import javax.swing.event.ChangeEvent;

public class GiftShopPanel extends AppFrame implements MouseListener,MouseMotionListener,WindowListener,AdjustmentListener,ChangeListener,ActionListener,MouseWheelListener,PropertyChangeListener {

	private static final String shopTitle = "Plauderecke Geschenke-Shop";
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null if the cursor lookup throws StageException; the cards and tabs then get a null
	 * cursor.
	 */
	private static final Cursor handCursor;
	
	private static final int panelWidth = 785; //785
	private static final int HEIGHT = 565; //565
	
	private ClientContext imageLoader;
	private SpriteCanvas canvas;
	
	private static final int MODE_NONE2 = 0;
	private static final int MODE_FILTERED = 1;
	private static final int MODE_MULTI = 2;
	private static final int MODE_LAST = 3;

	private static final int MODE_NONE = 0;
	private static final int FIRST_ROW = 9;
	private static final int PANEL_WIDTH2 = 785;
	private static final int ITEM_AREA_OFFSET = 97;
	private static final int GAP_LARGE = 73;
	private static final int PADDING = 14;
	private static final int ICON_SIZE = 24;
	private static final int GRID_SPACING = 70;
	private static final int HEADER_HEIGHT = 37;
	
	private static final int PANEL_WIDTH = 748;
	private static final int BUTTON_GAP = 23;
	private static final int PRICE_WIDTH = 115;
	private static final int BUTTON_SIZE = 24;
	private static final int PANEL_HEIGHT = 140;
	private static final int CARD_GAP = 14;
	private static final int DETAIL_WIDTH = 440;
	private static final int DETAIL_GAP = 23;
	private static final int FOOTER_HEIGHT = 26;
	private static final int IMAGE_INSET = 16;
	private static final int GRID_COLUMNS = 3;	
	private static final int GRID_ROWS = 9;
	private static final int BUTTON_ROW_WIDTH = 132;
	private static final int BUTTON_GAP2 = 12;
	private static final int SEARCH_WIDTH = 106;
	
	private static final int MAX_SELECTION = 10;
	
	private static final int CONTENT_WIDTH = 392;
	private static final int DIALOG_HEIGHT = 229;
	
	private static final String PICS_PATH = "pics/auction/";
	private static final int CACHE_LIMIT = 10000;
	private TextLabel2 headerText;
	private List<ShopItem> items;
	/**
	 * Cache of every ShopItem seen so far, keyed by item id and shared by all tabs; the
	 * constructor wraps it in a synchronized map.
	 */
	private Map<Integer,ShopItem> itemsById;
	private List<MemberNode> mainTabs;
	/**
	 * One of the four MODE_ values 0 to 3 chosen in handleShopCommand; stays -1 until the first
	 * view message arrives.
	 */
	private int currentMode = -1;
	/**
	 * The top-level tab whose button is selected; activateTab and switchToTab dereference it, so
	 * it must be set before they run.
	 */
	private MemberNode selectedTab = null;
	/**
	 * The tab or sub-tab whose items are on screen; its stored index is the scroll position that
	 * updateScrollBar restores.
	 */
	private MemberNode activeTab = null;
	private TextLabel2 panel;
	private boolean dragging;
	private int scrollOffset = 0;
	private int lastMouseX = 0;
	/**
	 * True while handleShopCommand rebuilds the view, so scroll callbacks neither store indices
	 * nor animate and item clicks are ignored.
	 */
	private boolean updating;
	private JScrollBar scrollBar;
	/**
	 * One-element array handed to every item card; setItems writes the default item id into it,
	 * with -1 meaning none.
	 */
	private Object[] defaultIdsItem = new Object[] {-1};
	private Object[] defaultIdsRec = new Object[] {-1};

	private AnimatedImage[] buttonHeadImages;
	private List<Integer> itemIds;
	private List<Integer> allIds;
	private int hoverRow = -1;
	private AnimatedImage[] arrowButtons;
	private AnimatedImage[] buttonHeadPressedImages;
	private AnimatedImage[] backgroundImages;
	private AnimatedImage[] navButtons;
	private AnimatedImage[] actionButtons;
	private AnimatedImage[] filterButtons;
	private AnimatedImage closeButton;
	private AnimatedImage fadeMarginMirrorImage;
	private List<Sprite> items2;
	private String currentUser;
	/**
	 * Item cards of the current view in display order; the scroll value divided by ten picks an
	 * index into it.
	 */
	private volatile ArrayList<Sprite> entries;
	/**
	 * Set true after the first view message and never reset, so from then on every tab click sends
	 * SHOP_CALL_OTHER.
	 */
	private boolean initialized = false;
	private ItemShopController controller;
	/**
	 * Category filter, used only in MODE_LAST; null means no filtering.
	 */
	private Vector<Short> categories;
	private String statusText;
	private String detailText;
	
	
	static {
		Cursor cursor = null;
		try {
			cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		} catch (StageException e) {}
		handCursor = cursor;
	}
	
	/**
	 * Constructor for GiftShopPanel
	 * @param controller
	 */
	public GiftShopPanel(ItemShopController controller) {
		// The controller's context supplies images, the session token and the command channel for
		// all later calls.
		this.controller = controller;
		this.imageLoader = controller.context;
		this.setTitle(shopTitle);
		currentUser = imageLoader.getSessionToken();
		itemsById = new HashMap<Integer,ShopItem>();
		// Wrapped because placeholders are added both here and in handleShopCommand.
		itemsById = Collections.synchronizedMap(itemsById);

		// Created before initComponents because setConnectionLost and later scroll callbacks may
		// read it.
		this.entries = new ArrayList<Sprite>();
		this.initComponents();
		// Must follow initComponents, because loadImage is given the canvas created there.
		loadImages();
		this.canvas.addMouseListener(this);
		this.canvas.addMouseMotionListener(this);
		this.canvas.addMouseWheelListener(this);
		this.canvas.addCanvasListener(this);		
		AppContext2.registerWindow(this);
		// A CLOSE_ALL_WINDOWS broadcast reaches propertyChange, which disposes this window.
		AppContext2.propertySupport.addPropertyChangeListener("CLOSE_ALL_WINDOWS", this);
	}

	/**
	 * Swing component creation
	 */
	private final void initComponents() {
		// Closing only hides the frame; windowClosing tells the server, and a later
		// handleShopCommand shows it again.
		setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
		// A null layout means the canvas and scroll bar keep the absolute positions and sizes set
		// below.
		setLayout(null);
		this.getContentPane().setBackground(Color.WHITE);
		this.canvas = new SpriteCanvas(imageLoader, panelWidth, HEIGHT, CACHE_LIMIT);
		this.canvas.setForceRepaint(true);
		this.canvas.setPaintEnabled(false);
		this.canvas.setFixedSize(panelWidth, HEIGHT);
		this.canvas.setSize(panelWidth,HEIGHT);
		this.canvas.setBuffered(true);
		this.canvas.setBackground(Color.white);
		// ALL is the root sprite; the MainTabs, ITEMS and TopBox groups are placed relative to it.
		this.canvas.createItem("ALL");
		Sprite sprite = this.canvas.getSprite("ALL");
		sprite.addStep(new Point2(0,0));
		ImageBox.setImageLoader(imageLoader);
		ShopItemCard.loadAssets(imageLoader);
		getContentPane().add(this.canvas);
		this.canvas.setLocation(0, 0);
		// The 18-pixel bar sits directly under the 785 by 565 canvas at y 565; the 791 by 611
		// frame leaves room for both plus the window border.
		this.scrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
		this.scrollBar.setSize(panelWidth, 18);
		this.scrollBar.setLocation(0, HEIGHT);
		this.getContentPane().add(this.scrollBar);
		this.scrollBar.addAdjustmentListener(this);
		this.setSize(791, 611);
		this.setResizable(false);
		this.addWindowListener(this);
		this.setVisible(true);
		
		
		// isLoggedIn feeds the connected flag, so a session that is not logged in starts with the
		// reconnect overlay showing.
		this.setConnectionLost(controller.context.isLoggedIn());
	}
	

	private static final int MODE_BROWSE = 1;
	private static final int MODE_SELECT = 3;
	private static final int MODE_PREVIEW = 0;
	private static final int MARGIN_SMALL = 9;
	private static final int TAB_WIDTH = 97;
	private static final int TAB_Y = 73;
	private static final int TAB_X = 14;
	private static final int CONTENT_WIDTH_2 = 748;
	private static final int ROW_HEIGHT = 23;
	private static final int COLUMN_WIDTH = 140;
	/**
	 * True while updateScrollBar sets the bar itself, so the resulting adjustment events do not
	 * overwrite the tab's stored index.
	 */
	private boolean updatingScroll;
	private AnimatedImage leftFadeImage;
	private AnimatedImage rightFadeImage;
	/**
	 * Prefix of the action command of every select button; the item id is appended to it.
	 */
	private String selectActionPrefix;

	private void setItems(List<Integer> items)
	{
		// Empties the ITEMS group and hangs it under ALL again, so cards of the previous tab
		// disappear before new ones are made.
		this.canvas.clearGroup("ITEMS");
		this.canvas.setGroupFilter("ITEMS", "ALL");
		Sprite currentTab = this.canvas.getSprite("ITEMS");
		currentTab.addStep(new Keyframe(0, 0));
		// A new list rather than a cleared one; default id -1 lets registerItems take the first
		// card it shows.
		this.entries = new ArrayList<Sprite>();
		this.defaultIdsItem[0] = -1;
		this.removeFadeButtons();
		if (items.isEmpty())
		{
			// An empty tab gets a zero-range bar and the category text but no fade buttons.
			this.scrollBar.setValues(0, 0, 0, 0);
			this.showCategoryInfo();
			this.updateScrollBar();
			return;
		}
		Set<Integer> loadList = this.registerItems(items);
		// Overrides the id registerItems picked, so the default is the first id of the list even
		// when MODE_LAST filtered that item out.
		this.defaultIdsItem[0] = items.get(0);
		if (this.currentMode == MODE_NONE)
		{
			this.showItemById((Integer) this.defaultIdsItem[0]);
		} else if (this.currentMode == MODE_LAST)
		{
			this.contentArea.reset();
			this.showCategoryInfo();
		}
		this.addFadeButtons();
		this.updateScrollBar();
		// Runs last so the details request goes out only after the placeholder cards exist.
		this.requestItems(loadList);
	}

	private void removeFadeButtons()
	{
		try
		{
			// takeByName throws StageException when the sprite is absent, as on the first call.
			this.canvas.takeByName("ImageFadeLeft");
			this.canvas.takeByName("ImageFadeRight");
		} catch (StageException e)
		{
			// the buttons may not have been added yet
			;
		}
	}

	private void addFadeButtons()
	{
		// Layer 3 images anchored to the SubTabs sprite at x 17 and x 768, y 403, flanking the
		// item row; no action command is given.
		HoverImage backBtn = new HoverImage(3, "ImageFadeLeft", this.leftFadeImage, null, null, null);
		backBtn.setLookupName("SubTabs");
		backBtn.setInteractive(true);
		backBtn.addStep(new Keyframe(17, 403));
		this.canvas.addSprite(backBtn);
		HoverImage forwardBtn = new HoverImage(3, "ImageFadeRight", this.rightFadeImage, null, null, null);
		forwardBtn.setLookupName("SubTabs");
		forwardBtn.setInteractive(true);
		forwardBtn.addStep(new Keyframe(768, 403));
		this.canvas.addSprite(forwardBtn);
	}

	private void updateScrollBar()
	{
		// A stored index of zero or more is kept; a negative one gets a start position from the
		// count: below 3 entries 0, exactly 3 gives 11, 4 or more gives 21.
		if (0 <= this.activeTab.getIndex())
		{
			;
		} else if (this.entries.size() < 3)
		{
			this.activeTab.setIndex(0);
		} else if (this.entries.size() < 4)
		{
			this.activeTab.setIndex(11);
		} else
		{
			this.activeTab.setIndex(21);
		}
		this.updatingScroll = true;
		// Each setter fires adjustmentValueChanged; updatingScroll keeps those events from storing
		// an index, but syncSelectionToScroll still runs in MODE_NONE and MODE_LAST.
		this.scrollBar.setValues(0, 0, 0, 0);
		this.scrollBar.setMinimum(0);
		// Ten units per card with a visible amount of 10, so 5 cards allow values 0 to 40.
		this.scrollBar.setMaximum((this.entries.size()) * 10);
		this.scrollBar.setVisibleAmount(10);
		this.scrollBar.setValue(this.activeTab.getIndex());
		// Example: index 21 gives 2.1, rounded to 2, so the offset is -(20 + 350) = -370 pixels,
		// two cards to the left.
		int c = Math.round(((float)this.activeTab.getIndex()) / 10);
		// each scroll step moves the item list by 185 pixels
		this.scrollOffset = -(c * 10 + c * 25 * 7);
		this.canvas.getSprite("ITEMS").settleScale();
		this.canvas.getSprite("ITEMS").addStep(new Keyframe(0, this.scrollOffset, 0, 1.0F, 0.0F, -1, false));
		this.updatingScroll = false;
	}

	/**
	 * Needs activeTab set, because it ends by calling updateScrollBar.
	 */
	private Set<Integer> registerItems(List<Integer> itemIds)
	{
		Set loadList = new HashSet();
		for (Integer itemId : itemIds)
		{
			ShopItem item = this.itemsById.get(itemId);
			if (item == null)
			{
				item = new ShopItem(itemId);
				this.itemsById.put(itemId, item);
				// Only ids not yet cached are returned, so repeated visits do not request details
				// again.
				loadList.add(itemId);
			}
			// In MODE_LAST with a filter, items outside the allowed categories get no card, but
			// their placeholder and request still happen.
			if (this.currentMode == MODE_LAST && null != this.categories
					&& !this.categories.contains(item.getCategory()))
			{
				continue;
			}
			this.createItemEntry(itemId, item);
			if (-1 == ((Integer) this.defaultIdsItem[0]).intValue())
			{
				this.defaultIdsItem[0] = itemId;
			}
		}
		if (this.entries.isEmpty() && loadList.isEmpty())
		{
			this.showCategoryInfo();
		} else
		{
			// Grid origin 392 by 329, with 10 as the last argument; it runs even when only loading
			// ids exist and no card was made.
			this.canvas.arrangeGrid(this.entries, 28 * 14, 6 + 323, 0, 10);
			if (this.currentMode == MODE_LAST)
			{
				this.contentArea.setText(this.emptyMessage, true);
			}
		}
		this.updateScrollBar();
		return loadList;
	}

	private void createItemEntry(Integer itemId, ShopItem data)
	{
		StringBuilder label = new StringBuilder();
		label = label.append("Item:");
		label = label.append(itemId);
		String key = label.toString();
		// Card on layer 2 named Item: plus the id; it shares defaultIdsItem with every other card.
		Sprite item = new ShopItemCard(2, key, data, this.defaultIdsItem, this.imageLoader);
		item.setLookupName("ITEMS");
		item.setCursor(handCursor);
		this.entries.add(item);
		this.canvas.addSprite(item);
		// Only MODE_LAST adds a select button over each card.
		if (this.currentMode == MODE_LAST)
		{
			Button2 buyBtn = new Button2(600, new StringBuilder().append("btn")
					.append(key).toString(), "bluebutton-s", "bluebutton-s_hover", 40, 0,
					"Ausw\u00e4hlen", 15, Color.WHITE, null, this.selectActionPrefix + itemId);
			buyBtn.addStep(new Keyframe(0, 26 + 4));
			// 12 is the AWT HAND_CURSOR constant.
			buyBtn.setCursor(Cursor.getPredefinedCursor(12));
			// The button's bottom is anchored to the card's top, 30 pixels down and 150 pixels
			// wide, because its lookup name is the card key.
			buyBtn.setAnchor(Anchor2.BOTTOM);
			buyBtn.setParentAnchor(Anchor2.TOP);
			buyBtn.resize(150, -1);
			buyBtn.setLookupName(key);
			this.canvas.addSprite(buyBtn);
		}
	}

	/**
	 * Text area created lazily in showPanel; setItems, showItemById, showCategoryInfo and the
	 * scroll sync use it, so a view message must come first.
	 */
	private TextLabel2 contentArea;

	private final static int COLUMN_GAP = 9;

	private static final int FIRST_ROW_3 = 1;
	// horizontal distance between the items column (x 18) and the records column (x 410)
	private static final int RECORDS_OFFSET = 392;

	// creates a white backing card and an item card per id; returns the ids that were not cached yet
	private final Set<Integer> buildItems(List<Integer> itemIds) {
		SpriteCanvas all = canvas;
		all.forwardToLayers("ITEMS");
		all.addNamedItem("ITEMS", "ALL");
		Sprite origSprite = canvas.getSprite("ITEMS");
		origSprite.addStep(new Keyframe(0, 0));
		Set<Integer> ret = new HashSet();
		this.itemIds = itemIds;

		if (itemIds.size() > 0) {
			// Layers count down: with 3 ids the first backing is layer 3 and its card 4, the
			// second 2 and 3, the last 1 and 2, so earlier cards sit above later ones.
			int star = itemIds.size() + 1;
			List<Sprite> ids = new ArrayList();
			for (Integer type : itemIds) {
				ShopItem item2 = itemsById.get(type);
				if (item2 == null) {
					item2 = new ShopItem(type);
					itemsById.put(type, item2);
					ret.add(type);
				}

				{
					// 175 by 200 white rounded card behind each item card; the card is anchored to
					// it by name.
					ShapeElement e = new ShapeElement(star - 1, "ItemNewWhite:" + type, Color.WHITE,
							new RoundRectangle2D.Float(0, 0, 175, 200, 14, 14));
					e.setLookupName("ITEMS");
					ids.add(e);
					canvas.addSprite(e);
				}
				{

					Sprite icon = new ShopItemCard(star--, "Item:" + type, item2, defaultIdsItem, imageLoader);
					icon.setLookupName("ItemNewWhite:" + type);
					icon.addStep(new Keyframe(0, 0));
					icon.setCursor(handCursor);
					canvas.addSprite(icon);
				}
			}
			Sprite xOffset = ids.get(0);
			// Laid out from x 18 plus half a card width, y 395, using the first backing's width
			// for the spacing.
			canvas.layoutList(ids, 18 + xOffset.getWidgetWidth() / 2, 395, 0, -xOffset.getWidgetWidth() / 2);
		}

		return ret;
	}

	/**
	 * Needs buildItems first, because it re-lays the ItemNewWhite sprites for the ids stored
	 * there; m2 also resets each card to offset zero.
	 */
	private final void placeItems(int repeat, boolean m2) {
		if (itemIds.size() > 0) {
			List<Sprite> ids2 = new ArrayList();
			for (Integer itemId : itemIds) {
				Sprite item = canvas.getSprite("ItemNewWhite:" + itemId);
				item.getScale();
				ids2.add(item);
				if (m2) {
					Sprite icon = canvas.getSprite("Item:" + itemId);
					icon.getScale();

					icon.addStep(new Keyframe(0, 0));

				}
			}
			Sprite xOffset = ids2.get(0);
			canvas.layoutListSpaced(ids2, 18 + xOffset.getWidgetWidth() / 2, 395, 0, -xOffset.getWidgetWidth() / 2, repeat);
		}
	}

	/**
	 * Same as placeItems for the record sprites kept by buildRecords, starting from x 410.
	 */
	private final void placeRecords(int repeat, boolean m2) {
		if (allIds.size() > 0) {
			List<Sprite> ids2 = new ArrayList();
			for (Integer itemId : allIds) {
				Sprite item = canvas.getSprite("ItemRecWhite:" + itemId);
				item.getScale();
				ids2.add(item);
				if (m2) {
					Sprite icon = canvas.getSprite("ItemRec:" + itemId);
					icon.getScale();

					icon.addStep(new Keyframe(0, 0));

				}
			}
			Sprite xOffset = ids2.get(0);
			canvas.layoutListSpaced(ids2, 410 + xOffset.getWidgetWidth() / 2, 395, 0, -xOffset.getWidgetWidth() / 2, repeat);
		}
	}

	private final Set<Integer> buildRecords(List<Integer> allType) {
		// This local set holds only the newly created ids, while the field this.allIds gets the
		// full list.
		Set<Integer> allIds = new HashSet();
		this.allIds = allType;

		if (allType.size() > 0) {
			int star = allType.size() + 1;
			List<Sprite> ids = new ArrayList();
			for (Integer type : allType) {
				ShopItem item2 = itemsById.get(type);
				if (item2 == null) {
					item2 = new ShopItem(type);
					itemsById.put(type, item2);
					allIds.add(type);
				}

				{
					ShapeElement e = new ShapeElement(star - 1, "ItemRecWhite:" + type, Color.WHITE,
							new RoundRectangle2D.Float(0, 0, 175, 200, 14, 14));
					e.setLookupName("ITEMS");
					ids.add(e);
					canvas.addSprite(e);
				}
				{

					// Record cards share defaultIdsRec, not defaultIdsItem, so their default is
					// tracked apart from the item row.
					Sprite icon = new ShopItemCard(star--, "ItemRec:" + type, item2, defaultIdsRec, imageLoader);
					icon.setLookupName("ItemRecWhite:" + type);
					icon.addStep(new Keyframe(0, 0));
					icon.setCursor(handCursor);
					canvas.addSprite(icon);
				}
			}
			Sprite xOffset = ids.get(0);
			canvas.layoutList(ids, 410 + xOffset.getWidgetWidth() / 2, 395, 0, -xOffset.getWidgetWidth() / 2);
		}
		return allIds;
	}

	private final void showPanel(String type, String id, List<Listing> list, List<MemberNode> filters,
			String listTitle, TextStyle s) {
		// The title box is refreshed first; type and id are passed on but not read there.
		layoutTopBox(type, id, list, listTitle, s);
		if (contentArea == null) {
			// Made once and added straight to the content pane; its font size comes from the first
			// message's style.
			TextLabel2 area = new TextLabel2((AppContext2) imageLoader, 5, 50, true, true, true);
			if (true) {
				contentArea = area;
				contentArea.setFont(AppletUtils.getDefaultFont(true, false, s.fontSize));
			}
			{
				contentArea.setHighlightColor(Color.RED);
				getContentPane().add(contentArea.getComponent());
			}
		}
		TextLabel2 area = contentArea;
		TextStyle def = s;

		area.setTextColor(def.color);

		// Reset on every view message, so text of the previous view does not carry over.
		contentArea.reset();

		// buildTabs clears the MainTabs group first, and the text panel below hangs under that
		// group.
		buildTabs(filters);

		ZoomPanel zoom = new ZoomPanel(1, imageLoader, "TextPanel", 757, 440, contentArea);
		zoom.setLookupName("MainTabs");
		// Keyframes give the centre, so the 757 by 440 panel's top-left lands at x 14, y 140.
		zoom.addStep(new Keyframe(PADDING + zoom.getWidgetWidth() / 2, PANEL_HEIGHT + zoom.getWidgetHeight() / 2));

		canvas.addSprite(zoom);
	}
   private static final int layoutGap = 2;
   private static final int layoutOrigin = 0;
   private static final int layoutInset = 9;
   private static final int layoutSpacing = 14;
   private static final int tabHeight = 24;
   private static final int headerHeight = 70;
   private static final int sideMargin = 37;
   private static final int contentWidth = 748;

   // Builds a tab model, including its sub-tabs, from a shop tab node.
   private final MemberNode readTab( ConfigNode configNode )
   {
      // TAB_IMAGES must be present, since its child node is read without a check further down.
      byte tabId = configNode.getByte( "TAB_ID" );
      byte tabAlignment = configNode.getByteValue( "TAB_ALIGNMENT" );
      String label = configNode.getString( "LABEL" );
      byte fontSize = configNode.getByte( "FONTSIZE" );
      boolean selected = configNode.getBoolean( "SELECTED" );
      String text = configNode.getString( "TEXT" );

      List<MemberNode> subTabs = new ArrayList<>();
      if ( configNode.has("SHOP_SUBTABS") )
      {
         // Sub-tabs are read recursively, so they may nest to any depth.
         for ( ConfigNode subTab : (Vector<ConfigNode>) configNode.getChild( "SHOP_SUBTABS" ).getAll("SHOP_TAB") )
         {
            subTabs.add( readTab( subTab ) );
         }
      }

      ConfigNode tabImages = configNode.getChild("TAB_IMAGES");

      Vector vec = tabImages.getAll("TAB_IMAGE_NORMAL");
      String[] normal = ( String[] ) vec.toArray( new String[0] );

      vec = tabImages.getAll("TAB_IMAGE_ACTIVE");
      String[] active = ( String[] ) vec.toArray( new String[0] );

      vec = tabImages.getAll("TAB_IMAGE_HOVER");
      String[] hover = ( String[] ) vec.toArray( new String[0] );

      MemberNode result = new MemberNode(tabId, tabAlignment, label, fontSize, selected, subTabs, text, normal, active, hover);

      // The SI_ID values become the tab's item ids, which setItems receives.
      vec = configNode.getAll("SI_ID");
      result.setIndices(vec);
      return result;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      try
      {
         String action = e.getActionCommand();

         // Not part of the chain below; reconnect matches none of the later prefixes anyway.
         if ("reconnect".equals(action))
         {
            AppContext2.reconnect(null);
         }

         if ("reload".equals(action))
         {
            // Shift-clicking reload disposes this window first, then still sends /shop.
            if ((e.getModifiers() & ActionEvent.SHIFT_MASK) != 0)
            {
               dispose();
            }
            imageLoader.sendCommand(null, "/shop");
         }
         else if (action.startsWith("select:"))
         {
            imageLoader.sendCommand(null, action.substring("select:".length()));
         }
         else if (action.startsWith("send:"))
         {
            imageLoader.sendCommand(null, action.substring("send:".length()));
         }
         else if (action.startsWith("Item:") && !updating)
         {
            // The second field of Item: 42 is parsed as the id and one detail request is sent;
            // clicks are ignored while updating.
            String[] parts = action.split(":");
            int itemId = Integer.parseInt(parts[1]);
            ConfigNode request = imageLoader.getCurrentScreen().createMessage( "SHOP_REQUEST_ITEM_DETAILS" );
            request.putInt( "SI_ID", itemId );
            imageLoader.showScreen( request );
         }
         else if (action.startsWith("Tab:"))
         {
            NickEntry tab = ( NickEntry ) e.getSource();

            if ( !tab.isSelected() )
            {
               activateTab( tab );
            }

            // Since initialized stays true after the first message, the tab change is reported to
            // the server with the new tab's id.
            if ((currentMode == MODE_FILTERED || currentMode == MODE_MULTI || initialized))
            {
               ConfigNode request = imageLoader.getCurrentScreen().createMessage("SHOP_CALL_OTHER");
               request.putByte("TAB_ID", selectedTab.type);
               imageLoader.showScreen(request);

               if ( contentArea != null )
               {
                  contentArea.refresh();
               }
            }
         }
         else if (action.startsWith("SubTab:"))
         {
            NickEntry subTab = ( NickEntry ) e.getSource();
            if ( !subTab.isSelected() )
            {
               // The new sub-tab is marked selected and visible and the old one cleared; the old
               // button is found by the SubTab: name of activeTab.
               subTab.setSelectedState(true);
               MemberNode subTabObj = ( MemberNode ) subTab.getEntryData();
               subTabObj.visible = true;
               activeTab.visible = false;

               NickEntry previousSubTab = (NickEntry) canvas.getSprite("SubTab:" + activeTab.type);
               previousSubTab.setSelectedState(false);

               MemberNode selectedSubTab = (MemberNode) subTab.getEntryData();
               activeTab = selectedSubTab;

               // Loads the new sub-tab's items and shows the description of its default item.
               setItems( activeTab.getIndices() );
               showItemById( ( Integer ) defaultIdsItem[0] );
            }
         }
         else if (action.startsWith("Button:"))
         {
            String[] parts = action.split(":");
            String buttonType = parts[1];

            if (buttonType.equals("1")) {
               // The three buttons send fixed shop commands and differ only in the target after
               // the last colon.
               imageLoader.sendCommand(null, "/shop sid~shopFrameBtn1:shop:categories");
            }
            else if (buttonType.equals("2"))
            {
               imageLoader.sendCommand(null, "/shop sid~shopFrameBtn2:shop:level");
            }
            else if (buttonType.equals("3"))
            {
               imageLoader.sendCommand(null, "/shop sid~shopFrameBtn3:shop:myshop");
            }
         }
      }
      catch( StageException ex )
      {

      }
   }

   // Switches the selected top-level tab and removes the sub-tab buttons of the previous one.
   private final void activateTab( NickEntry w )
   {
      MemberNode newTab = ( MemberNode ) ( w ).getEntryData();
      // Removes the old tab's sub-tab buttons by name before the new tab's are created in
      // populateTabs, so names cannot clash.
      selectedTab.visible = false;

      for ( Object obj : selectedTab.getChildren() )
      {
         MemberNode sub = (MemberNode)obj;
         canvas.takeByName("SubTab:" + sub.type);
      }

      NickEntry oldTabBtn = (NickEntry) canvas.getSprite("Tab:" + selectedTab.type);
      oldTabBtn.setSelectedState(false);

      selectedTab = newTab;
      selectedTab.visible = true;
      w.setSelectedState( true);

      populateTabs(newTab);
   }
	/**
	 * Holds the siId of the item last picked by the scroll position, in the same one-element form
	 * as defaultIdsItem.
	 */
	private Object[] displayedItemInfo = {-1};
	private AnimatedImage[] images;
	/**
	 * TEXT of the last message; shown in MODE_LAST in the text area.
	 */
	private String emptyMessage;

	private final void populateTabs(MemberNode args) {
		try {
			// The SubTabs host is created once under MainTabs and is the anchor for the sub-tab
			// row and the fade buttons.
			Sprite host = this.canvas.getSprite("SubTabs");
			if (host == null) {
				host = this.canvas.addNamedItem("SubTabs", "MainTabs");
			}
			host.addStep(new Keyframe(0, 0));
			// A tab without sub-tabs shows its own items and becomes the active tab.
			if (args.getChildren().isEmpty()) {
				this.activeTab = args;
				setItems(args.getIndices());
			} else {
				List list = new ArrayList();
				Sprite tb = null;
				for (Object child : args.getChildren()) {
					MemberNode mn = (MemberNode) child;
					NickEntry lookupName = new NickEntry(1, "SubTab:" + mn.type, mn.name, 23, mn.depth, mn.visible, 15,
							AppletUtils.parseColor("0,0,249"), null, loadPictures(mn.getKeywords()),
							loadPictures(mn.getAliases()), loadPictures(mn.getExtras()), mn);

					lookupName.setBold(true);
					lookupName.setSelectedColor(Color.BLACK);

					styleTab(lookupName);
					// Sub-tabs with flags 0 form a row starting at x 24, y 115; each later one
					// sits 2 pixels right of the previous, with a 2 by 12 black separator anchored
					// there too.
					if (mn.flags == 0) {
						if (tb == null) {
							// the first tab of the row is placed relative to the sub-tab area
							lookupName.setLookupName("SubTabs");
							lookupName.addStep(new Keyframe(ICON_SIZE, 115));
							lookupName.setAnchor(Anchor2.TOP_LEFT);
						} else {
							ColorBox2 sep = new ColorBox2(1, "sep" + mn.type, Color.BLACK, 2, 12);
							sep.setLookupName(tb.getName());
							sep.addStep(new Keyframe(0, 2));
							sep.setAnchor(Anchor2.LEFT);
							sep.setParentAnchor(Anchor2.RIGHT);
							this.canvas.addSprite(sep);

							lookupName.setLookupName(tb.getName());
							lookupName.addStep(new Keyframe(2, 0));
							lookupName.setAnchor(Anchor2.LEFT);
							lookupName.setParentAnchor(Anchor2.RIGHT);
						}
						tb = lookupName;
					} else {
						// Sub-tabs with other flags are collected and laid out separately from the
						// right edge.
						lookupName.setLookupName("SubTabs");
						list.add(lookupName);
					}
					this.canvas.addSprite(lookupName);
					// Only a visible sub-tab loads its items; if several are visible, the last
					// one's items remain.
					if (mn.visible) {
						this.activeTab = mn;
						setItems(mn.getIndices());
					}
				}

				if (list.size() > 0) {
					// Placed from x 761 minus half the first button's width, y 115 plus half its
					// height.
					this.canvas.layoutList(list, 761 - ((Sprite) list.get(0)).getWidgetWidth() / 2,
							115 + ((Sprite) list.get(0)).getWidgetHeight() / 2, FIRST_ROW_3, 0);
				}
			}
			updateScrollBar();
		} catch (ShopException ex) {
		}
	}

	@Override
	public void windowOpened(WindowEvent event) {
	}

	@Override
	public void windowClosing(WindowEvent event) {
		try {
			// Window closing only hides the frame, so this SHOP_CLOSED message is how the server
			// learns of it.
			this.imageLoader.showScreen(this.imageLoader.getCurrentScreen().createNode("SHOP_CLOSED"));
		} catch (ShopException ex) {
		}
	}

	@Override
	public void windowClosed(WindowEvent event) {
	}

	@Override
	public void windowIconified(WindowEvent event) {
	}

	@Override
	public void windowDeiconified(WindowEvent event) {
	}

	@Override
	public void windowActivated(WindowEvent event) {
	}

	@Override
	public void windowDeactivated(WindowEvent event) {
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent event) {
		// Scroll changes are only acted on in MODE_NONE and MODE_LAST; in any other mode,
		// including the initial -1, moving the bar does nothing.
		if (currentMode == MODE_NONE || currentMode == MODE_LAST) {
			// Only user moves are stored on the tab, so a tab seen again scrolls back to where it
			// was left.
			if (!updating && !updatingScroll && activeTab != null) {
				activeTab.setIndex(event.getValue());
			}
			syncSelectionToScroll();
		}
	}

	private final void syncSelectionToScroll() {
		if (this.entries.size() > 0) {
			// the scroll bar moves ten units per entry
			float position = this.scrollBar.getValue();
			// Example: value 23 gives 2.3 and card 2; value 25 gives 2.5, which Math.round takes
			// to card 3.
			position = position / 10.0F;
			int size = Math.round(position);
			if (size < this.entries.size()) {
				// The cast holds because createItemEntry adds only ShopItemCard objects to
				// entries.
				ShopItemCard card = (ShopItemCard) this.entries.get(size);
				// Only MODE_NONE replaces the description text; MODE_LAST keeps its own text
				// but still records which item is shown.
				if (currentMode == MODE_NONE) {
					this.contentArea.clear();
					this.contentArea.appendText(card.getItem().getDescription());
				}
				this.displayedItemInfo[0] = card.getItem().siId;
				// While a message is handled the row is not animated, since updateScrollBar has
				// placed it already.
				if (!updating) {
					scrollItems(size);
				}
			}
		}
	}

	private final void showItemById(int itemId) {
		// Tabs with a label keep their label text instead of item descriptions.
		String label = this.selectedTab == null ? null : this.selectedTab.getLabel();
		if (label == null) {
			this.contentArea.clear();
			// An id not in the cache leaves the text area empty after clearing it.
			ShopItem item = this.itemsById.get(itemId);
			if (item != null) {
				this.contentArea.appendText(item.getDescription());
			}
		}
	}

	private final void showCategoryInfo() {
		// A labelled tab shows only its label, so neither the filter text nor the empty notice
		// appears.
		String label = this.selectedTab == null ? null : this.selectedTab.getLabel();
		if (label != null) {
			this.contentArea.setText(label, true);
		} else {
			this.contentArea.clear();
			if (this.currentMode == MODE_LAST) {
				this.contentArea.appendText(this.emptyMessage);
			}
			// The empty-category notice is appended after the filter message, so in MODE_LAST
			// both can appear together.
			if(this.entries.isEmpty()) {
				this.contentArea.appendText("#°>{alignTop}150<34>CENTER<°  _Keine Items für diese Kategorie vorhanden._");
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		// Resizes the span and the UserStatusBackground sprite to the panel's text width, then
		// centres items2 on x 392, about half the 785-pixel canvas; panel, items2 and that sprite
		// must exist.
		if (event.getSource() instanceof TextSpan) {
			((TextSpan) event.getSource()).hitTestBorder(this.panel.textPane.getTextWidth() + 40, 20);

			this.canvas.getSprite("UserStatusBackground")
					.hitTestBorder(this.panel.textPane.getTextWidth() + 8, -1);

			this.canvas.layoutList(this.items2, 392 - this.panel.textPane.getTextWidth() / 2,
					-25 + this.items2.get(0).getWidgetHeight() / 2, FIRST_ROW_3, 3);
		}
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent event) {
		try {
			if (this.scrollBar.isEnabled()) {
				// Three scroll units per wheel unit, so a typical 3-unit notch moves 9 units,
				// nearly one card; JScrollBar clamps the value to its range.
				this.scrollBar.setValue(this.scrollBar.getValue() + event.getUnitsToScroll() * 3);
			}
		} catch (ShopException ex) {
		}

	}

	public void switchToTab(byte tab) {
		// The mode is reset before activateTab so that setItems shows the items unfiltered and
		// with descriptions.
		this.currentMode = MODE_NONE;
		this.categories = null;
		// Re-activating the current tab rebuilds its sub-tabs and items; a nonzero id then opens
		// that tab instead.
		this.activateTab((NickEntry) this.canvas.getSprite("Tab:" + this.selectedTab.type));
		if (tab != 0) {
			showTab(tab);
		}

		this.canvas.repaint();
	}

	public void setConnectionLost(boolean connected) {
		ColorBox2 overlay = (ColorBox2) this.canvas.getSprite("reconnectOverlay");
		if (connected) {
			if (overlay != null) {
				// The true branch only hides an existing overlay and creates nothing.
				overlay.addStep(new ShapeRule(0, 0, false));
			}
		} else {
			if (overlay == null) {
				// Layer 20000 keeps the overlay above all shop sprites; white with alpha 210 of
				// 255 dims the view behind it.
				overlay = new ColorBox2(20000, "reconnectOverlay", new Color(255, 255, 255, 210), 10, 10);
				overlay.setUserData("nothing");
				overlay.setCursor(Cursor.getDefaultCursor());
				this.canvas.addSprite(overlay);

				int offsetY = -20;
				TextSpan label = new TextSpan(20001, "Verbindung verloren", 15, 1);
				label.setLookupName(overlay.getName());
				label.addStep(new Keyframe(0, offsetY - 45));
				this.canvas.addSprite(label);
				// Its action command reconnect makes actionPerformed call AppContext2.reconnect.
				HoverImage button = new HoverImage(20001, this.imageLoader.loadImage("pics/auction/reconnectButton.png", this.canvas),
						this.imageLoader.loadImage("pics/auction/reconnectButton_hover.png", this.canvas), null, "reconnect");
				button.setLookupName(overlay.getName());
				button.setCursor(Cursor.getPredefinedCursor(12));
				button.setCacheable(true);
				button.addStep(new Keyframe(0, offsetY));
				this.canvas.addSprite(button);
			}

			// Each call stretches the overlay to the current canvas size and pins its top-left
			// corner to 0,0.
			overlay.hitTestBorder(this.canvas.getWidth(), this.canvas.getHeight());
			overlay.setAnchor(Anchor2.TOP_LEFT);
			overlay.addStep(new Keyframe(0, 0));
		}

	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if ("CLOSE_ALL_WINDOWS".equals(event.getPropertyName())) {
			dispose();
		}
	}

	@Override
	public void dispose() {
		// Clears the controller's reference only if it still points here, so a newer shop window
		// keeps its slot.
		if (controller.shopWindow == this) {
			controller.shopWindow = null;
		}
		super.dispose();
		AppContext2.unregister(this);
	}

	/**
	 * Shop messages of the server. SHOP_VIEW, SHOP_MYSHOP and SHOP_REFERRALS bring the tabs
	 * (SHOP_TAB) with the mode to show them in; SHOP_SELECT also limits the items to the given
	 * categories (SI_CATEGORY), names the command prefix of their select buttons (ACTION) and the
	 * text shown with them (TEXT). SHOP_ITEM carries the details of items.
	 */
	public void handleShopCommand(ConfigNode msg) {
		if (msg.has("SHOP_ITEM")) {
			// Known items are updated in place, so cards holding the old object show the new
			// details; such a message returns before any mode change.
			for (Object node : msg.getVector("SHOP_ITEM")) {
				ShopItem fresh = new ShopItem((ConfigNode) node, imageLoader);
				ShopItem known = itemsById.get(fresh.siId);
				if (known == null) {
					itemsById.put(fresh.siId, fresh);
				} else {
					known.copyFrom(fresh);
				}
			}
			canvas.repaint();
			return;
		}
		// Priority runs SELECT, REFERRALS, MYSHOP, VIEW: a message with both SHOP_VIEW and
		// SHOP_SELECT is shown as MODE_LAST.
		int mode = msg.has("SHOP_SELECT") ? MODE_LAST : msg.has("SHOP_REFERRALS") ? MODE_MULTI
				: msg.has("SHOP_MYSHOP") ? MODE_FILTERED : msg.has("SHOP_VIEW") ? MODE_NONE : -1;
		if (mode < 0) {
			return;
		}
		// Reset in the finally block, so an exception mid-rebuild cannot leave scroll handling
		// switched off.
		updating = true;
		try {
			currentMode = mode;
			categories = mode == MODE_LAST ? new Vector<Short>(msg.getVector("SI_CATEGORY")) : null;
			selectActionPrefix = msg.getString("ACTION");
			emptyMessage = msg.getString("TEXT");
			// New MemberNode objects mean stored scroll positions of the previous view are
			// dropped.
			mainTabs = new ArrayList<MemberNode>();
			selectedTab = null;
			for (Object node : msg.getVector("SHOP_TAB")) {
				MemberNode tab = readTab((ConfigNode) node);
				mainTabs.add(tab);
				// The tab the server marks as selected wins; without one the first tab is shown.
				if (selectedTab == null || tab.visible) {
					selectedTab = tab;
				}
			}
			// The view: its title, the tabs and the text area under the items, in the message's style.
			TextStyle style = TextStyle.fromConfig(msg);
			showPanel(null, null, new ArrayList<Listing>(), mainTabs, style.text, style);
			if (selectedTab != null) {
				selectedTab.visible = true;
				((NickEntry) canvas.getSprite("Tab:" + selectedTab.type)).setSelectedState(true);
				populateTabs(selectedTab);
			}
			initialized = true;
		} finally {
			updating = false;
		}
		// Also brings back a window that closing had only hidden.
		setVisible(true);
	}

	/** One button per top-level tab, chained from left to right. */
	private final void buildTabs(List<MemberNode> tabs) {
		// Clearing the group first keeps buttons from an earlier message from staying on screen.
		canvas.clearGroup("MainTabs");
		canvas.addNamedItem("MainTabs", "ALL").addStep(new Keyframe(0, 0));
		Sprite previous = null;
		for (MemberNode tab : tabs) {
			NickEntry button = new NickEntry(1, "Tab:" + tab.type, tab.name, 23, tab.depth, false, 15,
					AppletUtils.parseColor("0,0,249"), null, loadPictures(tab.getKeywords()),
					loadPictures(tab.getAliases()), loadPictures(tab.getExtras()), tab);
			styleTab(button);
			if (previous == null) {
				button.setLookupName("MainTabs");
				button.setAnchor(Anchor2.TOP_LEFT);
				// The first button's top-left is at x 14, y 73; each later one is anchored 2
				// pixels right of the previous button.
				button.addStep(new Keyframe(PADDING, GAP_LARGE));
			} else {
				button.setLookupName(previous.getName());
				button.setAnchor(Anchor2.LEFT);
				button.setParentAnchor(Anchor2.RIGHT);
				button.addStep(new Keyframe(2, 0));
			}
			canvas.addSprite(button);
			previous = button;
		}
	}

	private final void styleTab(NickEntry tab) {
		tab.setCursor(handCursor);
	}

	private final AnimatedImage[] loadPictures(String[] names) {
		// A null name array gives an empty array instead of failing.
		AnimatedImage[] pictures = new AnimatedImage[names == null ? 0 : names.length];
		for (int i = 0; i < pictures.length; i++) {
			// Each name is taken relative to the pics/ folder.
			pictures[i] = imageLoader.loadImage("pics/" + names[i], canvas);
		}
		return pictures;
	}

	private final void loadImages() {
		leftFadeImage = imageLoader.loadImage("pics/cc/fade_left.png", canvas);
		rightFadeImage = imageLoader.loadImage("pics/cc/fade_right.png", canvas);
	}

	/** Asks the server for the details of items known only by their id. */
	private final void requestItems(Set<Integer> ids) {
		if (!ids.isEmpty()) {
			ConfigNode request = imageLoader.getCurrentScreen().createMessage("SHOP_REQUEST_ITEM_DETAILS");
			for (Integer id : ids) {
				// All ids go in one message as repeated SI_ID values; an empty set sends nothing.
				request.addInt("SI_ID", id);
			}
			imageLoader.showScreen(request);
		}
	}

	/** Slides the item row so the given entry comes first, like updateScrollBar places it. */
	private final void scrollItems(int row) {
		// Example: row 2 gives -(20 + 350) = -370 pixels; unlike updateScrollBar the step is
		// queued with 300 as first argument.
		this.scrollOffset = -(row * 10 + row * 25 * 7);
		this.canvas.getSprite("ITEMS").queueStep(new Keyframe(300, this.scrollOffset, 0));
	}

	/** Opens a top-level tab by its id. */
	private final void showTab(byte tab) {
		Sprite button = this.canvas.getSprite("Tab:" + tab);
		// An unknown id yields no sprite, fails the instanceof test and changes nothing.
		if (button instanceof NickEntry && !((NickEntry) button).isSelected()) {
			activateTab((NickEntry) button);
		}
	}

	/** The title and the listings of the view above the text area. */
	private final void layoutTopBox(String type, String id, List<Listing> list, String listTitle, TextStyle style) {
		// Starts with the style's font size and the title, then adds one entry per listing with
		// one of two markers chosen by its enabled flag.
		StringBuilder sb = new StringBuilder("\u00b0").append(style.fontSize).append("\u00b0_").append(listTitle).append("_");
		for (Listing listing : list) {
			sb.append("#").append(listing.enabled ? "\u00b0K\u00b0" : "\u00b0A\u00b0").append(listing.label);
		}
		ZoomPanel box = (ZoomPanel) canvas.getSprite("TopBox");
		if (box == null) {
			// Created once, 748 by 103 at x 14, y 37, just above the 140 y of the text panel;
			// later calls only replace its text.
			box = new ZoomPanel(1, imageLoader, "TopBox", PANEL_WIDTH, PANEL_HEIGHT - HEADER_HEIGHT, false, 10, 100, true);
			box.setLookupName("ALL");
			box.setAnchor(Anchor2.TOP_LEFT);
			box.addStep(new Keyframe(PADDING, HEADER_HEIGHT));
			canvas.addSprite(box);
		}
		box.getView().setText(sb.toString());
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		lastMouseX = e.getX();
		dragging = false;
	}

	/** Dragging the item row sideways scrolls it, ten scroll units per card width. */
	public void mouseDragged(MouseEvent e) {
		dragging = true;
		if (scrollBar.isEnabled()) {
			// Integer division keeps the remainder: a 40-pixel drag gives 400 / 185 = 2 units, and
			// dragging right lowers the value.
			int steps = (e.getX() - lastMouseX) * 10 / 185;
			scrollBar.setValue(scrollBar.getValue() - steps);
			// Only the consumed 37 pixels are added, so the remaining 3 carry over and slow drags
			// still add up.
			lastMouseX += steps * 185 / 10;
		} else {
			// With the bar disabled the position is just tracked, so enabling it later causes no
			// jump.
			lastMouseX = e.getX();
		}
	}

	public void mouseReleased(MouseEvent e) {
		dragging = false;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}
}

package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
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

public class GiftShopPanel extends BaseFrame2 implements MouseListener,MouseMotionListener,WindowListener,AdjustmentListener,ChangeListener,ActionListener,MouseWheelListener,PropertyChangeListener {

	private static final String shopTitle = "Knuddels Geschenke-Shop";
	private static final long serialVersionUID = 1L;
	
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
	private TextPanel2 headerText;
	private List<ShopItem> items;
	private Map<Integer,ShopItem> itemsById;
	private List<MemberNode> mainTabs;
	private int currentMode = -1;
	private MemberNode selectedTab = null;
	private MemberNode activeTab = null;
	private TextPanel2 panel;
	private boolean dragging;
	private int scrollOffset = 0;
	private int lastMouseX = 0;
	private boolean updating;
	private JScrollBar scrollBar;
	private Object[] defaultIdsItem = new Object[] {-1};
	private Object[] defaultIdsRec = new Object[] {-1};

	private Image2[] buttonHeadImages;
	private List<Integer> itemIds;
	private List<Integer> allIds;
	private int hoverRow = -1;
	private Image2[] arrowButtons;
	private Image2[] buttonHeadPressedImages;
	private Image2[] backgroundImages;
	private Image2[] navButtons;
	private Image2[] actionButtons;
	private Image2[] filterButtons;
	private Image2 closeButton;
	private Image2 fadeMarginMirrorImage;
	private List<Sprite> items2;
	private String currentUser;
	private volatile ArrayList<Sprite> entries;
	private boolean initialized = false;
	private ItemShopController context3;
	private Vector<Short> categories;
	private String statusText;
	private String detailText;
	
	
	static {
		// Stays null if the cursor lookup throws, so handCursor may be null; code that sets it
		// must allow for that.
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
		this.context3 = controller;
		this.imageLoader = controller.context;
		this.setTitle("Knuddels Geschenke-Shop");
		currentUser = imageLoader.getSessionToken();
		itemsById = new HashMap<Integer,ShopItem>();
		// Wrapped in a synchronized map because entries may be added from threads other than the
		// Swing event thread; the unwrapped map is no longer referenced after this line.
		itemsById = Collections.synchronizedMap(itemsById);

		// Created before initComponents and the listener registrations so that no callback finds
		// it null.
		this.entries = new ArrayList<Sprite>();
		// Must run before the listener registrations below, since canvas is only created inside
		// initComponents.
		this.initComponents();
		loadImages();
		this.canvas.addMouseListener(this);
		this.canvas.addMouseMotionListener(this);
		this.canvas.addMouseWheelListener(this);
		this.canvas.addCanvasListener(this);		
		WindowManager.register(this);
		// Registers for the "CLOSE_ALL_WINDOWS" property so this panel reacts when all windows are
		// told to close.
		Audio.propertySupport.addPropertyChangeListener("CLOSE_ALL_WINDOWS", this);
	}

	/**
	 * Swing component creation
	 */
	private final void initComponents() {
		// Closing only hides the frame, so the instance and its loaded images survive and can be
		// shown again.
		setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
		// With a null layout every child needs an explicit size and location, as the canvas and
		// scroll bar get below.
		setLayout(null);
		this.getContentPane().setBackground(Color.WHITE);
		this.canvas = new SpriteCanvas(imageLoader, panelWidth, HEIGHT, CACHE_LIMIT);
		this.canvas.setForceRepaint(true);
		// Painting stays off while the canvas is being set up.
		this.canvas.setPaintEnabled(false);
		this.canvas.setFixedSize(panelWidth, HEIGHT);
		this.canvas.setSize(panelWidth,HEIGHT);
		this.canvas.setBuffered(true);
		this.canvas.setBackground(Color.white);
		// Creates a sprite keyed "ALL" and puts its first step at the origin.
		this.canvas.createItem("ALL");
		Sprite sprite = this.canvas.getSprite("ALL");
		sprite.addStep(new Point2(0,0));
		ImageBox.setImageLoader(imageLoader);
		ShopItemCard.loadAssets(imageLoader);
		getContentPane().add(this.canvas);
		this.canvas.setLocation(0, 0);
		this.scrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
		this.scrollBar.setSize(panelWidth, 18);
		// Placed directly under the 785x565 canvas, so the canvas and the 18 px scroll bar take
		// 583 px of height.
		this.scrollBar.setLocation(0, HEIGHT);
		this.getContentPane().add(this.scrollBar);
		this.scrollBar.addAdjustmentListener(this);
		// 791x611 leaves room beyond the 785x583 content for the window frame; with resizing off
		// these sizes stay fixed.
		this.setSize(791, 611);
		this.setResizable(false);
		this.addWindowListener(this);
		// The frame is shown here, before the constructor has loaded images or attached the canvas
		// listeners.
		this.setVisible(true);
		
		
		// Passes the controller context's login state straight to setConnectionLost.
		this.setConnectionLost(context3.context.isLoggedIn());
	}
	
}

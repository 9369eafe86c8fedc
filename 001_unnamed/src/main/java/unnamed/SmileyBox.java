package unnamed;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JFrame;
import javax.swing.JScrollBar;

public class SmileyBox extends ChatComponent implements ImageObserver,
		AdjustmentListener, TipListener, KeyEventPostProcessor, EntityListener,
		MessageHandler2, PropertyChangeListener, Drawable {

	// Accepts tab buttons whose key starts with the tab prefix.
	private final class TabFilter implements Filter2 {
		private TabFilter() {
		}

		@Override
		public boolean accept(Object obj) {
			if (obj instanceof TabButton2) {
				final String key = ((TabButton2) obj).getKey();
				return key != null && key.startsWith(TAB_PREFIX);
			}
			return false;
		}
	}

	private static final int MARGIN = 70;
	private static final int ROW_HEIGHT = 42;
	private static final int BORDER = 4;
	private static final int DEFAULT_WIDTH = 326;
	private static final int DEFAULT_HEIGHT = 236;
	private static final int ROW_HEIGHT2 = 29;
	private static final int BUTTON_SIZE = 64;
	private static final int PADDING = 6;
	private static final int DETAIL_HEIGHT = 42;
	private static final int DETAIL_OFFSET = 34;
	private static final int SCROLLBOX_HEIGHT = 100;
	private static final int INNER_PADDING = 6;
	private static final int TAB_HEIGHT = 38;
	private static final int DIVIDER_WIDTH = 12;
	private static final int LIST_WIDTH = 92;
	private static final int SMALL_PADDING = 8;
	private static final int THIN_BORDER = 4;
	private static final int HALF_HEIGHT = 50;
	private static final int THIN_GAP = 4;
	private static final int MEDIUM_GAP = 12;
	private static final int SMALL_MARGIN = 8;
	private static final int TEXT_GAP = 10;
	private static final int PADDING2 = 18;
	private static final int BUTTON_ROW_HEIGHT = 26;
	private static final int MIN_COUNT = 2;
	private static final int MAX_BOX_HEIGHT = 250;
	private static final int SCROLLBAR_WIDTH = 21;
	private static final int LAYER_INDEX = 5;
	private static final String HELP_TEXT = "Klick = Smiley verwenden#Strg+Klick = Auswählen#Rechtsklick = Smiley-Info";
	private static final String HELP_TEXT_WITH_FEATURE = "Klick = Smiley verwenden#Strg+Klick = Auswählen#Rechtsklick = Smiley-Info#Shift+Klick = Feature verwenden";
	private static final String PICS_DIR = "pics/";
	private static final String SMILEYBOX_DIR = PICS_DIR + "smileybox/";
	private static final String FAV_STAR_ON_PATH = "fav-star_on...loadimages_16.path_smileybox.repeat.my_3.hover";
	private static final String FAV_STAR_OFF_PATH = "fav-star_off...loadimages_16.path_smileybox.repeat.my_3.hover";
	private static final String FAV_STAR_ON_CC_PATH = "pics/smileybox/fav-star_on_cc.png";
	private static final String FAV_STAR_ON_HOVER_CC_PATH = "pics/smileybox/hoverfav-star_on_cc.png";
	private static final String FAV_STAR_OFF_CC_PATH = "pics/smileybox/fav-star_off_cc.png";
	private static final String FAV_STAR_OFF_HOVER_CC_PATH = "pics/smileybox/hoverfav-star_off_cc.png";
	private static final String LOAD_INDICATOR_PATH = "pics/smileybox/load-indicator3...mx_20.my_6.gif";
	private static final String ACTIVATOR_COMPONENT = "activator";
	private static final String ALL_GROUP = "all";
	private static final String BOX_COMPONENT = "box";
	private static final String TABS_COMPONENT = "tabs";
	private static final String TAB_PREFIX = "tab:";
	private static final String RESIZER = "resizer";
	private static final String RESIZER_LEFT = "resizerL";
	private static final String RESIZER_TOP = "resizerT";
	private static final String RESIZER_BOTTOM = "resizerB";
	private static final String RESIZER_RIGHT = "resizerR";
	private static final String OPTIONS_COMPONENT = "options";
	private static final String TOGGLE_POS_COMPONENT = "togglePos";
	private static final String CLOSE_BOX_COMPONENT = "closeBox";
	private static final String TAB_LINE_COMPONENT = "tabLine";
	private static final String TAB_EXPANDER_COMPONENT = "tabExpander";
	private static final String contentKey = "content";
	private static final String SCROLLBOX_COMPONENT = "scrollbox";
	private static final String SCROLLBAR_COMPONENT = "scrollbar";
	private static final String BUTTONS_COMPONENT = "buttons";
	private static final String STATUSBAR_COMPONENT = "statusbar";
	private static final String INFO_TEXT_COMPONENT = "infotext";
	private static final String DETAILS_COMPONENT = "details";
	private static final String DETAIL_SCROLLBAR_COMPONENT = "detailScrollbar";
	private static final String DETAILS_CLOSE_COMPONENT = "detailsClose";
	private static final String DETAIL_BOX_COMPONENT = "detailBox";
	private static final String CLEAR_SELECTION_COMPONENT = "clearSelection";
	private static final String FAVORITE_COMPONENT = "favorite";
	private static final String FAVORITE_ON_COMPONENT = "favoriteOn";
	private static final String FAVORITE_OFF_COMPONENT = "favoriteOff";
	private static final String ADVERTISEMENT_COMPONENT = "advertisement";
	private static final String ADVERT_SCROLLBAR_COMPONENT = "advertScrollbar";
	private static final String MOUSE_INDICATOR_COMPONENT = "mouseIndicator";
	private static final String SMILEY_KEY_PREFIX = "smi:";
	private static final String SELECTION_KEY_PREFIX = "sel:";
	private static final String FEATURE_KEY_PREFIX = "feat:";
	private static final String SECTION_KEY_PREFIX = "sec:";
	private static final String KEY_SEPARATOR_COLON = ":";
	private static final int SHORT_DELAY = 1000;
	private static final int MEDIUM_DELAY = 2000;
	private static final int LONG_DELAY = 10000;
	private static final int TIMEOUT = 15000;
	private static final int MODE_NONE = 0;
	private static final int MODE_SINGLE = 1;
	private static final int MODE_MULTIPLE = 2;
	private static final String SEPARATOR = "_";
	private static final String TAB_KEY = "tab";
	private static final Map<String, String> ICON_BY_TAB_NAME;
	private static final String activeKey = "aktiv";
	private static final String INACTIVE_STATE = "inaktiv";
	private static final String HOVER_KEY = INACTIVE_STATE + "-hover";
	private static final String LEFT_IMAGE_SUFFIX = "l.png";
	private static final String CENTER_IMAGE_SUFFIX = "c.png";
	private static final String RIGHT_IMAGE_SUFFIX = "r.png";
	private boolean showTitle;
	private boolean favsEnabled;
	private boolean boxVisible;
	private boolean expanded;
	private boolean animate;
	private boolean visible2;
	private boolean expandOnOpen;
	private int maxHeight;
	private int mode;
	private int hoverIndex;
	private int panelWidth;
	private int panelHeight;
	private int initialWidth;
	private int initialHeight;
	private final int fixedWidth;
	private boolean darkTheme;
	private boolean autoScroll;
	private boolean boxHidden;
	private boolean dragging;
	private int dragCount;
	private String currentTab;
	private boolean busy3;
	private boolean busy2;
	private boolean auctionEnabled;
	private boolean busy;
	private long lastUpdate;
	private int savedScrollValue;
	private int lastSelection;
	private boolean active;
	private volatile List<String> tabNames;
	private volatile List<TabButton2> tabButtons;
	private volatile List<Sprite> entries;
	private JScrollBar scrollBar;
	private MouseHandler hoverHandler;
	private final SidebarManager box;
	private String currentSmiley;
	private Set<String> selectedKeys;
	private List<Sprite> pendingPanels;
	private TimedLabel[] entries2;
	private String favsCode;
	private String iconName;
	private Set<Image> imageCache;
	private int contentHeight;
	private SessionHandle owner;
	private boolean compactMode;
	private int lastHash;
	private volatile boolean ready;
	private TimedLabel[] buttonIcons;
	private FadingImageView currentItem;
	private JFrame frame;
	private DragListener clickHandler;
	private ScrollWheelHandler fallback;

	// Icon names for the special tabs
	static {
		ICON_BY_TAB_NAME = new HashMap<>();
		ICON_BY_TAB_NAME.put("Favs", "tab_fav-stern");
		ICON_BY_TAB_NAME.put("Pres", "tab_geschenk");
	}

	public SmileyBox(SidebarManager sidebar, MainWindow mainWindow,
			ClientContext clientContext, Container container,
			Hashtable params) {
		super(mainWindow, clientContext, container, params, 5000);
		this.showTitle = true;
		this.favsEnabled = true;
		this.boxVisible = true;
		this.expanded = false;
		this.animate = true;
		this.visible2 = true;
		this.expandOnOpen = true;
		this.maxHeight = 80;
		this.mode = MODE_NONE;
		this.hoverIndex = -1;
		this.panelWidth = DEFAULT_WIDTH;
		this.panelHeight = 282;
		this.fixedWidth = DEFAULT_WIDTH;
		this.darkTheme = false;
		this.autoScroll = true;
		this.boxHidden = false;
		this.dragging = false;
		this.dragCount = 0;
		this.busy3 = false;
		this.busy2 = false;
		this.auctionEnabled = false;
		this.busy = false;
		// -2 is kept apart from the -1 used for "no hover" in hoverIndex, so the first real
		// selection always counts as a change.
		this.lastSelection = -2;
		this.active = false;
		this.tabNames = new ArrayList();
		this.tabButtons = new ArrayList();
		this.entries = new ArrayList();
		this.scrollBar = new JScrollBar();
		this.hoverHandler = new MouseHandler();
		this.selectedKeys = new HashSet();
		this.pendingPanels = new LinkedList();
		// Weak keys let cached images be dropped once nothing else refers to them, so this set
		// never keeps an image alive by itself.
		this.imageCache = Collections.newSetFromMap(new WeakHashMap());
		this.box = sidebar;
		this.compactMode = mainWindow instanceof ChatRoomPanel;
		BorderedTextLabel.setResourceLoader(clientContext);
		// Predefined cursor 12 is HAND_CURSOR and 13 is MOVE_CURSOR in java.awt.Cursor.
		final Cursor handCursor = Cursor.getPredefinedCursor(12);
		final Cursor moveCursor = Cursor.getPredefinedCursor(13);
		sidebar.register(this);
		// Registered globally, so this box sees every key event after it has been dispatched, not
		// only those aimed at the canvas. The registration is never undone here, so the focus
		// manager keeps a reference to this instance.
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.addKeyEventPostProcessor(this);
		this.canvas.setActiveFilter(new SpriteCanvas.MouseWheelFilter());
		this.canvas.setLocked(true);
		this.canvas.setTextListener(this);
		this.canvas.setMouseListener(this);
		this.canvas.addPaintListener(this);
		this.canvas.setFocusable(false);
		this.canvas.setClipEnabled(true);
		this.canvas.setLineCount(getLineCount());
		// Captured after the canvas has been configured but before any sprite is queued, so these
		// are the canvas's own starting size.
		this.initialWidth = this.canvas.getWidth();
		this.initialHeight = this.canvas.getHeight();
		final HoverImage activator = new HoverImage(15000,
				ACTIVATOR_COMPONENT, null, null, null, ACTIVATOR_COMPONENT);
		activator.setCursor(handCursor);
		activator.hitTestBorder(37, 21);
		activator.setAnchor(Anchor2.BOTTOM_RIGHT);
		this.canvas.queueSprite(activator);
		this.canvas.createItem(ALL_GROUP);
		this.canvas.addNamedItem(TABS_COMPONENT, ALL_GROUP);
		final FramePanel selectionBox = new FramePanel(0, BOX_COMPONENT,
				this.panelWidth, this.panelHeight, new Color(166, 170, 205),
				new Color(92, 117, 175));
		selectionBox.setLookupName(ALL_GROUP);
		// The hit area equals the panel size, 326 by 282 by default, so clicks anywhere on the
		// frame land on this sprite.
		selectionBox.hitTestBorder(this.panelWidth, this.panelHeight);
		selectionBox.addStep(new Keyframe(0, 0));
		// The frame's title is set to the clear-selection key, so this sprite also stands for the
		// action that clears the selection.
		selectionBox.setTitle(CLEAR_SELECTION_COMPONENT);
		this.canvas.queueSprite(selectionBox);
		final HoverImage togglePos = new HoverImage(10000,
				TOGGLE_POS_COMPONENT, null, null, null, TOGGLE_POS_COMPONENT);
		togglePos.setCursor(handCursor);
		togglePos.setDragCursor(moveCursor);
		togglePos.setLookupName(ALL_GROUP);
		togglePos.hitTestBorder(15, 15);
		// Only this handle gets a drag cursor and a side-drag listener; dragging it moves the box,
		// while clicking it uses the hand cursor.
		togglePos.setEventListener(new SideDragListener());
		this.canvas.queueSprite(togglePos);
		final HoverImage closeBox = new HoverImage(LONG_DELAY,
				CLOSE_BOX_COMPONENT,
				loadPicture("pics/smileybox/close-button.png"),
				loadPicture("pics/smileybox/close-button_hover.png"), null,
				CLOSE_BOX_COMPONENT);
		closeBox.setCursor(handCursor);
		closeBox.setLookupName(ALL_GROUP);
		this.canvas.queueSprite(closeBox);
		final HoverImage resizer = new HoverImage(10002, RESIZER, null, null,
				null, RESIZER);
		resizer.setLookupName(ALL_GROUP);
		resizer.hitTestBorder(14, 14);
		resizer.setEventListener(new ResizeListener());
		this.canvas.queueSprite(resizer);
		// The four edge resizers each get their own ResizeListener, so no drag state is shared
		// between edges or with the corner resizer.
		final ShapeElement resizerLeft = new ShapeElement(LONG_DELAY,
				RESIZER_LEFT, null, null, true, RESIZER_LEFT);
		resizerLeft.setLookupName(ALL_GROUP);
		// Predefined cursors 10, 8, 9 and 11 are W_RESIZE, N_RESIZE, S_RESIZE and E_RESIZE, which
		// match the left, top, bottom and right edges.
		resizerLeft.setCursor(Cursor.getPredefinedCursor(10));
		resizerLeft.setEventListener(new ResizeListener());
		this.canvas.queueSprite(resizerLeft);
		final ShapeElement resizerTop = new ShapeElement(LONG_DELAY,
				RESIZER_TOP, null, null, true, RESIZER_TOP);
		resizerTop.setLookupName(ALL_GROUP);
		resizerTop.setCursor(Cursor.getPredefinedCursor(8));
		resizerTop.setEventListener(new ResizeListener());
		this.canvas.queueSprite(resizerTop);
		final ShapeElement resizerBottom = new ShapeElement(LONG_DELAY,
				RESIZER_BOTTOM, null, null, true, RESIZER_BOTTOM);
		resizerBottom.setLookupName(ALL_GROUP);
		resizerBottom.setCursor(Cursor.getPredefinedCursor(9));
		resizerBottom.setEventListener(new ResizeListener());
		this.canvas.queueSprite(resizerBottom);
		final ShapeElement resizerRight = new ShapeElement(LONG_DELAY,
				RESIZER_RIGHT, null, null, true, RESIZER_RIGHT);
		resizerRight.setLookupName(ALL_GROUP);
		resizerRight.setCursor(Cursor.getPredefinedCursor(11));
		resizerRight.setEventListener(new ResizeListener());
		this.canvas.queueSprite(resizerRight);
		this.canvas.addNamedItem(SCROLLBOX_COMPONENT, ALL_GROUP);
		// The content item starts at offset (0, 0) inside the scroll box; scrolling is expected to
		// move it from there.
		this.canvas.addNamedItem(contentKey, SCROLLBOX_COMPONENT).addStep(
				new Keyframe(0, 0));
		final HoverImage optionsButton = new HoverImage(1000,
				OPTIONS_COMPONENT,
				loadPicture("pics/smileybox/options.png"),
				loadPicture("pics/smileybox/options_hover.png"), null, "options");
		optionsButton.setCursor(handCursor);
		optionsButton.setLookupName(ALL_GROUP);
		this.canvas.queueSprite(optionsButton);
		// The scrollbar stays disabled until there is content taller than the visible area.
		this.scrollBar.setEnabled(false);
		// The fallback handler sends mouse-wheel turns over the frame to the main scrollbar, so
		// wheeling works even when the pointer is not over the scrollbar.
		selectionBox.setEventListener(this.fallback = new ScrollWheelHandler(
				this.scrollBar, this.canvas));
		this.scrollBar.addAdjustmentListener(this);
		this.scrollBar.setOpaque(true);
		final ScaledComponentPane scrollPane = new ScaledComponentPane(LONG_DELAY,
				this.canvas, SCROLLBAR_COMPONENT, 20,
				this.panelHeight - 100, this.scrollBar);
		scrollPane.setScaled(false);
		scrollPane.setLookupName(SCROLLBOX_COMPONENT);
		this.canvas.queueSprite(scrollPane);
		final ZoomPanel statusBar = new ZoomPanel(MEDIUM_DELAY,
				clientContext, STATUSBAR_COMPONENT, this.panelWidth, 18, false,
				5, 50, true);
		statusBar.getView().setParentFrame(getFrame());
		statusBar.setLookupName(ALL_GROUP);
		statusBar.setExclusive(false);
		statusBar.setSnapEnabled(false);
		this.canvas.queueSprite(statusBar);
		final ZoomPanel advert = new ZoomPanel(MEDIUM_DELAY,
				clientContext, ADVERTISEMENT_COMPONENT, this.panelWidth,
				this.panelHeight, false, 10, 100, true);
		advert.getView().setParentFrame(getFrame());
		advert.setLookupName(SCROLLBOX_COMPONENT);
		advert.getView().setWrapping(false);
		// An empty wheel listener takes wheel events over the advert, so they do not scroll the
		// smiley list behind it.
		advert.setEventListener((MouseWheelListener) event -> {
		});
		this.canvas.queueSprite(advert);
		final JScrollBar advertBar = (JScrollBar) advert.getView().scrollHolder
				.getScrollBar();
		final ScaledComponentPane advertScrollPane = new ScaledComponentPane(
				10000, this.canvas, ADVERT_SCROLLBAR_COMPONENT, 20,
				20, advertBar);
		advertScrollPane.setLookupName(SCROLLBOX_COMPONENT);
		// A change in block increment signals that the scrollbar has been resized. The advert is
		// only laid out again here while the box is hidden; otherwise the normal layout pass
		// covers it.
		advertBar.addPropertyChangeListener("blockIncrement", event -> {
			if (SmileyBox.this.boxHidden) {
				layoutAdvert();
			}
		});
		this.canvas.queueSprite(advertScrollPane);
		final TextSpan infoText = new TextSpan(INFO_TEXT_COMPONENT,
				2000,
				"Klick = Smiley verwenden#Strg+Klick = Auswählen#Rechtsklick = Smiley-Info",
				null, 12, 0, Color.BLACK, null, 500, 0);
		infoText.setMode(4);
		infoText.setAnimDuration(5000);
		infoText.setAnimPeriod(SHORT_DELAY);
		infoText.setAlignment(3);
		infoText.setLookupName(ALL_GROUP);
		this.canvas.addSprite(infoText);
		// Called after addSprite so the info-text sprite already exists when its text is chosen.
		updateInfoText(true);
		final ZoomPanel details = new ZoomPanel(10000, clientContext,
				DETAILS_COMPONENT, this.panelWidth - 34, this.panelHeight - 100,
				false, 20, 200, true);
		details.setLookupName(ALL_GROUP);
		final TextLabel2 detailsText = details.getView();
		detailsText.focusTarget.setFocusOwner(this.canvas.getFocusOwner());
		detailsText.setWrapping(false);
		detailsText.setParentFrame(getFrame());
		// As with the advert, this swallows wheel events so only the details scrollbar reacts to
		// them.
		details.setEventListener((MouseWheelListener) event -> {
		});
		this.canvas.queueSprite(details);
		final JScrollBar detailBar = (JScrollBar) details.getView().scrollHolder
				.getScrollBar();
		detailBar.addPropertyChangeListener("blockIncrement", event -> {
			if (SmileyBox.this.boxHidden) {
				layoutDetails();
			}
		});
		final ScaledComponentPane detailScrollPane = new ScaledComponentPane(10000,
				this.canvas, DETAIL_SCROLLBAR_COMPONENT, 20,
				20, detailBar);
		detailScrollPane.setLookupName(ALL_GROUP);
		this.canvas.queueSprite(detailScrollPane);
		final HoverImage detailsClose = new HoverImage(10010,
				DETAILS_CLOSE_COMPONENT,
				loadPicture("pics/smileybox/close-button.png"),
				loadPicture("pics/smileybox/close-button_hover.png"), null,
				DETAILS_CLOSE_COMPONENT);
		detailsClose.setLookupName(ALL_GROUP);
		detailsClose.setCursor(handCursor);
		this.canvas.queueSprite(detailsClose);
		final FramePanel detailBox = new FramePanel(MEDIUM_DELAY,
				DETAIL_BOX_COMPONENT,
				this.panelWidth, this.panelHeight, ImageBox.getOrCreate(
						"detail-box.repeat", 511, "smileybox"));
		detailBox.setLookupName(ALL_GROUP);
		this.canvas.queueSprite(detailBox);
		final HoverImage mouseIndicator = new HoverImage(10010,
				MOUSE_INDICATOR_COMPONENT, null, null, null, null);
		mouseIndicator.setCursor(handCursor);
		mouseIndicator.hitTestBorder(24, 24);
		this.canvas.queueSprite(mouseIndicator);
		// The queue is flushed before the load indicator is created, so every named sprite and
		// group above is on the canvas first.
		this.canvas.flushQueue();
		final HoverImage loadIndicator = new HoverImage(0,
				loadPicture(LOAD_INDICATOR_PATH), null, null, null);
		loadIndicator.setLookupName(ALL_GROUP);
		// Starts 10000 pixels above its place, which keeps it off screen until it is needed.
		loadIndicator.addStep(new Keyframe(0, -10000));
		this.canvas.queueSprite(loadIndicator);
		this.canvas.flushQueue();
		// Box state is read only after every sprite exists, because loading settings and mode may
		// touch those sprites.
		this.auctionEnabled = this.box.isLoaded();
		loadSettings();
		this.mode = this.box.getMode();
		this.boxHidden = this.box.isCompact();
		this.box.getTabs();
		AppContext2.changeSupport.addPropertyChangeListener("VOTEBOX", this);
		AppContext2.changeSupport.addPropertyChangeListener("AUCTION_ENABLED",
				this);
		createButtons();
		if (mainWindow instanceof ChatRoomPanel) {
			((ChatRoomPanel) mainWindow).addSmileyBoxButton();
		}
	}

	/**
	 * Safe to call again. The buttons container and its layout manager are created once and stored
	 * as the "layoutManager" property. Each later call removes the old children and layout entries
	 * before building new ones, so buttons are never duplicated.
	 */
	private final void createButtons() {
		Sprite buttons = this.canvas.getSprite(BUTTONS_COMPONENT);
		final LayoutContainer layout2;
		if (buttons != null) {
			layout2 = (LayoutContainer) buttons.getProperty("layoutManager");
		} else {
			buttons = this.canvas.addNamedItem(BUTTONS_COMPONENT, ALL_GROUP);
			buttons.hitTestBorder(DEFAULT_WIDTH, 26);
			layout2 = new LayoutContainer("smileyBoxButtonsLayout");
			layout2.hitTestBorder(DEFAULT_WIDTH, 26);
			buttons.addComponentListener(layout2);
			buttons.setProperty("layoutManager", layout2);
		}
		this.canvas.removeChildrenOf(BUTTONS_COMPONENT);
		layout2.removeAll();
		final Cursor pointerCursor = Cursor.getPredefinedCursor(12);
		final List<String> labels = new ArrayList<String>();
		// The trade-exchange button is added first and only when trading is allowed. Every later
		// label then moves one place to the right, and its "button:N" key goes up by one.
		if (Keyframe.isTradeAllowed()) {
			labels.add("Tauschbörse");
		}
		labels.add("Tauschen");
		labels.add("Verleihen");
		labels.add("Liste");
		int counter = 0;
		for (final String label : labels) {
			final BorderedTextLabel button = new BorderedTextLabel(1000,
					"button:" + ++counter, "../smileybox/blue-bn", "../smileybox/blue-bn_hover",
					26, 2, label, 12, Color.WHITE, null, "button:" + label);
			button.setLookupName(BUTTONS_COMPONENT);
			this.canvas.addSprite(button);
			layout2.add(button, Orientation.Horizontal, "RELATIVE",
					"FIX_PREFERRED_SIZE");
		}
		final HoverImage favorite = new HoverImage(1000,
				FAVORITE_COMPONENT, null, null, null, FAVORITE_COMPONENT);
		favorite.setLookupName(BUTTONS_COMPONENT);
		favorite.setCursor(pointerCursor);
		// The favourite toggle has a fixed 24 by 24 preferred size, so FIX_PREFERRED_SIZE keeps it
		// from stretching in the 26-pixel-high row.
		favorite.setPreferredSize(24, 24);
		this.canvas.addSprite(favorite);
		layout2.add(favorite, Orientation.Horizontal, "RELATIVE",
				"FIX_PREFERRED_SIZE");
		// Lays the row out once after all buttons are added, not after each one.
		layout2.doLayout2();
	}
}

/*
 * Draws a resizable smiley picker onto a SpriteCanvas and turns clicks, drags and modifier keys on
 * it into chat messages and server commands. The constructor and createButtons build the fixed
 * frame sprites under the group "all". setTab asks the SidebarManager box for a tab's entries and
 * creates one sprite per smiley, section header or feature row under "content". layoutEntries
 * places those sprites in a grid of 74 by 46 pixel cells and sizes the scroll bar, while
 * updateLayout first positions the frame at the canvas corner chosen by mode and then calls
 * layoutEntries. actionPerformed dispatches sprite commands by their string, and the inner drag,
 * resize and hover listeners reach the private state through the static accessors near the end.
 * Shared state includes selectedKeys, entries and entries2 for the shown tab, busy while the
 * details panel is open (layoutEntries then does nothing) and boxHidden when the box is moved
 * below the canvas.
 */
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
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * Serves as the canvas's mouse, text and paint listener, the scroll bar's adjustment listener, a
 * keyboard post-processor, a sidebar manager listener and a property change listener, so all of
 * these callbacks land on one object and share its fields.
 */
public class SmileyBox extends ChatComponent implements ImageObserver,
		AdjustmentListener, TipListener, KeyEventPostProcessor, EntityListener,
		MessageHandler2, PropertyChangeListener, Drawable {

	// Accepts tab buttons whose key starts with the tab prefix.
	private final class TabFilter implements Filter2 {
		private TabFilter() {
		}

		/**
		 * MouseHandler passes this filter to findSprites to locate the tab under the pointer while
		 * a smiley is dragged. Any sprite that is not a NickEntry, or whose name is null, is
		 * rejected.
		 */
		@Override
		public boolean test(Object obj) {
			if (obj instanceof NickEntry) {
				final String key = ((NickEntry) obj).getName();
				return key != null && key.startsWith(TAB_PREFIX);
			}
			return false;
		}
	}

	/**
	 * Width and height of one smiley cell: setTab clips and sizes each smiley to 70 by 42, and
	 * applyFavourites sizes its flying copies the same way. The 74 by 46 step that layoutEntries
	 * uses equals these sizes plus 4.
	 */
	private static final int MARGIN = 70;
	private static final int ROW_HEIGHT = 42;
	private static final int BORDER = 4;
	/**
	 * Size a double click on a resize handle restores for that handle's axis; the constructor
	 * starts with panelHeight 282 rather than this height.
	 */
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
	/**
	 * Lines of the help text are separated by '#'. refreshContent picks the longer variant, which
	 * adds the Shift+click line, when box.isPending() is true.
	 */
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
	/**
	 * Image that setTab gives every smiley to show while its own pictures are still loading.
	 */
	private static final String LOAD_INDICATOR_PATH = "pics/smileybox/load-indicator3...mx_20.my_6.gif";
	private static final String ACTIVATOR_COMPONENT = "activator";
	private static final String ALL_GROUP = "all";
	private static final String BOX_COMPONENT = "box";
	private static final String TABS_COMPONENT = "tabs";
	/**
	 * Tab sprites are named this prefix plus the tab name; selectTab strips its four characters
	 * again with substring(4).
	 */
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
	/**
	 * Smiley sprites are named "smi:" plus "category:label", and actionPerformed, refreshSelection
	 * and MouseHandler all strip this prefix to get the selection key back.
	 */
	private static final String SMILEY_KEY_PREFIX = "smi:";
	/**
	 * Selection highlights use the same "category:label" key after this prefix, so
	 * refreshSelection can derive the smiley name from a highlight name and the other way round.
	 */
	private static final String SELECTION_KEY_PREFIX = "sel:";
	/**
	 * Prefix of the per-smiley text panel that setTab adds beside each smiley of a features
	 * section.
	 */
	private static final String FEATURE_KEY_PREFIX = "feat:";
	/**
	 * Section header panels are named "sec:" plus the category, and shared feature lists
	 * "sec:feat:" plus the category. layoutEntries therefore tests the longer prefix first.
	 */
	private static final String SECTION_KEY_PREFIX = "sec:";
	private static final String KEY_SEPARATOR_COLON = ":";
	private static final int SHORT_DELAY = 1000;
	private static final int MEDIUM_DELAY = 2000;
	private static final int LONG_DELAY = 10000;
	private static final int TIMEOUT = 15000;
	/**
	 * Values of mode, the canvas corner the box is pinned to: computeOffset puts mode 0 at the
	 * bottom right, 1 at the top right and 2 at the top left. togglePos cycles them and
	 * SideDragListener picks one by quadrant.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_SINGLE = 1;
	private static final int MODE_MULTIPLE = 2;
	private static final String SEPARATOR = "_";
	private static final String TAB_KEY = "tab";
	/**
	 * Tabs listed here get an icon centre image from buildTabImages instead of the plain tab
	 * image, and rebuildTabs gives them an empty label and a fixed width of 64.
	 */
	private static final Map<String, String> ICON_BY_TAB_NAME;
	private static final String activeKey = "aktiv";
	private static final String INACTIVE_STATE = "inaktiv";
	private static final String HOVER_KEY = INACTIVE_STATE + "-hover";
	private static final String LEFT_IMAGE_SUFFIX = "l.png";
	private static final String CENTER_IMAGE_SUFFIX = "c.png";
	private static final String RIGHT_IMAGE_SUFFIX = "r.png";
	/**
	 * When true, a plain click on a smiley sends a copy of it flying out of the box. loadSettings
	 * copies box.isReady() into this field and into five more flags below.
	 */
	private boolean showTitle;
	private boolean favsEnabled;
	private boolean boxVisible;
	/**
	 * When true, layoutEntries starts each smiley that has no step yet one content height plus 100
	 * pixels above its cell, so new smileys slide down into place.
	 */
	private boolean expanded;
	/**
	 * Chooses the fade time layoutEntries gives each smiley: 2500 ms when true, 150 ms when false.
	 */
	private boolean animate;
	/**
	 * When false, layoutEntries ignores the step duration it is given and moves every entry at
	 * once.
	 */
	private boolean visible2;
	private boolean expandOnOpen;
	private int maxHeight;
	/**
	 * Corner mode, one of the MODE constants; it is read by computeOffset, updateLayout,
	 * updateInfoText, layoutEntries callers and ResizeListener.
	 */
	private int mode;
	private int hoverIndex;
	/**
	 * Current box size; updateLayout keeps it at least 108 by 146, and getSavedWidth and
	 * getSavedHeight hand it to ResizeListener as the start of a drag.
	 */
	private int panelWidth;
	private int panelHeight;
	private int initialWidth;
	private int initialHeight;
	private final int fixedWidth;
	/**
	 * Selects the background in loadBackground; loadSettings fills it from box.isVisible().
	 */
	private boolean darkTheme;
	private boolean autoScroll;
	/**
	 * When true, updateLayout moves the whole box below the visible canvas while keeping its
	 * horizontal place; the activator toggles it and setFrozen sets it from outside.
	 */
	private boolean boxHidden;
	private boolean dragging;
	/**
	 * While this is 0, drawBackground calls resetScroll(false) on every paint; rebuildTabs,
	 * imageUpdate and resetScroll(true) set it to 0.
	 */
	private int dragCount;
	private String currentTab;
	/**
	 * Set by rebuildTabs when at least one tab exists and cleared by refreshContent and
	 * notifyText; notifyText reads it to choose between rebuilding the tabs and reapplying the
	 * current tab.
	 */
	private boolean busy3;
	/**
	 * Gates rebuildSprites, and makes a smiley click show the box again when it is set.
	 */
	private boolean busy2;
	/**
	 * Records whether the sidebar manager had loaded at the last refresh, so refreshContent runs
	 * its first-load setup (compact state and mode) only once per load.
	 */
	private boolean auctionEnabled;
	/**
	 * True while the details panel is shown: layoutEntries returns at once, layoutDetails shows
	 * the details sprites, and buildSelectionText uses currentSmiley instead of the selection.
	 */
	private boolean busy;
	/**
	 * Content hash of the entries setTab last built sprites for. Sprites are rebuilt only when the
	 * hash changes, so writing 0 here forces a rebuild.
	 */
	private long lastUpdate;
	/**
	 * Scroll position kept while the scroll bar is disabled; layoutEntries writes it back when the
	 * content overflows again and clears it afterwards.
	 */
	private int savedScrollValue;
	/**
	 * Drop state of a favourites drag; -2 means no pending drop, and MouseHandler resets it to -2
	 * after each release.
	 */
	private int lastSelection;
	/**
	 * True while the Favs tab is shown; it gives smileys a move cursor and lets MouseHandler
	 * reorder them by dragging.
	 */
	private boolean active;
	private volatile List<String> tabNames;
	private volatile List<NickEntry> tabButtons;
	/**
	 * Content sprites in layout order; setTab replaces the list when it rebuilds and
	 * rebuildSprites after a reorder, and layoutEntries walks it.
	 */
	private volatile List<Sprite> entries;
	private JScrollBar scrollBar;
	private MouseHandler hoverHandler;
	private final SidebarManager box;
	private String currentSmiley;
	/**
	 * Keys "category:label" of the smileys selected with CTRL+click; refreshSelection drops keys
	 * whose smiley sprite no longer exists.
	 */
	private Set<String> selectedKeys;
	/**
	 * Highlight sprites created by refreshSelection, kept so the highlights of deselected smileys
	 * can be removed from the canvas.
	 */
	private List<Sprite> pendingPanels;
	/**
	 * Entries of the shown tab as delivered by the sidebar manager; rebuildSprites reorders this
	 * array and applyFavourites filters it before registering it back.
	 */
	private TimedLabel[] entries2;
	/**
	 * Title text of the current tab, shown by layoutAdvert below the smileys when there is room.
	 */
	private String favsCode;
	/**
	 * Last text put into the advert view, so layoutAdvert calls setText only when favsCode
	 * changes; it is cleared whenever the advert is hidden.
	 */
	private String iconName;
	/**
	 * Images that had no size yet when their sprite was added; held weakly so this set keeps no
	 * image alive, and imageUpdate removes each one once its size is known.
	 */
	private Set<Image> imageCache;
	/**
	 * Height of the laid out content including a 4 pixel gap, or 0 when empty; layoutAdvert places
	 * the advert directly below it.
	 */
	private int contentHeight;
	/**
	 * Chat session that sendMessage writes to when the box has no frame of its own; refreshContent
	 * also checks whether it is a private chat frame.
	 */
	private SessionHandle owner;
	/**
	 * True when hosted in a ChatRoomPanel; the toggle button is then hidden and getWidgetWidth and
	 * getWidgetHeight report 0.
	 */
	private boolean compactMode;
	/**
	 * Last toggle width measured by updateToggleButton; drawBackground compares it with a new
	 * measurement to reposition the button only when the width changed.
	 */
	private int lastHash;
	/**
	 * Set by rebuildTabs once tab sprites exist; layoutEntries places nothing before that.
	 */
	private volatile boolean ready;
	private TimedLabel[] buttonIcons;
	/**
	 * Smiley under the mouse, set by MouseHandler on enter and cleared on exit, so key presses can
	 * refresh its status text.
	 */
	private CandleEditor currentItem;
	/**
	 * Separate window the box lives in, or null when it is drawn inside the host canvas; most
	 * methods branch on hasFrame().
	 */
	private JFrame frame;
	/**
	 * Created by attachFrame only for an undecorated frame, where dragging the box or status bar
	 * moves the window; otherwise null, and the tab buttons and panels get a null listener.
	 */
	private DragListener clickHandler;
	/**
	 * Scrolls the smiley list with the mouse wheel; the box sprite, DragListener and MouseHandler
	 * all forward wheel events to it.
	 */
	private ScrollWheelHandler fallback;

	// Icon names for the special tabs
	static {
		// Only Favs and Pres have icons; buildTabImages falls back to the plain "tab" centre image
		// for every other name.
		ICON_BY_TAB_NAME = new HashMap<>();
		ICON_BY_TAB_NAME.put("Favs", "tab_fav-stern");
		ICON_BY_TAB_NAME.put("Pres", "tab_geschenk");
	}

	/**
	 * Creates the fixed sprites, points the canvas callbacks at this object, then reads the corner
	 * mode, compact state and settings from the sidebar manager before building the button row.
	 * loadSettings looks up the box sprite, so it has to run after the queued sprites are flushed.
	 */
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
		this.lastSelection = -2;
		this.active = false;
		this.tabNames = new ArrayList();
		this.tabButtons = new ArrayList();
		this.entries = new ArrayList();
		this.scrollBar = new JScrollBar();
		this.hoverHandler = new MouseHandler();
		this.selectedKeys = new HashSet();
		this.pendingPanels = new LinkedList();
		// A weak-keyed map backs the set, so images added here can still be collected.
		this.imageCache = Collections.newSetFromMap(new WeakHashMap());
		this.box = sidebar;
		// A box inside a chat room panel hides its toggle button and reserves no widget space.
		this.compactMode = mainWindow instanceof ChatRoomPanel;
		Button2.setResourceLoader(clientContext);
		// Predefined cursor 12 is Cursor.HAND_CURSOR and 13 is Cursor.MOVE_CURSOR.
		final Cursor handCursor = Cursor.getPredefinedCursor(12);
		final Cursor moveCursor = Cursor.getPredefinedCursor(13);
		// Both registrations are undone in dispose; without that the focus manager would keep
		// calling postProcessKeyEvent on a discarded box.
		sidebar.addListener(this);
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.addKeyEventPostProcessor(this);
		this.canvas.setActiveFilter(new SpriteCanvas.MouseWheelFilter());
		this.canvas.setLocked(true);
		this.canvas.setTextListener(this);
		this.canvas.setMouseListener(this);
		this.canvas.addPaintListener(this);
		this.canvas.setFocusable(false);
		this.canvas.setClipEnabled(true);
		this.canvas.setLineCount(count());
		this.initialWidth = this.canvas.getWidth();
		this.initialHeight = this.canvas.getHeight();
		final HoverImage activator = new HoverImage(15000,
				ACTIVATOR_COMPONENT, null, null, null, ACTIVATOR_COMPONENT);
		activator.setCursor(handCursor);
		activator.hitTestBorder(37, 21);
		activator.setAnchor(Anchor2.BOTTOM_RIGHT);
		this.canvas.queueSprite(activator);
		// Every frame part below names "all" as its lookup group, so the single keyframe
		// updateLayout gives the "all" item moves the whole box.
		this.canvas.createItem(ALL_GROUP);
		this.canvas.addNamedItem(TABS_COMPONENT, ALL_GROUP);
		final FramePanel selectionBox = new FramePanel(0, BOX_COMPONENT,
				this.panelWidth, this.panelHeight, new Color(166, 170, 205),
				new Color(92, 117, 175));
		selectionBox.setLookupName(ALL_GROUP);
		selectionBox.hitTestBorder(this.panelWidth, this.panelHeight);
		selectionBox.addStep(new Keyframe(0, 0));
		selectionBox.setTitle(CLEAR_SELECTION_COMPONENT);
		this.canvas.queueSprite(selectionBox);
		final HoverImage togglePos = new HoverImage(10000,
				TOGGLE_POS_COMPONENT, null, null, null, TOGGLE_POS_COMPONENT);
		togglePos.setCursor(handCursor);
		togglePos.setDragCursor(moveCursor);
		togglePos.setLookupName(ALL_GROUP);
		togglePos.hitTestBorder(15, 15);
		// Dragging the move handle into another quadrant of the canvas changes the corner the box
		// is pinned to.
		togglePos.setEventListener(new SideDragListener());
		this.canvas.queueSprite(togglePos);
		final HoverImage closeBox = new HoverImage(LONG_DELAY,
				CLOSE_BOX_COMPONENT,
				loadBoxImage("pics/smileybox/close-button.png"),
				loadBoxImage("pics/smileybox/close-button_hover.png"), null,
				CLOSE_BOX_COMPONENT);
		closeBox.setCursor(handCursor);
		closeBox.setLookupName(ALL_GROUP);
		this.canvas.queueSprite(closeBox);
		final HoverImage resizer = new HoverImage(10002, RESIZER, null, null,
				null, RESIZER);
		resizer.setLookupName(ALL_GROUP);
		resizer.hitTestBorder(14, 14);
		// Each handle gets its own ResizeListener because the listener keeps the start point and
		// start size of its drag.
		resizer.setEventListener(new ResizeListener());
		this.canvas.queueSprite(resizer);
		final ShapeElement resizerLeft = new ShapeElement(LONG_DELAY,
				RESIZER_LEFT, null, null, true, RESIZER_LEFT);
		resizerLeft.setLookupName(ALL_GROUP);
		// Cursors 10, 8, 9 and 11 are the west, north, south and east resize cursors, matching the
		// edge each handle sits on.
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
		// The content item sits inside the scrollbox; adjustmentValueChanged scrolls by moving
		// content, and layoutEntries clips the scrollbox to the visible height.
		this.canvas.addNamedItem(SCROLLBOX_COMPONENT, ALL_GROUP);
		this.canvas.addNamedItem(contentKey, SCROLLBOX_COMPONENT).addStep(
				new Keyframe(0, 0));
		final HoverImage optionsButton = new HoverImage(1000,
				OPTIONS_COMPONENT,
				loadBoxImage("pics/smileybox/options.png"),
				loadBoxImage("pics/smileybox/options_hover.png"), null, "options");
		optionsButton.setCursor(handCursor);
		optionsButton.setLookupName(ALL_GROUP);
		this.canvas.queueSprite(optionsButton);
		// Stays disabled until layoutEntries finds more content than fits.
		this.scrollBar.setEnabled(false);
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
		advert.setEventListener((MouseWheelListener) event -> {
		});
		this.canvas.queueSprite(advert);
		final JScrollBar advertBar = advert.getView().scrollHolder
				.getScrollBar();
		final ScaledComponentPane advertScrollPane = new ScaledComponentPane(
				10000, this.canvas, ADVERT_SCROLLBAR_COMPONENT, 20,
				20, advertBar);
		advertScrollPane.setLookupName(SCROLLBOX_COMPONENT);
		// If the advert's scroll bar changes its block increment while the box is hidden, the
		// advert is laid out again.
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
		// Places the help text in the lower right corner of the box right after creation.
		updateInfoText(true);
		final ZoomPanel details = new ZoomPanel(10000, clientContext,
				DETAILS_COMPONENT, this.panelWidth - 34, this.panelHeight - 100,
				false, 20, 200, true);
		details.setLookupName(ALL_GROUP);
		final TextLabel2 detailsText = details.getView();
		detailsText.focusTarget.setFocusOwner(this.canvas.getFocusOwner());
		detailsText.setWrapping(false);
		detailsText.setParentFrame(getFrame());
		details.setEventListener((MouseWheelListener) event -> {
		});
		this.canvas.queueSprite(details);
		final JScrollBar detailBar = details.getView().scrollHolder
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
				loadBoxImage("pics/smileybox/close-button.png"),
				loadBoxImage("pics/smileybox/close-button_hover.png"), null,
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
		this.canvas.flushQueue();
		final HoverImage loadIndicator = new HoverImage(0,
				loadBoxImage(LOAD_INDICATOR_PATH), null, null, null);
		loadIndicator.setLookupName(ALL_GROUP);
		// Kept 10000 pixels above the box so it stays out of view.
		loadIndicator.addStep(new Keyframe(0, -10000));
		this.canvas.queueSprite(loadIndicator);
		this.canvas.flushQueue();
		// Initial state comes from the sidebar manager: whether it has loaded, the corner mode and
		// whether the box starts hidden.
		this.auctionEnabled = this.box.isLoaded();
		loadSettings();
		this.mode = this.box.getMode();
		this.boxHidden = this.box.isCompact();
		this.box.getTabs();
		AppContext2.changeSupport.addPropertyChangeListener("VOTEBOX", this);
		AppContext2.changeSupport.addPropertyChangeListener("AUCTION_ENABLED",
				this);
		// The button row is built last because createButtons lays it out at the default width.
		createButtons();
		if (mainWindow instanceof ChatRoomPanel) {
			((ChatRoomPanel) mainWindow).addSmileyBoxButton();
		}
	}

	/**
	 * Builds the button row below the smiley grid; it reuses the container and its layout on later
	 * calls from refreshContent and propertyChange and replaces all children. Each button sends
	 * "button:" plus its label, which actionPerformed matches.
	 */
	private final void createButtons() {
		Sprite buttons = this.canvas.getSprite(BUTTONS_COMPONENT);
		final LayoutContainer layout2;
		// The layout manager is stored as a sprite property on first creation, so later calls find
		// it again instead of stacking a second one.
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
		// Old buttons and their layout entries are removed before new ones are added, otherwise
		// each refresh would double the row.
		this.canvas.removeChildrenOf(BUTTONS_COMPONENT);
		layout2.removeAll();
		final Cursor pointerCursor = Cursor.getPredefinedCursor(12);
		final List<String> labels = new ArrayList<String>();
		// The exchange button comes first and exists only while Keyframe.isTradeAllowed() is true;
		// the other three are always present.
		if (Keyframe.isTradeAllowed()) {
			labels.add("Tauschbörse");
		}
		labels.add("Tauschen");
		labels.add("Verleihen");
		labels.add("Liste");
		int counter = 0;
		for (final String label : labels) {
			// The running counter keeps sprite names unique (button:1, button:2, ...) while the
			// command still carries the label.
			final Button2 button = new Button2(1000,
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
		favorite.setPreferredSize(24, 24);
		this.canvas.addSprite(favorite);
		layout2.add(favorite, Orientation.Horizontal, "RELATIVE",
				"FIX_PREFERRED_SIZE");
		layout2.doLayout();
	}




	/**
	 * Rebuilds one tab button per tab from the sidebar manager plus the expander button and the
	 * line under the tabs, then shows the current tab. A null tab list only clears busy3 and
	 * leaves everything else as it was.
	 */
	private final void rebuildTabs() {
		this.tabNames = this.box.getTabs();
		if (this.tabNames == null) {
			this.busy3 = false;
			return;
		}
		// A current tab that vanished, or was never set, is replaced by the first tab; an empty
		// list leaves currentTab unchanged.
		if (!this.tabNames.contains(this.currentTab) && !this.tabNames.isEmpty()) {
			this.currentTab = this.tabNames.get(0);
		}
		this.canvas.forwardToLayers("tabs");
		Color color = Color.BLUE;
		Color color1 = color;
		List<NickEntry> list = new ArrayList<NickEntry>();
		Cursor cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		Cursor cursor1 = cursor;
		for (String tab : tabNames) {
			final AnimatedImage[] inactive = this.buildTabImages(tab, "inaktiv");
			final AnimatedImage[] active = this.buildTabImages(tab, "aktiv");
			final AnimatedImage[] inactiveHover = this.buildTabImages(tab, "inaktiv-hover");
			// The selected tab is matched ignoring case, while the sprite name and later lookups
			// keep the exact case.
			final boolean selected = tab.equalsIgnoreCase(this.currentTab);
			// tabs with an icon show no text label
			final boolean iconBg = ICON_BY_TAB_NAME.containsKey(tab);
			NickEntry nickEntry = new NickEntry(1000, TAB_PREFIX + tab, iconBg ? "" : this.box.getLabel(tab), 29, 11, selected, 30, color1, null, inactive, active, inactiveHover, tab);
			final NickEntry tabBtn = nickEntry;
			tabBtn.setHoverCursor(cursor1);
			tabBtn.setLookupName("tabs");
			tabBtn.setBold(true);
			tabBtn.setSelectedState(selected);
			if (iconBg) {
				// Icon tabs have a fixed width of 64; text tabs keep the width their label gives
				// them.
				tabBtn.hitTestBorder(BUTTON_SIZE, -1);
			}
			tabBtn.setOutlineStrength(0.5D);
			tabBtn.setHoverColor(color1);
			tabBtn.setEventListener(this.clickHandler);
			this.canvas.addSprite(tabBtn);
			list.add(tabBtn);
		}
		// button that expands the hidden tabs
		String tab = "...";
		// The expander uses the plain tab images because "..." is not in ICON_BY_TAB_NAME.
		AnimatedImage[] inactive = this.buildTabImages(tab, "inaktiv");
		AnimatedImage[] active = this.buildTabImages(tab, "aktiv");
		AnimatedImage[] inactiveHover = this.buildTabImages(tab, "inaktiv-hover");
		NickEntry nickEntry_1_ = new NickEntry(1000, "tabExpander", tab, 29, 11, false, 40, color1, null, inactive, active, inactiveHover, tab);
		final NickEntry moreBtn = nickEntry_1_;
		moreBtn.setHoverCursor(cursor1);
		moreBtn.setLookupName("tabs");
		moreBtn.setBold(true);
		moreBtn.hitTestBorder(30, -1);
		moreBtn.setOutlineStrength(0.5D);
		moreBtn.setHoverColor(color1);
		moreBtn.setEventListener(this.clickHandler);
		this.canvas.addSprite(moreBtn);
		final AnimatedImage linePicture = loadBoxImage("pics/smileybox/tab-linie.png");
		final ThreePartImage tabLine = new ThreePartImage(1000, "tabLine", new AnimatedImage[] { linePicture, linePicture, linePicture }, 0, 29);
		tabLine.setLookupName("tabs");
		this.canvas.addSprite(tabLine);
		// The field is swapped to a finished list in one write, so updateLayout and layoutItems
		// never iterate a half-built list.
		this.tabButtons = list;
		this.dragCount = 0;
		this.ready = true;
		// ready is set before setTab so its call to layoutEntries is not skipped.
		this.busy3 = !this.tabNames.isEmpty();
		// While the details panel is open, the content is left alone; closing the details calls
		// setTab itself.
		if (!this.busy) {
			this.setTab(this.currentTab);
		}
	}


	/**
	 * Relayouts the box at its current size; with stopDrag the dragCount reset also makes
	 * drawBackground relayout on the next paint.
	 */
	private final void resetScroll(boolean stopDrag) {
		if (stopDrag) {
			this.dragCount = 0;
		}
		this.updateLayout(this.panelWidth, this.panelHeight);
	}

	/**
	 * Gives the box the size width x height (at least one smiley cell) and puts its frame parts in
	 * place: the whole box at the canvas corner its mode pins it to, the tabs in a row along the
	 * top, close and options buttons top right, the move handle top left, the buttons and the
	 * status bar along the bottom, the resize handles on the edges and on the free corner; then
	 * the content is laid out again.
	 */
	private final void updateLayout(int width, int height) {
		// Lower bounds keep room for one cell: 74 + 34 leaves one 74 pixel column beside the 34
		// pixel inset, and 100 + 46 leaves one 46 pixel row below the 100 pixels of frame.
		this.panelWidth = Math.max(width, 74 + 34);
		this.panelHeight = Math.max(height, 100 + 46);
		final int w = this.panelWidth;
		final int h = this.panelHeight;
		// Computed after clamping because the offset depends on panelWidth and panelHeight.
		final Point offset = computeOffset();
		// A hidden box keeps its place but moves below the visible canvas.
		this.canvas.getSprite(ALL_GROUP).addStep(new Keyframe(offset.x, this.boxHidden ? this.canvas.getHeight() : offset.y));
		place(BOX_COMPONENT, w / 2, h / 2, w, h);
		// Tabs are laid edge to edge from x = 6, each positioned by its centre, so x ends at 6
		// plus the sum of the tab widths.
		int x = 6;
		for (NickEntry tab : this.tabButtons) {
			tab.addStep(new Keyframe(x + tab.getWidgetWidth() / 2, 21));
			x += tab.getWidgetWidth();
		}
		// The expander follows the last tab but never comes closer than 45 pixels to the right
		// edge: with w 326 and tabs ending at 306, min(306, 266) + 15 gives 281.
		place("tabExpander", Math.min(x, w - 60) + 15, 21, -1, -1);
		place("tabLine", w / 2, 36, w - 12, -1);
		place(TOGGLE_POS_COMPONENT, 10, 10, -1, -1);
		place(OPTIONS_COMPONENT, w - 32, 10, -1, -1);
		place(CLOSE_BOX_COMPONENT, w - 12, 10, -1, -1);
		place(BUTTONS_COMPONENT, w / 2, h - 18 - 13, w, -1);
		place(STATUSBAR_COMPONENT, w / 2, h - 9, w, 18);
		place(INFO_TEXT_COMPONENT, w / 2, h - 58, -1, -1);
		// The free corner is the one away from the canvas corner the mode pins the box to.
		place(RESIZER, this.mode == 2 ? w - 7 : 7, this.mode == 0 ? 7 : h - 7, -1, -1);
		place(RESIZER_LEFT, 3, h / 2, 6, h);
		place(RESIZER_RIGHT, w - 3, h / 2, 6, h);
		place(RESIZER_TOP, w / 2, 3, w, 6);
		place(RESIZER_BOTTOM, w / 2, h - 3, w, 6);
		// Duration 0 makes the smileys jump to their new cells instead of gliding during a resize.
		layoutEntries(0);
		layoutDetails();
		updateToggleButton();
	}

	/** Moves a named sprite of the box to x, y and, for sizes other than -1, resizes it. */
	private final void place(String name, int x, int y, int width, int height) {
		final Sprite sprite = this.canvas.getSprite(name);
		// Sprites that do not exist yet, such as the expander before rebuildTabs runs, are
		// skipped.
		if (sprite != null) {
			sprite.hitTestBorder(width, height);
			sprite.addStep(new Keyframe(x, y));
		}
	}

	/** Lets the content of the box fade in from transparent over the given time. */
	private final void startFade(int millis) {
		final Sprite content = this.canvas.getSprite(contentKey);
		if (content != null) {
			// The first step makes the content transparent at once and the second brings it back
			// to alpha 255 after millis; position stays UNSET in both steps.
			content.addStep(new Keyframe(0, Keyframe.UNSET, Keyframe.UNSET, 0));
			content.addStep(new Keyframe(millis, Keyframe.UNSET, Keyframe.UNSET, 255));
		}
	}

	/** Asks the server for the options of the smiley box, like the other buttons of the box. */
	private final void showOptions() {
		getClient().askChoice("/code options", false, true);
		this.box.refreshSmileys("options");
	}




	private static final String separator = "_";


	/**
	 * Matches smiley sprites by their "smi:" name; MouseHandler uses it to find the smiley under
	 * the pointer as the drop target of a reorder.
	 */
	private final class SmileyFilter implements Filter2 {

		private SmileyFilter() {
		}

		@Override
		public boolean test(Object object) {
			try {
				if (!(object instanceof CandleEditor))
					return false;

				String name = ((CandleEditor) object).getName();
				return name != null && name.startsWith("smi:");
			} catch (SilentRuntimeError ex) {
				return false;
			}
		}
	}


	/**
	 * Chooses the open or closed activator images according to boxHidden and pins the button to
	 * the bottom right of the canvas, offset by the measured width.
	 */
	private final void updateToggleButton() {
		try {
			HoverImage button = (HoverImage) canvas.getSprite("activator");
			// In its own window or inside a chat room panel the box has no toggle button, so the
			// button is only made transparent.
			if (hasFrame() || compactMode) {
				button.addStep(new Keyframe(0, 0, 0, 0));
				return;
			}

			final AnimatedImage normal = loadBoxImage(boxHidden ? "pics/smileybox/sb_button_open.gif" : "pics/smileybox/sb_button_closed.gif");
			button.replaceNormalImage(normal);
			button.setHoverImage(loadBoxImage(boxHidden ? "pics/smileybox/sb_button_open-hover.gif" : "pics/smileybox/sb_button_closed-hover.gif"));

			// The width is stored so drawBackground can compare it with a fresh measurement and
			// move the button only when it changed.
			lastHash = measureToggleWidth();
			button.addStep(new Keyframe(canvas.getWidth() - 2 - lastHash, canvas.getHeight() - 1));
		} catch (SilentRuntimeError ex) {
		}
	}


	/**
	 * Only a TextLabel2 container can report the channel offset; any other container yields 0.
	 */
	private final int measureToggleWidth() {
		return container instanceof TextLabel2
				? host.getSession().getChannelOffset(getState(), Orientation.Horizontal, (TextLabel2) container)
				: 0;
	}


	/**
	 * Sizes the box to fit all tab buttons; the expander and the constructor of refreshContent
	 * both trigger it.
	 */
	public void layoutItems() {
		try {
			int width = 0;
			for (int i = 0; i < tabButtons.size(); i++)
				width += tabButtons.get(i).getWidgetWidth();

			/* Size the panel from the combined width of the tab buttons. */
			if (hasFrame()) {
				// A box with its own window is resized to the tab width plus 40 and the window's
				// client area follows.
				final int fixedWidth = width + 40;
				panelWidth = fixedWidth;
				resetScroll(true);

				AppletUtils.setClientSize(frame, fixedWidth, panelHeight);
			} else {
				// With 50 pixels added, 200 pixels of tabs give 250; (250 - 34) % 74 is 68, so 6
				// is added and the result is 256, which is 34 + 3 * 74. An exact multiple still
				// gets a full 74 added: 182 becomes 256, and no tabs give 108, the minimum width.
				width += 50;

				/* Round up to the 74 pixel grid, counted from the 34 pixel inset. */
				final int fixedWidth = width + (74 - (width - 34) % 74);
				updateLayout(fixedWidth, panelHeight);
			}
		} catch (SilentRuntimeError ex) {
		}
	}


	/**
	 * The dark theme flag picks one of two repeating backgrounds; a SilentRuntimeError yields
	 * null.
	 */
	private final ImageBox loadBackground() {
		try {
			return ImageBox.getOrCreate(darkTheme ? "smileybox_bg-box.repeat" : "smileybox_bg-box2.repeat", 511, "smileybox");
		} catch (SilentRuntimeError ex) {
			return null;
		}
	}


	/**
	 * Shows or hides the help text in the lower right corner of the box; showStatus hides it while
	 * a status line is displayed.
	 */
	private final void updateInfoText(boolean show) {
		TextSpan infoText = (TextSpan) canvas.getSprite("infotext");
		infoText.getScale();
		if (show) {
			final Keyframe currentStep = infoText.getCurrentStep();
			// A help text sitting at y 0 gets a hide step first, then the keyframe below moves it
			// into place.
			if (currentStep != null && currentStep.posY == 0)
				infoText.addStep(new ShapeRule(200, 0, false));

			// The text is right aligned 8 pixels from the edge, with 8 more in mode 2 where the
			// resize corner is bottom right.
			infoText.addStep(new Keyframe(0, panelWidth - infoText.getWidgetWidth() / 2 - 8 - (mode == 2 ? 8 : 0), panelHeight - 10));
		} else
			infoText.addStep(new ShapeRule(0, 0, false));
	}


	/**
	 * Returns the top left corner of the box in canvas coordinates for the current mode. For a
	 * canvas of 800 by 600 and a box of 326 by 282 in mode 0 outside a frame and not compact, it
	 * gives (474, 297).
	 */
	private final Point computeOffset() {
		int vertical = 0;
		int horizontal = 0;
		// Mode 0 is bottom right, mode 1 top right with y 0, and mode 2 keeps (0, 0), the top
		// left.
		if (mode == 0) {
			horizontal = canvas.getWidth() - panelWidth;
			vertical = canvas.getHeight() - panelHeight;
			if (!hasFrame()) {
				/* Move up unless compact and no other drawable is showing. */
				boolean shift = !compactMode;
				if (!shift) {
					Iterator iterator = getClient().getTheme().getWidgets().iterator();
					while (iterator.hasNext()) {
						Widget node = (Widget) iterator.next();
						if (node instanceof Drawable && node.getWidgetHeight() > 0) {
							shift = true;
							break;
						}
					}
				}
				if (shift)
					vertical -= 21;
			}
		} else if (mode == 1)
			horizontal = canvas.getWidth() - panelWidth;

		return new Point(horizontal, vertical);
	}


	/**
	 * Positions all content sprites in reading order and sizes the scroll bar to the result; stepX
	 * is the duration of each move. Section headers and feature panels take the full width,
	 * separators span the width, and smileys fill rows of 74 pixel cells.
	 */
	private final void layoutEntries(int stepX) {
		// Nothing is placed while the details panel covers the content or before rebuildTabs has
		// built the tabs.
		if (busy || !ready)
			return;

		// Width kept free beside the grid; the scrollbox is later clipped to panelWidth - 34 + 30.
		final int inset = 34;
		if (!visible2)
			stepX = 0;

		int dx = 0;
		int dy = 0;

		contentHeight = 0;

		final List<Sprite> local = entries;
		// With panelWidth 326, columns is 4; ten entries give 3 rows and a totalHeight of 138.
		// Section panels count as entries here too, and totalHeight only serves as the start
		// offset of the slide-in.
		final int columns = panelWidth / 74;
		final int totalRows = (int) Math.ceil((double) local.size() / columns);

		int totalHeight = totalRows * 46;
		// dx and dy are the cursor of the next free cell, relative to the content origin.
		for (Sprite entry : local) {
			if (entry instanceof ZoomPanel) {
				ZoomPanel panel = (ZoomPanel) entry;
				panel.setAnchor(Anchor2.TOP_LEFT);
				panel.getView().setVisibility(true, canvas.isDirty());

				// "sec:feat:" must be tested before "sec:", since a shared feature list also
				// starts with "sec:".
				if (panel.getName().startsWith("sec:feat:")) {
					panel.hitTestBorder(panelWidth - inset, -1);

					panel.getScale();
					panel.addStep(new Keyframe(0, 0, dy));
				} else if (panel.getName().startsWith("sec:")) {
					// A header closes a partly filled row by moving one row down first.
					if (dx > 0)
						dy += 46;

					panel.hitTestBorder(panelWidth - inset, -1);

					entry.getScale();
					panel.addStep(new Keyframe(0, 0, dy));
				} else if (panel.getName().startsWith("feat:")) {
					// A feature panel fills the width to the right of its smiley, which the
					// previous iteration placed at dx.
					panel.hitTestBorder(panelWidth - dx - inset - 1, -1);
					panel.getView().setVisibility(true, canvas.isDirty());

					panel.getScale();
					panel.addStep(new Keyframe(0, dx, dy));
				}

				// After any panel the next item starts at the left edge, 4 pixels below the
				// panel's height.
				dx = 0;
				dy += panel.getWidgetHeight() + 4;
			} else if (entry instanceof ThreePartImage) {
				((ThreePartImage) entry).hitTestBorder(panelWidth - inset, -1);
				// Separators are placed by their centre, one pixel above the current row.
				entry.getScale();
				entry.addStep(new Keyframe(0, entry.getWidgetWidth() / 2, dy - 1));
			} else {
				// A 70 pixel cell wraps when it would cross panelWidth - 34: at width 326 the
				// cells at dx 0, 74, 148 and 222 fit (222 + 70 + 34 = 326) and dx 296 starts a new
				// row.
				if (dx + 70 + inset > panelWidth) {
					dx = 0;
					dy += 46;
				}

				entry.getScale();
				// Only sprites without a current step start above their cell; sprites already on
				// screen glide from where they are.
				if (expanded) {
					if (entry.getCurrentStep() == null)
						entry.addStep(new Keyframe(0, dx + 35, -totalHeight - 100 + dy + 21));
				}

				// Cells are placed by their centre, 35 by 21 pixels from the cell's top left
				// corner.
				entry.addStep(new Keyframe(stepX, dx + 35, dy + 21));
				dx += 74;
			}

			// Smileys get a long normal fade when animate is set and a short one otherwise.
			if (entry instanceof CandleEditor)
				((CandleEditor) entry).setNormalFadeMillis(animate ? 2500L : 150L);
		}

		// appLen is the visible content height and len the bottom of the last row; size is the
		// larger of the two.
		int appLen = panelHeight - 100;
		int len = dy + 42;
		int size = len <= appLen ? appLen : len;

		final ScaledComponentPane scrollPane = (ScaledComponentPane) canvas.getSprite("scrollbar");
		// Overflowing content shows the scroll bar at the right edge with the visible height.
		if (len > appLen) {
			scrollPane.hitTestBorder(-1, appLen);
			scrollPane.addStep(new Keyframe(panelWidth - 20, appLen / 2));

			scrollBar.setEnabled(true);
			scrollBar.setMinimum(1);

			// A position remembered while scrolling was off is restored before the range is set.
			if (savedScrollValue > 0)
				scrollBar.setValue(savedScrollValue);

			// Maximum minus extent is always size - appLen, so the values run from 1 to len -
			// appLen. With appLen 182 and len 400, step is max(182, 109) = 182, the maximum 400
			// and the extent 182.
			int step = Math.max(appLen, len * 50 / appLen);
			scrollBar.setMaximum(size + step - appLen);
			scrollBar.setVisibleAmount(step);
			scrollBar.setUnitIncrement(46);
			scrollBar.setBlockIncrement(appLen);

			scrollBar.doLayout();
		} else {
			// The position is kept before being reset, so the list returns to it when it overflows
			// again.
			savedScrollValue = scrollBar.getValue();

			scrollBar.setValue(0);
			scrollPane.addStep(new ShapeRule(0, 0, false));

			scrollBar.setEnabled(false);
		}

		// The saved position is used at most once and is cleared after either branch.
		savedScrollValue = 0;
		// The scrollbox clip starts 6 pixels in and 42 pixels down, below the tabs.
		canvas.getSprite("scrollbox").addStep(new Keyframe(6, 42, new Rectangle(panelWidth - inset + 30, appLen)));
		// The extra 4 pixels leave a gap above the advert that layoutAdvert places at this height.
		contentHeight = local.isEmpty() ? 0 : dy + 42 + 4;

		layoutAdvert();
		updateFavoriteStar();
	}


	/**
	 * Shows the tab title below the smileys when at least 42 pixels of the visible area remain
	 * free and the title is not blank; otherwise it hides the advert and its scroll bar.
	 */
	private final void layoutAdvert() {
		int usable = panelHeight - 100;

		ZoomPanel rd = (ZoomPanel) canvas.getSprite("advertisement");
		ScaledComponentPane spt = (ScaledComponentPane) canvas.getSprite("advertScrollbar");

		// With panelHeight 282 the usable height is 182; content 96 pixels high leaves 138 < 182,
		// so the advert gets the remaining 86 pixels at y 96.
		if(contentHeight + 42 < usable && (favsCode != null && !"".equals(favsCode.trim()))) {

			TextLabel2 auc = rd.getView();

			// Text is set only when the title changed, which keeps the view's own scroll position
			// across relayouts.
			if(iconName == null || !iconName.equals(favsCode)) {
				auc.prepare(true, false);
				auc.setText(favsCode, false, false);
				iconName = favsCode;
			}
			int top = contentHeight;
			// Advert width is panelWidth minus 12; 20 more are taken when its scroll bar is shown.
			int hl = panelWidth - 34 + 22;

			Component cok = spt.getComponent();
			JScrollBar scrollBar = (JScrollBar) cok;
			int maxBar = scrollBar.getMaximum();

			// the scrollbar takes 20 pixels of the advert's width only when the content overflows
			if(maxBar >= usable - top) {
				spt.hitTestBorder(20, usable - top);
				hl -= 20;
				spt.addStep(new Keyframe(hl + spt.getWidgetWidth() / 2 + 2, spt.getWidgetHeight() / 2 + top));
			} else {
				spt.addStep(new ShapeRule(0, 0, false));
			}

			rd.hitTestBorder(hl, usable - top);
			rd.addStep(new Keyframe(rd.getWidgetWidth() / 2, rd.getWidgetHeight() / 2 + top));
		} else {
			rd.addStep(new ShapeRule(0, 0, false));
			spt.addStep(new ShapeRule(0, 0, false));
			iconName = null;
		}
	}


	/**
	 * Shows the favourites star only while something is selected; it shows "on" and sends
	 * favoriteOff when every selected smiley already is a favourite, and "off" with favoriteOn
	 * otherwise.
	 */
	private final void updateFavoriteStar() {
		try {
			HoverImage favori = (HoverImage) canvas.getSprite("favorite");

			if(favori == null) {
				return;
			}
			favori.requestRepaint();

			// An empty selection hides the star instead.
			if(!selectedKeys.isEmpty()) {
				boolean allFav = true;
				Iterator it = selectedKeys.iterator();
				do {
					if(!it.hasNext()) {
						break;
					}
					String myKey = (String) it.next();
					TimedLabel e = box.getEntry(myKey);
					// The shared DEFAULT_ENTRY counts as a favourite, and one non-favourite is
					// enough to stop the loop.
					if(e != SidebarManager.DEFAULT_ENTRY && !e.enabled) {
						allFav = false;
						break;
					}
				} while(true);

				favori.replaceNormalImage(allFav ? loadBoxImage("pics/smileybox/fav-star_on_cc.png") : loadBoxImage("pics/smileybox/fav-star_off_cc.png"));
				favori.setHoverImage(allFav ? loadBoxImage("pics/smileybox/hoverfav-star_on_cc.png") : loadBoxImage("pics/smileybox/hoverfav-star_off_cc.png"));
				favori.setClickCommand(allFav ? "favoriteOff" : "favoriteOn");
				favori.addStep(new ShapeRule(100, 255, false));
			} else {
				favori.addStep(new ShapeRule(100, 0, false));
				return;
			}
		} catch (SilentRuntimeError ex) {
			;
		}
	}


	/**
	 * Adds the key when absent and removes it when present, then redraws the highlights.
	 */
	private final void toggleSelection(String entryKey) {
		if(selectedKeys.remove(entryKey)) {
			;
		} else {
			selectedKeys.add(entryKey);
		}
		refreshSelection();
	}


	private final void clearSelection() {
		try {
			selectedKeys.clear();
			refreshSelection();
		} catch (SilentRuntimeError ex) {
			;
		}
	}


	/**
	 * Syncs highlights with selectedKeys in two passes: the first brightens every selected smiley
	 * and creates missing highlights, dropping keys whose smiley sprite is gone, and the second
	 * removes the highlights of unselected keys and dims their smileys back to 128.
	 */
	private final void refreshSelection() {
		AnimatedImage selectImg = loadBoxImage("pics/smileybox/select-box.png");
		Iterator it = selectedKeys.iterator();
		do {
			if(!it.hasNext()) {
				break;
			}
			String key = (String) it.next();
			CandleEditor emoji = (CandleEditor) canvas.getSprite((new StringBuilder()).append("smi:").append(key).toString());
			if(emoji != null) {
				emoji.setStartAlpha(255);
				// At most one highlight exists per key; it is looked up by its "sel:" name before
				// one is created.
				if(canvas.getSprite((new StringBuilder()).append("sel:").append(key).toString()) == null) {
					Sprite highlight = new HoverImage(1990, (new StringBuilder()).append("sel:").append(key).toString(), selectImg, null, null, null);
					// The highlight names its smiley as lookup group, so it moves with the smiley.
					highlight.setLookupName((new StringBuilder()).append("smi:").append(key).toString());
					highlight.addStep(new Keyframe(0, 0));
					pendingPanels.add(highlight);
					canvas.queueSprite(highlight);
				}
				continue;
			}
			// the smiley no longer exists, so drop it from the selection
			it.remove();
		} while(true);
		// Queued highlights are handed to the canvas before the removal pass looks at
		// pendingPanels.
		canvas.flushQueue();
		Iterator panelIt = pendingPanels.iterator();
		do {
			if(!panelIt.hasNext()) {
				break;
			}
			Sprite highlight = (Sprite) panelIt.next();
			String shortKey = highlight.getName().substring("sel:".length());
			// The key is recovered by stripping the "sel:" prefix from the highlight name.
			if(!selectedKeys.contains(shortKey)) {
				canvas.removeSprite(highlight);
				panelIt.remove();
				CandleEditor emoji = (CandleEditor) canvas.getSprite((new StringBuilder()).append("smi:").append(shortKey).toString());
				if(emoji != null) {
					// 128 is the same start alpha setTab gives every unselected smiley.
					emoji.setStartAlpha(128);
				}
			}
		} while(true);
		updateFavoriteStar();
	}


    /**
     * Dispatches clicks from all sprites of the box by their command string; unknown commands go
     * to the superclass. Modifier flags decide the smiley action: CTRL is held in counterclockwise
     * and the left button in modified.
     */
    public void actionPerformed(ActionEvent event) {
        
        boolean counterclockwise = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
        boolean shiftdown = (event.getModifiers() & InputEvent.SHIFT_MASK) != 0;
        boolean modified = (event.getModifiers() & InputEvent.BUTTON1_MASK) != 0;
        boolean alt = (event.getModifiers() & InputEvent.ALT_MASK) != 0;
        boolean meta = (event.getModifiers() & InputEvent.META_MASK) != 0;
        Object source = event.getSource();

        // A click on a sprite that is still animating is ignored, so repeated clicks cannot start
        // an action twice.
        boolean alreadyActingOnEvent = ((Sprite) source).isAnimating();

        String command = event.getActionCommand();
  
        if (!alreadyActingOnEvent) {
            // Cycles the corner 0 → 1 → 2 → 0 and relayouts without resetting the drag counter.
            if ("togglePos".equals(command)) {
                this.mode = (1 + this.mode);
                this.mode %= 3;

                resetScroll(false);
            } else if ("closeBox".equals(command)) {
                // Closing only disposes a frame of the box's own; inside the host it does nothing.
                if (this.frame != null)
                    this.frame.dispose();
            } else if ("tabExpander".equals(command)) {
                // The expander resizes the box to fit all tabs.
                layoutItems();
            } else if ("options".equals(command)) {
                // Only CTRL with AppletUtils.ready flips the canvas flag; the plain click opens
                // options.
                if ((AppletUtils.ready) && ((InputEvent.CTRL_MASK & event.getModifiers()) != 0))
                    toggleOptionsFlag();
                else
                    showOptions();
            } else if ("favoriteOn".equals(command)) {
                // Empty selections are ignored because the star is hidden then anyway.
                if (!this.selectedKeys.isEmpty())
                    applyFavourites(true, this.selectedKeys);
            } else if ("favoriteOff".equals(command)) {
                if (!this.selectedKeys.isEmpty())
                    applyFavourites(false, this.selectedKeys);
            } else if ("resizer".equals(command)) {
                // the resizer needs no action here
            } else if ("detailsClose".equals(command)) {
                // Closing the details reapplies the current tab so the smiley grid is rebuilt and
                // laid out again.
                clearDetails();
                setTab(this.currentTab);
            } else if (("clearSelection".equals(command)) && (!counterclockwise)) {
                // CTRL+click on the box background keeps the selection.
                clearSelection();
            } else if ("activator".equals(command)) {
                // META on the activator in fullscreen opens the box handler; otherwise the box is
                // shown or hidden, and the sidebar manager is told the new state before the flag
                // flips.
                if ((meta) && (this.host.isFullscreen())) {
                    SmileyBoxHandler.openFor(this.host);
                } else {
                    this.box.refreshSmileys(this.boxHidden ? "hide" : "show");
                    this.boxHidden = (!this.boxHidden);
                    resetScroll(true);
                }
            } else if (command.equals("tab:...")) {
                // This exact command has to be tested before the generic "tab:" branch below.
                layoutItems();
            } else if (command.startsWith("tab:")) {

                // CTRL+click on a tab reloads it: the cached section is cleared, lastUpdate 0
                // forces a sprite rebuild and a null currentTab counts as a tab change, which
                // clears the selection.
                if ((counterclockwise) && (AppletUtils.ready)) {
                    box.clearSection(command.substring("tab:".length()));
                    this.lastUpdate = 0L;
                    this.currentTab = null;

                    setTab(command.substring("tab:".length()));
                }
                
                // selectTab then marks the clicked tab and shows it if it is not already selected.
                selectTab(command);
                
                
            } else if (command.startsWith("smi:")) {
                // content is "category:label" and suffix the part after the first colon, so
                // "A:smile" yields "smile".
                String content = command.substring("smi:".length());

                String suffix = content.substring(content.indexOf(":") + 1);

                TimedLabel item = this.box.getEntry(content);
                // The markup view needs CTRL and META together, a TextLabel2 container and
                // AppletUtils.ready; otherwise the later branches are checked in order.
                if ((counterclockwise) && ((meta) && (this.container instanceof TextLabel2)  && (AppletUtils.ready))) {
                    // builds a markup line listing the smiley's pictures and one frozen copy per frame
                    String[] parts = item.splitKeyParts();
                    StringBuilder sb = new StringBuilder();
                    sb.append("#");
                    // currentPages becomes the highest frame count of all parts and pictureHeight
                    // the tallest part.
                    int currentPages = 0;
                    int pictureHeight = 0;
                    Map<String,Boolean> frozenDimensions = new HashMap<>();
                    for (String part2 : parts) {
                        // Parts starting with "|" are left out of both passes.
                        if (!part2.startsWith("|")) {
                            AnimatedImage trackedImage = loadBoxImage("pics/" + part2);
                            currentPages = Math.max(currentPages, trackedImage.getFrameCount());

                            pictureHeight = Math.max(pictureHeight, trackedImage.getHeight(null));
                            // The stored flag is the running maximum after this part, so once one
                            // part had several frames every later part is marked too.
                            frozenDimensions.put(part2, Boolean.valueOf(currentPages > 1));
                        }
                    }
                        
                    sb.append("  ");
                    for (String part2 : parts) {
                        if (!part2.startsWith("|")) {
                            sb.append("°>");
                            sb.append(part2);
                            sb.append("<°");
                        }
                    }
                    sb.append(" = ");
                    // Ten pixels are added to the height for the image that closes each frame row.
                    pictureHeight += 10;
                    for (int i = 0; i < currentPages; i++) {
                        sb.append((i + 1) + ": ");
                        for (String part2 : parts) {
                            if (!part2.startsWith("|")) {
                                sb.append("°>");
                                if (frozenDimensions.get(part2)) {
                                    if (!part2.contains("...")) {
                                        // A part without "..." first gets it before the last
                                        // extension: "a/b.gif" becomes "a/b...gif".
                                        part2 = part2.replaceFirst("[.](?!.*[.].*)(.*)", "...$1");
                                    }
                                    // Then the frame index goes before the extension: "a/b...gif"
                                    // becomes "a/b...freeze_0.gif" for frame 0.
                                    part2 = part2.replaceFirst("[.](?!.*[.].*)(.*)", ".freeze_" + i + ".$1");
                                }                                                                                   
                                sb.append(part2);
                                sb.append("<°");
                            }
                        }
                        // Each frame row ends with one more image reference built from
                        // pictureHeight.
                        sb.append("°>trans_1x1...h_" + pictureHeight + ".gif<°");

                        sb.append(" ");
                    }
                    sb.append("#");

                    ((TextLabel2)this.container).showText(sb.toString());

                } else if ((counterclockwise) && (modified)) {
                    // CTRL with the left button toggles the smiley in the selection.
                    toggleSelection(content);
                    this.box.refreshSmileys("select");
                } else if ((shiftdown) && (modified)) {
                    // Shift with the left button sends the feature caption, when the entry has
                    // one.
                    if (item.caption != null) {
                        sendMessage(" " + item.caption, true, true, true);
                    }
                    this.box.refreshSmileys("feature");
                } else if (modified) {
                    // A plain click sends the label preceded by a space and clears any selection
                    // first.
                    clearSelection();
                    sendMessage(
                            new StringBuilder(" ").append(suffix).toString(),
                            false, false, false);
                    if (this.showTitle) {
                        // The flying copy reuses the clicked smiley's image URLs.
                        CandleEditor shape = new CandleEditor(10000, "effectSmiley",
                                ((CandleEditor) source).getBaseUrl(),
                                ((CandleEditor) source).getFrameUrls(),
                                ((CandleEditor) source).getOverlayUrls(),
                                this.host);

                        shape.setOffset(70, 42);
                        this.canvas.addSprite(shape);
                        Point2D position = ((CandleEditor) source).getPosition();
                        shape.addWaypoint(new Keyframe((int) position.getX(),
                                (int) position.getY()));
                        // In 700 ms the copy flies to a third of the canvas width, 42 pixels below
                        // the bottom edge.
                        shape.addWaypoint(new Keyframe(700,
                                this.canvas.getWidth() / 3,
                                this.canvas.getHeight() + 42,
                                255, true));
                    }
                    this.box.refreshSmileys("smiley");
                    // With busy2 set, a click shows a hidden box again.
                    if (this.busy2) {
                        this.boxHidden = false;
                        resetScroll(true);
                    }
                } else if (alt) {

                    // ALT flips the favourite flag of just this smiley.
                    setFavoriteFlag(!item.enabled, content);
                } else if (meta) {
                    // META asks for the smiley's details; notifyPair shows them when the answer
                    // arrives.
                    setCurrentSmiley(suffix);
                }
            } else if (command.equals("button:Tauschen")) {
                // Each trade command gets the selection labels appended, each preceded by a space.
                getClient().askChoice("/code trade" + buildSelectionText(), false, true);
                this.box.refreshSmileys("trade");
            } else if (command.equals("button:Verleihen")) {
                getClient().askChoice("/code lend" + buildSelectionText(), false, true);
                this.box.refreshSmileys("lend");
            } else if (command.equals("button:Liste")) {
                getClient().askChoice("/code ?" + buildSelectionText(), false, true);
                this.box.refreshSmileys("overview");
            } else if (command.equals("button:Tauschbörse")) {
                String all_contents = buildSelectionText();
                // A last space at index 0 means exactly one label, as in " smile"; " a b" has it
                // at 2 and opens the general exchange view.
                if ((!this.busy) && (all_contents.lastIndexOf(' ') == 0))
                    this.host.showPanel("/tb-show sid~sbox:" + all_contents, null);
                else
                    this.host.showPanel("/tb sid~sbox", null);
                this.box.refreshSmileys("tauschbörse");
            } else {
                // Any command not matched here goes to ChatComponent.
                super.actionPerformed(event);
            }
        }
    }


    /**
     * Loads through the client with the canvas as observer; a SilentRuntimeError yields null.
     */
    private final AnimatedImage loadBoxImage(String filename) {
        try {
            return host.loadImage(filename, this.canvas);
        } catch (SilentRuntimeError e) {
        }
        return null;
    }


    /**
     * A box with its own window shows the message in a dialog, a box with an owner session writes
     * there, and all others write to the client.
     */
    public void sendMessage(String message, boolean newLine, boolean trim, boolean center) {
        try {
            if (hasFrame()) {
                host.showDialog(message, false, center, true);
            } else if (this.owner != null) {
                this.owner.show(message, newLine, trim, center);
            } else {
                getClient().show(message, newLine, trim, center);
            }
        } catch (SilentRuntimeError e) {
        }
    }


    /**
     * Returns the smiley labels for a command, each after one space and without its category.
     * While details are shown only currentSmiley is used; otherwise the order is the HashSet's
     * iteration order.
     */
    private final String buildSelectionText() {
        String text = "";
        if (this.busy) {
            if (this.currentSmiley != null) {
                text = new StringBuilder().append(text).append(" ").append(this.currentSmiley).toString();
            }
        } else {
            for (Object all : this.selectedKeys) {
                String key = (String) all;
                key = key.substring(key.indexOf(":") + 1);
                text = new StringBuilder().append(text).append(" ").append(key).toString();
            }
        }

        return text;
    }


    /**
     * Flips the canvas dirty flag, which makes updateInfo add image details, and relayouts so each
     * panel's view visibility picks up the new flag.
     */
    private final void toggleOptionsFlag() {
        try {
            this.canvas.setDirty(!this.canvas.isDirty());
            layoutEntries(0);
        } catch (SilentRuntimeError e) {
        }
    }


    /**
     * Wraps a single key into a set so one path handles both single and multiple favourites.
     */
    private final void setFavoriteFlag(boolean value, String smileyKey) {
        Set keys = new HashSet();
        keys.add(smileyKey);
        applyFavourites(value, keys);
    }


    // Sends the favourite toggle command for the given smileys and animates them to or from the favourites tab.
    private final void applyFavourites(final boolean isFav, final Set<String> lst) {
		// Builds the command as "/code +SB" or "/code -SB" followed by the labels, for example
		// "/code +SB smile wink".
		String result = "/code " + (isFav ? "+SB" : "-SB");
		final List lst2 = new ArrayList();

        String itemName;
		for (Object item : lst) {
			itemName = (String) item;
			itemName = itemName.substring(itemName.indexOf(":") + 1);
			result = result + " " + itemName;
			TimedLabel command2 = this.box.getEntry((String) item);
			// Entries are marked at once, so the star and ALT+click see the new state before the
			// server answers.
			if (command2 != null) {
				command2.enabled = isFav;
			}
		}

		this.getClient().askChoice(result, false, true);
		// In the Favs tab the affected smileys fly off the right edge and are dropped from
		// entries2, and the reduced list is registered as the new Favs content.
		if ("Favs".equals(this.currentTab)) {
			if (favsEnabled) {
			    for (Object item : lst) {
			        itemName = (String) item;
			        // Sprite lookup uses the full "category:label" key, unlike the command text.
			        CandleEditor command3 = (CandleEditor) this.canvas.getSprite("smi:" + itemName);
                    if (command3 != null) {
                        CandleEditor command4 = new CandleEditor(10000, "favEffectSmiley", command3.getBaseUrl(), command3.getFrameUrls(), command3.getOverlayUrls(), host);
                        command4.hitTestBorder(MARGIN, ROW_HEIGHT);
                        canvas.addSprite(command4);
                        Point2D command5 = command3.getCenter();
                        command4.addStep(new Keyframe((int) command5.getX(), (int) command5.getY()));
                        command4.addStep(new Keyframe(700, this.canvas.getWidth() + 100, (int) command5.getY(), 255, true));
                    }
                }
			}

			// Entries are removed when their label equals the key's part after the colon.
			Collections.addAll(lst2, this.entries2);
			for(Object item : lst) {
			    itemName = (String) item;
				itemName = itemName.substring(itemName.indexOf(":") + 1);
				Iterator iterator = lst2.iterator();
				while (iterator.hasNext()) {
					if (itemName.equals(((TimedLabel) iterator.next()).label)) {
						iterator.remove();
					}
				}
			}

			this.box.registerEntries("Favs", (TimedLabel[]) lst2.toArray(new TimedLabel[lst2.size()]), this.favsCode);
		} else if (favsEnabled) {
			// In any other tab the copies fly into the Favs tab when adding and out of it when
			// removing; without a Favs tab sprite nothing is animated.
			Sprite command = this.canvas.getSprite("tab:Favs");
			if (command != null) {
				Point2D command8 = command.getCenter();
				for(Object item : lst) {
				    itemName = (String) item;
					CandleEditor command5 = (CandleEditor) this.canvas.getSprite("smi:" + itemName);
					if (command5 != null) {
						CandleEditor command6 = new CandleEditor(10000, "favEffectSmiley", command5.getBaseUrl(), command5.getFrameUrls(), command5.getOverlayUrls(), host);
						command6.hitTestBorder(70, 42);
						canvas.addSprite(command6);
						Point2D command7 = command5.getCenter();
						if (isFav) {
							command6.addStep(new Keyframe((int) command7.getX(), (int) command7.getY()));
							command6.addStep(new Keyframe(700, (int) command8.getX(), (int) command8.getY(), 255, true));
						} else {
							command6.addStep(new Keyframe((int) command8.getX(), (int) command8.getY()));
							command6.addStep(new Keyframe(700, (int) command7.getX(), (int) command7.getY(), 255, true));
						}
					}
				}
			}
		}

		// The star is refreshed because the favourite flags changed above.
		this.updateFavoriteStar();
	}


	/**
	 * Sends the reset command for the smiley box; a SilentRuntimeError is ignored.
	 */
	private final void resetSmileyBox() {
		try {
			getClient().askChoice("/code #sb", false, true);
		} catch (SilentRuntimeError e) {
		}
	}


	/**
	 * Places the details panel, its frame, close button and scroll bar inside the box while busy
	 * is set, and hides all four otherwise.
	 */
	private final void layoutDetails() {
        ZoomPanel command = (ZoomPanel) this.canvas.getSprite("details");
        final ScaledComponentPane command2 = (ScaledComponentPane) this.canvas.getSprite("detailScrollbar");
        JScrollBar command3 = (JScrollBar) command2.getComponent();
        FramePanel command4 = (FramePanel) this.canvas.getSprite("detailBox");
        HoverImage command5 = (HoverImage) this.canvas.getSprite("detailsClose");
        if (busy) {
            // With a 326 by 282 box the text area is 314 by 190, centred at (163, 133), and the
            // frame around it 322 by 198.
            int commandX = this.panelWidth - 12;
            int commandY = this.panelHeight - 92;
            int comands = commandX / 2 + 6;
            int commands = commandY / 2 + 38;
            command4.hitTestBorder(commandX + 8, commandY + 8);
            command4.addStep(new Keyframe(comands, commands));
            int commandMax = command3.getMaximum();
            // Text taller than the area makes room for a 20 pixel scroll bar by narrowing the view
            // by 20 and moving its centre left by 10.
            if (commandMax >= commandY) {
                commandX -= 20;
                comands -= 10;
            }
            command.hitTestBorder(commandX, commandY);
            command.addStep(new Keyframe(comands, commands));
            // The close button moves left of the scroll bar when the bar is shown.
            if (commandMax > commandY) {
                command5.addStep(new Keyframe(this.panelWidth - 40, 50));
                command2.hitTestBorder(20, commandY);
                command2.addStep(new Keyframe(this.panelWidth - 15, command2.getWidgetHeight() / 2 + 38));
            } else {
                command5.addStep(new Keyframe(this.panelWidth - 20, 50));
                command2.addStep(new ShapeRule(0, 0, false));
            }
        } else {
            // Outside details mode every details sprite is hidden.
            command.addStep(new ShapeRule(0, 0, false));
            command4.addStep(new ShapeRule(0, 0, false));
            command5.addStep(new ShapeRule(0, 0, false));
            command2.addStep(new ShapeRule(0, 0, false));
        }

    }


	/**
	 * Hides the smiley scroll bar, loads the text and switches to details mode; busy must be set
	 * before layoutDetails so the details become visible.
	 */
	private final void showDetails(final String text) {
		this.resetScroll();
		ZoomPanel command5 = (ZoomPanel) this.canvas.getSprite("details");
		TextLabel2 command6 = command5.getView();
		command6.clear();
		command6.showText(text, false, false);
		// From here on layoutEntries does nothing until clearDetails or setTab clears busy.
		this.busy = true;
		this.layoutDetails();
		this.box.refreshSmileys("details");
	}


	/**
	 * Leaves details mode and empties the view; the caller has to rebuild the content, as the
	 * detailsClose branch does with setTab.
	 */
	private final void clearDetails() {
        this.currentSmiley = null;
	    this.busy = false;
		ZoomPanel command5 = (ZoomPanel) this.canvas.getSprite("details");
		TextLabel2 command6 = command5.getView();
		command6.clear();
		this.layoutDetails();
	}


	/**
	 * Freezes the smiley list for details mode: the scroll bar is reset and hidden, and lastUpdate
	 * 0 makes the next setTab rebuild the sprites.
	 */
	private final void resetScroll() {
		this.canvas.forwardToLayers("content");
		this.lastUpdate = 0L;
		// Only the first position is kept, so repeated calls do not overwrite it with 0.
		if (savedScrollValue == 0) {
			savedScrollValue = this.scrollBar.getValue();
		}
		this.scrollBar.setValue(0);
		Sprite command2 = this.canvas.getSprite("scrollbar");
		((ScaledComponentPane) command2).addStep(new ShapeRule(0, 0, false));
		this.scrollBar.setEnabled(false);
	}


	/**
	 * Acts when the tab is not selected yet, while details are shown or when no such sprite
	 * exists, so a click on the active tab does nothing otherwise.
	 */
	private final void selectTab(final String tabId) {
		NickEntry command2 = (NickEntry) this.canvas.getSprite(tabId);
		// Exactly the tab whose name equals tabId ends up selected.
		if (busy || command2 == null || !command2.isSelected()) {
			for(Object t : tabButtons) {
			    NickEntry tab = (NickEntry) t;
                boolean yn = tabId.equals(tab.getName());
                tab.setSelectedState(yn);
			}
			// substring(4) removes the "tab:" prefix.
			this.setTab(tabId.substring(4));
		}
	}


	/**
	 * Accepts a known tab or one the sidebar manager reports as free, then relayouts.
	 */
	public void showTab(final String tabName) {
		if (this.tabNames.contains(tabName) || this.box.isFree(tabName)) {
			this.selectTab(new StringBuilder().append("tab:").append(tabName).toString());
			this.resetScroll(true);
		}

	}

    private static final int SPACING = 26;


    private boolean fastFade = true;


    /**
     * Shows a tab: rebuilds the content sprites when the entries' hash changed, updates the
     * selection and lays everything out with a 100 ms step. synchronized because notifyText,
     * rebuildTabs and click handlers all call it.
     */
    private final synchronized void setTab(String tab) {
        if (busy) {
            clearDetails();
        }
        // String.valueOf lets a null current or new tab compare without a NullPointerException.
        boolean tabChanged = !String.valueOf(currentTab).equals(String.valueOf(tab));
        currentTab = tab;
        active = "Favs".equals(currentTab);

        // A null tab empties the content and stops.
        if (tab == null) {
            entries2 = null;
            canvas.removeGroup(contentKey);
            return;
        }
        box.refreshSmileys(new StringBuilder().append(TAB_PREFIX).append(tab).toString());
        List<Sprite> newEntries = new ArrayList<Sprite>();
        TimedLabel[] smileys = this.box.getSectionEntries(tab);
        this.favsCode = this.box.getTitle(tab);

        // Rebuilding happens only when there are entries and the hash differs from the last build.
        long updateStamp = box.hashOf(smileys, "Features".equals(currentTab));
        if (smileys != null && this.lastUpdate != updateStamp) {
            int fadeMillis;
            this.lastUpdate = updateStamp;
            fadeMillis = 500;
            startFade(fadeMillis);
            canvas.removeGroup(contentKey);
            Cursor HAND = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            Cursor MOVE = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
            AnimatedImage LOAD_INDICATOR = loadBoxImage("pics/smileybox/load-indicator3...mx_20.my_6.gif");

            String category = null;
            boolean featuresSection = false;
            boolean featureCategory = false;

            int width = this.panelWidth - 34;
            ZoomPanel zoomPanel = null;
            for (TimedLabel smiley : smileys) {
                // Entries labelled "sec" or "section" are section headers; every other entry is a
                // smiley.
                if (!"sec".equals(smiley.label) && !"section".equals(smiley.label)) {
                    // In the "Features" section, category "F" collects all its entries into one
                    // shared text panel.
                    if (featuresSection && featureCategory) {
                        // entries of an "F" section are listed as text rows in one shared panel
                        StringBuilder body = new StringBuilder();
                        if (zoomPanel == null) {
                            zoomPanel = new ZoomPanel(2000, host, new StringBuilder().append("sec:feat:").append(category).toString(), width, 20, false, 5, 25, true);
                            TextLabel2 view = zoomPanel.getView();
                            zoomPanel.setClickCommand("clearSelection");
                            zoomPanel.setLookupName(contentKey);
                            zoomPanel.setEventListener(clickHandler);
                            zoomPanel.setFitHeight(true);
                            zoomPanel.setAnchor(Anchor2.TOP_LEFT);
                            view.setOwnerFrame(this.getFrame());
                            view.setEditable(false);
                            view.setScrollable(false);
                            view.setHighlightColor(Color.YELLOW);
                            TextLabel2.SmileyButton button = view.button;
                            button.setStyle(canvas.getTextStyle());
                            this.canvas.addSprite(zoomPanel);
                            newEntries.add(zoomPanel);
                            // A resize of the shared panel relays the content out at once with
                            // duration 0.
                            zoomPanel.addComponentListener(new ComponentAdapter() {
                                @Override
                                public void componentResized(ComponentEvent e) {
                                    try {
                                        SmileyBox.setStateStatic(SmileyBox.this, 0);
                                    } catch (SilentRuntimeError ex) {
                                    }
                                }
                            });
                        } else {
                            // Every row after the first is separated by "##".
                            body.append("##");
                        }
                        body.append("\u00b0+0010>bullet2.png<\u00b0  ").append("\u00b0B>_h").append(TextUtils.escapeSpecialChars(smiley.fallbackKey)).append("|/tf-overrides ").append(TextUtils.escapeSpecialChars(smiley.caption)).append("|/sb-show-details Feature:").append(TextUtils.escapeSpecialChars(smiley.fallbackKey)).append("<K\u00b0");
                        // A countdown is added only while time remains.
                        long cd = smiley.remainingMillis();
                        if (cd > 0) {
                             body.append(" (\u00b0>{countdown}time=").append(cd).append("|format=DE|timeUpText=bereit<\u00b0)");
                        }
                        body.append(" \u00b0[198,198,230]\u00b0_(").append(smiley.priority).append("x)_");

                        zoomPanel.getView().setText(body.toString(), false, false);
                    } else {
                        // Key is category plus label, and an entry before any header gets the
                        // category "null".
                        String effectiveKey = new StringBuilder().append(category).append(":").append(smiley.label).toString();
                        CandleEditor img3 = new CandleEditor(2000, "smi:" + effectiveKey, "pics/", smiley.splitKey(), smiley.splitKeyParts(), host);
                        img3.setLookupName(contentKey);
                        img3.setClip(new Rectangle(MARGIN, ROW_HEIGHT));
                        img3.hitTestBorder(MARGIN, ROW_HEIGHT);
                        img3.setHoverSize(2001);
                        // Smileys start dimmed at 128; refreshSelection raises selected ones to
                        // 255.
                        img3.setStartAlpha(128);
                        img3.setLoadIndicator(LOAD_INDICATOR);
                        img3.setHoldMillis(100);
                        img3.setNormalFadeMillis(fastFade ? 2500 : 150);
                        img3.setHoverFadeMillis(150);
                        img3.setCursor(HAND);
                        // Only in the Favs tab do smileys get the move cursor, since only there
                        // can they be dragged to reorder.
                        if (this.active) {
                            img3.setDragCursor(MOVE);
                        }
                        img3.setCommand("smi:" + effectiveKey);
                        img3.setEventListener(this.hoverHandler);
                        this.canvas.addSprite(img3);
                        newEntries.add(img3);

                        // In a features section outside category "F", each smiley gets its own
                        // text panel followed by a separator.
                        if (featuresSection) {
                            // text panel next to the smiley describing the feature
                            ZoomPanel featurePanel = new ZoomPanel(2000, host, new StringBuilder().append("feat:").append(effectiveKey).toString(), 100, ROW_HEIGHT, false, 2, 20, true);
                            featurePanel.setClickCommand("clearSelection");
                            featurePanel.setLookupName(contentKey);
                            featurePanel.setEventListener(clickHandler);
                            TextLabel2 view = featurePanel.getView();
                            view.setOwnerFrame(this.getFrame());
                            view.setEditable(false);
                            view.setScrollable(false);
                            view.setHighlightColor(Color.YELLOW);
                            TextLabel2.SmileyButton button = view.button;
                            button.setStyle(this.canvas.getTextStyle());
                            if (smiley.caption != null && smiley.fallbackKey != null) {
                                StringBuilder infoLabel = new StringBuilder();
                                infoLabel.append("\u00b0+9006>{table|0|middle,w1}<>transparent1x1...w_1.h_42.gif<>{tc}<" + "\u00b0")
                                        .append("\u00b0B>_h").append(TextUtils.escapeSpecialChars(smiley.fallbackKey))
                                        .append("|/tf-overrides ").append(TextUtils.escapeSpecialChars(smiley.caption))
                                        .append("|/sb-show-details ").append(TextUtils.escapeSpecialChars(smiley.label)).append("<K\u00b0").append(" \u00b0[198,198,230]\u00b0_(")
                                        .append(smiley.priority).append("x)_");
                                long cd = smiley.remainingMillis();
                                if (cd > 0) {
                                    infoLabel.append("#\u00b0K\u00b0Wieder verwendbar in ");
                                    infoLabel.append("\u00b0>{countdown}time=" + cd + "|format=DE|timeUpText=bereit<\u00b0");
                                }
                                infoLabel.append("\u00b0>{endtable}<" + "\u00b0");

                                view.setText(infoLabel.toString(), false, false);
                            }

                            this.canvas.addSprite(featurePanel);
                            newEntries.add(featurePanel);
                            // Appends one queued separator line to newEntries.
                            addSprites(newEntries);
                        }
                    }
                } else {
                    // a section header closes the current feature list
                    if (zoomPanel != null) {
                        // A header ends the shared feature list and closes it with a separator.
                        zoomPanel = null;
                        addSprites(newEntries);
                    }
                    category = smiley.category;
                    featureCategory = "F".equals(category);
                    byte style = smiley.priority;
                    featuresSection = "Features".equals(smiley.getKey());
                    // The priority is passed where other panels pass their height; headers with
                    // priority 0 or less get no sprite.
                    if (style > 0) {
                        ZoomPanel sectionPanel = new ZoomPanel(2000, host, new StringBuilder().append("sec:").append(smiley.category).toString(), width, style, false, 5, 25, true);
                        sectionPanel.setClickCommand("clearSelection");
                        sectionPanel.setLookupName(contentKey);
                        sectionPanel.setEventListener(clickHandler);
                        TextLabel2 view = sectionPanel.getView();
                        view.setOwnerFrame(this.getFrame());
                        view.setEditable(false);
                        view.setScrollable(false);
                        view.setText(smiley.getKey(), false, false);
                        view.setHighlightColor(Color.YELLOW);
                        TextLabel2.SmileyButton button = view.button;
                        button.setStyle(this.canvas.getTextStyle());
                        this.canvas.addSprite(sectionPanel);
                        newEntries.add(sectionPanel);
                    }
                }
            }
            this.canvas.refresh();
            // entries changes only when sprites were rebuilt; otherwise the old sprites stay.
            this.entries = newEntries;
        }

        // entries2 follows every call, even without a rebuild.
        this.entries2 = smileys;

        // Switching tabs clears the selection; the same tab keeps it and redraws its highlights.
        if (tabChanged) {
            clearSelection();
        } else {
            refreshSelection();
        }
        layoutEntries(100);
        onStep();
    }

    private final static int MAX_TAB_WIDTH = 326;

    private int itemWidth = 80;

    private long lastDragTime;

    private int selectedIndex = -2;

    private TimedLabel[] previousEntries;


    /**
     * Appends one separator line to the given list; the sprite is queued rather than added to the
     * canvas right away.
     */
    private final void addSprites(List<Sprite> sprites) {
        AnimatedImage line = loadBoxImage("smileybox/line2.png");
        ThreePartImage separatorImage = new ThreePartImage(2000, null, line, line, line, 100, 2);
        separatorImage.setAction("clearSelection");
        separatorImage.setLookupName("content");
        this.canvas.queueSprite(separatorImage);
        sprites.add(separatorImage);
    }


    /**
     * The relayout runs on the event dispatch thread.
     */
    @Override
    public void onResize(int x, int y, int width, int height) {
        try {
            AppletUtils.runOnEdt(new Runnable() {
                public void run() {
                    try {
                        SmileyBox.this.resetScroll(false);
                    } catch (SilentRuntimeError e) {
                        return;
                    }
                }
            });
        } catch (SilentRuntimeError e) {
            return;
        }
    }


    @Override
    public void paintImage(Graphics graphics, int x, int y, ImageObserver observer) {
    }


    /**
     * Uses the background paint as a layout hook: while dragCount is 0 every paint relayouts,
     * otherwise only a changed toggle width moves the button.
     */
    @Override
    public void drawBackground(Graphics graphics, int x, int y, ImageObserver observer) {
        if (this.dragCount != 0) {
            if (!this.hasFrame() && this.lastHash != this.measureToggleWidth()) {
                this.updateToggleButton();
            }
        } else {
            this.resetScroll(false);
        }

    }


    @Override
    public void drawForeground(Graphics graphics, int x, int y, ImageObserver observer) {
    }


    /**
     * Runs on the event dispatch thread. A hidden box outside details mode ignores notices for
     * other tabs, then rebuilds the tabs if busy3 is clear and reapplies the current tab if it is
     * set; otherwise busy3 is cleared.
     */
    @Override
    public void notifyText(final String name) {
        try {
            AppletUtils.runOnEdt(new Runnable() {
                public void run() {
                    try {
                        // isFrozenStatic returns boxHidden and isReadyStatic returns busy.
                        if (SmileyBox.isFrozenStatic(SmileyBox.this) && !SmileyBox.isReadyStatic(SmileyBox.this)) {
                            if (name != null && !name.equals(SmileyBox.getNameStatic(SmileyBox.this))) {
                                return;
                            }

                            if (!SmileyBox.isBusyStatic(SmileyBox.this)) {
                                SmileyBox.updateStatic(SmileyBox.this);
                            } else {
                                SmileyBox smileyBox = SmileyBox.this;
                                SmileyBox.applyNameStatic(smileyBox, SmileyBox.getNameStatic(smileyBox));
                            }
                        } else {
                            SmileyBox.setBusyStatic(SmileyBox.this, false);
                        }

                    } catch (SilentRuntimeError e) {
                        return;
                    }
                }
            });
        } catch (SilentRuntimeError e) {
            return;
        }
    }


    /**
     * Remembers the smiley and asks the sidebar manager for its details; notifyPair shows them
     * when they arrive.
     */
    public void setCurrentSmiley(String currentSmiley) {
        try {
            this.currentSmiley = currentSmiley;
            this.box.requestDetail(currentSmiley);
        } catch (SilentRuntimeError e) {
            return;
        }
    }


    /**
     * Details for any smiley other than the last requested one are ignored.
     */
    @Override
    public void notifyPair(String smiley, String details) {
        if (this.currentSmiley != null && this.currentSmiley.equals(smiley)) {
            this.showDetails(details);
        }

    }


    /**
     * Updates the star of every button in the details view whose URL-decoded label equals the
     * smiley; buttons are read by index until buttonAt returns null.
     */
    @Override
    public void notifyFlag(String smiley, boolean favorite) {
        try {
            TextLabel2 view = ((ZoomPanel) this.canvas.getSprite("details")).getView();
            int index = 0;

            TextButton button;
            while ((button = view.buttonAt(index++)) != null) {
                // The label is decoded as UTF-8 before the comparison.
                if (button.getLabel() != null && URLDecoder.decode(button.getLabel(), "UTF-8").equals(smiley)) {
                    ImageBox star;
                    if (favorite) {
                        star = ImageBox.of("fav-star_on...loadimages_16.path_smileybox.repeat.my_3.hover");
                    } else {
                        star = ImageBox.of("fav-star_off...loadimages_16.path_smileybox.repeat.my_3.hover");
                    }

                    button.setStyles(star, star.hover(), star);
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Defers refreshContent to the event dispatch thread.
     */
    @Override
    public void notifyClosed() {
        try {
            AppletUtils.runOnEdt(this::refreshContent);
        } catch (SilentRuntimeError e) {
            return;
        }
    }


    /**
     * Reloads settings and layout after the sidebar manager changed: resets the box when nothing
     * is loaded, runs first-load setup once, and otherwise rebuilds the tabs of a hidden box.
     */
    public synchronized void refreshContent() {
        this.loadSettings();
        // Not loaded: auctionEnabled false makes the next load run the setup branch again.
        if (!this.box.isLoaded()) {
            this.auctionEnabled = false;
            this.boxHidden = false;
            this.currentTab = null;
            this.layoutItems();
        } else {
            // First load: the box starts hidden if the manager wants compact mode, except in a
            // private chat frame.
            if (!this.auctionEnabled) {
                this.auctionEnabled = true;
                this.boxHidden = this.box.isCompact() && !(this.owner instanceof PrivateChatFrame);
                this.mode = this.box.getMode();
                if (this.boxHidden) {
                    this.dragCount = 0;
                }
            } else {
                // Later loads clear busy3 and rebuild the tabs only while the box is hidden.
                this.busy3 = false;
                if (this.boxHidden) {
                    this.rebuildTabs();
                }
            }

            this.layoutItems();
            ((TextSpan) this.canvas.getSprite("infotext")).layoutText(this.box.isPending() ? "Klick = Smiley verwenden#Strg+Klick = Ausw\u00e4hlen#Rechtsklick = Smiley-Info#Shift+Klick = Feature verwenden" : "Klick = Smiley verwenden#Strg+Klick = Ausw\u00e4hlen#Rechtsklick = Smiley-Info");
            // The help text is laid out again because its content may have changed above.
            this.updateInfoText(true);
            this.createButtons();
            this.resetScroll(true);
        }
    }


    /**
     * Copies settings from the sidebar manager; a single isReady() value drives six flags, and the
     * background follows the dark theme.
     */
    private final void loadSettings() {
        this.expanded = this.box.isExpanded();
        this.darkTheme = this.box.isVisible();
        this.showTitle = this.box.isReady();
        this.animate = this.showTitle;
        this.boxVisible = this.showTitle;
        this.visible2 = this.showTitle;
        this.expandOnOpen = this.showTitle;
        this.favsEnabled = this.showTitle;
        ((FramePanel) this.canvas.getSprite("box")).setPainter(this.loadBackground());
    }


    /**
     * Shows status text in the status bar and hides the help text while there is one; null keeps
     * the old label and shows the help text again.
     */
    private final void showStatus(String status) {
        ZoomPanel statusBar = (ZoomPanel) this.canvas.getSprite("statusbar");
        statusBar.refresh();
        if (status != null) {
            statusBar.setLabel(status);
        }

        this.updateInfoText(status == null);
    }


    /**
     * Reorders the entries of the shown tab while favourites are dragged: the selected entries
     * move in front of the entry with currentKey and the sprites are relaid out. With save set and
     * the order changed, the new order goes to the sidebar manager.
     */
    private final void rebuildSprites(Collection<String> selectedKeys, String currentKey, boolean save) {
        if (!this.busy2) {
            return;
        }
        TimedLabel[] labels = this.entries2;
        // The order at the start of a drag is kept until it has been saved.
        if (this.previousEntries == null) {
            this.previousEntries = labels;
        }
        List<TimedLabel> chosen = new ArrayList<>(selectedKeys.size());
        try {
            if (labels == null) {
                return;
            }
            List<TimedLabel> ordered = new ArrayList<>(this.entries2.length);
            int index = -1;
            // One pass collects the selected labels in their current order and finds the index of
            // the drop target, -1 if absent.
            for (int k = 0; k < labels.length; k++) {
                TimedLabel label = labels[k];
                String key = label.category + ":" + label.label;
                if (selectedKeys.contains(key)) {
                    chosen.add(label);
                }
                if (key.equals(currentKey)) {
                    index = k;
                }
            }
            // A drag that stays over the same target does nothing.
            if (this.selectedIndex != index) {
                this.selectedIndex = index;
                // the chosen labels are moved in front of the current one
                boolean inserted = false;
                // The chosen labels go in when the output reaches the target's index. With [a, b,
                // c, d], selection {c} and target b at index 1, the result is [a, c, b, d].
                for (int k = 0; k < labels.length; k++) {
                    TimedLabel label = labels[k];
                    if (index == ordered.size()) {
                        ordered.addAll(chosen);
                        inserted = true;
                    }
                    String key = label.category + ":" + label.label;
                    if (!selectedKeys.contains(key)) {
                        ordered.add(label);
                    }
                }
                // Without a matching target the selected labels go to the end.
                if (!inserted) {
                    ordered.addAll(chosen);
                }
                this.entries2 = ordered.toArray(new TimedLabel[ordered.size()]);
                // The new hash is stored so the reorder can be compared later.
                this.lastDragTime = this.box.hashOf(this.entries2, "Features".equals(this.currentTab));
                List<Sprite> found = new ArrayList<>();
                for (TimedLabel label : ordered) {
                    if ("sec".equals(label.label) && !"section".equals(label.label)) {
                        continue;
                    }
                    String name = "smi:" + label.category + ":" + label.label;
                    Sprite sprite = this.canvas.getSprite(name);
                    if (sprite == null) {
                        AppContext2.print("sprite is null: " + name);
                        continue;
                    }
                    if (found.contains(sprite)) {
                        AppContext2.print("sprite already in there: " + name);
                        continue;
                    }
                    found.add(sprite);
                }
                // Only sprites found on the canvas remain, each once, in the new order.
                this.entries = found;
                this.layoutEntries(100);
                this.box.registerEntries(this.currentTab, this.entries2, this.favsCode);
            }
        } finally {
            // In finally, so the save check runs after an early return too; it needs a valid
            // target index and a changed order.
            if (save && this.previousEntries != null && this.previousEntries.length > this.selectedIndex && this.selectedIndex >= 0 && !Arrays.equals(this.previousEntries, this.entries2)) {
                this.box.reorderFavorites(chosen, this.previousEntries[this.selectedIndex].label);
                this.previousEntries = null;
            }
        }
    }


    /**
     * Empties and hides the drag marker.
     */
    private final void resetMouseIndicator() {
        HoverImage indicator = (HoverImage) this.canvas.getSprite("mouseIndicator");
        indicator.replaceNormalImage(AnimatedImage.EMPTY);
        indicator.addStep(new ShapeRule(0, 0, false));
    }


    /**
     * Shows the drag marker image at the pointer position at full alpha.
     */
    private final void showMouseIndicator(int x, int y, String image) {
        HoverImage indicator = (HoverImage) this.canvas.getSprite("mouseIndicator");
        indicator.replaceNormalImage(this.loadBoxImage(image));
        indicator.addStep(new Keyframe(0, x, y, 255));
    }


    /**
     * Reacts once an image reports its size: flags & 3 tests ImageObserver.WIDTH and HEIGHT.
     */
    @Override
    public boolean imageUpdate(Image image, int flags, int x, int y, int width, int height) {
        if ((flags & 3) == 0) {
            return false;
        }

        // Only images onAdded saw without size count; their arrival resets dragCount so the next
        // paint relayouts.
        if (this.imageCache.remove(image)) {
            this.dragCount = 0;
        }

        // Returning false tells AWT no further updates are wanted for this image.
        return false;
    }

    private static final int MIN_LIST_HEIGHT = 29;

    private static final int buttonSize = 64;

    private static final int padding = 18;


    /**
     * Returns the left, centre and right images of a tab in one state. The caps are always the
     * plain tab images, and only the centre uses the icon: "Favs" in "aktiv" gives
     * tab_aktiv_l.png, tab_fav-stern_aktiv_c.png and tab_aktiv_r.png.
     */
    private final AnimatedImage[] buildTabImages(String category, String sufix) {
        String icon = ICON_BY_TAB_NAME.get(category);
        String prefix = icon != null ? icon : "tab";

        AnimatedImage cols[] = new AnimatedImage[3];
        int i = 0;
        cols[i++] = loadBoxImage("pics/smileybox/tab_" + sufix + "_l.png");
        cols[i++] = loadBoxImage("pics/smileybox/" + prefix + "_" + sufix + "_c.png");
        cols[i++] = loadBoxImage("pics/smileybox/tab_" + sufix + "_r.png");
        return cols;
    }


    /**
     * Scrolls by moving content up by the scroll value: value 50 gives a keyframe at (0, -50).
     */
    @Override
    public void adjustmentValueChanged(AdjustmentEvent event) {
        SpriteCanvas sc = canvas;
        Sprite s = sc.getSprite("content");
        int d = - scrollBar.getValue();
        Keyframe key = new Keyframe(0, d);
        s.addStep(key);
        sc = canvas;
        ScaledComponentPane csp = ((ScaledComponentPane)sc.getSprite("scrollbar"));
        Component c = csp.getComponent();
        c.invalidate();
        c.repaint();
    }


    // Shows details of the hovered smiley in the status bar; modifier keys switch between
    // loaded images (shift+control), source names (control), feature text (shift) and the default info.
    public void updateInfo(boolean shift, boolean alt, boolean control) {
        CandleEditor sp = currentItem;
        if (null == sp) return;

        String key = sp.getImageKey();
        key = key.substring("smi:".length());
        TimedLabel desc = box.getEntry(key);
        StringBuilder tt = new StringBuilder();
        // The first two branches show image lists only while the canvas dirty flag is set.
        if (canvas.isDirty() && shift && control) {
            Set dummy = new LinkedHashSet();
            sp.collectImages(dummy);
            tt.append("Loaded");
            for (Object s : dummy) {
                if (tt.length() > 0) tt.append("; ");
                tt.append(((AnimatedImage)s).getSource().replace("_", "__"));
            }
        } else if (canvas.isDirty() && control) {
            Set dummy = new LinkedHashSet();
            Collections.addAll(dummy, sp.getSourceNames());
            Collections.addAll(dummy, sp.getExtraSourceNames());
            tt.append("Source");
            for (Object s : dummy) {
                if (tt.length() > 0) tt.append("; ");
                tt.append(((String)s).replace("_", "__"));
            }
        } else if (shift) {
            if (desc.caption == null ) {
                tt.append("\u00B0O\u00B0_Kein Feature ...");
            } else {
                tt.append("\u00B0K\u00B0_").append("Feature: ");
                tt.append("\u00B0B\u00B0").append(desc.caption);
            }
        } else {
            String category = desc.category;
            category = category.replace("\"", "\"\"");
            // The category is cut to the box width minus 30 in the 13 point default font.
            category = TextUtils.truncateText(category, panelWidth - 30, AppletUtils.getDefaultFont(true, false, 13), "...");
            tt.append("_").append(category);

            tt.append("\u00B0[96,96,96]\u00B0 (" + desc.priority + "x)");
            if (canvas.isDirty()) {
                Set images = new LinkedHashSet();
                sp.collectImages(images);
                for (Object o : images) {
                    AnimatedImage i = (AnimatedImage) o;
                    tt.append(" \u00B0K\u00B0(\u00B0Y\u00B0");
                    if (i.hasProperty("freeze")) tt.append("f");
                    tt.append(i.getFrameCount());
                    byte[] data = i.getData();
                    String frameSize2 = " \u00B0B\u00B0";
                    // Sizes are shown in kilobytes rounded up, "?" when there is no data: 1500
                    // bytes give "2k".
                    frameSize2 += (data == null ? "?" : "" + (int) Math.ceil(data.length / 1024.0f));
                    frameSize2 += "k";
                    tt.append(frameSize2).append("\u00B0K\u00B0)");
                }
                // While the smiley is still loading, the number of pending loads is appended.
                String loading = sp.isLoading() ? " \u00B0R\u00B0_L: " + AsyncImageLoader.pendingCount() : "";
                tt.append(loading);
            }
        }
        showStatus(tt.toString());
    }


    /**
     * Refreshes the status of the hovered smiley whenever CTRL, ALT or Shift is pressed or
     * released.
     */
    @Override
    public boolean postProcessKeyEvent(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_CONTROL || evt.getKeyCode() == KeyEvent.VK_ALT || evt.getKeyCode() == KeyEvent.VK_SHIFT)
            updateInfo(evt.isShiftDown(), evt.isAltDown(), evt.isControlDown());
        // Returning false leaves the event to the other post-processors.
        return false;
    }


    /**
     * The box reserves 39 by 21 pixels for its toggle button in the host, none when it is in a
     * frame or compact.
     */
    @Override
    public int getWidgetWidth() {
        if (hasFrame() || compactMode) return 0;
        return 39;
    }


    @Override
    public int getWidgetHeight() {
        if (hasFrame() || compactMode) return 0;
        return 21;
    }


    /**
     * Moves the box into its own window. An undecorated window gets a DragListener on the box and
     * status bar so dragging moves the window; otherwise the box keeps its wheel handler.
     */
    public void attachFrame(JFrame frame) {
        this.frame = frame;
        frame.getContentPane().setLayout(new BorderLayout());
        clickHandler = frame.isUndecorated() ? new DragListener() : null;
        canvas.getSprite("box").setEventListener(clickHandler != null ? clickHandler : fallback);
        canvas.getSprite("statusbar").setEventListener(clickHandler);
        // Tabs are rebuilt so the tab buttons get the new clickHandler.
        rebuildTabs();
    }


    public boolean hasFrame() {
        return frame != null;
    }


    /**
     * Records images of non-smiley, non-panel sprites that have no size yet, so imageUpdate can
     * start a relayout when they load.
     */
    @Override
    public void onAdded(Sprite sprite) {
        if (!(sprite instanceof CandleEditor) && !(sprite instanceof ZoomPanel)) {
            Set images = new HashSet();
            sprite.collectImages(images);
            for (Object img : images) {
                if (img == null) continue;
                Image image = null;
                if (img instanceof Image)      image = (Image) img;
                else if (img instanceof AnimatedImage) image = ((AnimatedImage) img).getDisplayImage();
                else System.err.println("Unknown type: " + img.getClass());
                if (image == null) continue;
                int width = image.getWidth(null);
                int height = image.getHeight(null);
                // A width or height of 0 counts as not loaded.
                boolean notloaded = width == 0 || height == 0;
                if (notloaded)
                    imageCache.add(image);
            }
        }
    }


    @Override
    public void onRemoved(Sprite sprite) {

    }


    /**
     * Only logs the data; returning false leaves the message to other handlers.
     */
    @Override
    public boolean handleMessage(String data, ClientContext client, MainWindow window, ConfigNode node, Hashtable params) {
        AppContext2.log("INIT ?!?!?!" + data);
        return false;
    }


    @Override
    public void onMessage2(ConfigNode config) {
        try {
            AppContext2.log("TREAT ?!?!?!" + config);
        } catch (SilentRuntimeError pe) { }
    }


    /**
     * Tells the sidebar manager the window closed, removes the property listeners and then
     * unregisters from the canvas, the box and the focus manager.
     */
    @Override
    public void dispose() {
        try {
            if (hasFrame()) box.refreshSmileys("close");
            AppContext2.log(("Killing SBox-Sprite: " + this));
            AppContext2.properties.removePropertyChangeListener("VOTEBOX", this);
            AppContext2.properties.removePropertyChangeListener("AUCTION_ENABLED", this);

            super.dispose();
            // The box is unregistered both before and after the key post-processor is removed. A
            // SilentRuntimeError at any step skips the rest of the teardown.
            box.removeListener(this);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(this);
            box.removeListener(this);
        } catch (SilentRuntimeError pe) { }
    }


    @Override
    public String getModuleName() {
        return "SmileyBox";
    }


    @Override
    public Frame getFrame() {
        try {
            return frame != null ? frame : super.getFrame();
        } catch (SilentRuntimeError pe) { return null; }
    }


    /**
     * AUCTION_ENABLED rebuilds the button row and relayouts. VOTEBOX relayouts after 500 ms, but
     * only when the box has no frame of its own.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("AUCTION_ENABLED".equals(evt.getPropertyName())) {
            createButtons();
            resetScroll(true);
        } else if ("VOTEBOX".equals(evt.getPropertyName()) && !hasFrame()) {
            AppletUtils.scheduleTask(new DelayedTask(500L, new Runnable() {
                @Override
                public void run() {
                    try {
                        callRefresh(SmileyBox.this, true);
                    } catch (SilentRuntimeError pe) { }
                }
            }));
        }
    }


    @Override
    public boolean isActive() {
        return false;
    }


    @Override
    public boolean isReady() {
        return true;
    }


    @Override
    public String getWidgetName() {
        try {
            return Feature.SBox.name();
        } catch (SilentRuntimeError pe) {
            return null;
        }
    }


    /**
     * Relayouts only when the hidden state actually changes.
     */
    public void setFrozen(final boolean frozen) {
        if (boxHidden != frozen) {
            boxHidden = frozen;
            resetScroll(true);
        }
    }


    public boolean isFrozen() {
        return boxHidden;
    }


    public void setOwner(SessionHandle owner) {
        try {
            this.owner = owner;
        } catch (SilentRuntimeError pe) { }
    }


    public SessionHandle getOwner() {
        return owner;
    }


    @Override
    public void setActive(boolean active) {

    }


    @Override
    public byte getState() {
        try {
            return Feature.SBox.getCode();
        } catch (SilentRuntimeError pe) { return 0; }
    }


    /**
     * Runs layoutEntries with stateval as the step duration.
     */
    public static void setStateStatic(SmileyBox that, int stateval) {
        try {
            that.layoutEntries(stateval);
        } catch (SilentRuntimeError pe) { }
    }


    public static boolean isFrozenStatic(SmileyBox that) {
        return that.boxHidden;
    }


    /**
     * Returns busy, the details mode flag.
     */
    public static boolean isReadyStatic(SmileyBox box) {
        return box.busy;
    }


    /**
     * Writes busy3 and returns the value.
     */
    public static boolean setBusyStatic(SmileyBox box, boolean v) {
        try {
            box.busy3 = v;
            return v;
        } catch (SilentRuntimeError pe) {
            return false;
        }
    }


    public static String getNameStatic(SmileyBox that) { return that.currentTab; }


    /**
     * Returns busy3.
     */
    public static boolean isBusyStatic(SmileyBox that) {
        return that.busy3;
    }


    /**
     * Rebuilds the tabs through rebuildTabs.
     */
    public static void updateStatic(SmileyBox obj) { obj.rebuildTabs(); }


    /**
     * Shows the named tab through setTab.
     */
    public static void applyNameStatic(SmileyBox s, String name) {
        try {
            s.setTab(name);
        } catch (SilentRuntimeError pe) { }
    }


    public static ScrollWheelHandler getFallbackStatic(SmileyBox that) {
        return that.fallback;
    }


    /**
     * Stores the hovered smiley and returns it.
     */
    public static CandleEditor setItemStatic(SmileyBox that, CandleEditor sp) {
        try {
            that.currentItem = sp;
            return sp;
        } catch (SilentRuntimeError pe) { return null; }
    }


    public static void setInfoStatic(SmileyBox box, String info) {
        try {
            box.showStatus(info);
        } catch (SilentRuntimeError pe) { }
    }


    public static void refreshStatic(SmileyBox that) {
        that.resetMouseIndicator();
    }


    /**
     * Writes lastSelection and returns the new value.
     */
    public static int setStateValueStatic(SmileyBox sb, int newValue) {
        try {
            return sb.lastSelection = newValue;
        } catch (SilentRuntimeError pe) { return 0; }
    }


    public static ClientContext getClientStatic(SmileyBox sb) {
        return sb.host;
    }


    public static SpriteCanvas getCanvasStatic(SmileyBox that) {
        return that.canvas;
    }


    /**
     * Returns the live selection set itself, so callers see later changes.
     */
    public static Set getSelectedStatic(SmileyBox that) {
        return that.selectedKeys;
    }


    public static void setNameFlagStatic(SmileyBox that, boolean v, String key) {
        try {
            that.setFavoriteFlag(v, key);
        } catch (SilentRuntimeError pe) { }
    }


    public static void updateSetStatic(SmileyBox that, boolean val, Set keys) {
        try {
            that.applyFavourites(val, keys);
        } catch (SilentRuntimeError pe) { }
    }


    public static void placeStatic(SmileyBox that, int mouseX, int mouseY, String s) {
        try {
            that.showMouseIndicator(mouseX, mouseY, s);
        } catch (SilentRuntimeError pe) { }
    }


    public static boolean isFlaggedStatic(SmileyBox that) {
        return that.active;
    }


    /**
     * Returns lastSelection.
     */
    public static int getStateStatic(SmileyBox sb) {
        return sb.lastSelection;
    }


    public static SpriteCanvas getTabHost(SmileyBox obj) {
        return obj.canvas;
    }


    /**
     * Clears the selection.
     */
    public static void callUpdate(SmileyBox obj) {
        obj.clearSelection();
    }


    /**
     * A SilentRuntimeError thrown while rebuilding the sprites is swallowed.
     */
    public static void callAddTabs(SmileyBox obj, Collection colTabs, String colTabStr, boolean flag) {
        try {
            obj.rebuildSprites(colTabs, colTabStr, flag);
        } catch (SilentRuntimeError e) {
        }
    }


    public static int getSavedWidth(SmileyBox obj) {
        return obj.panelWidth;
    }


    public static int getSavedHeight(SmileyBox obj) {
        return obj.panelHeight;
    }


    /**
     * Returns the corner mode.
     */
    public static int getDragSide(SmileyBox obj) {
        return obj.mode;
    }


    /**
     * A SilentRuntimeError thrown during the layout update is swallowed, so a failed resize
     * leaves the previous size in place without being reported.
     */
    public static void callResize(SmileyBox obj, int width, int height) {
        try {
            obj.updateLayout(width, height);
        } catch (SilentRuntimeError e) {
        }
    }


    public static SpriteCanvas getDragHost(SmileyBox obj) {
        return obj.canvas;
    }


    public static SpriteCanvas getResizeHost(SmileyBox obj) {
        return obj.canvas;
    }


    public static SpriteCanvas getDivHost(SmileyBox obj) {
        return obj.canvas;
    }


    /**
     * The side is returned so the caller can use the assigned value. It is 0 if a
     * SilentRuntimeError is caught.
     */
    public static int setDragSide(SmileyBox obj, int side) {
        try {
            obj.mode = side;
            return side;
        } catch (SilentRuntimeError e) {
            return 0;
        }
    }


    /**
     * Relayouts through resetScroll.
     */
    public static void callRefresh(SmileyBox obj, boolean flag) {
        try {
            obj.resetScroll(flag);
        } catch (SilentRuntimeError e) {
        }
    }


    public static JFrame getFrame(SmileyBox obj) {
        return obj.frame;
    }


    /**
     * Moves an undecorated frame of the box by dragging its box or status bar, and forwards wheel
     * events to the scroll handler.
     */
    private final class DragListener extends MouseAdapter {
        private int offsetX;
        private int offsetY;
        private Cursor moveCursor;
        private Cursor savedCursor;

        public DragListener() {
        }

        /**
         * Only works while the box has a frame; the sprite's cursors are saved and replaced by the
         * move cursor until release.
         */
        @Override
        public void mousePressed(MouseEvent event) {
            if (SmileyBox.getFrame(SmileyBox.this) != null) {
                Point locationOnScreen = AppContext2.toPoint(event);
                Point frameLoc = SmileyBox.getFrame(SmileyBox.this).getLocationOnScreen();
                // The grab point is stored relative to the frame: pointer (500, 300) on a frame at
                // (400, 250) gives (100, 50).
                offsetX = locationOnScreen.x - frameLoc.x;
                offsetY = locationOnScreen.y - frameLoc.y;
                Sprite sprite = (Sprite) event.getSource();
                moveCursor = sprite.getCursor();
                savedCursor = sprite.getDragCursor();
                Cursor predefinedCursor = Cursor.getPredefinedCursor(13);
                sprite.setCursor(predefinedCursor);
                sprite.setDragCursor(predefinedCursor);
            }
        }

        @Override
        public void mouseDragged(MouseEvent event) {
            if (SmileyBox.getFrame(SmileyBox.this) != null) {
                Point locationOnScreen = AppContext2.toPoint(event);
                Point frameLoc = SmileyBox.getFrame(SmileyBox.this).getLocationOnScreen();
                // Moving to (520, 310) then puts the frame at (420, 260); unchanged positions are
                // not set again.
                int x = locationOnScreen.x - offsetX;
                int y = locationOnScreen.y - offsetY;
                if (frameLoc.x != x || frameLoc.y != y) {
                    SmileyBox.getFrame(SmileyBox.this).setLocation(x, y);
                }
            }
        }

        /**
         * Restores the cursors saved on press.
         */
        @Override
        public void mouseReleased(MouseEvent event) {
            Sprite sprite = (Sprite) event.getSource();
            sprite.setCursor(moveCursor);
            sprite.setDragCursor(savedCursor);
        }

        /**
         * Wheel events over the box still scroll the smiley list.
         */
        @Override
        public void mouseWheelMoved(MouseWheelEvent event) {
            if (SmileyBox.getFallbackStatic(SmileyBox.this) != null) {
                SmileyBox.getFallbackStatic(SmileyBox.this).mouseWheelMoved(event);
            }
        }
    }


    /**
     * Pins the box to the corner in the quadrant the move handle is dragged into.
     */
    private final class SideDragListener extends MouseAdapter {
        private SideDragListener() {
        }

        @Override
        public void mouseDragged(MouseEvent event) {
            int mouseX = event.getX();
            int mouseY = event.getY();
            Point origin = SmileyBox.getDragHost(SmileyBox.this).getOriginOffset();
            int centerX = origin.x + SmileyBox.getResizeHost(SmileyBox.this).getWidth() / 2;
            int centerY = origin.y + SmileyBox.getDivHost(SmileyBox.this).getHeight() / 2;
            // A pointer in the lower left quadrant or exactly on a centre line keeps the current
            // corner.
            int side = SmileyBox.getDragSide(SmileyBox.this);
            // Side by quadrant around the canvas centre: 0 lower right, 1 upper right, 2 upper left
            if (mouseX > centerX && mouseY > centerY) {
                side = 0;
            } else if (mouseX > centerX && mouseY < centerY) {
                side = 1;
            } else if (mouseX < centerX && mouseY < centerY) {
                side = 2;
            }
            // The box relayouts only when the corner actually changes.
            if (SmileyBox.getDragSide(SmileyBox.this) != side) {
                SmileyBox.setDragSide(SmileyBox.this, side);
                SmileyBox.callRefresh(SmileyBox.this, false);
            }
        }
    }


    /**
     * Resizes the box from one edge or corner handle; the side the drag grows the box towards
     * depends on the corner the box is pinned to.
     */
    private final class ResizeListener extends MouseAdapter {
        private int startWidth = -1;
        private int startHeight = -1;
        private int startX = -1;
        private int startY = -1;
        private int lastX = -1;
        private int lastY = -1;

        private ResizeListener() {
        }

        /**
         * Start point and size are recorded on press and every drag measures against them.
         */
        @Override
        public void mousePressed(MouseEvent event) {
            try {
                startX = event.getX();
                startY = event.getY();
                startWidth = SmileyBox.getSavedWidth(SmileyBox.this);
                startHeight = SmileyBox.getSavedHeight(SmileyBox.this);
            } catch (SilentRuntimeError e) {
            }
        }

        @Override
        public void mouseDragged(MouseEvent event) {
            Sprite sprite = (Sprite) event.getSource();
            // The corner handle changes both axes, left and right only the width, top and bottom
            // only the height.
            int horizDrag = ("resizer".equals(sprite.getName()) || "resizerL".equals(sprite.getName()) || "resizerR".equals(sprite.getName())) ? 1 : 0;
            int vertDrag = ("resizer".equals(sprite.getName()) || "resizerB".equals(sprite.getName()) || "resizerT".equals(sprite.getName())) ? 1 : 0;
            int curX = event.getX();
            int curY = event.getY();
            if (lastX != curX || lastY != curY) {
                // Moving left or up grows the box: in mode 0, dragging 40 pixels left turns a
                // width of 326 into 366.
                int dx = horizDrag != 0 ? (startX - curX) : 0;
                int dy = vertDrag != 0 ? (startY - curY) : 0;
                // Mode 1 is pinned at the top, so dragging down grows it; mode 2 is pinned top
                // left, so both axes flip.
                if (SmileyBox.getDragSide(SmileyBox.this) != 0) {
                    if (SmileyBox.getDragSide(SmileyBox.this) == 1) {
                        dy = -dy;
                    } else if (SmileyBox.getDragSide(SmileyBox.this) == 2) {
                        dx = -dx;
                        dy = -dy;
                    }
                }
                SmileyBox.callResize(SmileyBox.this, startWidth + dx, startHeight + dy);
                lastX = curX;
                lastY = curY;
            }
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            try {
                // A double click resets the handle's axes to 326 by 236 and leaves the other axis
                // as it is.
                if (event.getClickCount() == 2) {
                    Sprite sprite = (Sprite) event.getSource();
                    boolean resizeHorizontal = ("resizer".equals(sprite.getName()) || "resizerL".equals(sprite.getName()) || "resizerR".equals(sprite.getName()));
                    boolean resizeVertical = ("resizer".equals(sprite.getName()) || "resizerB".equals(sprite.getName()) || "resizerT".equals(sprite.getName()));
                    int w = resizeHorizontal ? DEFAULT_WIDTH : SmileyBox.getSavedWidth(SmileyBox.this);
                    int h = resizeVertical ? DEFAULT_HEIGHT : SmileyBox.getSavedHeight(SmileyBox.this);
                    SmileyBox.callResize(SmileyBox.this, w, h);
                }
            } catch (SilentRuntimeError e) {
            }
        }
    }

	private static final String CONTENT_COMPONENT = "content";

	private static final String ACTIVE_COMPONENT = "aktiv";

	private boolean enabled = true;


	/**
	 * Hover feedback and drags of smiley sprites: entering shows the smiley's status, leaving
	 * clears it, and dragging or releasing moves smileys into or out of the favourites or reorders
	 * them.
	 */
	private final class MouseHandler extends MouseAdapter {
		private final Filter2 smileyFilter = new SmileyFilter();
		private final Filter2 tabFilter = new TabFilter();
		
		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			if (SmileyBox.getFallbackStatic(SmileyBox.this) != null) {
				SmileyBox.getFallbackStatic(SmileyBox.this).mouseWheelMoved(e);
			}
		}
		
		@Override
		public void mouseEntered(MouseEvent e) {
			// This listener is set only on smiley sprites, which are CandleEditor instances.
			SmileyBox.setItemStatic(SmileyBox.this, (CandleEditor) e.getSource());
			updateInfo(e.isShiftDown(),e.isAltDown(),e.isControlDown());
		}

		@Override
		public void mouseExited(MouseEvent e) {
			// Leaving clears the status and hides the drag marker.
			SmileyBox.setItemStatic(SmileyBox.this, null);
			SmileyBox.setInfoStatic(SmileyBox.this, null);
			SmileyBox.refreshStatic(SmileyBox.this);
		}
		
		/**
		 * Release runs the final step with isFirstCall true; drags run the preview with false.
		 */
		@Override
		public void mouseReleased(MouseEvent e) {
			try {
				handleSelection(e,true);
				// The state is set to -2 only after handleSelection returns normally. A
				// SilentRuntimeError skips this assignment.
				SmileyBox.setStateValueStatic(SmileyBox.this, -2);
			} catch (SilentRuntimeError ex) {
				return;
			}
		}
				
		@Override
		public void mouseDragged(MouseEvent e) {	
			try {
				handleSelection(e,false);
			} catch (SilentRuntimeError ex) {
				return;
			}			
		}
		
		/**
		 * Handles one drag or release of a smiley. Over another tab, dropping on Favs adds the
		 * smiley or selection and dropping from the Favs tab removes them, while dragging only
		 * shows a star marker. In the Favs tab the smiley under the pointer becomes the reorder
		 * target.
		 */
		private final void handleSelection(MouseEvent e, boolean isFirstCall) {
			// Nothing happens while the client is offline.
			if (SmileyBox.getClientStatic(SmileyBox.this).isConnected() == false) {return;}
			// cleared once a move marker has been drawn
			boolean needsUpdate = true;
			SpriteCanvas canvas = SmileyBox.getCanvasStatic(SmileyBox.this);
			int x = e.getX();
			int y = e.getY();			
			String path = null;
			String name = null;
			Vector elements;
			Object o;
			NickEntry w;
			// locate the tab under the pointer
			elements = canvas.findSprites(x, y,tabFilter);			
			if (!elements.isEmpty()) {
				o = elements.get(0);
				w = (NickEntry) o;
				// The current tab is skipped, so dropping on it has no favourite effect.
				if (!w.getName().equals(new StringBuilder().append("tab:").append(SmileyBox.getNameStatic(SmileyBox.this)).toString())) {
					// the pointer is over a tab other than the current one
					name= ((Sprite) e.getSource()).getName().substring("smi:".length());
					// Released over the Favs tab: a single smiley without selection, or the whole
					// selection, becomes favourite.
					if ((w.getName()).equals("tab:Favs")) {
						if (isFirstCall) {
							if (SmileyBox.getSelectedStatic(SmileyBox.this).isEmpty()) {
								SmileyBox.setNameFlagStatic(SmileyBox.this, true, name);
							} else {
								SmileyBox.updateSetStatic(SmileyBox.this, true, SmileyBox.getSelectedStatic(SmileyBox.this));
							}	
						} else {
							// Dragging only shows the marker; needsUpdate false keeps it visible.
							SmileyBox.placeStatic(SmileyBox.this, e.getX() - 30, e.getY() - 5, "pics/smileybox/move-star_0.png");
							needsUpdate = false;
						}					
					} else if ("Favs".equals(SmileyBox.getNameStatic(SmileyBox.this))) {
						// Released over any other tab while Favs is shown removes the favourite
						// the same way.
						if (isFirstCall) {
							if (SmileyBox.getSelectedStatic(SmileyBox.this).isEmpty()) {
								SmileyBox.setNameFlagStatic(SmileyBox.this, false, name);
							} else {
								SmileyBox.updateSetStatic(SmileyBox.this, false, SmileyBox.getSelectedStatic(SmileyBox.this));
							}								
						} else {
							SmileyBox.placeStatic(SmileyBox.this, e.getX() - 30, e.getY() - 15, "pics/smileybox/move-star_1.png");
							needsUpdate = false;
						}
					}
				}
			}
			// Without a marker drawn this step, the indicator is hidden.
			if (needsUpdate) {
				SmileyBox.refreshStatic(SmileyBox.this);
			}
			// Reordering applies only in the Favs tab, on every drag event and on release only
			// while lastSelection is above -2.
			if (SmileyBox.isFlaggedStatic(SmileyBox.this)) {
				if (!isFirstCall || SmileyBox.getStateStatic(SmileyBox.this) > -2) {
					// smiley under the pointer becomes the drop location
					Vector hits=SmileyBox.getTabHost(SmileyBox.this).findSprites(e.getX(),e.getY(),smileyFilter);
					if (!hits.isEmpty()) {											
						CandleEditor target = (CandleEditor) hits.get(0);
						// Targets still animating are skipped, so a smiley gliding to its new cell
						// is not taken as the drop point.
						if (!target.hasActiveAnimation()) {
							path= ((Sprite) e.getSource()).getName().substring("smi:".length());
							String location = target.getName().substring("smi:".length());
							// Dragging an unselected smiley while others are selected drops the
							// selection, so only the dragged smiley moves.
							if ((!SmileyBox.getSelectedStatic(SmileyBox.this).isEmpty()) && (!SmileyBox.getSelectedStatic(SmileyBox.this).contains(path))) {
								SmileyBox.callUpdate(SmileyBox.this);
							}
							// A selection moves as a group; otherwise the dragged smiley alone is
							// passed.
							if (!SmileyBox.getSelectedStatic(SmileyBox.this).isEmpty()) {
								SmileyBox.callAddTabs(SmileyBox.this,SmileyBox.getSelectedStatic(SmileyBox.this),location,isFirstCall);
							} else {
								HashSet singlePath = new HashSet();
								singlePath.add(path);
								SmileyBox.callAddTabs(SmileyBox.this,singlePath,location,isFirstCall);
							} 
						}
					}
				}
			}
		}		
	}
}

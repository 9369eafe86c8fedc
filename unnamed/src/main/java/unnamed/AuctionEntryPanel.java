/*
 * Shows the user's own trade board entries as rows of smileys in a resizable window, with a search
 * field, six sort buttons, a vertical scroll bar, page links and sideways drag paging. The
 * constructor only prepares the canvas, and buildWindow() must follow to register listeners, build
 * the fixed layout and show the frame. refresh() reads context.cache, filters and sorts into
 * entries, then refreshEntries() turns the current page into sprite groups on the canvas, reusing
 * groups by key, and refreshContent() and relayout() update the page links and positions. Text
 * changes and touch() only set lastUpdate, and drawForeground starts the deferred rebuild once
 * that time has passed. entries is swapped and read under lock, while pageIndex and iconLabels are
 * shared by the paging, dragging and layout code.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JScrollBar;
import javax.swing.WindowConstants;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;

public final class AuctionEntryPanel extends AppFrame implements ActionListener, WindowListener, ComponentListener, AdjustmentListener, MouseMotionListener, MouseListener, ImageRenderer {
	private static final long serialVersionUID = -7320018768233622687L;
	private final static String picsDir = "pics/";

	private final static String auctionPicsDir = AuctionEntryPanel.picsDir + "auction/";
	
	private final static String PIC_LAYOUT_PATH = "pics/layout/";
	
	/**
	 * Set as the base image of each smiley cell, and used as the image of the marker that
	 * refreshEntries shows while the cache is inactive.
	 */
	private final static String loadIndicatorGif = "pics/auction/load-indicator3...mx_20.my_6.gif";
	
	/**
	 * Prefixed to a row key to name that row's smiley image; the feature icon and the inactivity
	 * tooltip are looked up under this name.
	 */
	private final static String SMILEY_PREFIX = "smi:";
	
	private static final int ICON_SIZE = 13;
	/**
	 * Width of the clip and hit area of each smiley image, which are 40 px high.
	 */
	private static final int cellWidth = 60;
	private static final int ROW_HEIGHT = 40;
	private static final int buttonWidth = 55;
	/**
	 * Height of one list row: rows sit buttonHeight apart, and the scroll range and the unit
	 * increment are counted in it.
	 */
	private static final int buttonHeight = 50;
	private static final int iconSize = 50;
	private static final int fontSize = 14;
	private static final int CELL_PADDING = 4;
	private static final int HEADER_HEIGHT = 20;
	private static final int panelWidth = 220;

	/**
	 * Subtracted from the canvas width to get a row's width; the scroll bar is placed rowPadding -
	 * fontSize = 23 px left of the right edge.
	 */
	private static final int rowPadding = 37;

	private static final int MAX_ROWS = 50;
	private static final int borderWidth = 3;
	private static final int animationFrames = 12;
	private static final int borderSize = 5;

	private final static int borderThickness = 2;
	private static final int labelHeight = 40;
	private static final int scrollStep = 30;
	private static final int promptWidth = 135;
	private static final int avatarSize = 47;
	private final static int dotRadius = 10;
	private final static String contentTag = "content";
	private static final int columnWidth = 70;
	private final static int listWidth = 160;
	private final static int dialogWidth = 250;
	private final static int dialogHeightLarge = 282;
	private final static int iconGap = 26;
	private final static int retryCount = 5;
	private final static int pageLimit = 50;
	private final static int tickDelay = 20;
	private final static int reloadDelay = 120;
	private final static int pollDelay = 20;
	private final static int timeoutSeconds = 60;
	private final static int thumbWidth = 160;
	private final static int thumbHeight = 120;
	private final static int infoWidth = 110;
	private final static int pageSpacing = 15;
	private final static int detailWidth = 150;
	private final static int maxDelay = 1000;
	private final static int longDelayMs = 2000;
	private final static int RELEASE_DELAY_MS = 3000;
	private final static int maxWaitMs = 10000;
	
	private final static boolean debugEnabled = false;
	public final ToolbarModule context;
	private final ClientContext imageLoader;
	
	private final SpriteCanvas host;
	
	private volatile boolean dirty = false;
	/**
	 * Zero-based page on screen; the rows from pageIndex * pageSize up to, but not including,
	 * (pageIndex + 1) * pageSize of entries are shown.
	 */
	private volatile int pageIndex = 0;
	/**
	 * Only refresh() assigns this field, and it does so under lock with a newly built list; no
	 * code adds to it or removes from it, so refreshEntries works on one consistent sorted list.
	 */
	private List<TypedKey> entries = new ArrayList<TypedKey>();
	
	/**
	 * Guards entries and the sprite rebuild in refreshEntries, since refresh can also run from the
	 * Runnable that drawForeground starts.
	 */
	private Object lock = new Object();
	/**
	 * Set by the first mouseDragged event of a gesture and cleared by mouseReleased, which only
	 * pages when it was set.
	 */
	public boolean dragging = false;
	/**
	 * Holds the x position where the current drag started; sideways offsets are measured from it.
	 */
	public int selectedIndex = 0;
	/**
	 * The y position of the previous drag event, not of the start; each mouseDragged scrolls by
	 * the difference to it.
	 */
	public int dragStartY = 0;
	private boolean animateTransitions = true;
	/**
	 * Becomes "series" or "match" whenever the search text changes, or whatever key sortBy last
	 * set; refresh uses it to pick the comparator.
	 */
	private String sortKey = "";
	private volatile boolean loading;
	/**
	 * Rows per page; getPageCount, setPage and the sublist in refreshEntries all depend on it.
	 */
	private int pageSize = 100;
	private Button2 refreshButton2;
	private ThreePartImage leftSlot;
	private Sprite headerBox;
	private JScrollBar scrollBar;
	private ScaledComponentPane footerButton;
	private ThreePartImage rightSlot;
	private ThreePartImage centerSlot;
	/**
	 * Holds the row groups of the page on screen, in display order; refreshEntries reads it to
	 * find rows leaving the page, and layoutComponents counts it for the scroll range.
	 */
	private List<Sprite> iconLabels = Collections.synchronizedList(new ArrayList<>());
	private PlaceholderShape dispatcher;
	private ZoomPanel acceptButton;
	private ZoomPanel cancelButton;
	private ColorBox2 dialogBackground;
	private ZoomPanel chatPanel;
	private ZoomPanel nextButton;
	private HoverImage buttonPanel;
	private MirroredTextField searchField;
	private Sprite highlightSmiley;
	private ColorBox2 headerBar;
	private ColorBox2 bottomLine;
	/**
	 * The search text as of the last refreshSearchBox call; refresh lowercases it, so matching
	 * ignores case.
	 */
	private volatile String searchText = "";
	private volatile String errorText = null;
	private HoverImage actionPanel;
	/**
	 * Time after which drawForeground rebuilds the list; 0 means no rebuild is pending, because
	 * refresh resets it to 0 as soon as it starts.
	 */
	private long lastUpdate;
	private long lastTimestamp;
	private boolean showCancel;
	private Smiley auctionData;
	private Sprite contentGroup;
	private ZoomPanel refreshButton;
	private boolean dirty2;
	private boolean closed;
	
	private boolean smileysCounted = false;
	private HoverImage centerMarker;
	
	/**
	 * Requires context.client to be non-null, otherwise a NullPointerException is thrown before
	 * any field is set. Building the window and registering listeners is left to buildWindow().
	 */
	public AuctionEntryPanel(ToolbarModule context, long lastTimestamp, boolean showCancel, Smiley auctionData) {
		if (context.client == null) {
			throw new NullPointerException();
		}
		this.context = context;
		this.imageLoader = context.client;
		this.lastTimestamp = lastTimestamp;
		this.showCancel = showCancel;
		this.auctionData = auctionData;
		
		setResizable(true);
		
		setBackground(Color.WHITE);
		getRootPane().setBackground(Color.WHITE);
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		this.setTitle("Smiley-Tauschb\u00f6rse \u2013 Welchen deiner Smileys gibst du ab? \u2013 Nick: "+this.imageLoader.getSessionToken());
		// The label resource loader is static, so setting it here affects every Button2,
		// not just this window's.
		Button2.setResourceLoader(context.client);
		this.host = new SpriteCanvas(context.client, 0, 0, 5000, 1000);
		getRootPane().setLayout(new BorderLayout());
		getRootPane().add(this.host, BorderLayout.CENTER);
		this.host.setName("TSSF");
		
		// Painting stays off until refreshEntries finishes and turns it on.
		host.setPaintEnabled(false);
		host.setBackground(Color.WHITE);
		host.setCapturing(true);
		
		// Enforces a minimum client size of 730 by 550 and opens at 730 by 670.
		AppletUtils.setMinClientSize(this, 730, 550);
		AppletUtils.setClientSize(this, 730, 670);
	}
	
	/**
	 * Must run once after the constructor: it registers the window listeners, hooks the canvas up
	 * and builds the fixed layout, and only then places and shows the frame.
	 */
	public void buildWindow() {
		this.addWindowListener(FrameLocator.windowListener);
		this.addWindowListener(this);
		
		this.host.attachTo(this);
		this.host.addComponentListener(this);
		this.host.addHitListener(this);
		this.buildLayout();
		FrameLocator.placeFrame(this);
		this.setVisible(true);
	}
	


	/**
	 * Switches the search icon between clear and focus mode, copies the field's text and defers
	 * the list rebuild. Each document change calls this, so every keystroke pushes lastUpdate 500
	 * ms ahead: keys typed at 0 ms and 300 ms lead to a single rebuild no earlier than 800 ms.
	 */
	private final void refreshSearchBox()
	{
		if (!searchField.getText().isEmpty())
		{
			buttonPanel.setImage(imageLoader.loadImage(picsDir + "auction/searchBoxClear.png"));
			headerBar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			// The user data matches the commands actionPerformed handles: "clearSearch" empties
			// the field, and "focusSearch" moves the focus to it.
			headerBar.setUserData("clearSearch");
		}
		else
		{
			buttonPanel.setImage(imageLoader.loadImage(picsDir + "auction/searchBoxEmpty.png"));
			headerBar.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			headerBar.setUserData("focusSearch");
		}

		searchText = searchField.getText();
		// Changing the text replaces any order picked through sortBy with "series" or "match",
		// while the descending flag keeps its value.
		sortKey = searchText.isEmpty() ? "series" : "match";

		loading = false;
		// Schedule the next update half a second from now
		lastUpdate = System.currentTimeMillis() + 500L;

		host.repaint();
	}

    /**
     * Rebuilds the rows for the current page. reverse picks the side that new rows come in from,
     * animate gives moves a delay of 500 instead of 0, and positioned makes rows slide sideways
     * instead of appearing in place. Existing groups are found by key and reused, rows leaving the
     * page are animated out, and every shown group is queued to its y position.
     */
    private final void refreshEntries(final boolean reverse, final boolean animate, final boolean positioned) {
        synchronized (lock) {
            host.setPaintEnabled(false);
            // An empty list drops all row sprites at once with no animation, and layoutComponents
            // is not called, so the scroll range keeps its last values.
            if (entries.isEmpty()) {
                host.removeChildrenOf(contentTag);
                iconLabels.clear();
            } else {
                final int delay = animate ? 500 : 0;
                final int width = host.getWidth() - rowPadding;
                // A local that shadows the columnWidth field and holds a row's width: a canvas 700
                // wide gives 700 - 37 - 14 = 649.
                final int columnWidth = width - fontSize;
                // Moves back to the first page when the list has shrunk below the current page: 80
                // entries on page 1 with 100 rows per page give 100 >= 80, so page 0 is shown.
                if (pageIndex * pageSize >= entries.size()) {
                    pageIndex = 0;
                }
                // Read before iconLabels is cleared below; when nothing was shown yet, new rows
                // appear in place instead of sliding in from the side.
                final boolean empty = iconLabels.isEmpty();
                // A copy of entries from pageIndex * pageSize to at most the end of the list; with
                // 250 entries, page 2 holds indices 200 to 249.
                final List<TypedKey> pageList = new ArrayList<>(entries.subList(pageIndex * pageSize, Math.min((pageIndex + 1) * pageSize, entries.size())));
                // Animate the rows that are no longer on the current page out of view
                for (Object i : iconLabels) {
                    Sprite thumb1 = (Sprite) i;
                    TypedKey currentThumb = (TypedKey) thumb1.getProperty("smiley");
                    // Membership is tested through TypedKey.equals by List.contains; rows of the
                    // new page are left alone here and moved further down.
                    if (!pageList.contains(currentThumb)) {
                        Sprite oldRow = (Sprite) thumb1.getProperty("row");
                        int offsetX = 0;
                        int alpha = 0;
                        if (positioned) {
                            // Rows after the start of the new page slide right and the others
                            // slide left; after setPage moves forward, the old rows lie before the
                            // new start and leave to the left. An entry that is no longer in the
                            // list gets indexOf -1 and also goes left.
                            boolean movesRight = entries.indexOf(currentThumb) > pageIndex * pageSize;
                            offsetX = movesRight ? columnWidth : -columnWidth;
                            alpha = 255;
                        }
                        thumb1.queueStep(new ShapeRule(delay, true));
                        oldRow.queueStep(new Keyframe(delay, offsetX, 0, alpha));
                    }
                }
                // From here iconLabels holds only the groups added for the current page, in
                // display order.
                iconLabels.clear();
                final Cursor origCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                final AnimatedImage indicatorGif = imageLoader.loadImage(loadIndicatorGif);
                // Starts 3 px down, matching the borderWidth that layoutComponents adds at both
                // ends; each row adds buttonHeight, so rows sit at 3, 53, 103 and so on.
                int index = 3;
                for (TypedKey thumb : pageList) {
                    Smiley smiley = thumb.code;
                    final int smileyId = smiley.getId();
                    boolean changed = false;
                    // The key includes the target price and active flag, so the same smiley with a
                    // different target or state gets a separate row instead of reusing one.
                    String entryKey = "entryRow:" + smileyId;
                    if (thumb.target != null) {
                        entryKey += ":" + thumb.target.kPrice + ":" + thumb.target.active;
                    }
                    final String entryRowKey = entryKey + ":Row";
                    Sprite entryGroup = host.getSprite(entryKey);
                    ZoomPanel textBox;
                    Sprite row;
                    // A reused group keeps its sprites; only the price mark, the amount and the
                    // text below are updated.
                    if (entryGroup != null) {
                        textBox = (ZoomPanel) entryGroup.getProperty("text");
                        row = (Sprite) entryGroup.getProperty("row");
                    } else {
                        entryGroup = host.addNamedItem(entryKey, contentTag);
                        entryGroup.setProperty("smiley", thumb);
                        entryGroup.addStep(new Keyframe(0, index));
                        row = host.addNamedItem(entryRowKey, entryKey);
                        entryGroup.setProperty("row", row);
                        if (positioned) {
                            // With positioned set, a new row starts one row width to the right, or
                            // to the left when reverse is set, and slides to 0 below; when no row
                            // was shown before, it starts at 0.
                            row.addStep(new Keyframe((empty ? 0 : reverse ? -columnWidth : columnWidth), 0));
                        } else {
                            row.addStep(new Keyframe(0, 0, 0, 0));
                        }
                        Sprite extra = host.addNamedItem(entryKey + "Right", entryRowKey);
                        entryGroup.setProperty("right", extra);
                        extra.addStep(new Keyframe(columnWidth, 0));
                        // Update time of the last price mark, compared with the smiley's update
                        // time below.
                        entryGroup.setProperty("updated", 0L);
                        if (thumb.target != null) {
                            // Lets later passes tell when the owned amount changed and the text
                            // must be redrawn. A row with a target always has its price and flag
                            // in its key, so a reused group with a target also has this property.
                            entryGroup.setProperty("amount", thumb.target.count);
                        }
                        ZoomPanel textBox2;
                        final int thumbSize = 2000;
                        ThreePartImage lineTop = new ThreePartImage(thumbSize, entryKey + "LineTop", imageLoader.loadImage(PIC_LAYOUT_PATH + "line_top.png"), columnWidth, 4);
                        lineTop.setLookupName(entryRowKey);
                        lineTop.addStep(new Keyframe(columnWidth / 2, 0));
                        lineTop.setEventListener(AuctionEntryPanel.this);
                        host.queueSprite(lineTop);
                        entryGroup.setProperty("line1", lineTop);
                        ThreePartImage lineBottom = new ThreePartImage(thumbSize, entryKey + "LineBottom", imageLoader.loadImage(PIC_LAYOUT_PATH + "line_bottom.png"), columnWidth, 4);
                        lineBottom.setLookupName(entryRowKey);
                        lineBottom.addStep(new Keyframe(columnWidth / 2, buttonHeight + 1));
                        lineBottom.setEventListener(AuctionEntryPanel.this);
                        host.queueSprite(lineBottom);
                        entryGroup.setProperty("line2", lineBottom);
                        final boolean hasTarget = thumb.target != null;
                        // An entry whose target is not active gets no background, its smiley image
                        // starts at alpha 100, and it gets a tooltip explaining the inactive
                        // state.
                        final boolean isLVD = hasTarget && !thumb.target.active;
                        CandleEditor imageBox2 = null;

                        final String smileyKey = SMILEY_PREFIX + entryRowKey;
                        final Cursor cursor = Cursor.getDefaultCursor();
                        final String action = "nothing";
                        // Negative smiley ids get no background, image or feature icon, and they
                        // later skip the price-mark and amount checks.
                        if (smileyId >= 0) {
                            if (!isLVD) {
                                AnimatedImage backgroundTransparent = imageLoader.loadImage(auctionPicsDir + "smiley_background.png");
                                HoverImage bgBox = new HoverImage(thumbSize, backgroundTransparent, backgroundTransparent, backgroundTransparent, null);
                                bgBox.setLookupName(entryRowKey);
                                bgBox.hitTestBorder(cellWidth, 40);
                                bgBox.addStep(new Keyframe(35, 25));
                                host.queueSprite(bgBox);
                            }
                            imageBox2 = new CandleEditor(thumbSize + 1, smileyKey, picsDir, smiley.getImageName(), smiley.getImageFormat(), imageLoader);
                            imageBox2.setLookupName(entryRowKey);
                            imageBox2.setClip(new Rectangle(cellWidth, 40));
                            imageBox2.hitTestBorder(cellWidth, 40);
                            imageBox2.setHoverSize(thumbSize + 10);
                            if (isLVD) {
                                imageBox2.setStartAlpha(100);
                            }
                            imageBox2.setBaseImage(indicatorGif);
                            imageBox2.setHoldMillis(100L);
                            // The long fade of 2500 applies while animateTransitions is set;
                            // otherwise the fade is 150.
                            imageBox2.setNormalFadeMillis(animateTransitions ? 2500L : 150L);
                            imageBox2.setHoverFadeMillis(150);
                            imageBox2.setCursor(cursor);
                            imageBox2.setEventListener(AuctionEntryPanel.this);
                            imageBox2.setUserData(action);
                            imageBox2.addStep(new Keyframe(35, 25));
                            host.queueSprite(imageBox2);
                            entryGroup.setProperty("sm", imageBox2);
                            // Featured smileys get a small icon on the image with a tooltip, both
                            // named after the row key so that each row has its own.
                            if (smiley.isFeatured()) {
                                final AnimatedImage featureIcon = imageLoader.loadImage(auctionPicsDir + "feature_small.png");
                                HoverImage feature = new HoverImage(thumbSize + 11, "F:" + entryRowKey, featureIcon, null, null, action);
                                feature.setLookupName(smileyKey);
                                feature.addStep(new Keyframe(32, 18));
                                host.queueSprite(feature);
                                final ImageBox defaultBox = ImageBox.of(".noImages.bgColor_[248,240,211].bgBorderColor_[193,189,173].mh_-1");
                                TipBubble2 tip = new TipBubble2(thumbSize + 12, "FT:" + entryRowKey, "Feature-Smiley", (byte) 1, null, 13, 1, 4, new Rectangle(0, 0), defaultBox);
                                feature.setTooltipOwner(tip);
                                host.queueSprite(tip);
                            }
                        }
                        textBox2 = new ZoomPanel(thumbSize, imageLoader, entryKey + "Text", columnWidth, buttonHeight, false, 10, 250, true);
                        textBox = textBox2;
                        TextLabel2 label = textBox.getView();
                        label.setWrapText(false);
                        label.setOpaque(false);
                        label.setEditable(false);
                        label.setBackgroundColor(Color.WHITE);
                        label.setForegroundColor(Color.BLACK);
                        textBox.setLookupName(entryRowKey);
                        textBox.setEventListener(AuctionEntryPanel.this);
                        textBox.addStep(new Keyframe(columnWidth / 2, buttonHeight / 2));
                        textBox.setProperty("entryGroup", entryGroup);
                        label.attachTo(AuctionEntryPanel.this);
                        host.queueSprite(textBox);
                        entryGroup.setProperty("text", textBox);
                        // A new row always has its text rendered at the end of this iteration.
                        changed = true;
                        textBox.setCursor(cursor);
                        textBox.setCursorFixed(true);
                        ActionEvent actionEvent = new ActionEvent(textBox, 0, action);
                        label.fireAction(this, actionEvent, actionEvent);
                        if (imageBox2 != null) {
                            // Replaces the listener set above: hovering the text shows the smiley
                            // image, and drags and releases still reach this panel.
                            textBox.setEventListener(new ForwardingMouseListener(this, imageBox2));
                        }
                        ColorBox2 bg = new ColorBox2(0, entryKey + "Hover", null, columnWidth, buttonHeight);
                        bg.setHoverBorder(new Color(235, 235, 255));
                        bg.addStep(new Keyframe(0, 0));
                        bg.setLookupName(entryKey + "Text");
                        entryGroup.setProperty("bg", bg);
                        host.queueSprite(bg);
                        if (isLVD) {
                            ColorBox2 timeTip = new ColorBox2(2000, "ITT:" + entryRowKey, null, 20, 30);
                            timeTip.setLookupName(entryRowKey);
                            timeTip.addStep(new Keyframe(85, 25));
                            timeTip.setUserData(action);
                            host.queueSprite(timeTip);
                            ImageBox backgroundBox = ImageBox.of(".noImages.bgColor_[248,240,211].bgBorderColor_[193,189,173].mh_-1");
                            TipBubble2 tip = new TipBubble2(2012, "IT:" + entryRowKey,
                                    "Inaktiv wegen Feature-Verwendung oder Verleih", (byte) 1,
                                    null, 13, 1, 4, new Rectangle(10, 10), backgroundBox);
                            timeTip.attachTooltip(tip, new Keyframe(0, 20, -25, 0));
                            tip.setLookupName(smileyKey);
                            host.queueSprite(tip);
                        }
                    }
                    if (smileyId >= 0) {
                        final long smLastModi = (Long) entryGroup.getProperty("updated");
                        final long now = smiley.getUpdateTime();
                        // Adds a price mark only when the smiley's update time is newer than the
                        // stored one, so each update marks a row once: a stored 0 and an update
                        // time of 5000 add a mark and store 5000, and a later pass that sees 5000
                        // again adds nothing.
                        if (smiley.hasLevelChange(false) && smLastModi < now) {
                            addIndicator(entryGroup, smiley, columnWidth, true);
                            entryGroup.setProperty("updated", now);
                            changed = true;
                        }
                        if (thumb.target != null) {
                            // Redraws the text only when the owned count differs from the one last
                            // shown.
                            final int amount = (Integer) entryGroup.getProperty("amount");
                            if (thumb.target.count != amount) {
                                changed = true;
                                entryGroup.setProperty("amount", thumb.target.count);
                            }
                        }
                    }
                    if (changed) {
                        renderCell(textBox, thumb);
                    }
                    // Queued for every row, new or reused, so rows move to their new slot when the
                    // order has changed.
                    entryGroup.queueStep(new Keyframe(delay, 0, index));
                    row.queueStep(new Keyframe(delay, 0, 0));
                    iconLabels.add(entryGroup);
                    index += buttonHeight;
                }
                // The queued sprites are flushed before layoutComponents sizes the scroll range
                // from iconLabels.
                host.flushQueue();
                layoutComponents(delay);
            }
            host.setPaintEnabled(true);
        }
        // Runs outside the lock: the marker gets the value 255 while the cache is inactive and 0
        // while it is active, and buildLayout describes the marker as shown while trade data is
        // not being updated.
        if (!context.cache.isActive()) {
            centerMarker.addStep(new ShapeRule(0, 255, false));
        } else {
            centerMarker.addStep(new ShapeRule(0, 0, false));
        }
    }

    /**
     * Static entry point that runs refreshSearchBox on the given panel.
     */
    public static void refreshSearch(AuctionEntryPanel panel) {
        panel.refreshSearchBox();
    }

    public void componentResized(ComponentEvent componentevent) {
        try {
            // A new canvas size moves the bars and the scroll bar, and the busy overlay while it
            // is shown; row widths stay as they are until the next refreshEntries.
            relayout();
            host.repaint();
            return;
        } catch (AbortException p) {
            return;
        }
    }

    public void windowOpened(WindowEvent windowevent1) {
    }


    /**
     * Only counts the close in the log; the window itself closes through the default close
     * operation set in the constructor.
     */
    public void windowClosing(WindowEvent windowevent) {
        try {
            context.log.increment("tssf.closed");
            return;
        } catch (AbortException p) {
            return;
        }
    }


    public void windowClosed(WindowEvent windowevent) {
    }


    public void windowIconified(WindowEvent windowevent) {
    }


    public void windowDeiconified(WindowEvent windowevent) {
    }


    public void windowActivated(WindowEvent windowevent) {
    }

    public void windowDeactivated(WindowEvent windowevent) {
    }


    /**
     * The first event of a gesture just records the start x. Later events move the page container
     * sideways by the offset from that start, and offsets under 150 px either way are snapped to
     * 0. While the offset is 0 and the scroll bar is enabled, the drag scrolls instead: moving the
     * mouse up 20 px since the previous event raises the scroll value by 20.
     */
    public void mouseDragged(MouseEvent mouseevent) {
        if (dragging == false) {
            dragging = true;
            selectedIndex = mouseevent.getX();
        } else {
            boolean flag = false;
            // getPageCount returns the last page index, so with a single page it gives 0 and
            // sideways dragging stays off.
            if (getPageCount() > 0) {
                int i = (mouseevent.getX()) - selectedIndex;
                if (Math.abs(i) < 150) {
                    i = 0;
                }
                dispatcher.addStep(new Keyframe(i, Keyframe.UNSET));
                flag = i != 0;
            }
            if (!flag && scrollBar.isEnabled()) {
                scrollBar.setValue(((scrollBar.getValue()) + dragStartY) - (mouseevent.getY()));
            }
        }
        // Stored after every event, including the first, so each scroll step is measured from the
        // previous event only.
        dragStartY = mouseevent.getY();
    }


    public void mouseMoved(MouseEvent mouseevent) {

    }

    public void mouseClicked(MouseEvent mouseevent) {

    }


    public void mouseEntered(MouseEvent mouseevent) {
    }


    public void mouseExited(MouseEvent mouseevent) {
    }


    public void mousePressed(MouseEvent mouseevent) {

    }

    /**
     * Does the actual teardown: it disposes the frame through the superclass and then resets the
     * canvas.
     */
    public void release() {
        try {
            // The frame itself is disposed here; dispose() below only hands the window back to
            // context.
            super.dispose();
            host.reset();
            return;
        } catch (AbortException p) {
            return;
        }
    }

    public void dispose() {
        try {
            context.closeSecondaryWindow(this);
            return;
        } catch (AbortException p) {
            return;
        }
    }

    /**
     * Moves the busy overlay to the canvas centre, gives it the canvas size through hitTestBorder
     * and disables the search field. relayout calls this again on resize while the field is
     * disabled, so the overlay keeps covering the canvas.
     */
    public void resetLayout() {
        if (bottomLine != null) {
            bottomLine.addStep(new Keyframe(host.getWidth() / 2, host.getHeight() / 2));
            bottomLine.hitTestBorder(host.getWidth(), host.getHeight());
        }
        searchField.setEnabled(false);
    }


    /**
     * Gives the busy overlay the value 0 through a ShapeRule and enables the search field again;
     * both buildLayout and onReconnected call it.
     */
    public void showControls() {
        if (bottomLine != null) {
            bottomLine.addStep(new ShapeRule(0, 0, false));
        }
        searchField.setEnabled(true);
    }

    public void setBusy(boolean flag) {
        try {
            dirty2 = flag;
            return;
        } catch (AbortException p) {
            return;
        }

    }

    @Override
    public void drawBackground(Graphics g, int x, int y, ImageObserver c) {
    }



    /**
     * Returns the index of the last page, not the number of pages: 250 entries at 100 per page
     * give 249 / 100 = 2, and both 0 and 100 entries give 0, since integer division of -1 by 100
     * is 0.
     */
    public int getPageCount() {
        return Math.max(0, (entries.size() - 1) / pageSize);
    }


    /**
     * Acts as the timer for deferred rebuilds. Once lastUpdate has passed, refresh(true, true)
     * runs through AppletUtils.executeSingle; while lastUpdate still lies ahead, the canvas is
     * repainted. With lastUpdate at 0, nothing happens.
     */
    @Override
    public void drawForeground(Graphics graphics, int i, int j, ImageObserver imageobserver) {
        try {
            if (lastUpdate > 0L && lastUpdate < System.currentTimeMillis()) {
                AppletUtils.executeSingle(new Runnable() {
                    public void run() {
                        try {
                            refresh(true, true);
                            return;
                        } catch (AbortException p) {
                            return;
                        }
                    }
                });

            } else if (lastUpdate >= System.currentTimeMillis()) {
                host.repaint();
            }
            return;
        } catch (AbortException p) {
            return;
        }
    }

    /**
     * Ends a drag gesture, and the offset read from the page container decides the result. An
     * offset under -150 goes to the next page if one exists, an offset over 150 goes to the
     * previous page, and anything else slides the container back to x 0 over 150. Because
     * mouseDragged snaps offsets under 150 in size to 0, an offset of exactly 150 or -150 also
     * springs back.
     */
    public void mouseReleased(MouseEvent mouseevent) {
        if (dragging) {
            dragging = false;
            int i = dispatcher.getOffsetX();
            int j = getPageCount();
            dispatcher.settleScale();
            // a horizontal drag of more than 150 pixels turns the page
            if (pageIndex < j && i < -150) {
                // Before the page changes, the container gets steps that end at x 0 and y 0 after
                // 500.
                dispatcher.addStep(new Keyframe(0, 0, 0, 0));
                dispatcher.addStep(new Keyframe(500, 0, 0));
                setPage(pageIndex + 1, true);
                context.log.increment("tssf.pageDrag");
            } else if (pageIndex > 0 && i > 150) {
                dispatcher.addStep(new Keyframe(0, 0, 0, 0));
                dispatcher.addStep(new Keyframe(500, 0, 0));
                setPage(pageIndex - 1, true);
                context.log.increment("tssf.pageDrag");
            } else {
                dispatcher.addStep(new Keyframe(150, 0, Keyframe.UNSET));
            }
        }
    }

    /**
     * Switches to page i only when i lies between 0 and the last page index and differs from the
     * current page. flag both animates and makes rows slide, and going to a lower page sets
     * reverse, so new rows come in from the left while old ones leave to the right. The scroll bar
     * returns to the top before the rows are rebuilt, so layoutComponents places the new page at
     * scroll value 0.
     */
    public void setPage(int i, boolean flag) {
        int j = getPageCount();
        if (i < 0 || i > j) {
            return;
        }
        boolean flag1 = i < pageIndex;
        if (pageIndex != i) {
            pageIndex = i;
            scrollBar.setValue(0);
            closed = true;
            refreshEntries(flag1, flag, flag);
            refreshContent();
            relayout();
            // Counts page changes in total and per page number.
            context.log.increment("tssf.page");
            context.log.increment("tssf.page." + i);
        }
    }

    /**
     * Builds the fixed parts of the window: the search bar with its icon, the sort buttons, the
     * paged content area with its scroll bar, the page links, the busy overlay and the marker shown
     * while the trade data is not being updated.
     */
    private final void buildLayout() {
        headerBar = new ColorBox2(3000, "searchIcon", null, 24, 24);
        headerBar.setEventListener(this);
        host.queueSprite(headerBar);
        buttonPanel = new HoverImage(3001, "searchIconImage", imageLoader.loadImage(auctionPicsDir + "searchBoxEmpty.png"));
        buttonPanel.setLookupName("searchIcon");
        host.queueSprite(buttonPanel);
        // The field reaches the canvas through the ScaledComponentPane named "searchField", which
        // relayout later positions by that name.
        searchField = new MirroredTextField("", host);
        searchField.addActionListener(this);
        searchField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) { refreshSearchBox(); }
            public void removeUpdate(javax.swing.event.DocumentEvent e) { refreshSearchBox(); }
            public void changedUpdate(javax.swing.event.DocumentEvent e) { refreshSearchBox(); }
        });
        host.queueSprite(new ScaledComponentPane(3000, host, "searchField", 200, 24, searchField));
        ZoomPanel sortBar = new ZoomPanel(3000, imageLoader, "sortBar", 420, 30, false, 10, 100, true);
        sortBar.getView().setText(buildSortMarkup());
        sortBar.getView().attachTo(this);
        host.queueSprite(sortBar);
        // The content group is added under this container named "page", so a drag moves all rows
        // sideways together, while scrolling moves only the content group.
        dispatcher = new PlaceholderShape("page");
        host.queueSprite(dispatcher);
        contentGroup = host.addNamedItem(contentTag, "page");
        scrollBar = new JScrollBar();
        scrollBar.addAdjustmentListener(this);
        // One arrow click scrolls by one row.
        scrollBar.setUnitIncrement(buttonHeight);
        host.queueSprite(new ScaledComponentPane(3000, host, "scrollBar", 20, 100, scrollBar));
        ZoomPanel pages = new ZoomPanel(3000, imageLoader, "pages", 600, 40, false, 10, 100, true);
        pages.getView().attachTo(this);
        host.queueSprite(pages);
        // This translucent white box is the busy overlay that resetLayout spreads over the canvas,
        // for example after onDisconnected.
        bottomLine = new ColorBox2(5000, "busyOverlay", new Color(255, 255, 255, 160), 10, 10);
        bottomLine.setUserData("nothing");
        host.queueSprite(bottomLine);
        centerMarker = new HoverImage(5001, "inactiveMarker", imageLoader.loadImage(loadIndicatorGif));
        host.queueSprite(centerMarker);
        // relayout and refreshContent look sprites up by name, so the queue is flushed before
        // showControls, refreshSearchBox and the first refresh run.
        host.flushQueue();
        showControls();
        // refreshSearchBox sets lastUpdate 500 ms ahead, but the refresh(false, false) right after
        // it resets lastUpdate to 0, so the first list is built at once and no second rebuild
        // follows.
        refreshSearchBox();
        refresh(false, false);
    }

    /** One button per sort order; the first sorts ascending, the second ("k") descending. */
    private static String buildSortMarkup() {
        StringBuilder sb = new StringBuilder();
        String[][] orders = { { "series", "Serie" }, { "price", "Preis" }, { "count", "Anzahl" } };
        for (String[] order : orders) {
            sb.append("\u00b0>{button}").append(order[1]).append(" \u2191||call|/tb-sort2 ").append(order[0]).append("|width|65|height|24<\u00b0 ");
            sb.append("\u00b0>{button}").append(order[1]).append(" \u2193||call|/tb-sort2k ").append(order[0]).append("|width|65|height|24<\u00b0 ");
        }
        return sb.toString();
    }

    /** Places the bars and the content area for the current size of the canvas. */
    private final void relayout() {
        final int width = host.getWidth();
        final int height = host.getHeight();
        headerBar.addStep(new Keyframe(CELL_PADDING, CELL_PADDING));
        host.getSprite("searchField").addStep(new Keyframe(CELL_PADDING + 30, CELL_PADDING));
        host.getSprite("sortBar").addStep(new Keyframe(panelWidth + 30, CELL_PADDING));
        dispatcher.addStep(new Keyframe(0, ROW_HEIGHT));
        Sprite bar = host.getSprite("scrollBar");
        // The scroll bar sits 23 px left of the right edge and spans the height between the top
        // and bottom strips, for example 600 - 80 = 520 px on a canvas 600 high.
        bar.addStep(new Keyframe(width - rowPadding + fontSize, ROW_HEIGHT));
        bar.hitTestBorder(20, height - 2 * ROW_HEIGHT);
        // The page links sit in the bottom strip, ROW_HEIGHT high.
        host.getSprite("pages").addStep(new Keyframe(CELL_PADDING, height - ROW_HEIGHT));
        centerMarker.addStep(new Keyframe(width / 2, height / 2));
        // The busy overlay is shown while the search field is disabled, so it is resized along
        // with the canvas.
        if (!searchField.isEnabled()) {
            resetLayout();
        }
    }

    /**
     * Rebuilds the entry list from the user's own trade board entries: entries whose smiley is not
     * known yet or is filtered out are left out, the search text must occur in the smiley's name or
     * tags, and the list is ordered by the current sort key.
     */
    private final void refresh(boolean reverse, boolean animate) {
        // Cleared first, so drawForeground does not start another rebuild while this one runs.
        lastUpdate = 0L;
        final String search = searchText.toLowerCase();
        final List<TypedKey> list = new ArrayList<>();
        for (Anchor3 own : context.cache.getEntries()) {
            Smiley smiley = context.cache.getItem(own.shortId);
            // Skipped when the cache has no smiley for the entry's short id, and also when that id
            // is ignored.
            if (smiley == null || context.cache.isIgnored(own.shortId)) {
                continue;
            }
            if (search.isEmpty() || matches(smiley, search)) {
                list.add(new TypedKey(smiley, own));
            }
        }
        // Sorted ascending first and reversed afterwards, so descending order also reverses the id
        // order of ties: two smileys with equal counts and ids 4 and 9 come out with 9 before 4.
        list.sort(comparatorFor(sortKey, search));
        if (descending) {
            Collections.reverse(list);
        }
        // Only the reference swap needs the lock; the list is built outside it and is not changed
        // afterwards.
        synchronized (lock) {
            entries = list;
        }
        // positioned is false here, so the rebuilt rows do not slide sideways.
        refreshEntries(reverse, animate, false);
        refreshContent();
        relayout();
    }

    /**
     * A case-insensitive substring test on the name or the tags; String.valueOf turns a null name
     * or null tags into the text "null" instead of throwing.
     */
    private static boolean matches(Smiley smiley, String search) {
        return String.valueOf(smiley.getName()).toLowerCase().contains(search)
                || String.valueOf(smiley.getTags()).toLowerCase().contains(search);
    }

    /**
     * "series" orders by series and then name, "match" puts names starting with the search text
     * first, "price" orders by price and "count" by the owned amount; ties keep the smiley id order.
     */
    static java.util.Comparator<TypedKey> comparatorFor(String key, String search) {
        java.util.Comparator<TypedKey> byId = java.util.Comparator.comparingInt(k -> k.code.getId());
        switch (key) {
            case "series":
                return java.util.Comparator.comparing((TypedKey k) -> String.valueOf(k.code.getSeries()))
                        .thenComparing(k -> String.valueOf(k.code.getName())).thenComparing(byId);
            case "match":
                // false sorts before true, so with the search "ka" the name "Katze" comes before
                // "Blaka".
                return java.util.Comparator.comparing((TypedKey k) -> !String.valueOf(k.code.getName()).toLowerCase().startsWith(search))
                        .thenComparing(k -> String.valueOf(k.code.getName())).thenComparing(byId);
            case "price":
                // The "price" order compares getLevel values.
                return java.util.Comparator.comparingInt((TypedKey k) -> k.code.getLevel()).thenComparing(byId);
            case "count":
                // Entries without a target count as 0.
                return java.util.Comparator.comparingInt((TypedKey k) -> k.target == null ? 0 : k.target.count).thenComparing(byId);
            default:
                return byId;
        }
    }

    /** "tb-sort2 key" sorts ascending, "tb-sort2k key" descending; the list starts again at page 0. */
    public void sortBy(String key, boolean descending) {
        this.sortKey = key;
        this.descending = descending;
        pageIndex = 0;
        context.log.increment("tssf.sort." + key);
        refresh(false, animateTransitions);
    }

    /**
     * Set by sortBy and read by refresh; refreshSearchBox leaves it unchanged.
     */
    private boolean descending;

    /** Asks for a refresh on the next paint, e.g. after new trade data arrived. */
    public void touch() {
        // With lastUpdate equal to the current time, drawForeground repaints once more and
        // rebuilds as soon as the clock has moved on.
        lastUpdate = System.currentTimeMillis();
        host.repaint();
    }

    /**
     * Shows the busy overlay and disables the search field.
     */
    public void onDisconnected() {
        resetLayout();
    }

    /**
     * Hides the overlay, enables the search field and asks for a rebuild on the next paint.
     */
    public void onReconnected() {
        showControls();
        touch();
    }

    /** Shows name, amount and price of an entry in its text cell. */
    private final void renderCell(ZoomPanel textBox, TypedKey thumb) {
        StringBuilder sb = new StringBuilder("\u00b0").append(fontSize).append("K\u00b0_").append(thumb.code.getName()).append("_");
        if (thumb.target != null) {
            sb.append("#x ").append(thumb.target.count);
            // The price part is left out for negative prices: a count of 3 at price 12 adds "#x 3
            // – 12 Kn", and with price -1 only "#x 3" is added.
            if (thumb.target.kPrice >= 0) {
                sb.append(" \u2013 ").append(thumb.target.kPrice).append(" Kn");
            }
        }
        textBox.getView().setText(sb.toString());
    }

    /** Marks a row whose price changed; the mark fades out when animated. */
    private final void addIndicator(Sprite entryGroup, Smiley smiley, int x, boolean animate) {
        // The name combines the smiley id with the group's identity hash, so rows of the same
        // smiley with different targets get separate marks.
        HoverImage mark = new HoverImage(2020, "ind:" + smiley.getId() + ":" + System.identityHashCode(entryGroup), imageLoader.loadImage(auctionPicsDir + "price_changed.png"));
        mark.setLookupName(((Sprite) entryGroup.getProperty("right")).getLookupName());
        // Placed ICON_SIZE px to the left of x.
        mark.addStep(new Keyframe(x - ICON_SIZE, CELL_PADDING));
        if (animate) {
            // The fade is queued with RELEASE_DELAY_MS, which is 3000.
            mark.addStep(new ShapeRule(RELEASE_DELAY_MS, true));
        }
        host.queueSprite(mark);
    }

    /** Sizes the scroll range to the rows of the page and keeps the content at the scroll value. */
    private final void layoutComponents(int delay) {
        // 12 rows give 12 * 50 + 6 = 606; on a canvas 600 high, 520 px are visible, so the bar is
        // enabled with a block increment of 470. With 10 rows, 506 px fit and the bar is disabled.
        final int contentHeight = iconLabels.size() * buttonHeight + borderWidth * 2;
        // At least 1, so a very small canvas still gives a positive visible amount.
        final int visible = Math.max(1, host.getHeight() - 2 * ROW_HEIGHT);
        scrollBar.setMaximum(contentHeight);
        scrollBar.setVisibleAmount(Math.min(visible, contentHeight));
        scrollBar.setBlockIncrement(visible - buttonHeight);
        scrollBar.setEnabled(contentHeight > visible);
        // Moves the content up by the scroll value with the same delay as the rows.
        contentGroup.queueStep(new Keyframe(delay, 0, -scrollBar.getValue()));
    }

    /** Refreshes the page links below the list. */
    private final void refreshContent() {
        ZoomPanel pages = (ZoomPanel) host.getSprite("pages");
        // Receives the last page index from getPageCount, not the number of pages.
        pages.getView().setText(ToolbarModule.buildPageLinks(pageIndex, getPageCount(), "/tb-page2"));
    }

    /**
     * Handles the search icon's commands and actions from the search field. Clearing the text
     * fires the document listener, which updates the icon and defers the rebuild.
     */
    public void actionPerformed(ActionEvent e) {
        final String command = e.getActionCommand();
        if ("clearSearch".equals(command)) {
            searchField.setText("");
        } else if ("focusSearch".equals(command)) {
            searchField.requestFocus();
        } else if (e.getSource() == searchField) {
            refreshSearchBox();
        }
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        // Moves the content at once, without the delay that layoutComponents uses, so the rows
        // follow the scroll bar directly.
        contentGroup.addStep(new Keyframe(0, -scrollBar.getValue()));
        host.repaint();
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }
}

package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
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

/**
 * Swing frame for choosing which smiley to give away in an auction exchange; it handles its own
 * window, resize, scroll and mouse events and renders images for its canvas.
 */
public final class AuctionEntryPanel extends AppFrame implements ActionListener, WindowListener, ComponentListener, AdjustmentListener, MouseMotionListener, MouseListener, ImageRenderer {
	private static final long serialVersionUID = -7320018768233622687L;
	private final static String picsDir = "pics/";

	/**
	 * Derived from picsDir, so this resolves to "pics/auction/".
	 */
	private final static String auctionPicsDir = AuctionEntryPanel.picsDir + "auction/";
	
	private final static String PIC_LAYOUT_PATH = "pics/layout/";
	
	private final static String loadIndicatorGif = "pics/auction/load-indicator3...mx_20.my_6.gif";
	
	private final static String SMILEY_PREFIX = "smi:";
	
	private static final int ICON_SIZE = 13;
	private static final int cellWidth = 60;
	private static final int ROW_HEIGHT = 40;
	private static final int buttonWidth = 55;
	private static final int buttonHeight = 50;
	private static final int iconSize = 50;
	private static final int fontSize = 14;
	private static final int CELL_PADDING = 4;
	private static final int HEADER_HEIGHT = 20;
	private static final int panelWidth = 220;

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
	public final ToolbarModule context2;
	private final ClientContext imageLoader;
	
	private final SpriteCanvas host;
	
	/**
	 * Volatile because these flags are read and written across threads, such as loading work and
	 * the event thread.
	 */
	private volatile boolean dirty = false;
	private volatile int pageIndex = 0;
	private List<TypedKey> entries = new ArrayList<TypedKey>();
	
	private Object lock = new Object();
	public boolean dragging = false;
	public int selectedIndex = 0;
	public int dragStartY = 0;
	private boolean animateTransitions = true;
	private String sortKey = "";
	private volatile boolean loading;
	private int pageSize = 100;
	private BorderedTextLabel refreshButton2;
	private ThreePartImage leftSlot;
	private Sprite headerBox;
	private JScrollBar scrollBar;
	private ScaledComponentPane footerButton;
	private ThreePartImage rightSlot;
	private ThreePartImage centerSlot;
	/**
	 * Synchronized because icon sprites may be added from loading threads while the event thread
	 * iterates over them.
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
	private volatile String searchText = "";
	private volatile String errorText = null;
	private HoverImage actionPanel;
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
	 * Requires context2.client to be non-null, otherwise a NullPointerException is thrown before
	 * any field is set. Building the window and registering listeners is left to buildWindow().
	 */
	public AuctionEntryPanel(ToolbarModule context2, long lastTimestamp, boolean showCancel, Smiley auctionData) {
		if (context2.client == null) {
			throw new NullPointerException();
		}
		this.context2 = context2;
		this.imageLoader = context2.client;
		this.lastTimestamp = lastTimestamp;
		this.showCancel = showCancel;
		this.auctionData = auctionData;
		
		setResizable(true);
		
		setBackground(Color.WHITE);
		getRootPane().setBackground(Color.WHITE);
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		// The title ends with the session token returned by the client, shown as the nick.
		this.setTitle("Smiley-Tauschb\u00f6rse \u2013 Welchen deiner Smileys gibst du ab? \u2013 Nick: "+this.imageLoader.getSessionToken());
		// The label resource loader is static, so setting it here affects every BorderedTextLabel,
		// not just this window's.
		BorderedTextLabel.setResourceLoader(context2.client);
		// The canvas is created with a 5000 x 1000 area, larger than the frame, so content can
		// extend past the visible client size.
		this.host = new SpriteCanvas(context2.client, 0, 0, 5000, 1000);
		getRootPane().setLayout(new BorderLayout());
		getRootPane().add(this.host, BorderLayout.CENTER);
		this.host.setName("TSSF");
		
		// Painting stays off during construction so the canvas is not drawn before buildLayout()
		// fills it.
		host.setPaintEnabled(false);
		host.setBackground(Color.WHITE);
		host.setCapturing(true);
		
		// Minimum size is set before the initial size so the 730 x 670 starting size already
		// satisfies the 730 x 550 lower bound.
		AppletUtils.setMinClientSize(this, 730, 550);
		AppletUtils.setClientSize(this, 730, 670);
	}
	
	/**
	 * Must be called once after construction. Listeners are attached before buildLayout() so
	 * layout events are received, and the frame is placed before setVisible(true) so it appears
	 * directly at its final position.
	 */
	public void buildWindow() {
		// The shared FrameLocator listener is registered before this frame's own handler, so it is
		// notified first.
		this.addWindowListener(FrameLocator.windowListener);
		this.addWindowListener(this);
		
		this.host.attachTo(this);
		this.host.addComponentListener(this);
		this.host.addHitListener(this);
		this.buildLayout();
		FrameLocator.placeFrame(this);
		this.setVisible(true);
	}
	

}

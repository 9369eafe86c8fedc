/*
 * Builds the chat room window as one sprite stage. The constructor assembles a tree of named
 * layout containers: the side bar, the header bars, and a chat area holding the chat column with
 * its input row, the second list and the nick list. It registers the visual pieces as sprites on
 * that stage, and the root layout listens for the stage's component events. The channel header and
 * side bar head markup is rebuilt on the event thread whenever connection, user count, config,
 * photo or side bar state change. Web views, header text tabs, the second list and a reconnect
 * overlay are added to and removed from these same layouts at run time. Colors come from the
 * channel background and reach labels through applyChannelStyle.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JScrollBar;
import javax.swing.RepaintManager;

public class ChatRoomPanel extends ChatFrame implements CommandHandler, ChatContainer, MessageFrame {
	private static final long serialVersionUID = 4189947248999506464L;

	/**
	 * Set once in the static block. It fills the input row background, and it is the foreground
	 * and border color whenever the channel background luma is below 165 (see updateColors).
	 */
	public static final Color WHITE_COLOR;

	/**
	 * Lookup name shared by the second list button and list pane. onLeave uses it to find the
	 * stored config listener and to remove those sprites together.
	 */
	private static final String SECOND_LIST_GROUP = "secondListGrp";

	private static final String SIDEBAR_GROUP = "sideBarGroup";

	/**
	 * Lookup name of the empty placeholder sprite that reserves the promotion's slot in the side
	 * bar.
	 */
	private static final String SIDEBAR_PROMOTION = "sideBarPromotion";

	/**
	 * Height of the input row, and also the width given to each button inserted into that row.
	 */
	private static final int INPUT_HEIGHT = 50;

	private static final int BUTTON_HEIGHT = 50;

	private static final int BAR_HEIGHT = 50;

	/**
	 * Base height of the side bar head. The navigation offset adds 39 to it when the buy button
	 * shows in the narrow bar, and content taller than this gets 10 px extra.
	 */
	private static final int HEADER_HEIGHT = 88;

	/**
	 * Width of the side bar while sideBarVisible is false. While it is true, applySideBarState
	 * gives the side bar SIDEBAR_MINIMIZED_WIDTH instead.
	 */
	public static final int SIDEBAR_WIDTH = 220;

	public static final int SIDEBAR_MINIMIZED_WIDTH = 48;

	/**
	 * Height of the channel header above the nick list, also added to the top bar height in
	 * getContentBounds.
	 */
	public static final int HEADER_BAR_HEIGHT = 56;

	public static final int SIDEBAR_EXPANDED_WIDTH = 220;

	static {
		Color color;
		// If reading Color.WHITE throws GuardedException, the constant is left null.
		try {
			color = Color.WHITE;
		} catch (GuardedException e) {
			color = null;
		}
		WHITE_COLOR = color;
	}

	/**
	 * Single canvas that covers contentPanel. The layout children built below are sprites on it,
	 * and repaints, key listeners and the input hit painter go through it.
	 */
	@Nonnull
	public final SpriteCanvas stage;

	/**
	 * Root of the layout tree, fed by the stage's component events so that stage resizes lay it
	 * out again. The reconnect overlay and its button are placed directly in it.
	 */
	public final BorderedTextLabel rootLayout;

	/**
	 * Vertical column right of the side bar: optional top bar, extra input bar components and
	 * video image, then top-bar web views, then the chat area row.
	 */
	private final LayoutContainer headerBarLayout = new LayoutContainer("layoutHeaderBarAndRest");

	/**
	 * Horizontal row holding the chat column, the second list and the nick list, in that order.
	 */
	private final LayoutContainer chatAreaLayout = new LayoutContainer("layoutChatAreaAndLists") {
	};

	/**
	 * Channel header of HEADER_BAR_HEIGHT above the scrollable nick list.
	 */
	private final LayoutContainer nickListLayout = new LayoutContainer("layoutNickListAndChannelHeader");

	/**
	 * Vertical chat column: header tabs, header web views, chat scroll area, 33 px button bar, an
	 * optional 2 px input border, and the input row.
	 */
	private final LayoutContainer chatInputLayout = new LayoutContainer("layoutChatAreaAndInput");

	/**
	 * Side bar column: head, promotion placeholder, center area for a side bar web view, and a 1
	 * px border covering its right edge.
	 */
	private final LayoutContainer sideBarArea = new LayoutContainer("layoutSideBar");

	private final LayoutContainer inputButtonsLayout = new LayoutContainer("layoutInputAndButtons");

	/**
	 * Holds one ZoomPanel per header text tab, in the order tabList keeps.
	 */
	private final LayoutContainer headerBarsLayout = new LayoutContainer("layoutHeaderBars");

	private final LayoutContainer webviewHeaderLayout = new LayoutContainer("layoutWebviewHeaderBars");

	private final LayoutContainer webviewTopLayout = new LayoutContainer("layoutWebviewTopBars");

	private final LayoutContainer secondListLayout = new LayoutContainer("layoutSecondList");

	/**
	 * Fills the side bar below the head and promotion. A SIDEBAR web view is added here and
	 * recorded in activeSideBarFrame.
	 */
	public final LayoutContainer sideBarCenterLayout = new LayoutContainer("layoutSideBarCenter");

	/**
	 * Follows the chat area's component events. It holds the chat event delegate as a cover child
	 * and the OVERLAY web views anchored inside it.
	 */
	private final LayoutContainer chatLayout = new LayoutContainer("layoutChatArea");

	/* Tab List */

	private Map<String, TextLabel2> tabs = new HashMap<>();

	private ZoomPanel channelHeader;

	public Sprite sideBarGroup;

	private ZoomPanel sideBarHead;

	private ZoomPanel buttonBar;

	/**
	 * Last count applied by onUserCountChanged; it is passed to the side bar navigation markup.
	 */
	private int userCount;

	private ZoomPanel secondListButton;

	/**
	 * Header tabs kept sorted by index. It is also the lock that addTab, removeTab and clearTabs
	 * take.
	 */
	private List<TextLabel2> tabList = new ArrayList<>();

	private Color foregroundColor;

	private Color accentColor;

	private Color borderColor;

	private Color panelColor;

	/**
	 * Button color style picked in applyChannelStyle from the channel background luma, used in
	 * side bar and second list button markup.
	 */
	private String styleName;

	/**
	 * When true, the side bar gets the 48 px width and the compact head markup. It is read inside
	 * event-thread tasks and written from property events and callbacks.
	 */
	private volatile boolean sideBarVisible = true;

	private JLayeredPane overlayPane;

	/**
	 * Interceptors asked in show() whether they take over showing this window.
	 */
	private List<ImageLoader.ShowInterceptor> pluginHooks;

	/**
	 * The one SIDEBAR web view currently in sideBarCenterLayout. Adding another closes this one
	 * first.
	 */
	private ComponentHolder activeSideBarFrame;

	private Widget2 topBar;

	/**
	 * Layout wrapper of the input component; the push-to-talk button is inserted right after it.
	 */
	private LayoutableComponent inputField;

	private PromotionPanel sidebarPromotion;

	/**
	 * When set, repaint requests are redirected to the stage panel.
	 */

	public boolean forceRepaint = false;

	/**
	 * True while the reconnect overlay is on the stage. compareAndSet makes show and hide each act
	 * only on a real change of state.
	 */
	private AtomicBoolean reconnecting = new AtomicBoolean();

	/**
	 * Added to the stage only while the reconnect overlay shows, so that Enter or Space rejoins
	 * the current channel.
	 */
	private KeyListener enterKeyListener = new KeyAdapter() {
		@Override
		public void keyPressed(final KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.VK_ENTER || event.getKeyCode() == KeyEvent.VK_SPACE) {
				ChatRoomPanel.this.imageLoader.rejoin(ChatRoomPanel.this.channelName);
			}
		}
	};

	/**
	 * Frames placed by addChannelFrame and not yet removed. The copy-on-write set lets
	 * updateWebviews iterate while the set changes.
	 */
	private Set<ComponentHolder> webviewFrames = new CopyOnWriteArraySet<>();

	/**
	 * Static accessors that the inner listeners use to reach this panel's private state.
	 */
	public static PromotionPanel getPromotion(ChatRoomPanel panel) {
		return panel.sidebarPromotion;
	}

	public static JLayeredPane getOverlay(ChatRoomPanel panel) {
		return panel.overlayPane;
	}

	public static void refreshColors(ChatRoomPanel panel) {
		panel.updateColors();
	}

	/**
	 * Stretches each component added under the name COVER over the container's inner area, which
	 * is its size minus its insets. Components added under any other name are not recorded and
	 * keep whatever bounds they already have.
	 */
	public static class CoverLayout implements LayoutManager {
		private Set<Component> coverComponents = new HashSet<>();

		@Override
		public void removeLayoutComponent(final Component component) {
			try {
				this.coverComponents.remove(component);
			} catch (final GuardedException ex) {
			}
		}

		@Override
		public Dimension preferredLayoutSize(final Container container) {
			// Reports the container's current size, so the children never make it grow or shrink.
			return container.getSize();
		}

		@Override
		public Dimension minimumLayoutSize(final Container container) {
			try {
				return new Dimension(100, 100);
			} catch (final GuardedException ex) {
				return null;
			}
		}

		@Override
		public void layoutContainer(final Container container) {
			final int width = container.getWidth();
			final int height = container.getHeight();
			final Insets insets = container.getInsets();
			// Example: a 400x300 container with 5 px insets on every side gives each cover child
			// the bounds (5, 5, 390, 290).
			for (final Component component : this.coverComponents) {
				component.setBounds(insets.left, insets.top, width - insets.left - insets.right,
						height - insets.top - insets.bottom);
			}
		}

		@Override
		public void addLayoutComponent(final String name, final Component component) {
			if ("COVER".equals(name)) {
				this.coverComponents.add(component);
			}
		}
	}

	/**
	 * Builds everything under the tree lock: the stage, the layout tree, and the sprites for
	 * header, nick list, chat area, button bar, input row and side bar. It also registers the
	 * event bus listeners that restyle these parts on channel config changes. After the lock is
	 * released, it runs the reconnect overlay through one show and hide.
	 */
	public ChatRoomPanel(final String networkChannelCode, final ImageLoader imageLoader, final int width,
			final int height, final int horizontalChatWeight, final int horizontalNickListWeight, int padding,
			final int verticalChatWeight, final String initialSubject, final boolean initiallyConnected,
			List<ImageLoader.ShowInterceptor> pluginHooks) {
		super(networkChannelCode, imageLoader, width, height, horizontalChatWeight, horizontalNickListWeight, padding,
				initialSubject, verticalChatWeight, initiallyConnected, false);
		this.pluginHooks = pluginHooks;
		// Building happens under the AWT tree lock, which validation and layout also take.
		synchronized (this.getTreeLock()) {
			this.setIgnoreRepaint(true);
			Button2.setResourceLoader(this.imageLoader);
			this.stage = new SpriteCanvas(this.imageLoader, 2000, 2000, 10000, 5000);
			this.updateStageName();
			this.stage.setPaintEnabled(false);
			this.stage.setOpaque(false);
			this.stage.setLocked(true);
			this.stage.setDraggable(false);
			this.stage.setActiveFilter(new SpriteCanvas.MouseWheelFilter());
			// Only action commands that start with a slash are executed, with the chat text view
			// passed along; any other command is dropped.
			this.stage.setCommandListener(actionEvent -> {
				final String command = actionEvent.getActionCommand();
				if (command.startsWith("/")) {
					ChatRoomPanel.this.imageLoader.executeCommand(command, ChatRoomPanel.this.getChatText(),
							ChatRoomPanel.this, false, false, false);
				}
			});
			this.rootLayout = new BorderedTextLabel("layoutSideBarAndRest", this);
			this.rootLayout.setBorders(true, false, false, false);
			// Registers this panel for the two callback names that promptUser handles.
			this.imageLoader.setCallback("sidebar", this);
			this.imageLoader.setCallback("secondListCommand", this);
			// These four properties are handled in propertyChange further down.
			ImageLoader.eventBus.addPropertyChangeListener("PHOTO_MOD_COUNT", this);
			ImageLoader.eventBus.addPropertyChangeListener("AUCTION_ENABLED", this);
			ImageLoader.eventBus.addPropertyChangeListener("OWN_AUTHENTICITY", this);
			ImageLoader.eventBus.addPropertyChangeListener("SIDEBAR_MINIMIZED_INIT", this);
			this.addWindowListener(new SidebarWindowListener(this));
			// This panel is covered by contentPanel. contentPanel is then emptied and covered by
			// the stage, so the stage fills the window's inner area.
			this.setLayout(new CoverLayout());
			this.add("COVER", this.contentPanel);
			this.contentPanel.removeAll();
			this.contentPanel.setLayout(new CoverLayout());
			this.contentPanel.add("COVER", this.stage);
			// Recomputes colors only for config events whose source is this panel. The later
			// CHANNEL_CONFIG listeners react to events from any source.
			ImageLoader.eventBus.addPropertyChangeListener("CHANNEL_CONFIG", new PropertyListener(this) {
				@Override
				public void propertyChange(final PropertyChangeEvent propertychangeevent) {
					if (ChatRoomPanel.this == propertychangeevent.getSource()) {
						refreshColors(ChatRoomPanel.this);
					}
				}
			});
			// Colors must exist before getBorderColor and applyChannelStyle are used below.
			this.updateColors();
			this.stage.addComponentListener(this.rootLayout);
			// The side bar starts at full width; applySideBarState near the end sets the width
			// that sideBarVisible selects.
			this.rootLayout.add(this.sideBarArea, Orientation.Horizontal, SIDEBAR_WIDTH);
			this.rootLayout.add(this.headerBarLayout, Orientation.Horizontal, "w1");
			// Top-bar web views keep their preferred height, and the chat area takes the remaining
			// weight.
			this.headerBarLayout.add(this.webviewTopLayout, Orientation.Vertical, "FIX_PREFERRED_SIZE");
			this.headerBarLayout.add(this.chatAreaLayout, Orientation.Vertical, "w2");
			this.headerBarLayout.add(this.chatAreaLayout, Orientation.Vertical, "w2");
			this.chatAreaLayout.add(this.chatInputLayout, Orientation.Horizontal, "w1");
			this.chatAreaLayout.add(this.secondListLayout, Orientation.Horizontal, "MAX_PREFERRED_SIZE", "w1");
			// The channel header sits on the channel header layer, 56 px high, and is cacheable.
			final int layer = LayoutType.CHANNEL_HEADER.getLayer();
			this.channelHeader = new ZoomPanel(layer, this.imageLoader, "channelHeader", 100, HEADER_BAR_HEIGHT, false, 10, 100, true,
					false);
			this.channelHeader.setCacheable(true);
			this.stage.addSprite(this.channelHeader);
			this.nickListLayout.add(this.channelHeader, Orientation.Vertical, HEADER_BAR_HEIGHT);
			final TextLabel2 channelHeaderView = this.channelHeader.getView();
			channelHeaderView.setOwner(this);
			channelHeaderView.setFontSize(15.0F);
			channelHeaderView.setBorders(true, false, false, true);
			ImageLoader.eventBus.addPropertyChangeListener("CHANNEL_CONFIG", new PropertyListener(this) {
				@Override
				public void propertyChange(final PropertyChangeEvent propertychangeevent) {
					try {
						ChatRoomPanel.this.applyChannelStyle(channelHeaderView);
					} catch (final GuardedException e) {
						// ignore
					}
				}
			});
			this.applyChannelStyle(channelHeaderView);
			this.updateChannelHeader();
			// The first nick list is shown through a scaled pane on the stage. A sprite scroll bar
			// wraps its Swing scroll bar and takes the remaining height under the channel header.
			final HyperList hyperlist = this.nickLists[0];
			hyperlist.setRepaintComponent(this.stage);
			hyperlist.setVisible(true);
			hyperlist.setOpaque(true);
			hyperlist.listPanel.setBackground(Color.WHITE);
			hyperlist.setUsePerLineScrollEffectForLongLines(true);
			hyperlist.setHoverBackgroundColor(new Color(233, 233, 255));
			hyperlist.setHoverForegroundColor(Color.BLACK);
			hyperlist.setUnderlineOnHoverEnabled(false);
			hyperlist.setSelectWithCtrlOnly(true);
			hyperlist.setUseHandCursor(true);
			hyperlist.setBorderModern(true);
			hyperlist.setBorders(true, false, false, false);
			hyperlist.setPaddingTop(2);
			hyperlist.setPaddingBottom(2);
			ImageLoader.eventBus.addPropertyChangeListener("CHANNEL_CONFIG", new PropertyListener(this) {
				@Override
				public void propertyChange(final PropertyChangeEvent propertychangeevent) {
					try {
						hyperlist.setBorderColor(ChatRoomPanel.this.getBorderColor());
					} catch (final GuardedException e) {
						// ignore
					}
				}
			});
			hyperlist.setBorderColor(this.getBorderColor());
			// Fixes the nick list at the side bar width and 80 px before its pane's preferred size
			// is read.
			hyperlist.forceSize(SIDEBAR_WIDTH, 80);
			final int nicklistLayer = LayoutType.NICKLIST.getLayer();
			final ScaledComponentPane liComp = new ScaledComponentPane(nicklistLayer, this.stage, "nickList", SIDEBAR_WIDTH,
					this.stage.getHeight(), hyperlist.listPanel);
			liComp.setTrackMouse(true);
			liComp.setPreferredSize(hyperlist.getPreferredSize().width, hyperlist.getPreferredSize().height);
			this.stage.addSprite(liComp);
			final JScrollBar vsb = hyperlist.scrollPane.getScrollBar();
			final ScrollBarPanel scrollBar = new ScrollBarPanel("nickListWithScrollbar", 100, 100, liComp, vsb,
					this.stage);
			this.stage.addSprite(scrollBar);
			this.nickListLayout.add(scrollBar, Orientation.Vertical, "w1");
			this.chatAreaLayout.add(this.nickListLayout, Orientation.Horizontal, "MAX_PREFERRED_SIZE", "w1");
			// The chat text scrolls automatically and repaints through the stage instead of its
			// own component.
			final TextLabel2 chatText = this.getChatText();
			chatText.setAutoScroll(true);
			chatText.smoothScroller.setRepaintTarget(this.stage);
			chatText.setSelectable(false);
			chatText.setPadding(4);
			ImageLoader.eventBus.addPropertyChangeListener("CHANNEL_CONFIG", new PropertyListener(this) {
				@Override
				public void propertyChange(final PropertyChangeEvent propertychangeevent) {
					try {
						chatText.setBorderColor(ChatRoomPanel.this.getBorderColor());
					} catch (final GuardedException e) {
						// ignore
					}
				}
			});
			chatText.setBorderColor(this.getBorderColor());
			chatText.setFont(AppletUtils.getFont(this.getFontName(), false, false, 12));
			final ZoomPanel chatArea = new ZoomPanel(LayoutType.CHAT_AREA.getLayer(), this.imageLoader, "chatArea",
					100, 100, chatText);
			chatArea.setCacheable(true);
			this.stage.addSprite(chatArea);
			chatText.setScrollbars(true, true);
			chatText.attachTo(this.stage, chatArea);
			chatArea.setSelected(true);
			// Each resize adds a ShapeRule step sized to the chat area's new widget width and
			// height.
			chatArea.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(final ComponentEvent componentevent) {
					try {
						chatArea.addStep(new ShapeRule(new Rectangle(chatArea.getWidgetWidth(), chatArea.getWidgetHeight())));
					} catch (final GuardedException e) {
						// ignore
					}
				}
			});
			// The event delegate sits one layer above the chat area and is a cover child of
			// chatLayout, which follows the chat area's component events. This way the delegate
			// view keeps the chat area's bounds.
			final InputDispatcher eventDelegate = chatText.getEventDelegate();
			final ScaledComponentPane eventDelegateView = new ScaledComponentPane(LayoutType.CHAT_AREA.getLayer() + 1, this.stage,
					"chatAreaEvtDlgtr", 100, 100, eventDelegate);
			this.stage.addSprite(eventDelegateView);
			chatArea.addComponentListener(this.chatLayout);
			this.chatLayout.add(eventDelegateView, "COVER");
			this.chatInputLayout.add(this.headerBarsLayout, Orientation.Vertical, "FIX_PREFERRED_SIZE");
			this.chatInputLayout.add(this.webviewHeaderLayout, Orientation.Vertical, "FIX_PREFERRED_SIZE");
			final ScrollBarPanel chatScrollBar = new ScrollBarPanel("chatAreaScrollbar", 100, 100, chatArea,
					this.stage);
			this.stage.addSprite(chatScrollBar);
			this.chatInputLayout.add(chatScrollBar, Orientation.Vertical, "w1");
			// The button bar gets a fixed 33 px row between the chat scroll area and the input
			// row.
			this.buttonBar = new ZoomPanel(LayoutType.CHAT_AREA.getLayer(), this.imageLoader, "buttonBar", 100, 100,
					this.buttonPanel);
			this.buttonBar.setCacheable(true);
			this.stage.addSprite(this.buttonBar);
			this.chatInputLayout.add(this.buttonBar, Orientation.Vertical, 33);
			this.buttonBar.getView().setOwner(this);
			this.chatInputLayout.add(this.inputButtonsLayout, Orientation.Vertical, INPUT_HEIGHT);
			// White background two layers below the text input, covering the whole input row.
			final ColorBox2 whiteBackground = new ColorBox2(LayoutType.TEXT_INPUT.getLayer() - 2, null, WHITE_COLOR, 100,
					100);
			this.stage.addSprite(whiteBackground);
			this.inputButtonsLayout.add(whiteBackground, "COVER");
			// The input component goes first in the input container and becomes a layout child
			// that takes the row's remaining width.
			final Component inputFieldComponent = this.textInput.getInputComponent();
			this.getInputContainer().add(inputFieldComponent, 0);
			this.inputField = new LayoutableComponent(inputFieldComponent);
			this.inputButtonsLayout.add(this.inputField, Orientation.Horizontal, "w1");
			// For Swing inputs the border comes from a stage sprite. The component's own border is
			// removed, and the stage's hit listener paints the component into the stage graphics.
			if (inputFieldComponent instanceof JComponent) {
				this.addInputFieldBorder();
				((JComponent) inputFieldComponent).setBorder(null);
				this.stage.addHitListener(new ImageRenderer() {
					@Override
					public void drawForeground(final Graphics graphics, final int x, final int y,
							final ImageObserver imageobserver) {
						final JComponent component = (JComponent) ChatRoomPanel.this.textInput.getInputComponent();
						if (component.isShowing()) {
							final Container parent = component.getParent();
							final Insets insets = parent.getInsets();
							// Moves the origin to the component's position inside its parent's
							// inner area. Painting with double buffering off lets Swing draw
							// straight into the stage graphics, and buffering is switched back on
							// right after.
							graphics.translate(component.getX() - insets.left, component.getY() - insets.top);
							final RepaintManager repaintmanager = RepaintManager.currentManager(component);
							repaintmanager.setDoubleBufferingEnabled(false);
							component.paint(graphics);
							repaintmanager.setDoubleBufferingEnabled(true);
						}
					}

					@Override
					public void drawBackground(final Graphics graphics, final int x, final int y,
							final ImageObserver imageobserver) {
					}
				});
			}
			final int sidebarLayer = LayoutType.SIDEBAR.getLayer();
			// Creates the group sprite that the side bar head and border join through their lookup
			// name.
			this.sideBarGroup = this.stage.createItem(SIDEBAR_GROUP);
			this.sideBarGroup.addStep(new Keyframe(0, 0));
			// The side bar head starts at 96 px; updateSideBarHead later resizes it to fit its
			// markup.
			this.sideBarHead = new ZoomPanel(sidebarLayer + 1, this.imageLoader, "sideBarHead", 100, 96, false, 10,
					100, true, false);
			this.sideBarHead.setLookupName(SIDEBAR_GROUP);
			this.sideBarHead.setCacheable(true);
			this.sideBarHead.setPreferredSize(100, 96);
			this.stage.addSprite(this.sideBarHead);
			this.sideBarArea.add(this.sideBarHead, Orientation.Vertical, "FIX_PREFERRED_SIZE");
			final TextLabel2 sideBarHeadView = this.sideBarHead.getView();
			sideBarHeadView.setOwner(this);
			sideBarHeadView.setFontSize(15.0F);
			sideBarHeadView.setSelectable(false);
			this.updateSideBarHead();
			ImageLoader.eventBus.addPropertyChangeListener("CHANNEL_CONFIG", new PropertyListener(this) {
				@Override
				public void propertyChange(final PropertyChangeEvent propertychangeevent) {
					try {
						ChatRoomPanel.this.applyChannelStyle(sideBarHeadView);
					} catch (final GuardedException e) {
						// ignore
					}
				}
			});
			this.applyChannelStyle(sideBarHeadView);
			// The placeholder reserves 220x36 in the side bar. The promotion panel is a separate
			// sprite whose hit area follows the placeholder's size on every resize.
			final Sprite promotionHolder = this.stage.createItem(SIDEBAR_PROMOTION);
			promotionHolder.setSelected(false);
			promotionHolder.setPreferredSize(SIDEBAR_WIDTH, 36);
			this.sidebarPromotion = new PromotionPanel(this.getHost(), sidebarLayer + 2, "sidebarPromotion");
			this.sidebarPromotion.setLookupName(SIDEBAR_PROMOTION);
			this.sidebarPromotion.hitTestBorder(SIDEBAR_WIDTH, 36);
			this.sidebarPromotion.addStep(new Keyframe(0, -22));
			promotionHolder.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(final ComponentEvent event) {
					getPromotion(ChatRoomPanel.this).hitTestBorder(promotionHolder.getWidgetWidth(), promotionHolder.getWidgetHeight());
				}
			});
			this.stage.addSprite(this.sidebarPromotion);
			this.sideBarArea.add(promotionHolder, Orientation.Vertical, "FIX_PREFERRED_SIZE");
			this.sideBarArea.add(this.sideBarCenterLayout, Orientation.Vertical, "w1");
			// A 1 px border sprite at the side bar's right edge, covering its full height and
			// recolored on channel config changes.
			final ColorBox2 sidebarBorder = new ColorBox2(LayoutType.SIDEBAR.getLayer() + 10, null, this.getBorderColor(),
					1, 100);
			sidebarBorder.setLookupName(SIDEBAR_GROUP);
			this.stage.addSprite(sidebarBorder);
			this.sideBarArea.add(sidebarBorder, "COVER_HEIGHT", Anchor2.RIGHT);
			ImageLoader.eventBus.addPropertyChangeListener("CHANNEL_CONFIG", new PropertyListener(this) {
				@Override
				public void propertyChange(final PropertyChangeEvent propertychangeevent) {
					try {
						sidebarBorder.setBaseBorder(ChatRoomPanel.this.getBorderColor());
					} catch (final GuardedException e) {
						// ignore
					}
				}
			});
			sidebarBorder.setBaseBorder(this.getBorderColor());
			// Lays out once before the side bar state is applied.
			this.contentPanel.doLayout();
			// When the side panel singleton exists, its minimized flag seeds sideBarVisible, so
			// true here starts the side bar at the narrow width.
			final SidebarPPanel ssp = SidebarPPanel.getInstance(this.imageLoader);
			if (ssp != null) {
				this.sideBarVisible = ssp.isMinimized();
			}
			this.applySideBarState();
			this.stage.doLayout();
			this.contentPanel.repaint();
		}
		// Show builds the overlay, hides the input and sets reconnecting to true. Hide then
		// removes the overlay, shows the input area and resets the flag.
		this.showReconnectOverlay(true);
		this.hideReconnectOverlay();
	}

	private final void updateStageName() {
		SpriteCanvas stage = this.stage;
		// Names the stage after the channel; onSubjectChanged calls this again.
		stage.setName(("GroupFrameStage" + ":") + this.getChannelName());
	}

	private final void addInputFieldBorder() {
		// Adds the gray 2 px input border only once, keyed by its sprite name. For Swing inputs it
		// becomes its own row just above the input row. Otherwise it overlays the top of the input
		// row at full width.
		if (this.stage.getSprite("inputFieldBorder") == null) {
			final ColorBox2 whiteBackground = new ColorBox2(LayoutType.NICKLIST.getLayer() + 1, "inputFieldBorder",
					new Color(174, 174, 174), 50, 2);
			whiteBackground.setPressedFill(new Color(105, 105, 105));
			whiteBackground.setBorders(false, false, true, false);
			this.stage.addSprite(whiteBackground);
			if (this.textInput.getInputComponent() instanceof JComponent) {
				this.chatInputLayout.add(whiteBackground, Orientation.Vertical, 2, "INSERT_BEFORE",
						this.inputButtonsLayout);
				this.chatInputLayout.revalidate();
			} else {
				this.inputButtonsLayout.add(whiteBackground, Anchor2.TOP, "COVER_WIDTH");
				this.inputButtonsLayout.revalidate();
			}
		}
	}

	/**
	 * Add the button to access the smiley box to the input area.
	 */
	public void addSmileyBoxButton() {
		// A second call finds the sprite by name and returns, so there is only one smiley button.
		if (this.stage.getSprite("smileyBoxButton") == null) {
			final AnimatedImage smileyBoxIcon = this.imageLoader.loadImage("pics/gui/icon_smileybox.png", this.stage);
			final AnimatedImage smileyBoxHover = this.imageLoader.loadImage("pics/gui/icon_smileybox_hover.png", this.stage);
			final HoverImage buttonTest = new HoverImage(LayoutType.NICKLIST.getLayer(), "smileyBoxButton", smileyBoxIcon,
					smileyBoxHover, smileyBoxIcon, "void");
			buttonTest.setHoverEnabled(true);
			buttonTest.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			buttonTest.setEventListener(new MouseAdapter() {
				@Override
				public void mouseReleased(final MouseEvent mouseevent) {
					try {
						// The right mouse button sends the open command; any other button sends
						// the toggle command.
						if (mouseevent.getButton() == MouseEvent.BUTTON3) {
							ChatRoomPanel.this.imageLoader.sendCommand("/sb-open", ChatRoomPanel.this);
						} else {
							ChatRoomPanel.this.imageLoader.sendCommand("/sb-toggle", ChatRoomPanel.this);
						}
					} catch (final GuardedException e) {
						// ignore
					}
				}
			});
			this.stage.addSprite(buttonTest);
			this.inputButtonsLayout.add(buttonTest, Orientation.Horizontal, INPUT_HEIGHT);
			this.addInputFieldBorder();
		}
	}

	/**
	 * Add the button to activate push to talk to the input area.
	 */
	public void addPushToTalkButton() {
		// The name check also stops the two event bus listeners below from being registered more
		// than once.
		if (this.stage.getSprite("pushToTalkButton") == null) {
			final AnimatedImage unpressedIcon = this.imageLoader.loadImage("pics/gui2/mic.gif", this.stage);
			final AnimatedImage hoverIcon = this.imageLoader.loadImage("pics/gui2/mic_hover.gif", this.stage);
			final AnimatedImage pressedIcon = this.imageLoader.loadImage("pics/gui2/mic_active.gif", this.stage);
			final HoverImage button = new HoverImage(LayoutType.NICKLIST.getLayer(), "pushToTalkButton", unpressedIcon,
					hoverIcon, pressedIcon, "void");
			button.setHoverEnabled(true);
			button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			button.setEventListener(PushToTalkListener.INSTANCE);
			// The button starts selected when video chat is already streaming.
			button.setSelected(this.imageLoader.getVideoChat().isStreaming());
			this.stage.addSprite(button);
			// Inserted right after the input field, so the button sits to its right.
			this.inputButtonsLayout.add(button, Orientation.Horizontal, INPUT_HEIGHT, "INSERT_AFTER", this.inputField);
			this.addInputFieldBorder();
			// Push-to-talk events swap the icon, and streaming events set the button's selected
			// state.
			PropertyChangeListener iconUpdateListener = event -> {
				final String property = event.getPropertyName();
				if ("VIDEO_PUSH_TO_TALK".equals(property)) {
					this.updatePushToTalkIcon((Boolean) event.getNewValue());
				} else if ("VIDEO_STREAMING".equals(property)) {
					this.setPushToTalkActive((Boolean) event.getNewValue());
				}
			};
			ImageLoader.eventBus.addPropertyChangeListener("VIDEO_PUSH_TO_TALK", iconUpdateListener);
			ImageLoader.eventBus.addPropertyChangeListener("VIDEO_STREAMING", iconUpdateListener);
		}
	}

	public void setPushToTalkActive(boolean active) {
		// Does nothing while the push-to-talk button has not been added.
		Sprite button = this.stage.getSprite("pushToTalkButton");
		if (button != null) {
			button.setSelected(active);
		}
	}

	@Override
	public Container getOverlayContainer() {
		// The overlay pane and its video sprite are created on first use.
		if (this.overlayPane == null) {
			this.createOverlayPane();
		}
		return this.overlayPane;
	}

	private final void createOverlayPane() {
		// Creates the layered overlay pane and forwards its mouse events to the pane's children.
		// It shows the pane through a quarter-scale image sprite inserted first in
		// headerBarLayout, with a 2 px border sprite below it.
		this.overlayPane = new JLayeredPane();
		JLayeredPane pane = this.overlayPane;
		final MouseAdapter redistributor = new MouseAdapter() {
			@Override
			public void mouseEntered(final MouseEvent event) {
				try {
					redispatch(event);
				} catch (final GuardedException e) {
					// ignore
				}
			}

			@Override
			public void mousePressed(final MouseEvent event) {
				try {
					redispatch(event);
				} catch (final GuardedException e) {
					// ignore
				}
			}

			private final void redispatch(final MouseEvent event) {
				// Sends the event to the child under the pointer. If the point hits nothing or
				// only the pane itself, the event is dropped.
				Component child = getOverlay(ChatRoomPanel.this).getComponentAt(event.getPoint());
				if (child != null && child != getOverlay(ChatRoomPanel.this)) {
					event.setSource(child);
					child.dispatchEvent(event);
				}
			}

			@Override
			public void mouseReleased(final MouseEvent event) {
				try {
					redispatch(event);
				} catch (final GuardedException e) {
					// ignore
				}
			}

			@Override
			public void mouseExited(final MouseEvent event) {
				// Exit events have no single target, so every child receives them.
				for (Component child : getOverlay(ChatRoomPanel.this).getComponents()) {
					event.setSource(child);
					child.dispatchEvent(event);
				}
			}
		};
		pane.addMouseListener(redistributor);
		pane = this.overlayPane;
		final MouseAdapter motionRedistributor = new MouseAdapter() {
			@Override
			public void mouseMoved(final MouseEvent event) {
				// Move events are sent to every child, not only to the one under the pointer.
				for (Component child : getOverlay(ChatRoomPanel.this).getComponents()) {
					event.setSource(child);
					child.dispatchEvent(event);
				}
			}
		};
		pane.addMouseMotionListener(motionRedistributor);
		final ScaledComponentPane videoChatImage = new ScaledComponentPane(1, this.stage, "videoChat", this.overlayPane);
		videoChatImage.setOverlayEnabled(true);
		videoChatImage.setScale(0.25f);
		videoChatImage.setImageSource(this.imageLoader.loadImage(this.videoChatImagePath, this.overlayPane));
		this.stage.addSprite(videoChatImage);
		this.headerBarLayout.add(videoChatImage, "INSERT_FIRST", Orientation.Vertical, "w2");
		// Added without the COVER name, so CoverLayout does not size the overlay pane.
		this.add(this.overlayPane);
		final ColorBox2 videoChatBorder = new ColorBox2(1, "videoChatBorder", new Color(174, 174, 174), this.getWidth(), 2);
		videoChatBorder.setPressedFill(Color.white);
		videoChatBorder.setBorders(false, false, true, false);
		this.stage.addSprite(videoChatBorder);
		this.headerBarLayout.add(videoChatBorder, "INSERT_AFTER", videoChatImage, Orientation.Vertical, 2);
		this.headerBarLayout.revalidate();
	}

	/**
	 * Set the image with the microphone in the push to talk button depending on
	 * whether push to talk is currently enabled.
	 */
	public void updatePushToTalkIcon(boolean enabled) {
		// With push to talk enabled, the active image also serves as the hover image, so hovering
		// shows no change.
		HoverImage button = (HoverImage) this.stage.getSprite("pushToTalkButton");
		if (button != null) {
			final AnimatedImage newButtonNormal = this.imageLoader
					.loadImage(enabled ? "pics/gui2/mic_active.gif" : "pics/gui2/mic.gif", this.stage);
			final AnimatedImage newButtonHover = enabled ? newButtonNormal
					: this.imageLoader.loadImage("pics/gui2/mic_hover.gif", this.stage);
			button.replaceNormalImage(newButtonNormal);
			button.setHoverImage(newButtonHover);
			this.stage.repaint();
		}
	}

	@Override
	public void onReload() {
		try {
			this.updateChannelHeader();
			this.updateSideBarHead();
		} catch (final GuardedException e) {
			// ignore
		}
	}

	public void updateChannelHeader() {
		try {
			// Rebuilds the header markup on the event thread. The table starts with one flexible
			// column. It gets one 36 px column for each optional icon added below (info, apps,
			// edit, help), then columns for admin call and sound and a final 12 px one, so columns
			// and icons stay matched.
			AppletUtils.runOnEdt(() -> {
				final String hexColor = AppletUtils.colorToRgb(this.getAccentColor());
				// Header images count only when there is at least one image and the scale is
				// positive.
				final boolean auction = this.headerImageCount > 0 && this.headerImageScale > 0.0F;
				final boolean game = this.imageLoader.isAppChannel(this.channelName);
				// The edit icon needs channel ownership and is left out for an app channel that
				// has header images. Help appears only when none of the info, apps or edit icons
				// does. Example: the owner of a plain channel gets columns for edit, admin call
				// and sound; a visitor of the same channel gets help instead of edit.
				final boolean myChannel = !(game && auction) && this.imageLoader.isChannelOwner(this.channelName);
				final boolean startOfBillardGame = this.channelName.startsWith("/Billard ");
				final boolean helpCenter = !startOfBillardGame && !game && !myChannel;
				final StringBuilder style = new StringBuilder();
				style.append("°>{padding}0<>{-drag}<>{-scroll}<°");
				style.append("°>{table|10|w1,middle");
				if (startOfBillardGame) {
					style.append("|36,middle");
				}
				if (game) {
					style.append("|36,middle");
				}
				if (myChannel) {
					style.append("|36,middle");
				}
				if (helpCenter) {
					style.append("|36,middle");
				}
				style.append("|36,middle");
				style.append("|36,middle|12}<°");
				style.append("°>transparent1x1...h_").append(51).append(".gif<°");
				style.append("°>{tc}<°");
				// The channel logo goes into the left cell only when header images are active.
				if (auction) {
					style.append("°>LEFT<°");
					this.appendChannelLogo(style, false, hexColor, this.getForegroundColor());
				}
				style.append("°>{tc}<°");
				style.append("°>RIGHT<°");
				final String sourceId = "appletChannelHeaderNew";
				if (startOfBillardGame) {
					style.append("°>gui3/info...recolor_T.png|gui3/info...recolor_").append(hexColor).append(".png<°");
					style.append("°>|/billard-menu sid~").append(sourceId).append("<°");
					style.append("°>{tc}<°");
				}
				if (game) {
					style.append("°>gui3/userapps...recolor_T.png|gui3/userapps...recolor_").append(hexColor)
							.append(".png<°");
					style.append("°>|/apps sid~").append(sourceId).append("|/apps sid~").append(sourceId)
							.append(":status<°");
					style.append("°>{tc}<°");
				}
				if (myChannel) {
					style.append("°>gui3/mychannel-edit...recolor_T.png|gui3/mychannel-edit...recolor_")
							.append(hexColor).append(".png<°");
					style.append("°>|/mychannel sid~").append(sourceId).append("<°");
					style.append("°>{tc}<°");
				}
				if (helpCenter) {
					style.append("°>gui3/icon_help_center...recolor_T.png|gui3/icon_help_center...recolor_")
							.append(hexColor).append(".png<°");
					style.append("°>|/hilfe sid~").append(sourceId).append("<°");
					style.append("°>{tc}<°");
				}
				style.append("°>gui3/icon_admincall...recolor_T.png|gui3/icon_admincall...recolor_").append(hexColor)
						.append(".png<°");
				style.append("°>|/admincall sid~").append(sourceId).append(":-<°");
				style.append("°>{tc}<°");
				final ImageLoader imageUtil = this.imageLoader;
				// The sound icon shows the current muted state; its command toggles it.
				final String soundImage = !this.isMuted() ? "gui3/icon_sound_on"
						: "gui3/icon_sound_off";
				style.append("°>").append(soundImage).append("...recolor_T.png|").append(soundImage)
						.append("...recolor_").append(hexColor).append(".png<°");
				style.append("°>|/togglesound sounds/sound_on.au<°");
				style.append("°>{tc}<>{endtable}<°");
				this.channelHeader.setLabel(style.toString());
			});
		} catch (final GuardedException e) {
			// ignore
		}
	}

	public void updateSideBarHead() {
		try {
			// Builds the side bar head on the event thread: menu toggle, profile info and
			// navigation, and, at full width, the side panel's conversation list. It then resizes
			// the head to fit.
			AppletUtils.runOnEdt(() -> {
				final TextLabel2 sideBarHeadView = this.sideBarHead.getView();
				this.applyChannelStyle(sideBarHeadView);
				final StringBuilder text = new StringBuilder();
				final boolean profileVisible = this.sideBarVisible;
				final boolean showAuction = this.imageLoader.getClientConfig().hasFeature("NewBuyKnuddelNavigation");
				final int headerHeight = HEADER_HEIGHT;
				text.append("°>{-scroll}<>{-drag}<°");
				final Color foregroundColor = this.getAccentColor();
				final String hexColor = AppletUtils.colorToRgb(foregroundColor);
				text.append("#°>{alignTop}15<+0008>LEFT<°");
				// The toggle's command is /sidebar show while sideBarVisible is true and hide
				// otherwise. promptUser maps show to false and hide to true, so each click flips
				// the state.
				text.append("°>gui/menu_open...nopush.recolor_T.png|gui/menu_open_hover...nopush.recolor_").append(hexColor)
						.append(".png<>|/sidebar ").append(profileVisible ? "show" : "hide").append("<°#");
				this.updateHeaderInfo(headerHeight, text, profileVisible, showAuction);
				// Example: narrow with the buy button gives width 48 and height 88 + 39 = 127;
				// full width gives width 220 and height 88.
				final int width = profileVisible ? SIDEBAR_MINIMIZED_WIDTH : SIDEBAR_WIDTH;
				final int height = headerHeight + (showAuction && profileVisible ? 39 : 0);
				text.append("#°>{alignTop}").append(height + 20).append("<+0000>LEFT<°#");
				// The navigation builder returns its content height, and 30 px are added below it.
				int contentHeight = this.imageLoader.getSideBarRenderer().buildNavigationHtml(text, width, height,
						this.userCount, this.getForegroundColor(), this.getPanelColor(), !profileVisible) + 30;
				// the p-panel's conversations follow the navigation while the side bar is open
				final SidebarPPanel pPanel = SidebarPPanel.getInstance(this.imageLoader);
				// The conversation list is appended only at full width and once the side panel
				// reports it is ready.
				final boolean showPPanel = pPanel != null && pPanel.isReady() && !profileVisible;
				if (showPPanel) {
					text.append(pPanel.list.getMarkup(sideBarHeadView));
				}
				sideBarHeadView.setText(text.toString(), true);
				if (showPPanel) {
					// The head must be at least as tall as the measured label content when the
					// list is shown.
					contentHeight = Math.max(contentHeight, sideBarHeadView.getContentHeight());
				}
				// Example: navigation returns 100, plus 30 makes 130, which is above 88, so the
				// head asks for 140.
				if (contentHeight > headerHeight) {
					contentHeight += 10;
				}
				// The side bar is revalidated only when the height actually changes.
				if (this.sideBarHead.getPreferredSize().height != contentHeight) {
					this.sideBarHead.setPreferredSize(100, contentHeight);
					this.sideBarArea.revalidate();
				}
			});
		} catch (final GuardedException e) {
			// ignore
		}
	}

	/**
	 * Chooses the expanded layout when the buy-button feature is on, otherwise the compact one.
	 * The amount keeps only the digits of the config string, so "1.234" becomes 1234, and a blank
	 * string gives 0.
	 */
	private final void updateHeaderInfo(int size, final StringBuilder text, final boolean profileVisible,
			final boolean buyButtonVisible) {
		try {
			final String nickname = this.imageLoader.getNickname();
			final ClientConfig formInput = this.imageLoader.getClientConfig();
			final String currencyString = formInput.getString("knuddelAmount");
			int currencyAmount = 0;
			if (!TextUtils.isBlank(currencyString)) {
				currencyAmount = Integer.parseInt(currencyString.replaceAll("\\D", ""));
			}
			if (buyButtonVisible) {
				this.appendExpandedInfo(text, profileVisible, nickname, currencyAmount, size);
			} else {
				this.appendCompactInfo(text, profileVisible, nickname, currencyString);
			}
		} catch (final GuardedException e) {
			// ignore
		}
	}

	/**
	 * Returns null when the config has no such key or reading it throws GuardedException.
	 */
	private final DelimitedRecord loadStyle(final String styleKey) {
		try {
			final String styleString = this.imageLoader.getClientConfig().getString(styleKey);
			return styleString == null ? null : new DelimitedRecord(styleString);
		} catch (final GuardedException e) {
			return null;
		}
	}

	/**
	 * Fallback record made of fixed comma-separated values; the flag picks one of two sets.
	 */
	private final DelimitedRecord createStyle(final boolean dark) {
		final String text = dark ? "250,214,0,128" : "0,0,0,51";
		final String background = dark ? "250,214,0,160" : "0,0,0,65";
		final String hover = dark ? "250,214,0,180" : "0,0,0,80";
		return new DelimitedRecord(text, background, hover, "trans_1x1...w_0.h_0.png", null);
	}

	/**
	 * Writes the profile picture and buy box markup. Config styles are used when present,
	 * otherwise the fallback. The record's key, value and kind fill the normal, hover and pressed
	 * background colors, and its owner and label go into markup around the box and amount. Hover,
	 * press and buy command are added only when the buy-disabled config value is 0, which is also
	 * its default.
	 */
	private final void appendExpandedInfo(final StringBuilder text, final boolean profileVisible,
			final String nickname, int currencyAmount, int height) {
		final String buyButtonLabel = this.imageLoader.currencyTexts.getLabel(profileVisible);
		final Color profileImageFrameColor = this.getPanelColor();
		// True when the panel color's RGB sum is below 400; this picks the fallback style set.
		final boolean lightBackground = AppletUtils.rgbSum(profileImageFrameColor) < 400;
		final DelimitedRecord auctionStyle = this.loadStyle("sidebarKnuddelBuyButtonBackground");
		final DelimitedRecord auctionStyleMinimized = this.loadStyle("sidebarKnuddelBuyButtonBackgroundMinimized");
		final DelimitedRecord backupAuctionStyle = this.createStyle(lightBackground);
		final DelimitedRecord backupAuctionStyleMinimized = this.createStyle(lightBackground);
		final DelimitedRecord auction = auctionStyle != null ? auctionStyle : backupAuctionStyle;
		final DelimitedRecord minimizedAuction = auctionStyleMinimized != null ? auctionStyleMinimized
				: backupAuctionStyleMinimized;
		final boolean buyingEnabled = this.imageLoader.getClientConfig().getInt("buyKnuddelDisabled", 0) == 0;
		// Narrow bar: a small circular picture and a 40x40 box with the button label and the
		// amount.
		if (profileVisible) {
			text.append("°>");
			text.append(this.imageLoader.getProfilePicture(nickname, ImageShape.MEDIUM_SQUARE,
					"quadcut_32.clippath_circle.my_18.mx_-4"));
			text.append("<>|/w sid~sidebarProfilePic-min<°");
			text.append("°>");
			text.append(minimizedAuction.owner);
			text.append("<°");
			text.append("##°>{imageboxstart}");
			text.append(".bgColor_");
			text.append(minimizedAuction.key);
			if (buyingEnabled) {
				text.append(".hover.textHover_0.bgColorH_");
				text.append(minimizedAuction.value);
				text.append(".push.bgColorP_");
				text.append(minimizedAuction.kind);
				text.append(".click_");
				text.append("/buyKnuddel sid~sidebarHeadNew-min");
			}
			text.append(".bgCornerRadius_8.w_40.h_40.mx_4.my_6<°");
			text.append("#°>{alignTop}").append(height + 8).append("<+9504>CENTER<°#");
			text.append("_");
			text.append(buyButtonLabel);
			text.append("#");
			text.append("°[").append(minimizedAuction.label);
			text.append("]°");
			text.append(this.formatAmount(currencyAmount));
			text.append("°>{imageboxend}<°");
		} else {
			// Full bar: a three-column table with the picture, the nickname and the buy box.
			text.append("°>{alignTop}16<");
			text.append(">{table|37|75|w1}<");
			text.append(">{tc}<>");
			text.append(this.imageLoader.getProfilePicture(nickname, ImageShape.MEDIUM_SQUARE,
					"quadcut_56.clippath_circle"));
			text.append("<>|/w sid~sidebarProfilePic<°");
			// Without a profile photo, an upload link appears under the picture.
			if (!this.imageLoader.hasProfilePhoto(nickname)) {
				text.append("#°>center<12+9502+0004BB>Hochladen|/foto upload<°");
			}
			// The nickname is cut to 88 px in the bold 17 pt font, ending in three dots.
			final String formattedNick = TextUtils.truncateText(nickname, 88,
					AppletUtils.getDefaultFont(true, false, 17), "...");
			text.append("°>{tc}<>LEFT<17+0000°°°_°>_h").append(TextUtils.escapeSpecialChars(formattedNick))
					.append("|/w sid~sidebarNick<°_")
					.append("#°13+9502°°°");
			text.append("°>");
			text.append(auction.owner);
			text.append("<°");
			text.append("°>{imageboxstart}");
			text.append(".bgColor_");
			text.append(auction.key);
			if (buyingEnabled) {
				text.append(".hover.textHover_0.bgColorH_");
				text.append(auction.value);
				text.append(".push.bgColorP_");
				text.append(auction.kind);
				text.append(".click_").append("/buyKnuddel sid~sidebarHeadNew");
			}
			text.append(".bgCornerRadius_8.w_92.h_33.mx_5.my_-8.mousew_91.mouseh_32<°");
			text.append("°+9509°°+0007°#°+9001°_").append(buyButtonLabel);

			final String amountString = this.formatAmount(currencyAmount);
			final Font amountFont = new Font("Arial", Font.PLAIN, 13);
			// Adds a spacer 39 px minus the amount's width in 13 pt Arial; for example, an amount
			// 25 px wide gets a 14 px spacer.
			final int textWidth = TextUtils.measureWidth(amountString, amountFont);

			text.append("°>transparent1x1...w_").append((39 - textWidth))
					.append(".h_10.gif<°");

			text.append("°[");
			text.append(auction.label);
			text.append("]°");
			text.append(amountString);
			if (buyingEnabled) {
				// The buy icon is recolored with the record's label, or with the foreground color
				// when the label is null.
				final String extra = auction.label != null ? auction.label
						: AppletUtils.colorToRgb(this.getForegroundColor());
				text.append("°>payment/knuddel-buy/buy-knuddel_channel...w_18.mx_4.recolor_").append(extra);
				text.append(".mousew_91.mouseh_32.mousex_-71.mousey_-9.png<°");
			}
			text.append("°>{imageboxend}<°");
			text.append("°>{endtable}<°");
		}
	}

	private final String formatAmount(int amount) {
		// Amounts of 100,000 or more are divided by 1000 and get a k suffix. Values of 1000 or
		// more after that use German integer grouping; smaller ones show at most one decimal,
		// rounded half up. Examples: 999 gives "999", 5000 gives "5.000", 123456 gives "123.5k",
		// 1,500,000 gives "1.500k".
		double value = amount;
		boolean thousands = false;
		if (value >= 100_000) {
			thousands = true;
			value /= 1000;
		}
		NumberFormat format;
		if (value >= 1_000) {
			format = NumberFormat.getIntegerInstance(Locale.GERMAN);
		} else {
			format = new DecimalFormat("0.#");
			format.setRoundingMode(RoundingMode.HALF_UP);
		}
		return format.format(value) + (thousands ? "k" : "");
	}

	private final void appendCompactInfo(final StringBuilder text, final boolean profileVisible, final String nickname,
			final String currencyString) {
		// Narrow bar shows only the small picture. Full bar adds the table with nickname, amount
		// and an edit button styled with styleName.
		if (profileVisible) {
			text.append("°>");
			text.append(this.imageLoader.getProfilePicture(nickname, ImageShape.MEDIUM_SQUARE,
					"quadcut_32.clippath_circle.my_18.mx_-4"));
			text.append("<>|/w sid~sidebarProfilePic-min<°");
		} else {
			text.append("°>{alignTop}16<>{table|37|75|w1}<°");
			text.append("°>{tc}<>");
			text.append(this.imageLoader.getProfilePicture(nickname, ImageShape.MEDIUM_SQUARE,
					"quadcut_56.clippath_circle"));
			text.append("<>|/w sid~sidebarProfilePic<°");
			if (!this.imageLoader.hasProfilePhoto(nickname)) {
				text.append("#°>center<12+9502+0004BB>Hochladen|/foto upload<°");
			}
			final String formattedNick = TextUtils.truncateText(nickname, 88,
					AppletUtils.getDefaultFont(true, false, 17), "...");
			text.append("°>{tc}<>LEFT<17+0000°°°_°>_h").append(TextUtils.escapeSpecialChars(formattedNick))
					.append("|/w sid~sidebarNick<°_")
					.append("#°13+9502°°°");
			if (!TextUtils.isBlank(currencyString)) {
				text.append("_°>sm_classic_yellow...w_22.mousew_32.mouseh_18.mousey_-2.gif<°");
				// When buying is enabled, the coin, the amount and the buy icon each link to the
				// buy command; otherwise the amount is plain text.
				if (this.imageLoader.getClientConfig().getInt("buyKnuddelDisabled", 0) == 0) {
					final String jRef = "/buyKnuddel sid~sidebarHead";
					text.append("°>--<°").append("°>_h|").append(jRef).append("<°").append("°>--<°").append("°>_h")
							.append(currencyString).append("|")
							.append(jRef).append("<°").append("°>--<°");
					final Color foregroundColor = this.getForegroundColor();
					final String hexColor = AppletUtils.colorToRgb(foregroundColor);
					text.append("°>payment/knuddel-buy/buy-knuddel_channel...mx_5.mousex_-10.mousew_29.mouseh_18.mousey_-2.recolor_")
							.append(hexColor).append(".png<°").append("°>--<°").append("°>_h|")
							.append(jRef).append("<°_");
				} else {
					text.append(currencyString);
				}
			}
			text.append("°>{endtable}<°");
			text.append("#_°>{alignTop}65<"
					+ "12+0112>{button}Bearbeiten||call|/e sid~sidebarHead|"
					+ "width|82|color|" + this.getStyleName() + "<°_");
		}
	}

	@Override
	public void onUserCountChanged(final int newUserCount) {
		try {
			// Updates on the event thread and refreshes the header and side bar only when the
			// count actually changed.
			AppletUtils.runOnEdt(() -> {
				final boolean countChanged = this.userCount != newUserCount;
				this.userCount = newUserCount;
				if (countChanged) {
					this.updateChannelHeader();
					this.refreshAuction();
				}
			});
		} catch (final GuardedException e) {
			// ignore
		}
	}

	@Override
	public void onSubjectChanged(String newSubject) {
		try {
			// The stage name is rebuilt after the subject changes.
			super.onSubjectChanged(newSubject);
			this.updateChannelHeader();
			this.updateStageName();
		} catch (final GuardedException e) {
			// ignore
		}
	}

	@Override
	public void clearTabs() {
		// Removes every tab sprite and empties the tab layout but keeps the tabs map.
		// putHeaderText then reuses the same label and adds it again, because tabList no longer
		// contains it.
		super.clearTabs();
		this.hideReconnectOverlay();
		synchronized (this.tabList) {
			this.tabList.clear();
			for (Object childObj : this.headerBarsLayout.getVerticalChildren()) {
				Sprite tab = (Sprite) childObj;
				this.stage.removeSprite(tab);
			}
			this.headerBarsLayout.clear();
		}
	}

	@Override
	public void onSideBarDrag(final int direction) {
		if (this.sideBarArea != null) {
			// A negative direction sets the flag to the side bar area's hidden state. A positive
			// direction sets it false, the full width. Zero sets it true, the narrow width.
			this.setSideBarVisible(!(direction < 0 ? !this.sideBarArea.isHidden() : direction > 0));
		}
	}

	@Override
	public void attachChatArea(ComponentHolder holder) {
		try {
			// The built sprite gets the lookup name chatArea.
			holder.build(this.stage).setLookupName("chatArea");
		} catch (final GuardedException e) {
			// ignore
		}
	}

	@Override
	public void detachBackground() {
		// After disposing the holder, the background is refreshed without it.
		if (this.backgroundHolder != null) {
			this.backgroundHolder.dispose(this.stage);
			this.backgroundHolder = null;
			this.refreshBackground();
		}
	}

	private final void hideReconnectOverlay() {
		// Acts only when the overlay is up. It removes both overlay sprites, shows the input again
		// and stops listening for Enter and Space.
		if (this.reconnecting.compareAndSet(true, false)) {
			this.rootLayout.remove(this.stage.takeByName("reconnectOverlay"));
			this.rootLayout.remove(this.stage.takeByName("reconnectButton"));
			this.showInputArea();
			this.stage.removeKeyListener(this.enterKeyListener);
		}
	}

	@Override
	public void showReconnectOverlay(final boolean fromOtherStage) {
		// Acts only when no overlay is up. It covers the root layout with translucent white,
		// centers a 150x50 reconnect button, hides the input area and focuses the stage so the
		// Enter and Space listener receives keys.
		if (this.reconnecting.compareAndSet(false, true)) {
			final int reconnectButtonLayer = LayoutType.RECONNECT_BUTTON.getLayer();
			final ColorBox2 reconnectOverlay = new ColorBox2(reconnectButtonLayer, "reconnectOverlay",
					new Color(255, 255, 255, 160), 0, 0);
			reconnectOverlay.setUserData("nothing");
			this.stage.addSprite(reconnectOverlay);
			this.rootLayout.add(reconnectOverlay, "COVER");
			final Button2 siteButton = new Button2(reconnectButtonLayer + 1, "reconnectButton", "bluebutton-s",
					"bluebutton-s_hover", 50, 0, "Neu eintreten", 15, Color.WHITE, null,
					"/reconnect");
			siteButton.resize(150, BUTTON_HEIGHT);
			this.stage.addSprite(siteButton);
			this.rootLayout.add(siteButton, Anchor2.CENTER);
			this.rootLayout.doLayout();
			this.hideInputArea();
			this.stage.addKeyListener(this.enterKeyListener);
			this.stage.requestFocusInWindow();
		}
	}

	public void showInputArea() {
		try {
			// Shows the input component and every non-stage child of contentPanel, including web
			// view components added there. It then reselects the component children of
			// headerBarLayout and notifies listeners of the frame change.
			final Component inputFieldComponent = this.textInput.getInputComponent();
			inputFieldComponent.setVisible(true);
			for (final Component component : this.contentPanel.getComponents()) {
				if (component instanceof SpriteCanvas == false) {
					component.setVisible(true);
				}
			}
			this.inputButtonsLayout.revalidate();
			inputFieldComponent.requestFocusInWindow();
			for (final ShapeTarget childObj : this.headerBarLayout.getVerticalChildren()) {
				if (childObj instanceof LayoutableComponent) {
					childObj.setSelected(true);
					((LayoutableComponent) childObj).getComponent().repaint();
				}
			}
			ImageLoader.notifyFrameChanged(this);
			this.rootLayout.revalidate();
		} catch (final GuardedException e) {
			// ignore
		}
	}

	public void hideInputArea() {
		// Counterpart of showInputArea; it hides and deselects without revalidating.
		final Component inputFieldComponent = this.textInput.getInputComponent();
		inputFieldComponent.setVisible(false);
		for (final Component component : this.contentPanel.getComponents()) {
			if (component instanceof SpriteCanvas == false) {
				component.setVisible(false);
			}
		}
		for (final ShapeTarget childObj : this.headerBarLayout.getVerticalChildren()) {
			if (childObj instanceof LayoutableComponent) {
				childObj.setSelected(false);
			}
		}
	}

	@Override
	public void hideButtonBar() {
		try {
			// Resets the button panel before the bar is deselected.
			this.buttonPanel.reset();
			this.buttonBar.setSelected(false);
		} catch (final GuardedException e) {
			// ignore
		}
	}

	@Override
	public void showButtonBar() {
		try {
			this.buttonBar.setSelected(true);
		} catch (final GuardedException e) {
			// ignore
		}
	}

	@Override
	public void resetSideBarHead() {
		try {
			// Resets the styling helper and sets its margin to 4.
			this.candleUpdater.reset();
			this.candleUpdater.setMargin(4);
		} catch (final GuardedException e) {
			// ignore
		}
	}

	@Override
	public boolean promptUser(String name, String channelCommand, String nickname, Frame sourceFrame,
			String extra) {
		// Handles only callbacks from this frame and returns true for the two names it knows. For
		// sidebar, show sets the flag false (full width), hide sets it true (narrow), toggle flips
		// it, and other commands change nothing.
		if (sourceFrame == this) {
			if ("secondListCommand".equals(name)) {
				this.onLeaveSecondList();
				return true;
			} else if ("sidebar".equals(name)) {
				Boolean visible = null;
				if (channelCommand.equals("show")) {
					visible = false;
				} else if (channelCommand.equals("hide")) {
					visible = true;
				} else if (channelCommand.equals("toggle")) {
					visible = !this.sideBarVisible;
				}
				if (visible != null) {
					this.setSideBarVisible(visible);
				}
				return true;
			}
		}
		return false;
	}

	public boolean isSideBarVisible() {
		return this.sideBarVisible;
	}

	public void setSideBarVisible(boolean visible) {
		// Equal values do nothing, so SIDEBAR_MINIMIZED fires only on a real change.
		if (this.sideBarVisible != visible) {
			this.sideBarVisible = visible;
			this.applySideBarState();
		}
	}

	/**
	 * Applies sideBarVisible to the side bar.
	 */
	private final void applySideBarState() {
		try {
			// Runs on the event thread under the tree lock. True gives the side bar 48 px and
			// false 220 px. The head markup is rebuilt for that width, the tree is revalidated,
			// and SIDEBAR_MINIMIZED fires with the negated new value as its old value. Input focus
			// returns only if this window is focused.
			AppletUtils.runOnEdt(() -> {
				synchronized (this.getTreeLock()) {
					this.rootLayout.setConstraints(this.sideBarArea, new Object[]{Orientation.Horizontal,
							this.sideBarVisible ? SIDEBAR_MINIMIZED_WIDTH : SIDEBAR_WIDTH});
					this.updateSideBarHead();
					this.rootLayout.revalidate();
					ImageLoader.eventBus.firePropertyChange(
							new PropertyChangeEvent(this, "SIDEBAR_MINIMIZED", !this.sideBarVisible, this.sideBarVisible));
					if (this.isFocused()) {
						this.requestInputFocus();
					}
				}
			});
		} catch (final GuardedException e) {
			// ignore
		}
	}

	@Override
	public void onConnectionChanged(final boolean connected) {
		// The header's icons depend on the channel state, so they are rebuilt on any connection
		// change.
		this.updateChannelHeader();
	}

	@Override
	public void addTab(final TextLabel2 tab) {
		// Wraps the tab in a cacheable header box of its preferred size. It then inserts the tab
		// before the first tab with a larger index, or at the end when there is none; equal
		// indices go after the existing ones.
		final Dimension size = tab.getPreferredSize();
		final ZoomPanel headerBox = new ZoomPanel(LayoutType.CHANNEL_HEADER.getLayer(), this.imageLoader,
				"headerBox" + tab.getIndex(), size.width, size.height, tab);
		headerBox.setPreferredSize(size.width, size.height);
		headerBox.setCacheable(true);
		this.stage.addSprite(headerBox);
		TextLabel2 next = null;
		int i;
		synchronized (this.tabList) {
			// Example: with indices [1, 3], a new tab with index 2 stops at position 1, next is
			// the tab with index 3, and the list becomes [1, 2, 3].
			for (i = 0; i < this.tabList.size(); i++) {
				if (this.tabList.get(i).getIndex() > tab.getIndex()) {
					next = this.tabList.get(i);
					break;
				}
			}
			this.tabList.add(i, tab);
			this.headerBarsLayout.add(headerBox, Orientation.Vertical, "FIX_PREFERRED_SIZE", "INSERT_BEFORE", next);
		}
		this.chatInputLayout.revalidate();
	}

	@Override
	public void updateWebviews() {
		// Closes every frame that is still open.
		for (ComponentHolder frame : this.webviewFrames) {
			if (!frame.isClosed()) {
				frame.close();
			}
		}

	}

	@Override
	public void removeWebview(final ComponentHolder frame) {
		// Schedules the removal on the event thread; GuardedException is swallowed at both levels.
		try {
			AppletUtils.runOnEdt(() -> {
				try {
					this.removeChannelFrame(frame);
				} catch (final GuardedException e) {
					// ignore
				}
			});
		} catch (final GuardedException e) {
			// ignore
		}
	}

	public synchronized void removeChannelFrame(final ComponentHolder frame) {
		// A Swing frame is taken out of contentPanel and matched in the layouts through a
		// LayoutableComponent for its component. A background frame is matched through its stage
		// overlay sprite, which is detached.
		this.webviewFrames.remove(frame);
		final ShapeTarget layoutElement;
		if (!this.isBackgroundFrame(frame)) {
			final Component component = frame.getComponent();
			layoutElement = new LayoutableComponent(component);
			this.contentPanel.remove(component);
		} else {
			WebOverlay overlay = (WebOverlay) this.stage.takeByName("webview:" + frame.getId());
			// No overlay sprite means nothing was placed, so the layouts are left alone.
			if (overlay == null) {
				return;
			}
			layoutElement = overlay;
			overlay.detach();
		}
		// Top bar, header bar and side bar frames leave their own layouts. Any other view type is
		// removed from chatLayout.
		final ViewType mode = frame.getViewType();
		if (mode == ViewType.TOPBAR) {
			this.webviewTopLayout.remove(layoutElement);
			this.webviewTopLayout.revalidate();
		} else if (mode == ViewType.HEADERBAR) {
			this.webviewHeaderLayout.remove(layoutElement);
			this.webviewHeaderLayout.revalidate();
		} else if (mode == ViewType.SIDEBAR) {
			this.sideBarCenterLayout.remove(layoutElement);
			this.sideBarCenterLayout.revalidate();
			// Clears the active side bar frame only if it is this one.
			if (this.activeSideBarFrame == frame) {
				this.activeSideBarFrame = null;
			}
		} else {
			this.chatLayout.remove(layoutElement);
			this.chatLayout.revalidate();
		}
		this.stage.repaint();
	}

	@Override
	public synchronized void addChannelFrame(final ComponentHolder frame) {
		try {
			AppletUtils.runOnEdt(() -> {
				// Removes the frame first, so adding it again does not place it twice.
				this.removeChannelFrame(frame);
				this.webviewFrames.add(frame);
				ShapeTarget webview;
				if (!this.isBackgroundFrame(frame)) {
					final Component component = frame.getComponent();
					this.contentPanel.add(component, 0);
					component.setVisible(true);
					webview = new LayoutableComponent(component);
				} else {
					final String groupName = "webviews";
					// The webviews group sprite is created only once and shared by all background
					// overlays.
					if (this.stage.getSprite(groupName) == null) {
						final Sprite videoGroup = this.stage.createItem(groupName);
						videoGroup.addStep(new Keyframe(0, 0));
					}
					final Component comp = frame.getComponent();
					final WebOverlay overlay = new WebOverlay(LayoutType.WEBVIEW.getLayer(), this.stage, frame,
							comp.getWidth(),
							comp.getHeight());
					overlay.setLookupName(groupName);
					overlay.setParent(this.stage);
					overlay.setSelected(true);
					this.stage.addSprite(overlay);
					// When the web component's size changes, the overlay's hit area follows it and
					// the scene is redrawn.
					frame.changeSupport.addPropertyChangeListener(event -> {
						try {
							final ComponentHolder source = (ComponentHolder) event.getSource();
							final String property = event.getPropertyName();
							if ("size".equals(property)) {
								final Component webComp = source.getComponent();
								overlay.hitTestBorder(webComp.getWidth(), webComp.getHeight());
								overlay.invalidateScene();
							}
						} catch (final GuardedException e) {
							// ignore
						}
					});
					webview = overlay;
				}
				// A disposed frame takes itself out through removeWebview.
				frame.changeSupport.addPropertyChangeListener(event -> {
					final ComponentHolder source = (ComponentHolder) event.getSource();
					final String property = event.getPropertyName();
					if ("disposed".equals(property)) {
						this.removeWebview(source);
					}
				});
				// ADS_SIDEBAR and background frames reach no layout here; background frames exist
				// only as stage sprites.
				final ViewType mode = frame.getViewType();
				if (mode == ViewType.TOPBAR) {
					this.webviewTopLayout.add(webview, Orientation.Vertical, "FIX_PREFERRED_SIZE");
					this.webviewTopLayout.revalidate();
				} else if (mode == ViewType.HEADERBAR) {
					this.webviewHeaderLayout.add(webview, Orientation.Vertical, "FIX_PREFERRED_SIZE");
					this.webviewHeaderLayout.revalidate();
				} else if (mode == ViewType.OVERLAY) {
					final Anchor2 anchor = frame.getAnchor();
					// Example: a top-right anchor gets Insets(10, -10, -10, 10) from
					// computeInsets, and the view is clipped to chatLayout.
					this.chatLayout.add(webview, anchor, this.computeInsets(anchor, 10), "FIX_PREFERRED_SIZE",
							"CLIP_TO", this.chatLayout);
					this.chatLayout.revalidate();
				} else if (mode == ViewType.SIDEBAR) {
					// Only one side bar frame is kept: the previous one is closed before the new
					// one takes the center area.
					if (this.activeSideBarFrame != frame) {
						if (this.activeSideBarFrame != null) {
							this.activeSideBarFrame.close();
						}
						this.activeSideBarFrame = frame;
						this.sideBarCenterLayout.add(webview, Orientation.Vertical, "w1");
						this.sideBarCenterLayout.revalidate();
					}
				} else if (mode == ViewType.ADS_SIDEBAR) {
				}
				this.stage.repaint();
				ImageLoader.notifyFrameChanged(this);
			});
		} catch (final GuardedException e) {
			// ignore
		}
	}

	private final boolean isBackgroundFrame(ComponentHolder frame) {
		// Background and corner-background frames are shown as stage overlay sprites instead of
		// Swing children.
		return frame.getViewType() == ViewType.BACKGROUND || frame.getViewType() == ViewType.BG_CORNER;
	}

	@Override
	public void removeTab(final TextLabel2 tab) {
		synchronized (this.tabList) {
			// Tabs not in the list are ignored. Otherwise the header box whose view is this tab
			// leaves both the layout and the stage.
			if (!this.tabList.remove(tab)) {
				return;
			}
			for (Object childObj : this.headerBarsLayout.getVerticalChildren()) {
				ZoomPanel child = (ZoomPanel) childObj;
				if (child.getView() == tab) {
					this.headerBarsLayout.remove(child);
					this.stage.removeSprite(child);
					break;
				}
			}
		}
		this.chatInputLayout.doLayout();
	}

	@Override
	public void onLeave(final boolean networkEvent) {
		super.onLeave(networkEvent);
		// Unregisters the second list's config listener stored on its group sprite, then removes
		// the sprites under that name and empties the second list layout.
		final Sprite second = this.stage.getSprite(SECOND_LIST_GROUP);
		if (second != null) {
			final PropertyListener configListener = (PropertyListener) second.getProperty("listener");
			if (configListener != null) {
				ImageLoader.eventBus.removeListenerAndProxies(configListener);
			}
		}
		this.stage.removeByName(SECOND_LIST_GROUP);
		this.secondListLayout.clear();
		this.secondListButton = null;
		this.rootLayout.revalidate();
	}

	@Override
	public void setHeaderText(final String s) {
		super.setHeaderText(s);
		// Rebuilds the second list button as markup that escapes the text and calls the
		// secondListCommand callback handled in promptUser.
		if (this.secondListButton != null) {
			this.secondListButton.getView().setText(
					("°>{paddingLeft}8<>CENTER<13>{button}  " + TextUtils.escapeSpecialChars(s) + "  ||call|"
							+ "/secondListCommand"
							+ ("|color|")
							+ this.getStyleName() + "<°"),
					true);
		}
	}

	/* Second List */

	@Override
	public void initSecondList(final Hashtable map) {
		// Creates the second list group, its 30 px button and a scaled pane for the second nick
		// list with a sprite scroll bar. A config listener restyles the borders for events from
		// this panel.
		super.initSecondList(map);
		// Create second list
		final Sprite secondListWidget = this.stage.createItem(SECOND_LIST_GROUP);
		secondListWidget.addStep(new Keyframe(0, 0));
		this.secondListButton = new ZoomPanel(LayoutType.NICKLIST.getLayer(), this.imageLoader, "secondListBtn", 10,
				30, false, 10, 100, true, false);
		this.secondListButton.setLookupName(SECOND_LIST_GROUP);
		this.secondListButton.setCacheable(true);
		this.stage.addSprite(this.secondListButton);
		this.secondListLayout.add(this.secondListButton, Orientation.Vertical, 30);
		final TextLabel2 buttonHeadView = this.secondListButton.getView();
		buttonHeadView.setMouseable(false);
		buttonHeadView.setWrapping(false);
		buttonHeadView.setOwner(this);
		buttonHeadView.setBorders(true, false, false, false);
		buttonHeadView.setBorderColor(this.getBorderColor());
		this.setHeaderText(this.switchListButton.getLabel());
		// Create nick list
		final HyperList hyperlist = this.nickLists[1];
		hyperlist.setRepaintComponent(this.stage);
		hyperlist.setVisible(true);
		hyperlist.setOpaque(true);
		hyperlist.listPanel.setBackground(Color.WHITE);
		final int nicklistLayer = LayoutType.NICKLIST.getLayer();
		final ScaledComponentPane liComp = new ScaledComponentPane(nicklistLayer, this.stage, "secondList", 200, this.stage.getHeight(),
				hyperlist.listPanel);
		liComp.setLookupName(SECOND_LIST_GROUP);
		liComp.setTrackMouse(true);
		liComp.setPreferredSize(hyperlist.getPreferredSize().width, hyperlist.getPreferredSize().height);
		this.stage.addSprite(liComp);
		hyperlist.setBorderModern(true);
		hyperlist.setBorders(true, true, false, false);
		hyperlist.setBorderColor(this.getBorderColor());
		hyperlist.setFontName(this.getFontName());
		final TextLabel2 buttonView = buttonHeadView;
		final PropertyListener configListener = new PropertyListener(this) {
			@Override
			public void propertyChange(final PropertyChangeEvent propertychangeevent) {
				if (ChatRoomPanel.this == propertychangeevent.getSource()) {
					buttonView.setBorderColor(ChatRoomPanel.this.getBorderColor());
					hyperlist.setBorderColor(ChatRoomPanel.this.getBorderColor());
				}
			}
		};
		ImageLoader.eventBus.addPropertyChangeListener("CHANNEL_CONFIG", configListener);
		// Stored on the group sprite so that onLeave can find and unregister it.
		secondListWidget.setProperty("listener", configListener);
		final JScrollBar vsb = hyperlist.scrollPane.getScrollBar();
		final ScrollBarPanel scrollBar = new ScrollBarPanel("secondListScrollbar", 100, 100, liComp, vsb, this.stage);
		this.stage.addSprite(scrollBar);
		this.secondListLayout.add(scrollBar, Orientation.Vertical, "w1");
		this.secondListLayout.revalidate();
	}

	public void initTopBar() {
		// Adds the top bar once, first in headerBarLayout, keeping its preferred height.
		if (this.topBar == null) {
			final Widget2 bar = new Widget2() {
				@Override
				public boolean containsRect(final int left, final int top, final int width, final int height) {
					// Each hit test also brings the height back in line with the current width.
					final boolean result = super.containsRect(left, top, width, height);
					this.adjustHeight();
					return result;
				}

				@Override
				public boolean hitTestBorder(final int width, final int height) {
					final boolean result = super.hitTestBorder(width, height);
					this.adjustHeight();
					return result;

				}

				@Override
				public boolean containsPoint(final int x, final int y) {
					try {
						final boolean result = super.containsPoint(x, y);
						this.adjustHeight();
						return result;
					} catch (final GuardedException ex) {
						return false;
					}
				}

				/** Keeps the height at 30% of the width. */
				private final void adjustHeight() {
					// Example: a width of 500 gives a height of 150; the dimension is set only
					// when the preferred height differs.
					final int width = this.getWidgetWidth();
					final int headerHeight = width * 3 / 10;
					final Dimension size = this.getPreferredSize();
					if (size == null || headerHeight != size.height) {
						this.setDimension(width, headerHeight);
					}
				}
			};
			this.topBar = bar;
			this.headerBarLayout.add(this.topBar, Orientation.Vertical, "INSERT_FIRST",
					"FIX_PREFERRED_SIZE");
			this.headerBarLayout.revalidate();
		}
	}

	public void removeTopBar() {
		if (this.topBar != null) {
			this.headerBarLayout.remove(this.topBar);
			this.headerBarLayout.revalidate();
			this.topBar = null;
		}
	}

	public void addToInputBar(final Component component, final Object... placementParams) {
		final List<Object> actualParams;
		// The component is placed first in the input container, but its layout entry goes first
		// into headerBarLayout. Caller parameters are appended after the default constraints.
		this.getInputContainer().add(component, 0);
		actualParams = new ArrayList<>();
		Collections.addAll(actualParams, Orientation.Vertical, "INSERT_FIRST", "FIX_PREFERRED_SIZE");
		Collections.addAll(actualParams, placementParams);
		this.headerBarLayout.add(new LayoutableComponent(component), actualParams.toArray());
		this.headerBarLayout.revalidate();
	}

	public void removeFromInputBar(final Component component) {
		// Removes the component from the input container and from headerBarLayout.
		this.getInputContainer().remove(component);
		this.headerBarLayout.remove(new LayoutableComponent(component));
		this.headerBarLayout.revalidate();
	}

	@Override
	public void addComponents(final Component[] components) {
		// Each component goes to index 0, the top of contentPanel's z-order. Text labels get the
		// panel font first.
		for (Component component : components) {
			if (component instanceof TextLabel2) {
				((TextLabel2) component).setFontName(ChatRoomPanel.this.getFontName());
			}
			this.contentPanel.add(component, 0);
		}
	}

	@Override
	public void registerFactory(Component component, final ComponentHost.ComponentFactory placement) {
		try {
			this.contentPanel.add(component, 0);
		} catch (final GuardedException e) {
			// ignore
		}
	}

	@Override
	public void removeComponents(final Component[] components) {
		// The stage drops the components before contentPanel does.
		this.stage.removeComponents(components);
		for (Component component : components) {
			this.contentPanel.remove(component);
		}
	}

	@Override
	public java.awt.Rectangle getChildArea(final boolean sidebar) {
		// Returns the content bounds whatever the flag says.
		return this.getContentBounds();
	}

	@Override
	public Rectangle getContentBounds() {
		// The inner size loses BAR_HEIGHT, and when a top bar exists, the area starts below the
		// top bar plus the header bar. Example: inner 800x600 gives height 550; a 90 px top bar
		// sets y to 146 and height to 404.
		final Rectangle bounds = new Rectangle(this.getInnerSize());
		bounds.height -= BAR_HEIGHT;
		if (this.topBar != null) {
			bounds.y = this.topBar.getWidgetHeight() + HEADER_BAR_HEIGHT;
			bounds.height -= bounds.y;
		}
		return bounds;
	}

	public Dimension getInnerSize() {
		// Returns the window size minus its insets.
		final Dimension size = this.getSize();
		final Insets insets = this.getInsets();
		size.height -= insets.top + insets.bottom;
		size.width -= insets.left + insets.right;
		return size;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		super.propertyChange(event);
		// Client config updates count only when their source is the image loader. They reload
		// config and both markups, and they close a messenger side bar frame when the messenger is
		// no longer allowed.
		if ("UPDATE_CLIENT_CONFIG".equals(event.getPropertyName()) && event.getSource() == this.imageLoader) {
			this.reloadClientConfig();
			this.updateChannelHeader();
			this.updateSideBarHead();
			if (!this.imageLoader.getFeatures().isMessengerAllowed()
					&& MessengerManager.isMessengerWindow(this.activeSideBarFrame)) {
				this.activeSideBarFrame.close();
			}
		} else if ("SIDEBAR_MINIMIZED_INIT".equals(event.getPropertyName())) {
			this.setSideBarVisible((Boolean) event.getNewValue());
		} else if ("AUCTION_ENABLED".equals(event.getPropertyName())) {
			this.refreshAuction();
		} else if ("PHOTO_MOD_COUNT".equals(event.getPropertyName())) {
			// Photo changes are handled only when the event's source is this user's own nickname.
			if (this.imageLoader.getNickname().equals(event.getSource())) {
				this.updateChannelHeader();
				this.updateSideBarHead();
			}
		} else if ("OWN_AUTHENTICITY".equals(event.getPropertyName())) {
			this.updateSideBarHead();
		}
	}

	@Nonnull
	public SpriteCanvas getGroupFrame() {
		// These getters return the same stage.
		return this.stage;
	}

	@Override
	public SpriteCanvas getPanel() {
		return this.stage;
	}

	@Override
	public SpriteCanvas getGamePanel() {
		return this.stage;
	}

	public void refreshAuction() {
		this.updateSideBarHead();
	}

	@Override
	public void revalidate() {
		try {
			// Revalidation is sent to the layout tree instead of the AWT hierarchy.
			this.rootLayout.revalidate();
		} catch (final GuardedException e) {
			// ignore
		}
	}

	public Color getForegroundColor() {
		return this.foregroundColor;
	}

	public Color getAccentColor() {
		return this.accentColor;
	}

	public Color getBorderColor() {
		return this.borderColor;
	}

	public Color getPanelColor() {
		return this.panelColor;
	}

	private final synchronized void updateColors() {
		// A channel background luma below 165 gives white foreground and border; otherwise both
		// are a gray of (80, 80, 80). The accent is derived from the foreground, and the panel
		// color is the channel background itself, which also becomes the stage background.
		final boolean lightBackground = AppletUtils.luma(this.candleUpdater.getChannelBackground()) < 165;
		final Color darkColor = new Color(80, 80, 80);
		this.foregroundColor = lightBackground ? WHITE_COLOR : darkColor;
		this.accentColor = AppletUtils.toggleRed(this.foregroundColor);
		this.borderColor = lightBackground ? WHITE_COLOR : darkColor;
		this.panelColor = this.candleUpdater.getChannelBackground();
		this.candleUpdater.setBorderColor(this.borderColor);
		this.stage.setBackground(this.panelColor);
	}

	@Override
	public void applyChannelStyle(final TextLabel2 label) {
		try {
			// Colors are computed on first use if updateColors has not run yet.
			if (this.foregroundColor == null) {
				this.updateColors();
			}
			label.setTextColor(this.getForegroundColor());
			label.setAccentColor(this.getAccentColor());
			label.setBorderColor(this.getBorderColor());
			label.setBackgroundColor(this.getPanelColor());
			label.setLinkColor(this.candleUpdater.getLinkColor());
			label.setHighlightColor(this.candleUpdater.getHighlightColor());
			label.setSelectionColor(this.candleUpdater.getSelectionColor());
			label.setFontName(this.getFontName());
			// A background luma below 50 selects the clearWhite button style, otherwise
			// clearBlack.
			this.styleName = AppletUtils.luma(this.candleUpdater.getChannelBackground()) < 50 ? "clearWhite"
					: "clearBlack";
			this.rootLayout.applyStyle(label);
			this.contentPanel.setBackground(this.getPanelColor());
			this.setBackground(this.getPanelColor());
			this.getContentPane().setBackground(this.getPanelColor());
			// Once initialized, each header tab copies this label's style.
			if (this.isInitialized() && !this.tabs.isEmpty()) {
				for (TextLabel2 tab : this.tabs.values()) {
					tab.copyStyleFrom(label);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getStyleName() {
		return this.styleName;
	}

	private final String getFontName() {
		// The font name is fixed, whatever the channel config says.
		return "arial";
	}

	@Override
	public void setSize(final Dimension size) {
		try {
			// GuardedException from resizing is swallowed.
			super.setSize(size);
		} catch (final GuardedException e) {
			// ignore
		}
	}

	@Override
	public void setSize(final int width, final int height) {
		try {
			super.setSize(width, height);
		} catch (final GuardedException e) {
			// ignore
		}
	}

	@Override
	public void onRefresh() {
		this.updateChannelHeader();
	}

	@Override
	public void show() {
		// Every hook is asked, because the non-short-circuit OR calls each one. The window is
		// shown normally only if none of them took over.
		boolean add = false;
		for (ImageLoader.ShowInterceptor hook : this.pluginHooks) {
			add |= hook.intercept(this);
		}
		if (!add) {
			super.show();
		}
	}

	private final Insets computeInsets(final Anchor2 position, final int distance) {
		try {
			// Top and left anchors get +distance, centered axes 0, and bottom or right anchors
			// -distance; the opposite sides get the negated values. Example: with distance 10, a
			// bottom-left anchor gives Insets(-10, 10, 10, -10).
			final int top = !position.isTop() ? !position.isVerticalCenter() ? -distance : 0 : distance;
			final int left = !position.isLeft() ? !position.isHorizontalCenter() ? -distance : 0 : distance;
			return new Insets(top, left, -top, -left);
		} catch (final GuardedException e) {
			return null;
		}
	}

	@Override
	public void repaint() {
		try {
			// With forceRepaint set, each repaint variant repaints the whole stage and ignores any
			// region or delay.
			if (this.forceRepaint) {
				this.stage.repaint();
			} else {
				super.repaint();
			}
		} catch (final GuardedException e) {
			// ignore
		}
	}

	@Override
	public void repaint(final int x, final int y, final int width, final int height) {
		if (this.forceRepaint) {
			this.stage.repaint();
		} else {
			super.repaint(x, y, width, height);
		}
	}

	@Override
	public void repaint(final long tm) {
		if (this.forceRepaint) {
			this.stage.repaint();
		} else {
			super.repaint(tm);
		}
	}

	@Override
	public void repaint(final long tm, final int x, final int y, final int width, final int height) {
		if (this.forceRepaint) {
			this.stage.repaint();
		} else {
			super.repaint(tm, x, y, width, height);
		}
	}

	@Override
	public boolean handleMessage(final ConfigNode msg) {
		try {
			// Header bar messages put or remove a header text tab by string id. The byte index
			// sets the tab's order and the height its preferred size. Other messages go to the
			// superclass; GuardedException makes the method return false.
			if (msg.isType("SET_HEADERBAR_TEXT")) {
				final String textId = msg.getString("STRING_ID");
				final String text = msg.getString("TEXT");
				final byte byteIndex = msg.getByte("BYTE_INDEX");
				this.putHeaderText(textId, text, byteIndex, msg.getInt("HEIGHT"));
				return true;
			}
			if (msg.isType("HIDE_HEADERBAR_TEXT")) {
				final String textId = msg.getString("STRING_ID");
				this.removeHeaderText(textId);
				return true;
			}
			return super.handleMessage(msg);
		} catch (final GuardedException e) {
			return false;
		}
	}

	public void onNotificationRemoved() {
		try {
			// Drops that notification's header tab and rebuilds the channel header.
			this.removeHeaderText("idMyChannelNotification");
			this.updateChannelHeader();
		} catch (final GuardedException e) {
			// ignore
		}
	}

	private final void removeHeaderText(final String headerId) {
		// Unknown ids are ignored.
		final TextLabel2 tab = this.tabs.get(headerId);
		if (tab != null) {
			this.removeTab(tab);
		}
	}

	private final void putHeaderText(final String headerId, final String text, final int index, final int height) {
		TextLabel2 tab;
		// Reuses the label already stored for this id, or creates a non-interactive, non-scrolling
		// label with a right border. Index, height and text are updated either way, but the label
		// is added to the layout only when tabList does not hold it, so a known tab keeps its
		// position even if its index changes.
		if (this.tabs.containsKey(headerId)) {
			tab = this.tabs.get(headerId);
		} else {
			tab = new TextLabel2(this.imageLoader, 1000, 10000, true, true, false);
			tab.setOwner(this);
			tab.setMouseable(false);
			tab.disableScrolling();
			tab.setMargin(3);
			tab.setBorders(false, false, false, true);
			this.tabs.put(headerId, tab);
		}
		tab.setIndex(index);
		tab.setPreferredSize(new Dimension(100, height));
		tab.setText(text, false);
		if (!this.tabList.contains(tab)) {
			this.addTab(tab);
		}
	}
}

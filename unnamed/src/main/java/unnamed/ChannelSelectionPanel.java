/*
 * Shows a channel picker as sprites on a sprite canvas: a tinted backdrop, a centred titled panel,
 * a close button, and the channel list with its scrollbar, each placed relative to the one before
 * it by lookup name. The constructor builds and queues all sprites and subscribes to two
 * application properties, and dispose undoes these steps. The list is filled from the
 * application's channel data and reloaded when the CHANNEL_LIST property fires. Resizes and
 * background paints both go through updateLayout, which sizes the backdrop and shrinks the panel
 * on small canvases. Clicks on the list become '/go' lines passed to the client window, or an
 * 'r'-prefixed command sent through the application.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Set;
import java.util.WeakHashMap;

public class ChannelSelectionPanel
extends ChatComponent
implements ImageObserver,
PropertyChangeListener {
  private static final int DEFAULT_WIDTH = 550;
  private static final int DEFAULT_HEIGHT = 380;
  private static final Color BACKGROUND_COLOR = new Color(150, 150, 150, 200);
  private static final String BACKGROUND_KEY = "CHANNEL_SELECTION_BACKGROUND";
  private static final String CATEGORIES_KEY = "CHANNEL_SELECTION_CATEGORIES";
  private static final String CHANNEL_LIST_KEY = "CHANNEL_SELECTION_CHANNEL_LIST";
  private static final String CLOSE_KEY = "CHANNEL_SELECTION_CLOSE";
  public static final String PANEL_NAME = "ChannelSelection";
  /**
   * Weak-keyed set: an image leaves it once nothing else refers to it, so the set does not keep
   * images alive.
   */
  private Set<Image> pendingImages = Collections.newSetFromMap(new WeakHashMap<>());
  private final Object lock = new Object();
  /**
   * Last canvas size seen by updateLayout. Both start at 100, which also sizes the backdrop built
   * in the constructor.
   */
  private int width = 100;
  private int height = 100;
  private HyperList channelList;
  /**
   * The canvas that holds every sprite: the panel's own canvas, or the chat room's group frame
   * when the client is a chat room.
   */
  private SpriteCanvas canvas2;

  /**
   * Prefers canvas2, so callers reach the canvas that actually holds the sprites. A
   * PanelException2 from the superclass yields null.
   */
  @Override
  public SpriteCanvas getCanvas() {
    try {
      return this.canvas2 != null ? this.canvas2 : super.getCanvas();
    } catch (PanelException2 e) {
      return null;
    }
  }

  public ChannelSelectionPanel(AppContext2 ac, MainWindow mw, Container ct, String text) {
    this(ac, mw, ct, text, true);
  }

  public ChannelSelectionPanel(AppContext2 appContext2, MainWindow client, Container container, String text, boolean opaqueBackground) {
    super(client, appContext2, container, new Hashtable(), 100000);
    Button2.setResourceLoader(appContext2);
    // The settings below go to the panel's own canvas. If canvas2 is then swapped for a chat
    // room's group frame, they are not repeated on that frame.
    this.canvas2 = this.canvas;
    this.canvas2.setActiveFilter(new SpriteCanvas.MouseWheelFilter());
    this.canvas2.setLocked(true);
    this.canvas2.setFocusable(false);
    this.canvas2.setTrackingEnabled(false);
    this.canvas2.setLineCount(this.count());
    // inside a chat room the panel is drawn on the room's own canvas
    if (client instanceof ChatRoomPanel) {
      ChatRoomPanel chatRoomPanel = (ChatRoomPanel)client;
      chatRoomPanel.hideInputArea();
      this.canvas2 = chatRoomPanel.getGroupFrame();
    }
    this.canvas2.addRenderer(this);
    this.canvas2.addListener(this);
    Cursor cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    // Sprite ids count up from this layout id: the backdrop, categories panel, close button, list
    // pane and scrollbar pane take it plus 0 to 4.
    int spriteId = LayoutType.CHANNEL_SELECTION.getId();
    // With opaqueBackground false the backdrop has alpha 0, so it is invisible but still present
    // and still anchors the panel.
    Color color = opaqueBackground ? BACKGROUND_COLOR : new Color(150, 150, 150, 0);
    String backgroundKey = "CHANNEL_SELECTION_BACKGROUND";
    int boxWidth = this.width;
    int boxHeight = this.height;
    ColorBox2 background = new ColorBox2(spriteId, backgroundKey, color, boxWidth, boxHeight);
    // Carries the same string that actionPerformed treats as the close command.
    background.setUserData("CHANNEL_SELECTION_CLOSE");
    background.setAnchor(Anchor2.TOP_LEFT);
    background.addStep(new Keyframe(0, 0));
    this.canvas2.queueSprite(background);
    // Fixed 550x380 panel, centred on the backdrop through its lookup name. updateLayout later
    // scales it through CATEGORIES_KEY.
    ZoomPanel categoryPanel = new ZoomPanel(++spriteId, appContext2, "CHANNEL_SELECTION_CATEGORIES", 550, 380, false, 100, 5000, true, false);
    categoryPanel.setFitHeight(true);
    categoryPanel.setLookupName("CHANNEL_SELECTION_BACKGROUND");
    categoryPanel.setAnchor(Anchor2.CENTER);
    categoryPanel.setParentAnchor(Anchor2.CENTER);
    categoryPanel.addStep(new Keyframe(0, 0));
    categoryPanel.setScaleDisabled(true);
    TextLabel2 view = categoryPanel.getView();
    view.setFontSize(12.0f);
    view.setText(text);
    this.canvas2.queueSprite(categoryPanel);
    AnimatedImage closeImage = appContext2.loadImage("pics/selection/close-button.png", this.canvas2);
    AnimatedImage closeHoverImage = appContext2.loadImage("pics/selection/close-button_hover.png", this.canvas2);
    HoverImage hoverImage = new HoverImage(++spriteId, "CHANNEL_SELECTION_CLOSE", closeImage, closeHoverImage, closeHoverImage, "CHANNEL_SELECTION_CLOSE");
    hoverImage.setLookupName("CHANNEL_SELECTION_CATEGORIES");
    hoverImage.setAnchor(Anchor2.TOP_RIGHT);
    hoverImage.setParentAnchor(Anchor2.TOP_RIGHT);
    // Offset by -10 and 10 from the panel's top-right corner, the anchor point shared by the
    // button and the panel.
    hoverImage.addStep(new Keyframe(-10, 10));
    hoverImage.setCursor(cursor);
    this.canvas2.queueSprite(hoverImage);
    this.channelList = new HyperList(appContext2, this, 1, Color.WHITE, true, true, true, false);
    this.channelList.setLoadingText("Liste wird geladen...");
    this.channelList.setRepaintComponent(this.canvas2);
    this.channelList.setVisible(true);
    int listWidth = 350;
    int listHeight = 190;
    this.channelList.setOpaque(true);
    this.channelList.forceSize(listWidth, listHeight);
    this.channelList.setUseHandCursor(true);
    this.channelList.setHoverBackgroundColor(appContext2.hoverColor);
    this.channelList.setSeparationLineColor(new Color(220, 220, 220));
    this.channelList.setRightAlignExtraInfosEnabled(true);
    this.channelList.setUnderlineOnHoverEnabled(false);
    this.channelList.setAdditionalItemHeight(3);
    this.channelList.setFixDeltaX(-17);
    this.channelList.setBorderTop(true);
    this.channelList.setIconSuffix("pics/layout/icon_usercount.png");
    this.channelList.setIconSuffixHover("pics/layout/icon_usercount_inv.png");
    // The list pane below takes its size from getWidth and getHeight, so these sizes must be set
    // before the pane is built.
    Dimension dimension = new Dimension(listWidth, listHeight);
    this.channelList.setSize(dimension);
    this.channelList.setPreferredSize(dimension);
    // Fills the list before its pane exists. canvas2 is already final at this point, so the
    // repaint reaches the canvas that holds the sprites.
    this.refreshChannelList();
    ScaledComponentPane listPane = new ScaledComponentPane(++spriteId, this.canvas2, "CHANNEL_SELECTION_CHANNEL_LIST", this.channelList.getWidth(), this.channelList.getHeight(), this.channelList.contentPane);
    listPane.setLookupName("CHANNEL_SELECTION_CATEGORIES");
    listPane.setAnchor(Anchor2.BOTTOM_LEFT);
    listPane.setParentAnchor(Anchor2.BOTTOM_LEFT);
    listPane.addStep(new Keyframe(25, -25));
    listPane.setCursor(cursor);
    this.canvas2.queueSprite(listPane);
    // Wheel events over the list pane are routed to the list's scrollbar component.
    listPane.setEventListener(new ScrollWheelHandler<>(this.channelList.scrollBar.getComponent(), this.canvas2));
    Component scrollbar = this.channelList.scrollBar.getComponent();
    // Scrollbar pane, 20 wide and as tall as the list, with its left edge pinned to the list
    // pane's right edge.
    ScaledComponentPane scrollbarPane = new ScaledComponentPane(++spriteId, this.canvas2, "channelListScrollbar", 20, listHeight, scrollbar);
    scrollbarPane.setLookupName("CHANNEL_SELECTION_CHANNEL_LIST");
    scrollbarPane.setAnchor(Anchor2.LEFT);
    scrollbarPane.setParentAnchor(Anchor2.RIGHT);
    scrollbarPane.addStep(new Keyframe(0, 0));
    this.canvas2.queueSprite(scrollbarPane);
    this.canvas2.flushQueue();
    // Both listeners stay registered until dispose removes them.
    AppContext2.propertyChanges.addPropertyChangeListener("CHANNEL_LIST", this);
    AppContext2.propertyChanges.addPropertyChangeListener("CHANNEL_LIST_HOVER_COLOR", this);
  }

  /**
   * Copies the application's current channel data into the list and repaints. It runs once from
   * the constructor and again on each CHANNEL_LIST change. If host is not an AppContext2, the cast
   * throws ClassCastException.
   */
  private final void refreshChannelList() {
    HyperList hyperList = this.channelList;
    AppContext2 appContext2 = (AppContext2)this.host;
    hyperList.copyFrom(appContext2.channelData);
    this.canvas2.repaint();
  }

  /**
   * Replaces the categories panel's text and does nothing if that sprite or its view is absent. A
   * sprite under that key that is not a ZoomPanel makes the cast throw.
   */
  public void setSearchText(String text) {
    Sprite sprite = this.canvas2.getSprite(CATEGORIES_KEY);
    if (sprite != null) {
      TextLabel2 view = ((ZoomPanel)sprite).getView();
      if (view != null) {
        view.setTextWithFlag(text, false);
      }
    }
  }

  /**
   * Lays out again only when forced or when the canvas size differs from the last one recorded.
   * Both callers here pass false, so repeated paints at one size cost a single comparison.
   */
  private final void updateLayout(boolean force) {
    if (force | (this.height != this.canvas2.getHeight() || this.width != this.canvas2.getWidth())) {
      this.width = this.canvas2.getWidth();
      this.height = this.canvas2.getHeight();
      // Keeps the sprite changes apart from other code that locks lock.
      synchronized (this.lock) {
        ColorBox2 background = (ColorBox2)this.canvas2.getSprite(BACKGROUND_KEY);
        if (background != null) {
          // Passes the full canvas size to the backdrop.
          background.hitTestBorder(this.width, this.height);
        }
        float scale = 1.0f;
        int minWidth = 570;
        int minHeight = 400;
        // shrink the categories panel when the canvas is smaller than 570x400
        if (this.width < minWidth || this.height < minHeight) {
          float widthRatio = (float)this.width / (float)minWidth;
          // For example, a 285x400 canvas gives a width ratio of 0.5 and a height ratio of 1.0, so
          // the scale is 0.5. At 570x400 or larger the scale stays 1.0, so the panel is only ever
          // shrunk, never enlarged.
          scale = Math.min(widthRatio, (float)this.height / minHeight);
        }
        Sprite sprite = this.canvas2.getSprite(CATEGORIES_KEY);
        // Each size change adds a new scale step to the categories sprite.
        sprite.addStep(new ShapeRule(0, scale));
      }
    }
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    try {
      // Masks follow ActionEvent: CTRL 2, SHIFT 1, META 4 and ALT 8, with 0x10 being
      // InputEvent.BUTTON1_MASK.
      boolean ctrlDown = (actionEvent.getModifiers() & 2) != 0;
      boolean shiftDown = (actionEvent.getModifiers() & 1) != 0;
      boolean button1Down = (actionEvent.getModifiers() & 0x10) != 0;
      boolean altDown = (actionEvent.getModifiers() & 8) != 0;
      boolean metaDown = (actionEvent.getModifiers() & 4) != 0;
      AppContext2 appContext2 = (AppContext2)this.host;
      String command = actionEvent.getActionCommand();
      // Close does not return. Execution goes on to the list check and to super.actionPerformed.
      if (CLOSE_KEY.equals(command)) {
        this.dispose();
      }
      if (actionEvent.getSource() == this.channelList) {
        // the first character of the command tells the kind of entry
        char kind = command.charAt(0);
        String name = command.substring(1);
        // For example, the command "lLobby" sends "/go Lobby", or "/go +Lobby" with Ctrl held.
        // Either way the panel then closes.
        if (kind == 'l') {
          if (ctrlDown) {
            MainWindow mainWindow = this.getClient();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder = stringBuilder.append("/go +").append(name);
            mainWindow.askOption(stringBuilder.toString(), false, false);
          } else {
            MainWindow mainWindow = this.getClient();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder = stringBuilder.append("/go ").append(name);
            mainWindow.askOption(stringBuilder.toString(), false, false);
          }
          this.dispose();
        } else if (kind == 'r' || kind == 'R' || kind == 'm' || kind == 'M') {
          // For example, "RChat (12)" gives the name "Chat (12)" with its parenthesis at 5, cut to
          // "Chat", which also drops the space before it.
          int parenIndex = name.indexOf("(");
          if (parenIndex != -1) {
            name = name.substring(0, parenIndex - 1);
          }
          // An empty name returns before super.actionPerformed, so the superclass never sees that
          // event.
          if (name.length() == 0) {
            return;
          }
          // Built as 'r', then the shared commandPrefix, then the bare name.
          appContext2.sendCommand("r" + AppContext2.commandPrefix + name);
        }
      }
      super.actionPerformed(actionEvent);
    } catch (PanelException2 e) {
      return;
    }
  }

  @Override
  public void onResize(int oldWidth, int oldHeight, int newWidth, int newHeight) {
    try {
      this.updateLayout(false);
      return;
    } catch (PanelException2 e) {
      return;
    }
  }

  @Override
  public void paintImage(Graphics graphics, int w, int h, ImageObserver imageObserver) {
  }

  @Override
  public void drawBackground(Graphics graphics, int w, int h, ImageObserver imageObserver) {
    try {
      this.updateLayout(false);
      return;
    } catch (PanelException2 e) {
      return;
    }
  }

  @Override
  public void drawForeground(Graphics graphics, int w, int h, ImageObserver imageObserver) {
  }

  @Override
  public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
    // Each update registers the image with ThreadKiller under this class's name. Once a width or
    // height flag (1 or 2) arrives, the image is removed from pendingImages. Returning false tells
    // the image producer that no further updates are wanted.
    ThreadKiller.registerImage(image, this.getClass().getName());
    if ((infoflags & 3) != 0 && this.pendingImages.remove(image)) return false;
    return false;
  }

  @Override
  public int getWidgetWidth() {
    // The width last recorded by updateLayout, or 100 before the first layout pass.
    return this.width;
  }

  @Override
  public int getWidgetHeight() {
    return this.height;
  }

  @Override
  public String getWidgetName() {
    return PANEL_NAME;
  }

  @Override
  public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    if ("CHANNEL_LIST".equals(propertyChangeEvent.getPropertyName())) {
      this.refreshChannelList();
    } else if ("CHANNEL_LIST_HOVER_COLOR".equals(propertyChangeEvent.getPropertyName())) {
      HyperList hyperList = this.channelList;
      // The event's new value must be a Color, or the cast throws.
      Color color = (Color)propertyChangeEvent.getNewValue();
      hyperList.setHoverBackgroundColor(color);
      this.canvas2.repaint();
    }
  }

  @Override
  public void dispose() {
    // Removes the backdrop sprite by its key, detaches from the canvas and from both properties,
    // and shows again the input area the constructor hid.
    super.dispose();
    this.canvas2.takeByName(BACKGROUND_KEY);
    this.canvas2.removeListener(this);
    this.canvas2.removeRenderer(this);
    AppContext2.propertyChanges.removePropertyChangeListener("CHANNEL_LIST", this);
    AppContext2.propertyChanges.removePropertyChangeListener("CHANNEL_LIST_HOVER_COLOR", this);
    MainWindow window = this.getClient();
    if (window instanceof ChatRoomPanel) {
      ((ChatRoomPanel)window).showInputArea();
    }
  }
}

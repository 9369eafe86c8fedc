package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollBar;

public class ConverterPanel implements CommandHandler, WindowListener, ActionListener, PropertyChangeListener, AdjustmentListener {
   // Sprite keys used on the screen.
   private static final String RECONNECT_BOX_NAME = "reconnectBox";
   private static final String RECONNECT_OVERLAY_KEY = "reconnectOverlay";

   // Images used by the converter panel.
   private static final String START_LEVER_IMAGE = "pics/features/converter/startarm.gif";
   private static final String START_ARM_HOVER_IMAGE = "pics/features/converter/startarm_hover.gif";
   private static final String startArmImagePath = "pics/features/converter/startarm_engaged...alwayscopy.gif";
   private static final String PIPE_START_IMAGE = "pics/features/converter/pipe_start...alwayscopy.gif";
   private static final String PIPE_PROCESSING_IMAGE = "pics/features/converter/pipe_processing.gif";
   private static final String PIPE_OUTPUT_IMAGE = "pics/features/converter/pipe_ouput...alwayscopy.gif";
   private static final String PANEL_BACKGROUND_IMAGE = "pics/features/converter/converter_panelsbg.jpg";
   private static final String STOP_IMAGE = "pics/features/converter/stop.gif";
   private static final String STOP_HOVER_IMAGE = "pics/features/converter/stop_hover.gif";
   private static final String STOP_DISABLED_IMAGE = "pics/features/converter/stop_disabled.gif";
   private static final String INPUT_OUTPUT_BOX_IMAGE = "pics/features/converter/inputoutputbox_cc.gif";
   private static final String START_BLINK_IMAGE = "pics/features/converter/start_blink.gif";

   private static final int LONG_DELAY_MS = 2000;
   private static final int SMALL_GAP = 10;
   private static final int MEDIUM_DELAY_MS = 1000;

   // Command this panel registers itself for.
   private static final String actionDoConvert = "doconvert";

   // Scene group names.
   private static final String middleGroupName = "middleGroup";
   private static final String pipesGroupName = "pipesGroup";
   private static final String tpMachineGroupName = "tpMachineGroup";
   private static final String allName = "all";

   // Text panel keys.
   private static final String tpChosenName = "tpChosen";
   private static final String tpDetailsName = "tpDetails";
   private static final String tpCategoriesName = "tpCategories";
   private static final String tpOverlayName = "tpOverlay";
   private static final String TP_PIPE_NAME = "tpPipe";
   private static final String tpPipe1Name = "tpPipe1";
   private static final String tpPipe2Name = "tpPipe2";
   private static final String tpPipe3Name = "tpPipe3";
   private static final String winLabelName = "winLabel";
   private static final String winLabel1Name = "winLabel1";
   private static final String winLabel2Name = "winLabel2";
   private static final String winLabel3Name = "winLabel3";
   private static final String tpHeaderName = "tpHeader";
   private static final String tpFooterName = "tpFooter";
   private static final String tpTempName = "tpTemp";
   private static final String tpAddName = "tpAdd";
   private static final String tpDirName = "tpDir";
   private static final String tpNrName = "tpNr";

   // Sprite keys.
   private static final String buttonNextStepName = "buttonNextStep";
   private static final String imgLeverName = "imgLever";
   private static final String imgMachineBGName = "imgMachineBG";
   private static final String btnimgPipeName = "btnimgPipe";
   private static final String btnimgPipe1Name = "btnimgPipe1";
   private static final String PIPE2_BUTTON_IMAGE_KEY = "btnimgPipe2";
   private static final String btnimgPipe3Name = "btnimgPipe3";

   // Sprite image keys.
   private static final String imgPipeName = "imgPipe";
   private static final String imgPipe1Name = "imgPipe1";
   private static final String imgPipe2Name = "imgPipe2";
   private static final String imgPipe3Name = "imgPipe3";
   private static final String imgTPBGName = "imgTPBG";
   private static final String imgStartFlashName = "imgStartFlash";

   // Pipe click keys.
   private static final String PIPE1_CLICKED_KEY = "pipe1clicked";
   private static final String PIPE2_CLICKED_KEY = "pipe2clicked";
   private static final String pipe3ClickedName = "pipe3clicked";

   // Overlay keys.
   private static final String SHOW_END_OVERLAY_KEY = "showEndOverlay";
   private static final String COLORBOX_OVERLAY_KEY = "colorboxOverlay";
   private static final Color OVERLAY_COLOR = new Color(0, 0, 0, 128);
   private static final int DEFAULT_OPACITY = 100;

   // Text prefixes.
   private static final String PICS_PREFIX = "pics/";
   private static final String SMILEY_PREFIX = "smi:";

   // Scroll container keys.
   private static final String CLIPPING_GROUP_DETAILS_KEY = "clippinggroupidDetails";
   private static final String CONTENT_GROUP_DETAILS_KEY = "contentgroupidDetails";
   private static final String CONTENT_GROUP_WIN_KEY = "contentgroupidWin";
   private static final String CLIPPING_GROUP_ID_CHOSEN_KEY = "clippinggroupidChosen";
   private static final String CONTENT_GROUP_CHOSEN_KEY = "contentgroupidChosen";

   // Layout constants.
   private static final int ROW_HEIGHT = 50;
   private static final int SCROLL_UNIT = 50;
   private static final int PANEL_MARGIN = 25;
   private static final int LEFT_MARGIN = 30;
   private static final int TOP_MARGIN = 60;
   private static final int BUTTON_HEIGHT = 40;
   private static final int FRAME_WIDTH = 750;
   private static final int FRAME_HEIGHT = 600;
   private static final int TEMP_BOX_WIDTH = 200;
   private static final int INFO_HEIGHT = 40;
   private static final int CHOSEN_VIEW_HEIGHT = 180;

   // Main scene.
   private SpriteCanvas screen;
   private AppContext2 client;
   private JFrame frame;
   private ArrayList<ConfigNode> items2 = new ArrayList<ConfigNode>();
   private ArrayList<ConfigNode> chosenItems = new ArrayList<ConfigNode>();
   private ArrayList<ConfigNode> items = new ArrayList<ConfigNode>();
   private int category = 0;

   private LayoutContainer controller;
   private boolean active = true;
   private static final String LOAD_INDICATOR_IMAGE = "pics/smileybox/load-indicator3...mx_1.my_1.gif"; // loading indicator
   private final Cursor handCursor; // hand cursor
   private JScrollBar detailsScrollBar; // scroll bar of the details list

   private CueControl chosenScrollPane; // scroll control of the chosen panel
   /**
    * Horizontal pipe positions grouped by pipe count: one pipe at 333, two at 233 and 433, three
    * at 230, 330 and 433.
    */
   public int[][] pipePositions = { { 333 }, { 233, 433 }, { 230, 330, 433 } };
   private Image2 loadIndicator;

   private LayoutContainer details;
   private LayoutContainer chosenLayout;
   private static final String CLICK_SOUND = "pics/features/converter/c_click_buttons_converter.wav";
   private static final String CONVERTING_SOUND = "pics/features/converter/c_converting_sound...loop_15.WAV";
   private static final String FAILURE_SOUND = "pics/features/converter/c_failure.wav";
   private static final String SUCCESS_SOUND = "pics/features/converter/c_success.wav";
   private static final String OUT_OF_PIPE_SOUND = "pics/features/converter/c_out_of_pipe.wav";
   private static final String START_BUTTON_SOUND = "pics/features/converter/c_start_button_converter.wav";
   /**
    * Step sizes for amount changes, each ten times the last.
    */
   private static final int[] stepValues = { 1, 10, 100, 1000 };

   private Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
   public String promptText = "Welche deiner Besitztümer möchtest du umwandeln?";
   public String hintText = "Drücke den Starthebel um deine Gegenstände umzuwandeln.";
   public String spacerText = " ";
   private boolean dirty;
   public int panelHeight = 237;
   private boolean connectedFlag = true;
   public int randomNumber = -1;
   private int listCount = 3;
   private static final long joinDelayMs = 3000;
   private static final long leaveDelayMs = 3000;

   private static byte endType = -1;

   public ConverterPanel(AppContext2 client, ConfigNode item) {
      this.client = client;
      this.screen = new SpriteCanvas(client, FRAME_WIDTH, FRAME_HEIGHT, 10000, 10000);
      this.screen.setName("sfConverter");
      // Painting stays off while the scene is assembled; the frame is shown only near the end of
      // the constructor.
      this.screen.setPaintEnabled(false);
      this.screen.setInteractive(true);
      this.screen.setBackground(Color.white);
      this.frame = new FadingFrame();
      this.frame.setLayout(new BorderLayout());
      this.frame.add("Center", this.screen);
      this.frame.setSize(FRAME_WIDTH, FRAME_HEIGHT); // main frame size
      this.frame.setResizable(false);
      this.frame.setTitle("Konverter");
      this.addItem(item);
      this.detailsScrollBar = new JScrollBar();
      // The start type byte from the item decides whether a start dialog is built; a null result
      // skips the overlay at the end of the constructor.
      String overlayMarkup = this.buildDialogMarkup(item.getByte("SFCONVERTER_STARTTYPE"));
      this.loadIndicator = findDialog(LOAD_INDICATOR_IMAGE, this.screen);
      // Predefined cursor 12 is Cursor.HAND_CURSOR.
      this.handCursor = Cursor.getPredefinedCursor(12);
      int categoryIndex = 0;
      this.controller = new LayoutContainer();
      // The "all" group is created first because every later group and panel is attached to it by
      // lookup name, directly or through middleGroup.
      this.screen.createItem(allName).containsPoint(0, 0);
      WidgetHost middleGroup = new WidgetHost(middleGroupName, allName);
      middleGroup.addComponentListener(this.controller);
      middleGroup.setTrackMouse(true);
      middleGroup.hitTestBorder(FRAME_WIDTH, FRAME_HEIGHT);
      middleGroup.containsPoint(0, 0);
      this.screen.addSprite(middleGroup);
      // add header
      ZoomPanel panel = new ZoomPanel(2000, client, tpHeaderName, 697, 50, false, 10, 100, true);
      panel.setAnchor(Anchor2.TOP_LEFT);
      panel.setParentAnchor(Anchor2.TOP_LEFT);
      panel.setLookupName(allName);
      TextLabel2 label = panel.getView();
      label.setText(this.helpButtonMarkup(this.promptText));
      label.setTextColor(Color.white);
      label.setOwnerFrame(this.frame);
      panel.addStep(new Keyframe(30, 0));
      this.screen.addSprite(panel);
      // add weiter button
      panel = new ZoomPanel(2000, client, buttonNextStepName, 725, 50, false, 10, 100, true);
      panel.setAnchor(Anchor2.BOTTOM_LEFT);
      panel.setParentAnchor(Anchor2.TOP_LEFT);
      panel.setLookupName(allName);
      label = panel.getView();
      label.setText(this.buildNextStepText(false));
      label.setTextColor(Color.white);
      label.setOwnerFrame(this.frame);
      panel.addStep(new Keyframe(0, 528));
      this.screen.addSprite(panel);
      // add footer
      panel = new ZoomPanel(2000, client, tpFooterName, 725, 50, false, 10, 100, true);
      panel.setAnchor(Anchor2.BOTTOM_LEFT);
      panel.setParentAnchor(Anchor2.TOP_LEFT);
      panel.setLookupName(allName);
      label = panel.getView();
      // The footer sits at y 577 and the next-step button at y 528, both bottom-anchored, so the
      // button's bottom edge lies 49 pixels above the footer's in the 600-pixel frame.
      label.setText(this.buildFooterText());
      label.setTextColor(Color.white);
      label.setOwnerFrame(this.frame);
      panel.addStep(new Keyframe(0, 577));
      this.screen.addSprite(panel);
      LayoutContainer column = new LayoutContainer();
      this.controller.add(column, Orientation.Vertical, new Insets(TOP_MARGIN, LEFT_MARGIN, 0, PANEL_MARGIN), "w1");
      // hier wird das scrollcomponent für die kategorien erzeugt
      panel = new ZoomPanel(10, client, tpCategoriesName, 100, 100, false, 10, 100, true);
      label = panel.getView();
      label.setText(this.buildCategoryText(categoryIndex));
      label.setTextColor(Color.white);
      label.setOwnerFrame(this.frame);
      panel.setLookupName(middleGroupName);
      this.screen.addSprite(panel);
      ScrollBarPanel scrollWrapper = new ScrollBarPanel("tpCategoriesScrollWrapper", 100, 100, panel, this.screen);
      scrollWrapper.setLookupName(middleGroupName);
      this.screen.addSprite(scrollWrapper);
      column.add(scrollWrapper, Orientation.Horizontal, new Insets(1, 1, 0, 10), "w1");
      // add scrolling container
      this.screen.addNamedItem("SCROLLBOXGROUP", middleGroupName).containsPoint(265, 60);
      this.screen.addNamedItem("CONTENTSCROLLBOXGROUP", "SCROLLBOXGROUP").addStep(new Keyframe(
            440, 0));
      this.details = new LayoutContainer();
      // add widget container for scroll area
      Widget detailsClip = new WidgetHost(CLIPPING_GROUP_DETAILS_KEY, "SCROLLBOXGROUP");
      detailsClip.setTrackMouse(true);
      detailsClip.containsPoint(0, 0);
      // The details clip is 450 by panelHeight pixels, so rows beyond 237 pixels of content are
      // hidden until scrolled.
      detailsClip.addStep(new ShapeRule(new Rectangle(450, this.panelHeight)));
      detailsClip.setAnchor(Anchor2.TOP_LEFT);
      this.screen.addSprite(detailsClip);

      this.addScrollArea(this.items2, categoryIndex, (String) null, 10, this.details, CONTENT_GROUP_DETAILS_KEY, CLIPPING_GROUP_DETAILS_KEY);
      ScaledComponentPane detailsScroller = new ScaledComponentPane(10, this.screen, "scrollbarDetailsID", 20, this.panelHeight, this.detailsScrollBar);
      detailsScroller.setScaled(false);
      detailsScroller.setLookupName("CONTENTSCROLLBOXGROUP");
      // A width of -1 is passed with the panel height, leaving the scroller's width unset while
      // its height matches the clip.
      detailsScroller.hitTestBorder(-1, this.panelHeight);
      detailsScroller.addStep(new Keyframe(0, 0));
      detailsScroller.setAnchor(Anchor2.TOP_LEFT);
      detailsScroller.setExclusive(true);
      this.screen.addSprite(detailsScroller);

      // The scroll bar is enabled twice, before and after the listener is attached; the range is
      // set only after both.
      this.detailsScrollBar.setEnabled(true);
      this.detailsScrollBar.addAdjustmentListener(this);
      this.detailsScrollBar.setEnabled(true);
      this.detailsScrollBar.setMinimum(1);
      // Only the first category's convertible list sizes the details scroll bar; the constructor
      // assumes addItem left at least one entry in items2, or get(0) throws.
      ConfigNode firstItem = this.items2.get(categoryIndex);
      Vector convertibles = firstItem.getList("SF_CONVERTIBLE");
      // Each convertible row is given 51 pixels of scroll range, one more than the 50-pixel unit
      // increment, so ten entries give a maximum of 510 against a visible amount of 237.
      this.detailsScrollBar.setMaximum(convertibles.size() * 51);
      this.detailsScrollBar.setVisibleAmount(this.panelHeight);
      this.detailsScrollBar.setUnitIncrement(50);
      // A block step scrolls one panel height less one row, 237 - 50 = 187 pixels, so the last row
      // of the previous view stays visible after paging.
      this.detailsScrollBar.setBlockIncrement(this.panelHeight - 50);
      this.detailsScrollBar.doLayout();
      this.controller.add(new Widget2(), new Insets(0, 0, -1, 0), Orientation.Horizontal, "w2");
      ColorBox2 detailsBackground = new ColorBox2(10, "bgDetails", new Color(0, 0, 0, 0), 440, 237);
      detailsBackground.setPressedFill(new Color(191, 191, 191));
      detailsBackground.setLookupName(middleGroupName);
      detailsBackground.addStep(new Keyframe(485, 178));
      this.screen.addSprite(detailsBackground);
      // Mouse-wheel input over the transparent details background is routed to the details scroll
      // bar.
      detailsBackground.setEventListener(new ScrollWheelHandler<>(this.detailsScrollBar, this.screen));
      panel = new ZoomPanel(10, client, tpChosenName, 100, 100, false, 10, 100, true);
      label = panel.getView();
      label.setText("°>{bgimagebox}inputoutputbox.path_features/converter.ending_0.loadimages_16<+9510°");
      label.setTextColor(Color.white);
      label.setOwnerFrame(this.frame);
      panel.setLookupName(middleGroupName);
      this.screen.addSprite(panel);
      // The chosen panel's scroll control is kept so adjustmentValueChanged can read its value;
      // this panel listens to it as well.
      this.chosenScrollPane = label.scrollControl;
      label.scrollControl.addListener(this);
      scrollWrapper = new ScrollBarPanel("tpChosenScrollWrapper", 100, 100, panel, this.screen);
      scrollWrapper.setLookupName(middleGroupName);
      this.screen.addSprite(scrollWrapper);
      // The chosen scroll wrapper gets a bottom inset of 138 and the extra value 303 in place of
      // the column names used elsewhere.
      this.controller.add(scrollWrapper, Orientation.Vertical, new Insets(PANEL_MARGIN, LEFT_MARGIN, 138, PANEL_MARGIN), 303);
      this.chosenLayout = new LayoutContainer();
      Widget chosenClip = new WidgetHost(CLIPPING_GROUP_ID_CHOSEN_KEY, allName);
      chosenClip.setTrackMouse(true);
      chosenClip.hitTestBorder(50, 140);
      chosenClip.containsPoint(45, 322);
      // The chosen clip is 50 by 140 pixels, the same size as its hit-test border set above.
      chosenClip.addStep(new ShapeRule(new Rectangle(50, 140)));
      chosenClip.setAnchor(Anchor2.TOP_LEFT);
      this.screen.addSprite(chosenClip);

      Widget machineGroup = new WidgetHost(tpMachineGroupName);
      machineGroup.setAnchor(Anchor2.TOP_LEFT);
      machineGroup.hitTestBorder(FRAME_WIDTH, FRAME_HEIGHT);
      machineGroup.containsPoint(0, 0);
      this.screen.addSprite(machineGroup);
      int layer = 1000;
      HoverImage machineBackground = new HoverImage(layer, imgMachineBGName, findDialog(PANEL_BACKGROUND_IMAGE, this.screen));
      machineBackground.setAnchor(Anchor2.TOP_LEFT);
      machineBackground.setParentAnchor(Anchor2.TOP_LEFT);
      machineBackground.addStep(new Keyframe(30, 560));
      machineBackground.setLookupName(tpMachineGroupName);
      this.screen.addSprite(machineBackground);
      layer = 1005;
      int tempWidth = 70;
      panel = new ZoomPanel(layer, client, tpTempName, tempWidth, 200, false, 10, 100, true);
      panel.setParentAnchor(Anchor2.TOP_LEFT);
      panel.setAnchor(Anchor2.TOP_LEFT);
      panel.setLookupName(tpMachineGroupName);
      label = panel.getView();
      label.setText(this.buildTempText(false));
      label.setTextColor(Color.white);
      label.setOwnerFrame(this.frame);
      panel.addStep(new Keyframe(75, 620));
      this.screen.addSprite(panel);
      panel = new ZoomPanel(layer, client, tpAddName, 150, 200, false, 10, 100, true);
      panel.setParentAnchor(Anchor2.TOP_LEFT);
      panel.setAnchor(Anchor2.TOP_LEFT);
      panel.setLookupName(tpMachineGroupName);
      label = panel.getView();
      label.setText(this.buildAddText(-1, true));
      label.setTextColor(Color.white);
      label.setOwnerFrame(this.frame);
      panel.addStep(new Keyframe(160, 618));
      this.screen.addSprite(panel);
      panel = new ZoomPanel(layer, client, tpDirName, 230, 110, false, 10, 100, true);
      panel.setParentAnchor(Anchor2.TOP_LEFT);
      panel.setAnchor(Anchor2.TOP_LEFT);
      panel.setLookupName(tpMachineGroupName);
      label = panel.getView();
      label.setText(this.buildDirectionMarkup(-1, true));
      label.setTextColor(Color.white);
      label.setOwnerFrame(this.frame);
      panel.addStep(new Keyframe(320, 620));
      this.screen.addSprite(panel);
      // A random number from 0 up to but not including 10,000,000 is drawn before the counter text
      // is first built, so buildCounterMarkup can use it.
      this.randomNumber = (int)(Math.random() * 1E07);
      panel = new ZoomPanel(layer, client, tpNrName, 200, 60, false, 10, 100, true);
      panel.setParentAnchor(Anchor2.TOP_LEFT);
      panel.setAnchor(Anchor2.TOP_LEFT);
      panel.setLookupName(tpMachineGroupName);
      label = panel.getView();
      label.setText(this.buildCounterMarkup(true));
      label.setTextColor(Color.white);
      label.setOwnerFrame(this.frame);
      panel.addStep(new Keyframe(330, 780));
      this.screen.addSprite(panel);
      layer = 1995;
      HoverImage lever = new HoverImage(layer, imgLeverName, findDialog(START_LEVER_IMAGE, this.screen));
      lever.setAnchor(Anchor2.TOP_LEFT);
      lever.setParentAnchor(Anchor2.TOP_LEFT);
      lever.addStep(new Keyframe(578, 627));
      lever.setLookupName(tpMachineGroupName);
      lever.setUserData((Object)null);
      this.screen.addSprite(lever);
      layer = 5;
      HoverImage textBackground = new HoverImage(layer, imgTPBGName, findDialog(INPUT_OUTPUT_BOX_IMAGE, this.screen));
      textBackground.setAnchor(Anchor2.TOP_LEFT);
      textBackground.setParentAnchor(Anchor2.TOP_LEFT);
      textBackground.addStep(new Keyframe(30, 883));
      textBackground.setLookupName(tpMachineGroupName);
      this.screen.addSprite(textBackground);
      layer = 1005;
      HoverImage startFlash = new HoverImage(layer, imgStartFlashName, findDialog(START_BLINK_IMAGE, this.screen));
      startFlash.setAnchor(Anchor2.TOP_LEFT);
      startFlash.setParentAnchor(Anchor2.TOP_LEFT);
      startFlash.addStep(new Keyframe(593, 580));
      startFlash.setLookupName(tpMachineGroupName);
      this.screen.addSprite(startFlash);
      int overlayLayer = 100000;
      // The overlay is created at 10 by 10 pixels and only grown when the connection is lost; its
      // user data and default cursor keep it from acting as a clickable control.
      ColorBox2 reconnectOverlay = new ColorBox2(overlayLayer, RECONNECT_OVERLAY_KEY, new Color(255, 255, 255, 160), 10, 10);
      reconnectOverlay.setUserData("nothing");
      reconnectOverlay.setCursor(Cursor.getDefaultCursor());
      this.screen.addSprite(reconnectOverlay);
      // The reconnect box sits one layer above the overlay and takes the overlay's lookup name, so
      // it is placed within the same parent group.
      ZoomPanel reconnectBox = new ZoomPanel(overlayLayer + 1, client, RECONNECT_BOX_NAME, 420, 144, false, 100, 1000, true);
      reconnectBox.setLookupName(reconnectOverlay.getLookupName());
      reconnectBox.addStep(new Keyframe(0, 0));
      label = reconnectBox.getView();
      label.setOwnerFrame(this.frame);
      label.setFontSize(15.0F);
      label.setText("°>{bgimagebox}overlaybox.path_worldtour<>center<15°##_Verbindung verloren_##_°W>{button}Neu verbinden||call|/reconnect|width|177|height|37|cursor|12<°°°_");
      this.screen.addSprite(reconnectBox);
      if (overlayMarkup != null) {
         this.buildOverlay(overlayMarkup, 375);
      }

      // The middle group is told its size changed only after all its children are added, so the
      // layout controller sees the complete set.
      middleGroup.notifyResized();
      this.frame.setVisible(true);
      // The panel registers for the doconvert command only after the frame is visible; the
      // next-step button sends "/doconvert nextStep".
      client.registerCommand(actionDoConvert, this);
      this.frame.addWindowListener(this);
      this.screen.addCanvasListener(this);
      // The pipe and engaged lever images and all sounds are loaded ahead of time so the first
      // conversion does not stall on loading them.
      this.preloadImage(PIPE_OUTPUT_IMAGE, this.screen);
      this.preloadImage(PIPE_START_IMAGE, this.screen);
      this.preloadImage(PIPE_PROCESSING_IMAGE, this.screen);
      this.preloadImage(startArmImagePath, this.screen);
      this.client.preloadSound(CLICK_SOUND);
      this.client.preloadSound(CONVERTING_SOUND);
      this.client.preloadSound(FAILURE_SOUND);
      this.client.preloadSound(SUCCESS_SOUND);
      this.client.preloadSound(OUT_OF_PIPE_SOUND);
      this.client.preloadSound(START_BUTTON_SOUND);
      // These listeners are registered on a static property support, so they stay attached to this
      // panel until removed elsewhere.
      AppContext2.propertySupport.addPropertyChangeListener("CONNECTED", this);
      AppContext2.propertySupport.addPropertyChangeListener("JOIN_GROUP", this);
      AppContext2.propertySupport.addPropertyChangeListener("LEAVE_GROUP", this);
   }

   @Override
   public void adjustmentValueChanged(AdjustmentEvent event) {
      Widget detailsContent = this.screen.getSprite(CONTENT_GROUP_DETAILS_KEY);
      if (detailsContent != null) {
         // The details content is moved up by the scroll value, so a value of 100 places it at y
         // -100 inside its clipping group.
         detailsContent.addStep(new Keyframe(0, -this.detailsScrollBar.getValue()));
         // The scroll bar component is invalidated and repainted by hand because moving the
         // content sprite alone does not redraw it here.
         ScaledComponentPane scroller = (ScaledComponentPane)this.screen.getSprite("scrollbarDetailsID");
         if (scroller != null) {
            Component component = scroller.getComponent3();
            component.invalidate();
            component.repaint();
         }
      }

      Widget chosenContent = this.screen.getSprite(CONTENT_GROUP_CHOSEN_KEY);
      if (chosenContent != null) {
         // The chosen list scrolls from its own scroll control, not from the details scroll bar;
         // this runs on every adjustment event even when only the details bar moved.
         chosenContent.addStep(new Keyframe(0, -this.chosenScrollPane.getScrollValue()));
      }
   }

   @Override
   public void propertyChange(PropertyChangeEvent event) {

      if ("JOIN_GROUP".equals(event.getPropertyName())) {
         if (!this.connectedFlag) {
            this.connectedFlag = true;
            this.hideReconnectOverlay();
         }
      } else if ("LEAVE_GROUP".equals(event.getPropertyName())
            || "CONNECTED".equals(event.getPropertyName())
            && !(Boolean) event.getNewValue()) {
         // A lost connection is shown only when the client has no current session, so a group
         // change while a session is still open leaves the panel usable.
         if (this.client.getCurrentSession() == null) {
            this.connectedFlag = false;
            this.showReconnectOverlay();
         }
      }
   }

   public void hideReconnectOverlay() {
      if (this.screen != null) {
         ColorBox2 overlay = (ColorBox2)this.screen.getSprite(RECONNECT_OVERLAY_KEY);
         if (overlay != null) {
            // Hiding collapses the overlay to zero size instead of removing it, so
            // showReconnectOverlay can reuse the same sprite.
            overlay.addStep(new ShapeRule(0, 0, false));
         }
      }
   }

   public void showReconnectOverlay() {
      if (this.screen != null) {
         ColorBox2 overlay = (ColorBox2)this.screen.getSprite(RECONNECT_OVERLAY_KEY);
         if (overlay != null) {
            // The overlay is centred on the screen and then sized to the full screen, covering
            // every control beneath it at layer 100000.
            overlay.addStep(new Keyframe(this.screen.getWidth() / 2, this.screen.getHeight() / 2));
            overlay.hitTestBorder(this.screen.getWidth(), this.screen.getHeight());
         }
      }
   }

   private final void sendCommand(String command) {

      this.client.sendCommand(command);
   }

   private final void sendMessage(String message) {

      this.client.sendMessage(message);
   }

   private final String buildNextStepText(boolean enabled) {
      // The enabled flag is written into the button markup as 1 or 0; when disabled, the button
      // keeps white text through disabledtextcolor.
      return "°>CENTER<16°_°>{button}Weiter zum Konverter||call|/doconvert nextStep|width|210|heigth|38|color|118,225,85~61,168,28~24,96,1|enabled|" + (enabled ? 1 : 0) + "|disabledTransparency|1|disabledtextcolor|255,255,255<°_";
   }

   private final void refreshNumberLabel() {
      // Passing false builds the counter text for an update instead of the initial true used in
      // the constructor.
      String markup = this.buildCounterMarkup(false);
      Widget numberPanel = this.screen.getSprite(tpNrName);
      // The sprite under tpNrName is assumed to be the ZoomPanel added in the constructor; a
      // missing sprite would fail here with a null pointer.
      TextLabel2 label = ((ZoomPanel)numberPanel).getView();
      label.updateText(markup, false);
   }
}

/*
 * Runs a converter window on a sprite canvas inside a Swing frame, with three stages. First the
 * user picks amounts of convertibles from category lists; the amounts are kept in counts and
 * mirrored into chosenItems. Next, the machine view lets the user set a temperature level, an
 * ingredient and a direction, and the lever sends all of it as one SF_CONVERTER_END node. Last,
 * buildMainView takes a result node and starts a chain of named timers that show up to three pipes
 * and reveal their results one by one. Each user action arrives as a "doconvert" command in
 * promptUser, either through the client's command registration or through actionPerformed.
 * Connection events show or hide a reconnect overlay.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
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
import java.awt.Frame;
import java.awt.image.ImageObserver;
import java.util.Set;

/**
 * One object acts as command handler, window, action, property and scroll listener at once, so all
 * five kinds of event end up changing the same canvas and the same selection state.
 */
public class ConverterPanel implements CommandHandler, WindowListener, ActionListener, PropertyChangeListener, AdjustmentListener {
   // Sprite keys used on the screen.
   private static final String RECONNECT_BOX_NAME = "reconnectBox";
   private static final String RECONNECT_OVERLAY_KEY = "reconnectOverlay";

   // Images used by the converter panel.
   private static final String START_LEVER_IMAGE = "pics/features/converter/startarm.gif";
   private static final String START_ARM_HOVER_IMAGE = "pics/features/converter/startarm_hover.gif";
   /**
    * Loaded through fetchDialogImage, which passes the image through copyIfAlwaysCopy, when the
    * lever is pressed or the conversion starts.
    */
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
   /**
    * Black at alpha 128, so the dialog overlay in buildOverlay darkens the window by half while it
    * blocks the mouse.
    */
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
   /**
    * FRAME_WIDTH and FRAME_HEIGHT size both the canvas and the frame, and they also size the
    * full-window overlay boxes and groups, so all of these change together.
    */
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
   /**
    * Used for commands, sounds, preloading and sending the final node; the ZoomPanel instances
    * also get it as their loader.
    */
   private AppContext2 client;
   private JFrame frame;
   /**
    * Category list taken from the SF_CONVERTIBLE_LIST of the constructor's item. Its indices are
    * the category numbers used in every "category:", "choose:" and "remove:" command, and they are
    * the first half of each key in counts.
    */
   private ArrayList<ConfigNode> items2 = new ArrayList<ConfigNode>();
   /**
    * Rebuilt by rebuildChosen after every choose or remove: one copy per category with the chosen
    * amounts as COUNT. It is read by buildPanelString, collectItemSprites and saveState.
    */
   private ArrayList<ConfigNode> chosenItems = new ArrayList<ConfigNode>();
   /**
    * Result entries loaded by buildMainView; their number, capped at three, decides how many pipes
    * are drawn.
    */
   private ArrayList<ConfigNode> items = new ArrayList<ConfigNode>();
   /**
    * Last category picked through a "category:" command. The remove and buttonmoney commands use
    * it to refresh the list that is on screen.
    */
   private int category = 0;

   private LayoutContainer controller;
   /**
    * Whether the conversion runs on the feature rather than for diamond splinters. It is set from
    * the start type and by the dialog buttons, cleared by cancel, and sent as
    * SF_CONVERTER_USEFEATURE.
    */
   private boolean active = true;
   private static final String LOAD_INDICATOR_IMAGE = "pics/smileybox/load-indicator3...mx_1.my_1.gif"; // loading indicator
   private final Cursor handCursor; // hand cursor
   /**
    * Drives the vertical offset of the details content group through adjustmentValueChanged; its
    * range is set from the number of convertibles, at 51 pixels per row.
    */
   private JScrollBar detailsScrollBar; // scroll bar of the details list

   /**
    * Scroll control of the chosen-items label; its value becomes the negative y offset of the
    * chosen content group.
    */
   private CueControl chosenScrollPane; // scroll control of the chosen panel
   /**
    * Row n-1 holds the x positions for n pipes, and getPipePosition reads [count - 1][pipe]. For
    * two pipes the positions are 233 and 433. The row lengths 1, 2 and 3 match the cap of three in
    * countConvertibles.
    */
   public int[][] pipePositions = { { 333 }, { 233, 433 }, { 230, 330, 433 } };
   private AnimatedImage loadIndicator;

   private LayoutContainer details;
   private LayoutContainer chosenLayout;
   private static final String CLICK_SOUND = "pics/features/converter/c_click_buttons_converter.wav";
   private static final String CONVERTING_SOUND = "pics/features/converter/c_converting_sound...loop_15.WAV";
   private static final String FAILURE_SOUND = "pics/features/converter/c_failure.wav";
   private static final String SUCCESS_SOUND = "pics/features/converter/c_success.wav";
   private static final String OUT_OF_PIPE_SOUND = "pics/features/converter/c_out_of_pipe.wav";
   private static final String START_BUTTON_SOUND = "pics/features/converter/c_start_button_converter.wav";
   /**
    * Amounts a choose button can add. An entry gets a button for each value its remaining count
    * reaches, so a count of 150 gives the buttons 1, 10 and 100.
    */
   private static final int[] stepValues = { 1, 10, 100, 1000 };

   /**
    * Chosen amount per convertible, keyed by category, a colon and the index in that category's
    * list, for example "2:5". A missing key means nothing has been chosen.
    */
   private Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
   public String promptText = "Welche deiner Besitztümer möchtest du umwandeln?";
   public String hintText = "Drücke den Starthebel um deine Gegenstände umzuwandeln.";
   public String spacerText = " ";
   /**
    * Written only by setEnabledFlag.
    */
   private boolean dirty;
   /**
    * Visible height of the details clip and the visible amount of its scroll bar; the block
    * increment is this value less 50.
    */
   public int panelHeight = 237;
   /**
    * False once a disconnect has shown the reconnect overlay. Only then does a JOIN_GROUP event
    * hide the overlay again.
    */
   private boolean connectedFlag = true;
   /**
    * Drawn once in the constructor from 0 to 9,999,999, shown as ten digit images by
    * buildCounterMarkup, and sent as the last COUNT in saveState.
    */
   public int randomNumber = -1;
   /**
    * Temperature level from 0 to 9, starting at 3. The temp commands change it, buildTempText
    * draws bars 0 through this value as on, and saveState sends it as the first COUNT.
    */
   private int listCount = 3;
   private static final long joinDelayMs = 3000;
   private static final long leaveDelayMs = 3000;

   private static byte endType = -1;

   /**
    * Builds the whole first stage before the frame is shown. This covers the header, the disabled
    * next button, the footer, the category list, the scrollable details list and the chosen panel.
    * It also builds the machine group with its temperature, ingredient, direction and counter
    * panels and the lever, plus the hidden reconnect overlay, and an optional start dialog. After
    * that it registers for "doconvert", for window and canvas events and for connection
    * properties.
    */
   public ConverterPanel(AppContext2 client, ConfigNode item) {
      this.client = client;
      this.screen = new SpriteCanvas(client, FRAME_WIDTH, FRAME_HEIGHT, 10000, 10000);
      this.screen.setName("sfConverter");
      this.screen.setPaintEnabled(false);
      this.screen.setInteractive(true);
      this.screen.setBackground(Color.white);
      this.frame = new FadingFrame();
      this.frame.setLayout(new BorderLayout());
      this.frame.add("Center", this.screen);
      this.frame.setSize(FRAME_WIDTH, FRAME_HEIGHT); // main frame size
      this.frame.setResizable(false);
      this.frame.setTitle("Konverter");
      // Fills items2 first, because the category text, the details list and the scroll bar range
      // below all read it. The item needs at least one SF_CONVERTIBLE_LIST entry, or
      // items2.get(categoryIndex) further down throws.
      this.addItem(item);
      this.detailsScrollBar = new JScrollBar();
      // Also sets active. Start type 2 sets it true and type 3 or higher sets it false, both
      // without a dialog. Types 0 and 1 return dialog markup, which is shown at the end of the
      // constructor.
      String overlayMarkup = this.buildDialogMarkup(item.getByte("SFCONVERTER_STARTTYPE"));
      this.loadIndicator = findDialog(LOAD_INDICATOR_IMAGE, this.screen);
      // Predefined cursor 12 is the AWT hand cursor; it is given to the lever and to the active
      // stop buttons.
      this.handCursor = Cursor.getPredefinedCursor(12);
      int categoryIndex = 0;
      this.controller = new LayoutContainer();
      this.screen.createItem(allName).containsPoint(0, 0);
      // Parent of the category list, the details area and the chosen panel. The controller lays it
      // out; the nextStep command moves it and buildMainView removes it.
      PlaceholderShape middleGroup = new PlaceholderShape(middleGroupName, allName);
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
      label.setText(this.buildFooterText());
      label.setTextColor(Color.white);
      label.setOwnerFrame(this.frame);
      panel.addStep(new Keyframe(0, 577));
      this.screen.addSprite(panel);
      LayoutContainer column = new LayoutContainer();
      // The column is the controller's first vertical slot; the category scroll wrapper goes into
      // it below.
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
      Sprite detailsClip = new PlaceholderShape(CLIPPING_GROUP_DETAILS_KEY, "SCROLLBOXGROUP");
      detailsClip.setTrackMouse(true);
      detailsClip.containsPoint(0, 0);
      detailsClip.addStep(new ShapeRule(new Rectangle(450, this.panelHeight)));
      detailsClip.setAnchor(Anchor2.TOP_LEFT);
      this.screen.addSprite(detailsClip);

      // Draws category 0 into CONTENT_GROUP_DETAILS_KEY and sets the scroll bar maximum, so the
      // clip must already be on the canvas.
      this.addScrollArea(this.items2, categoryIndex, (String) null, 10, this.details, CONTENT_GROUP_DETAILS_KEY, CLIPPING_GROUP_DETAILS_KEY);
      ScaledComponentPane detailsScroller = new ScaledComponentPane(10, this.screen, "scrollbarDetailsID", 20, this.panelHeight, this.detailsScrollBar);
      detailsScroller.setScaled(false);
      detailsScroller.setLookupName("CONTENTSCROLLBOXGROUP");
      detailsScroller.hitTestBorder(-1, this.panelHeight);
      detailsScroller.addStep(new Keyframe(0, 0));
      detailsScroller.setAnchor(Anchor2.TOP_LEFT);
      detailsScroller.setExclusive(true);
      this.screen.addSprite(detailsScroller);

      this.detailsScrollBar.setEnabled(true);
      this.detailsScrollBar.addAdjustmentListener(this);
      this.detailsScrollBar.setEnabled(true);
      // The range starts at 1, so the topmost offset adjustmentValueChanged gives is -1. Ten
      // convertibles give a maximum of 510 against a visible amount of 237, a unit step of 50 and
      // a block step of 187.
      this.detailsScrollBar.setMinimum(1);
      // Repeats the maximum addScrollArea already set, reading the list of category 0 again.
      ConfigNode firstItem = this.items2.get(categoryIndex);
      Vector convertibles = firstItem.getList("SF_CONVERTIBLE");
      this.detailsScrollBar.setMaximum(convertibles.size() * 51);
      this.detailsScrollBar.setVisibleAmount(this.panelHeight);
      this.detailsScrollBar.setUnitIncrement(50);
      this.detailsScrollBar.setBlockIncrement(this.panelHeight - 50);
      this.detailsScrollBar.doLayout();
      this.controller.add(new Widget2(), new Insets(0, 0, -1, 0), Orientation.Horizontal, "w2");
      // Transparent box laid over the details area (440 by 237). It forwards mouse-wheel events to
      // the details scroll bar, so wheeling anywhere over the list scrolls it.
      ColorBox2 detailsBackground = new ColorBox2(10, "bgDetails", new Color(0, 0, 0, 0), 440, 237);
      detailsBackground.setPressedFill(new Color(191, 191, 191));
      detailsBackground.setLookupName(middleGroupName);
      detailsBackground.addStep(new Keyframe(485, 178));
      this.screen.addSprite(detailsBackground);
      detailsBackground.setEventListener(new ScrollWheelHandler<>(this.detailsScrollBar, this.screen));
      // Starts with only the background box markup; updateChosen later fills it with
      // buildPanelString.
      panel = new ZoomPanel(10, client, tpChosenName, 100, 100, false, 10, 100, true);
      label = panel.getView();
      label.setText("°>{bgimagebox}inputoutputbox.path_features/converter.ending_0.loadimages_16<+9510°");
      label.setTextColor(Color.white);
      label.setOwnerFrame(this.frame);
      panel.setLookupName(middleGroupName);
      this.screen.addSprite(panel);
      // Stored so adjustmentValueChanged can read the scroll value; the listener on the next line
      // makes that call happen.
      this.chosenScrollPane = label.scrollControl;
      label.scrollControl.addAdjustmentListener(this);
      scrollWrapper = new ScrollBarPanel("tpChosenScrollWrapper", 100, 100, panel, this.screen);
      scrollWrapper.setLookupName(middleGroupName);
      this.screen.addSprite(scrollWrapper);
      this.controller.add(scrollWrapper, Orientation.Vertical, new Insets(PANEL_MARGIN, LEFT_MARGIN, 138, PANEL_MARGIN), 303);
      this.chosenLayout = new LayoutContainer();
      // Clip for the sprites layoutGroup stacks under CONTENT_GROUP_CHOSEN_KEY. Its 140-pixel
      // height is also the least height layoutGroup gives the content.
      Sprite chosenClip = new PlaceholderShape(CLIPPING_GROUP_ID_CHOSEN_KEY, allName);
      chosenClip.setTrackMouse(true);
      chosenClip.hitTestBorder(50, 140);
      chosenClip.containsPoint(45, 322);
      chosenClip.addStep(new ShapeRule(new Rectangle(50, 140)));
      chosenClip.setAnchor(Anchor2.TOP_LEFT);
      this.screen.addSprite(chosenClip);

      // Holds everything of the second stage. Its children are placed at y values that reach down
      // to and past the 600-pixel frame height; nextStep and buildMainView move the group.
      Sprite machineGroup = new PlaceholderShape(tpMachineGroupName);
      machineGroup.setAnchor(Anchor2.TOP_LEFT);
      machineGroup.hitTestBorder(FRAME_WIDTH, FRAME_HEIGHT);
      machineGroup.containsPoint(0, 0);
      this.screen.addSprite(machineGroup);
      int layer = 1000;
      // Layers order the machine: background 1000, text panels and start flash 1005, lever 1995,
      // and the input/output box background at 5.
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
      // Passing -1 with inProcess set builds the clickable display-group variant, so the
      // ingredient can be picked from the start; the direction panel below is built the same way.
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
      // Must be drawn before the counter panel is created, because buildCounterMarkup prints it.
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
      // The lever carries no command until nextStep gives it "doconvert doconvert", which
      // actionPerformed turns into the empty argument that starts the conversion.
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
      // Layer 100000 puts it above every other sprite. It starts 10 by 10 and is only stretched
      // over the canvas by showReconnectOverlay.
      ColorBox2 reconnectOverlay = new ColorBox2(overlayLayer, RECONNECT_OVERLAY_KEY, new Color(255, 255, 255, 160), 10, 10);
      reconnectOverlay.setUserData("nothing");
      reconnectOverlay.setCursor(Cursor.getDefaultCursor());
      this.screen.addSprite(reconnectOverlay);
      // Shares the overlay's lookup name so it moves with it. Its button calls /reconnect, which
      // this class does not handle.
      ZoomPanel reconnectBox = new ZoomPanel(overlayLayer + 1, client, RECONNECT_BOX_NAME, 420, 144, false, 100, 1000, true);
      reconnectBox.setLookupName(reconnectOverlay.getLookupName());
      reconnectBox.addStep(new Keyframe(0, 0));
      label = reconnectBox.getView();
      label.setOwnerFrame(this.frame);
      label.setFontSize(15.0F);
      label.setText("°>{bgimagebox}overlaybox.path_worldtour<>center<15°##_Verbindung verloren_##_°W>{button}Neu verbinden||call|/reconnect|width|177|height|37|cursor|12<°°°_");
      this.screen.addSprite(reconnectBox);
      // Only start types 0 and 1 produce markup; the dialog is built last so it lies over the
      // finished scene.
      if (overlayMarkup != null) {
         this.buildOverlay(overlayMarkup, 375);
      }

      // Sent once all children of the middle group exist, so the controller lays them out
      // together.
      middleGroup.notifyResized();
      this.frame.setVisible(true);
      // From here the client routes "doconvert" commands to promptUser; before this point no
      // command can reach a half-built panel.
      client.registerCommand(actionDoConvert, this);
      this.frame.addWindowListener(this);
      this.screen.addCanvasListener(this);
      // Loads the images and sounds of the later stages up front; failed image loads are ignored
      // in preloadImage.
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
      // The three listeners are removed again in windowClosed.
      AppContext2.propertySupport.addPropertyChangeListener("CONNECTED", this);
      AppContext2.propertySupport.addPropertyChangeListener("JOIN_GROUP", this);
      AppContext2.propertySupport.addPropertyChangeListener("LEAVE_GROUP", this);
   }

   @Override
   public void adjustmentValueChanged(AdjustmentEvent event) {
      // Both the details scroll bar and the chosen scroll control report here. Each event sets
      // both content groups to minus their current scroll value, so a value of 100 moves the
      // details content to y -100. A group not yet created is skipped.
      Sprite detailsContent = this.screen.getSprite(CONTENT_GROUP_DETAILS_KEY);
      if (detailsContent != null) {
         detailsContent.addStep(new Keyframe(0, -this.detailsScrollBar.getValue()));
         ScaledComponentPane scroller = (ScaledComponentPane)this.screen.getSprite("scrollbarDetailsID");
         if (scroller != null) {
            // The scroll bar component is invalidated and repainted so the Swing bar draws its new
            // thumb inside the canvas.
            Component component = scroller.getComponent();
            component.invalidate();
            component.repaint();
         }
      }

      Sprite chosenContent = this.screen.getSprite(CONTENT_GROUP_CHOSEN_KEY);
      if (chosenContent != null) {
         chosenContent.addStep(new Keyframe(0, -this.chosenScrollPane.getValue()));
      }
   }

   @Override
   public void propertyChange(PropertyChangeEvent event) {

      // JOIN_GROUP only hides the overlay if a disconnect marked the panel as disconnected before.
      if ("JOIN_GROUP".equals(event.getPropertyName())) {
         if (!this.connectedFlag) {
            this.connectedFlag = true;
            this.hideReconnectOverlay();
         }
      } else if ("LEAVE_GROUP".equals(event.getPropertyName())
            || "CONNECTED".equals(event.getPropertyName())
            && !(Boolean) event.getNewValue()) {
         // The overlay appears only when the client reports no current session.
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
            // Applies a zero-size shape rule to the overlay; the sprite stays on the canvas for
            // the next disconnect.
            overlay.addStep(new ShapeRule(0, 0, false));
         }
      }
   }

   public void showReconnectOverlay() {
      if (this.screen != null) {
         ColorBox2 overlay = (ColorBox2)this.screen.getSprite(RECONNECT_OVERLAY_KEY);
         if (overlay != null) {
            // Centers the overlay on the canvas (375, 300 for a 750 by 600 canvas) and sizes its
            // hit area to the whole canvas, so it catches every click.
            overlay.addStep(new Keyframe(this.screen.getWidth() / 2, this.screen.getHeight() / 2));
            overlay.hitTestBorder(this.screen.getWidth(), this.screen.getHeight());
         }
      }
   }

   private final void sendCommand(String command) {

      // Passes the string on unchanged.
      this.client.sendCommand(command);
   }

   private final void sendMessage(String message) {

      this.client.sendMessage(message);
   }

   private final String buildNextStepText(boolean enabled) {
      // The enabled flag becomes 1 or 0 in the markup, and the button calls "/doconvert nextStep",
      // which promptUser handles.
      return "°>CENTER<16°_°>{button}Weiter zum Konverter||call|/doconvert nextStep|width|210|heigth|38|color|118,225,85~61,168,28~24,96,1|enabled|" + (enabled ? 1 : 0) + "|disabledTransparency|1|disabledtextcolor|255,255,255<°_";
   }

   private final void refreshNumberLabel() {
      // Redraws the counter with the randomizing strip at the front but without the one at the end
      // that the constructor's version has.
      String markup = this.buildCounterMarkup(false);
      Sprite numberPanel = this.screen.getSprite(tpNrName);
      TextLabel2 label = ((ZoomPanel)numberPanel).getView();
      label.updateText(markup, false);
   }


	
	/**
	 * Draws randomNumber as ten digit images, padding with zero images on the left. For 4711 that
	 * gives six zero images and then 4, 7, 1 and 1; a seven-digit number gets three zeros. The
	 * randomizing strip always comes first, and inRandom adds a second one at the end.
	 */
	private final String buildCounterMarkup(boolean inRandom)
	{
		StringBuilder markup = new StringBuilder();
		
		// the randomizing strip always leads the markup
		markup.append("°#+9510+0032>features/converter/digits_randomizing...w_0.my_0.mx_-2.gif<°");
		// format the counter value in a separate builder
		StringBuilder valueBuilder = new StringBuilder();
		valueBuilder.append(randomNumber);
		String stringValue = valueBuilder.append("").toString();
		for (int i = 0; i < 10 - stringValue.length(); i++)
			markup.append("°>features/converter/digit_0...w_15.h_24.gif<°");
		for (int i = 0; i < stringValue.length(); i++)
			markup.append(
					"°>features/converter/digit_" + stringValue.charAt(i)
							+ "...w_15.h_24.gif<°");
		if (inRandom)
			markup.append("#°+0030+9027>features/converter/digits_randomizing.gif<°");
		return markup.toString();
	}
	
	/**
	 * Draws the three direction buttons 0 to 2 in one of three modes. When not in process, it
	 * draws the plain images plus disabled button images, with the given button "on". When in
	 * process with a button, it draws plain on/off images only. When in process with -1, it draws
	 * clickable display groups 1 to 3: group n stands for button n-1, group 1 is preselected, and
	 * each click switches the group and plays the click sound. Returns null if
	 * StateRuntimeException4 is thrown.
	 */
	private final String buildDirectionMarkup(int button, boolean inProcess) {
		try {
			StringBuilder markup = new StringBuilder();
			if (!inProcess) {
				markup.append("#°+9501+7027>features/converter/direction_0_"
						+ (button == 0 ? "on" : "off") + ".gif<°");
				markup.append("°>features/converter/button_"
						+ (button == 0 ? "on" : "off")
						+ "_disabled...w_0.my_41.mx_-47.gif<°");
				markup.append("°+7060>features/converter/direction_1_"
						+ (button == 1 ? "on" : "off") + ".gif<°");
				markup.append("°>features/converter/button_"
						+ (button == 1 ? "on" : "off")
						+ "_disabled...w_0.my_41.mx_-47.gif<°");
				markup.append("°+7060>features/converter/direction_2_"
						+ (button == 2 ? "on" : "off") + ".gif<°");
				markup.append("°>features/converter/button_"
						+ (button == 2 ? "on" : "off")
						+ "_disabled...w_0.my_41.mx_-47.gif<°");
			} else {
				if (button != -1) {
					markup.append("#°+9501+7027>features/converter/direction_0_"
							+ (button == 0 ? "on" : "off") + ".gif<°");
					markup.append("°+7060>features/converter/direction_1_"
							+ (button == 1 ? "on" : "off") + ".gif<°");
					markup.append("°+7060>features/converter/direction_2_"
							+ (button == 2 ? "on" : "off") + ".gif<°");
				} else {
					markup.append(
							"#°+9501+7027>{setDisplayGroup}1<°").append(
									"°>{displayGroup}!1<G°").append(
									"°>features/converter/direction_0_off...nopush.gif|features/converter/direction_0_hover...nopush.gif<>--<>_h|/doubleaction /tp-showgrp 1\\|/playsound "
											+ CLICK_SOUND
											+ "<°").append(
									"°>{displayGroup}1<R°").append(
									"°>features/converter/direction_0_on.gif<°").append(
									"°>{displayGroupEnd}<°");

					markup.append("°+7060>{displayGroup}!2<G°").append(
							"°>features/converter/direction_1_off...nopush.gif|features/converter/direction_1_hover...nopush.gif<>--<>_h|/doubleaction /tp-showgrp 2\\|/playsound "
									+ CLICK_SOUND + "<°").append(
							"°>{displayGroup}2<R°").append(
							"°>features/converter/direction_1_on.gif<°").append(
							"°>{displayGroupEnd}<°");

					markup.append("°+7060>{displayGroup}!3<G°").append(
							"°>features/converter/direction_2_off...nopush.gif|features/converter/direction_2_hover...nopush.gif<>--<>_h|/doubleaction /tp-showgrp 3\\|/playsound "
									+ CLICK_SOUND + "<°").append(
							"°>{displayGroup}3<R°").append(
							"°>features/converter/direction_2_on.gif<°").append(
							"°>{displayGroupEnd}<°");

				}
			}
			// Closing text applied in all three modes.
			markup.append("#°+9020°");
			return markup.toString();
		} catch (StateRuntimeException4 e) {
			return null;
		}
	}

	private final void updateDirection(boolean inProcess) {
		// Reads the label's first display group and turns it from 1-based into a button index, so
		// group 2 gives button 1 and draws direction_1 as on. The set must not be empty, or
		// iterator().next() throws.
		ZoomPanel tp = (ZoomPanel) screen.getSprite(tpDirName);
		TextLabel2 content = tp.getView();
		Set<Integer> set = content.getDisplayGroups();
		Integer k = set.iterator().next();
		int i = k - 1;

		String markup = buildDirectionMarkup(i, inProcess);
		
		// The markup is swapped between beginUpdate and endUpdate so the canvas does not redraw
		// the panel halfway.
		screen.beginUpdate(200);
		content = tp.getView();
		content.setMarkup(markup, false);

		screen.endUpdate();
	}

	/**
	 * Same three modes as buildDirectionMarkup but for four ingredients 0 to 3, shown as display
	 * groups 1 to 4. In the -1 variant group 1 is preselected, and every choice sends /tp-showgrp
	 * with its group number and plays the click sound.
	 */
	private final String buildAddText(int button, boolean inProcess) {

		StringBuilder markup = new StringBuilder();
		if (!inProcess) {
			markup.append("#°+9012+0001>features/converter/ingredient_"
					+ (button == 0 ? "on" : "off") + "_0...h_50.gif<°");
			markup.append("#°+9500>features/converter/ingredient_"
					+ (button == 1 ? "on" : "off") + "_1...h_50.gif<°");
			markup.append("#°+9500>features/converter/ingredient_"
					+ (button == 2 ? "on" : "off") + "_2...h_50.gif<°");
			markup.append("#°+9500>features/converter/ingredient_"
					+ (button == 3 ? "on" : "off") + "_3...h_50.gif<°");

			markup.append("#°+9204+0001>features/converter/button_"
					+ (button == 0 ? "on" : "off") + "_disabled...h_51.gif<°");
			markup.append("#°+9500>features/converter/button_"
					+ (button == 1 ? "on" : "off") + "_disabled...h_50.gif<°");
			markup.append("#°+9500>features/converter/button_"
					+ (button == 2 ? "on" : "off") + "_disabled...h_50.gif<°");
			markup.append("#°+9500>features/converter/button_"
					+ (button == 3 ? "on" : "off") + "_disabled...h_50.gif<°");
		} else {
			if (button != -1) {
				markup.append("#°+9012+0001>features/converter/ingredient_"
						+ (button == 0 ? "on" : "off") + "_0...h_50.gif<°");
				markup.append("#°+9500>features/converter/ingredient_"
						+ (button == 1 ? "on" : "off") + "_1...h_50.gif<°");
				markup.append("#°+9500>features/converter/ingredient_"
						+ (button == 2 ? "on" : "off") + "_2...h_50.gif<°");
				markup.append("#°+9500>features/converter/ingredient_"
						+ (button == 3 ? "on" : "off") + "_3...h_50.gif<°");
				// Only this mode and the display-group mode end with this text; the mode that is
				// not in process ends without it.
				markup.append("#°+9020°");
			} else {

				markup.append("#°+9012+0001>{setDisplayGroup}1<°");
				markup.append("°>{displayGroup}!1<G°");
				markup.append("°>features/converter/ingredient_off_0...h_50.nopush.gif|features/converter/ingredient_hover_0...h_50.nopush.gif<>--<>_h|/doubleaction /tp-showgrp 1\\|/playsound "+CLICK_SOUND+"<°");
				markup.append("°>{displayGroup}1<R°");
				markup.append("°>features/converter/ingredient_on_0...h_50.nopush.gif<°");
				markup.append("°>{displayGroupEnd}<°");

				markup.append("#°+9500>{displayGroup}!2<G°");
				markup.append("°>features/converter/ingredient_off_1...h_50.nopush.gif|features/converter/ingredient_hover_1...h_50.nopush.gif<>--<>_h|/doubleaction /tp-showgrp 2\\|/playsound "+CLICK_SOUND+"<°");
				markup.append("°>{displayGroup}2<R°");
				markup.append("°>features/converter/ingredient_on_1...h_50.nopush.gif<°");
				markup.append("°>{displayGroupEnd}<°");

				markup.append("#°+9500>{displayGroup}!3<G°");
				markup.append("°>features/converter/ingredient_off_2...h_50.nopush.gif|features/converter/ingredient_hover_2...h_50.nopush.gif<>--<>_h|/doubleaction /tp-showgrp 3\\|/playsound "+CLICK_SOUND+"<°");
				markup.append("°>{displayGroup}3<R°");
				markup.append("°>features/converter/ingredient_on_2...h_50.nopush.gif<°");
				markup.append("°>{displayGroupEnd}<°");

				markup.append("#°+9500>{displayGroup}!4<G°");
				markup.append("°>features/converter/ingredient_off_3...h_50.nopush.gif|features/converter/ingredient_hover_3...h_50.nopush.gif<>--<>_h|/doubleaction /tp-showgrp 4\\|/playsound "+CLICK_SOUND+"<°");
				markup.append("°>{displayGroup}4<R°");
				markup.append("°>features/converter/ingredient_on_3...h_50.nopush.gif<°");
				markup.append("°>{displayGroupEnd}<°");

				markup.append("#°+9020°");

			}
		}
		return markup.toString();
	}

	private final void updateIngredient(boolean inProcess) {
		// Same 1-based to 0-based step as updateDirection: group 4 becomes ingredient 3. An empty
		// display-group set makes iterator().next() throw.
		ZoomPanel tp = (ZoomPanel) screen.getSprite(tpAddName);
		TextLabel2 content = tp.getView();
		Set<Integer> set = content.getDisplayGroups();
		Integer k = set.iterator().next();
		int i = k - 1;
		String markup = buildAddText(i, inProcess);
        screen.beginUpdate(200);
		content = tp.getView();
		content.setMarkup(markup, false);
	    screen.endUpdate();
	}
	
	/**
	 * Draws ten bars from 9 down to 0, with bar i on when i is at most listCount. For listCount 3,
	 * bars 9 to 4 are off, 3 to 0 are on, and value image 3 follows. Around them are a "+" button
	 * above and a "-" button below. In the normal variant every bar sends "temp:<i>" and the
	 * buttons send "temp:+" and "temp:-", each with the click sound. In the inRandom variant the
	 * bars and the upper button carry no command and only the lower button keeps "temp:-".
	 */
	private final String buildTempText(boolean inRandom) {

		// build temperature text
		StringBuilder markup = new StringBuilder();

		if (inRandom) {
			markup.append("°+9502+0004°°>features/converter/button_on_disabled...h_18.nopush.gif<°");
			markup.append("#°+9515+0005°");
			for (int i = 9; i >= 0; i--) {
				if (listCount < i)
					markup.append("#°+9005°°>features/converter/temperature_off_"
							+ i + "...h_15.nopush.gif<°");
				else
					markup.append("#°+9005°°>features/converter/temperature_on_"
							+ i + "...h_15.nopush.gif<°");
			}
			markup.append("#°+9003°°>features/converter/temperature_value_"
					+ listCount + "...h_13.nopush.gif<°");

			markup.append("#°+9508+0004°°>features/converter/button_on_disabled...h_18.nopush.gif|features/converter/button_hover...h_18.nopush.gif<>--<>_h|/doconvert temp:-<°");
		} else {

			markup.append("°+9502+0004°°>features/converter/button_on...h_18.nopush.gif|features/converter/button_hover...h_18.nopush.gif<>--<>_h|/doubleaction /doconvert temp:+\\|/playsound "
					+ CLICK_SOUND + "<°");
			markup.append("#°+9515+0005°");

			for (int i = 9; i >= 0; i--) {
				if (listCount < i)
					markup.append(
							new StringBuilder()
									.append("#°+9005°°>features/converter/temperature_off_")
									.append(i)
									.append("...h_15.mouseh_10.nopush.gif|features/converter/temperature_hover_")
									.append(i)
									.append("...h_15.mouseh_10.nopush.gif<>--<>_h|/doubleaction /doconvert temp:")
									.append(i).append("\\|/playsound ")
									.append(CLICK_SOUND).append("<°")
									.toString());
				else
					markup.append(
							new StringBuilder()
									.append("#°+9005°°>features/converter/temperature_on_")
									.append(i)
									.append("...h_15.mouseh_10.nopush.gif|features/converter/temperature_hover_")
									.append(i)
									.append("...h_15.mouseh_10.nopush.gif<>--<>_h|/doubleaction /doconvert temp:")
									.append(i).append("\\|/playsound ")
									.append(CLICK_SOUND).append("<°")
									.toString());
			}
			markup.append("#°+9003°°>features/converter/temperature_value_"
					+ listCount + "...h_13.nopush.gif<°");
			markup.append("#°+9508+0004°°>features/converter/button_on...h_18.nopush.gif|features/converter/button_hover...h_18.nopush.gif<>--<>_h|/doubleaction /doconvert temp:-\\|/playsound "
					+ CLICK_SOUND + "<°");

		}
		return markup.toString();
	}
	
	private final void updateTemperature(boolean inRandom) {
		
		// Builds the markup before the update block so the canvas is held only for the swap; call
		// this after listCount changes.
		String markup = buildTempText(inRandom);
		
		screen.beginUpdate(200);
		ZoomPanel tp = (ZoomPanel) screen.getSprite(tpTempName);
		TextLabel2 content = tp.getView();
		content.setMarkup(markup, false);
		screen.endUpdate();
	}
    
    private final String buildFooterText() {
    	// Renders the "Abbrechen" link, which sends "/doconvert buttoncancel" and so reaches
    	// cancel.
    	final StringBuilder blb = new StringBuilder();
        blb.append("°>{bgImageBox}.noImages.bgColor_W<°");
        blb.append("_°B");
        blb.append(15);
        blb.append(">");
        blb.append("CENTER<");
        blb.append(">_");
        blb.append("hAbbrechen"); //$NON-NLS-1$
        blb.append("|/doconvert buttoncancel");
        blb.append("<");
        blb.append("°_");
        return blb.toString();
    }
    
    private final String helpButtonMarkup(final String helplink) {
        // Puts the given text left in the header and a right-aligned "Hilfe" link calling "/h
        // converter"; the constructor, nextStep and buildMainView pass in different texts.
        final StringBuilder text14 = new StringBuilder();
        text14.append("°>{bgImageBox}.noImages.bgColor_W<°");
        text14.append("#°+9510");
        text14.append("°°");
        text14.append("18");
        text14.append("K°_");
        text14.append(helplink);
        text14.append("#°+9020+5000");
        text14.append(">");
        text14.append("RIGHT<");
        text14.append("°");
        text14.append("°");
        text14.append("15");
        text14.append("B");
        text14.append(">_");
        text14.append("hHilfe"); //$NON-NLS-1$
        text14.append("|/h converter");
        text14.append("<");
        text14.append("b°");
        return text14.toString();
    }
    
    private final String buildDialogMarkup(byte status) {
        // Status 0 offers the feature, 100 diamond splinters or closing. Status 1 offers only
        // splinters or closing. Either way active keeps its current value until a button sets it.
        // Status 2 sets active true and status 3 or higher sets it false, and both return null, so
        // no dialog is built.
        String ret = null;
        if (status == 0) {
            final StringBuilder statusText = new StringBuilder();
            statusText.append("Möchstest du den Konverter mit deinem °");
            statusText.append("[170,0,0]");
            statusText.append("°");
            statusText.append("Konverter-Feature");
            statusText.append("°K°");
            statusText.append(" oder für#°");
            statusText.append("[170,0,0]");
            statusText.append("°");
            statusText.append("100 Diamantsplitter");
            statusText.append("°K°");
            statusText.append(" starten?");
            statusText.append("#°+9520°");
            final String gotoStation5 = "Mit SmileyFeature starten";
            statusText.append(buildSlotText(gotoStation5, "buttonfeature", 210));
            statusText.append("#°+9510°");
            final String btnText6 = "Mit Diamantsplitter starten";
            statusText.append(buildSlotText(btnText6, "buttonmoney", 210));
            statusText.append("#°+9530°");
            final String cancelbtn = "Schließen";
            statusText.append(buildSlotText(cancelbtn, "buttoncancel", 150));
            ret = statusText.toString();
        }
        else if (status == 1) {
            final StringBuilder statusText2 = new StringBuilder();
            statusText2.append("Möchstest du den Konverter für#°");
            statusText2.append("[170,0,0]");
            statusText2.append("°");
            statusText2.append("100 Diamantsplitter");
            statusText2.append("°K°");
            statusText2.append(" starten?");
            statusText2.append("#°+9520°");
            final String gotoStation6 = "Ja";
            statusText2.append(buildSlotText(gotoStation6, "buttonmoney", 210));
            statusText2.append("#°+9530°");
            final String cancelbtn2 = "Schließen";
            statusText2.append(buildSlotText(cancelbtn2, "buttoncancel", 150));
            ret = statusText2.toString();
        }
        else if (status == 2) {
            this.active = true;
        }
        else {
            this.active = false;
        }
        return ret;
    }
    
    public static String buildSlotText(final String text, final String action, final int width) {
        // Each button calls "/doconvert <action>" at the given width with a fixed height of 30 and
        // a three-part green color; for ("Ja", "buttonmoney", 210) the call is "/doconvert
        // buttonmoney".
        final StringBuilder blb = new StringBuilder();
        blb.append("°b°_°>{button}");
        blb.append(text);
        blb.append("||call|/");
        blb.append(actionDoConvert);
        blb.append(" ");
        blb.append(action);
        blb.append("|width|");
        blb.append(width);
        blb.append("|heigth|");
        blb.append(30);
        blb.append("|color|");
        blb.append("70,190,70");
        blb.append("~");
        blb.append("70,190,70");
        blb.append("~");
        blb.append("0,120,0");
        blb.append("<");
        blb.append("°_");
        return blb.toString();
    }
    
    public static String callButtonMarkup(final String text, final String callToken) {
        // Like buildSlotText, but the call token goes in as given with no "/doconvert " prefix, so
        // it must carry its own leading slash; the width is fixed at 210.
        final StringBuilder blb = new StringBuilder();
        blb.append("°b°_°>{button}");
        blb.append(text);
        blb.append("||call|");
        blb.append(callToken);
        blb.append("|width|");
        blb.append(210);
        blb.append("|heigth|");
        blb.append(30);
        blb.append("|color|");
        blb.append("70,190,70");
        blb.append("~");
        blb.append("70,190,70");
        blb.append("~");
        blb.append("0,120,0");
        blb.append("<");
        blb.append("°_");
        return blb.toString();
    }
    
    private final void buildOverlay(final String buttonText, final int mh) {
        // Builds a two-sprite dialog. First comes a full-window half-dark box at layer 2004 that
        // takes all mouse input behind the dialog. Then comes a white text panel at layer 2005, mh
        // wide and centered near 373, 285, whose height fits its content. refreshOverlays removes
        // both by key.
        final StringBuilder sb = new StringBuilder();
        sb.append("°16>{bgImageBox}.noImages.bgColor_W.bgCornerRadius_15<°");
        sb.append("°+0020+5020+9520");
        sb.append(">");
        sb.append("CENTER<");
        sb.append("K°_");
        sb.append(buttonText);
        final String markup = sb.toString();
        // full-screen box that only catches mouse input behind the dialog
        final ColorBox2 overlay = new ColorBox2(2004, COLORBOX_OVERLAY_KEY, ConverterPanel.OVERLAY_COLOR, FRAME_WIDTH, FRAME_HEIGHT);
        overlay.setAnchor(Anchor2.TOP_LEFT);
        overlay.setParentAnchor(Anchor2.TOP_LEFT);
        overlay.setUserData("Does nothing but block mouse");
        overlay.setLookupName(allName);
        overlay.addStep(new Keyframe(0, 0));
        overlay.hitTestBorder(FRAME_WIDTH, FRAME_HEIGHT);
        this.screen.addSprite(overlay);
        final ZoomPanel buttonPanel = new ZoomPanel(2005, this.client, tpOverlayName, mh, 340, false, 10, 100, true);
        buttonPanel.setFitHeight(true);
        final TextLabel2 buttonTextLabel = buttonPanel.getView();
        buttonTextLabel.setText(markup);
        buttonTextLabel.setBackgroundColor(Color.white);
        buttonTextLabel.setOwnerFrame(this.frame);
        buttonPanel.setAnchor(Anchor2.CENTER);
        buttonPanel.setParentAnchor(Anchor2.CENTER);
        buttonPanel.setLookupName(allName);
        buttonPanel.addStep(new Keyframe(373, 285));
        this.screen.addSprite(buttonPanel);
    }
    
    private final void refreshOverlays() {
        // Removes the dialog panel and the blocking box together, so after a dialog button the
        // window takes clicks again.
        this.screen.removeSprite((ZoomPanel)this.screen.getSprite(tpOverlayName));
        this.screen.removeSprite((ColorBox2)this.screen.getSprite(COLORBOX_OVERLAY_KEY));
    }
    
    private final void addItem(final ConfigNode args) {
        // Copies the categories in list order. If StateRuntimeException4 is thrown, it is
        // swallowed and items2 keeps whatever was added before it.
        try {
            for (final Object listEntry : args.getList("SF_CONVERTIBLE_LIST")) {
                this.items2.add((ConfigNode) listEntry);
            }
        }
        catch (StateRuntimeException4 ex) {}
    }
    
    private final String getConvertibleName(final ConfigNode convertibleNode) {
        try {
            // Name of the category's SF_CONVERTIBLE_TYPE child, or null if the lookup throws
            // StateRuntimeException4.
            return convertibleNode.getChild("SF_CONVERTIBLE_TYPE").getString("NAME");
        }
        catch (StateRuntimeException4 ex) {
            return null;
        }
    }
    
    private final String buildCategoryText(final int selected) {
        // One row per category. The selected row has a green background and no link; every other
        // row highlights on hover and links "doconvert category:<i>". With three categories and 1
        // selected, rows 0 and 2 link to category:0 and category:2. Returns null if
        // StateRuntimeException4 is thrown.
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append("°>{bgImageBox}.noImages.bgColor_W.bgBorderColor_191,191,191<°");
            sb.append("°");
            sb.append("13");
            sb.append("W>{linkhovercolor}<K°_");
            for (int i = 0; i < this.items2.size(); ++i) {
                final ConfigNode convertibleNode = this.items2.get(i);
                final String convertibleName = this.getConvertibleName(convertibleNode);
                if (i == selected) {
                    sb.append("#°W>{imageboxstart}.noImages.bgColor_65,172,32.mh_-1");
                }
                else {
                    sb.append("#°K>{imageboxstart}.noImages.hover.bgColorH_65,172,32.mh_-1.click__p/");
                    sb.append(actionDoConvert);
                    sb.append(" category:");
                    sb.append(i);
                }
                sb.append("<°#°+9503°");
                sb.append(convertibleName);
                sb.append("#°+9503°°>{imageboxend}<°");
            }
            sb.append("#°+9010°");
            return sb.toString();
        }
        catch (StateRuntimeException4 ex) {
            return null;
        }
    }
    
    private final int getCountFor(final String type, final int min) {
        // The key is type and min joined as text; callers pass chosenKey(category) and an index,
        // so category 2 index 5 reads "2:5". A missing key counts as 0.
        final Integer ret = this.counts.get(new StringBuilder().append(type).append(min).toString());
        return (ret == null) ? 0 : ret;
    }
    
    private static void appendEntryMarkup(final StringBuilder sb, final String name, final int count, final int max, final int min) {
        // Draws one list row with name and count, grayed with style A when the count is 0. It adds
        // a choose button for each step value the count reaches. For count 150, category 1 and
        // index 4 that gives choose:1:4:1, choose:1:4:10 and choose:1:4:100. Here max carries the
        // category and min the index.
        try {
            sb.append("#°>{imageboxstart}.noImages.hover.bgColorH_189,225,178.mx_1.mw_-1<°#°+9515°");
            if (count == 0) {
                sb.append("°A°");
            }
            else {
                sb.append("°K°");
            }
            sb.append("                    ");
            sb.append(name);
            sb.append(" (x ");
            sb.append(count);
            sb.append(")");
            for (int i = 0; i < ConverterPanel.stepValues.length; ++i) {
                final int val = ConverterPanel.stepValues[i];
                if (count >= val) {
                    buildChooseCommand(sb, max, min, val);
                }
            }
            sb.append("#°+9515°°>{imageboxend}<°#°+9010°");
        }
        catch (StateRuntimeException4 ex) {}
    }

    private static void buildChooseCommand(StringBuilder htmlBuilder, int classIndex,
            int structureIndex, int slotIndex)
    {
        // The command reads "/doconvert choose:<category>:<index>:<amount>"; promptUser splits it
        // on ':' and passes the three numbers to addConvertible.
        htmlBuilder.append(" °>features/converter/add_" + slotIndex
                + "...b.h_15.my_14.mousey_-7.mouseh_45.png|features/converter/add_"
                + slotIndex + "_hover...b.h_15.my_14.mousey_-7.mouseh_45.png<>--<>_h|/");            htmlBuilder.append(actionDoConvert);
        htmlBuilder.append(" choose:");            htmlBuilder.append(classIndex);
        htmlBuilder.append(":");            htmlBuilder.append(structureIndex);
        htmlBuilder.append(":");            htmlBuilder.append(slotIndex);
        htmlBuilder.append("<°");
    }

    private final String buildPanelString(boolean convertibleDataChanged) {
        // Walks every entry of chosenItems. Rows with a count are numbered across all categories,
        // so each lines up below the one before. As a side effect, the next button is enabled
        // exactly when at least one row was drawn.
        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append("°>{bgimagebox}inputoutputbox.path_features/converter.ending_0.loadimages_16<+9510°");
        boolean hasAnyConvertible = false;
        int structureIndex = 0;
        for (int classIndex = 0; classIndex < chosenItems.size(); classIndex++) {
            Object[] result = buildItemData(chosenItems, classIndex, convertibleDataChanged, hasAnyConvertible, structureIndex);
            htmlBuilder.append(result[0]);
            hasAnyConvertible = (Boolean)result[1];
            structureIndex = (Integer)result[2];
        }
        updateNextButton(hasAnyConvertible);
        return htmlBuilder.toString();
    }

    // Returns { markup, hasAnyConvertible, next structure index }.
    private final Object[] buildItemData(ArrayList<ConfigNode> chosenItems,
            int classIndex, boolean convertibleDataChanged, boolean hasAnyConvertible,
            int structureIndex) {
        // typeIndex is the position in the full list, so a remove command hits the right key in
        // counts even when rows before it were skipped. structureIndex counts only drawn rows: two
        // rows in category 0 and one in category 1 are numbered 0, 1 and 2.
        StringBuilder htmlBuilder = new StringBuilder();
        ConfigNode entry = chosenItems.get(classIndex);
        getConvertibleName(entry);
        Vector convertibleList = entry.getList("SF_CONVERTIBLE");
        for (int typeIndex = 0; typeIndex < convertibleList
                .size(); typeIndex++) {
            ConfigNode listEntry = (ConfigNode) convertibleList
                    .get(typeIndex);
            listEntry.getShort("SHORT_ID");
            String structureName = listEntry.getString("NAME");
            int structureAmount = listEntry.getInt("COUNT");
            if (structureAmount != 0) {
                appendItem(htmlBuilder, structureName, structureAmount,
                        classIndex, typeIndex, structureIndex,
                        convertibleDataChanged);
                hasAnyConvertible = true;
                structureIndex++;
            }
        }
            Object[] result = new Object[3];
        result[0] = htmlBuilder.toString();           result[1] = hasAnyConvertible;
        result[2] = structureIndex;
        return result;
    }

    private final void appendItem(StringBuilder htmlBuilder, String itemType,
            int itemAmount, int classIndex, int typeIndex, int structureIndex,
            boolean showRemoveButtons) {
        htmlBuilder.append("°>{alignTop}");
        // Each row is placed 51 pixels below the one before, starting 10 down, so rows 0, 1 and 2
        // start at 10, 61 and 112.
        htmlBuilder.append(structureIndex * 51 + SMALL_GAP);
        htmlBuilder.append("<°");
        htmlBuilder.append("°K>{imageboxstart}.noImages.hover.bgColorH_220,183,183.mh_-1.mx_1.mw_-1<°#°+9515°");
        htmlBuilder.append("                        ");
        htmlBuilder.append(itemType);
        htmlBuilder.append(" (x ");
        // Knuddel amounts are stored in hundredths
        if (itemType.equals("Knuddel"))
        {
            // So 250 is shown as 2.5.
            htmlBuilder.append((itemAmount / 100.0));
        } else
            htmlBuilder.append(itemAmount);
        htmlBuilder.append(")  ");
        // The remove button sends "remove:<category>:<index>" and is only drawn in the editable
        // list; nextStep and buildMainView render without it.
        if (showRemoveButtons) {
            htmlBuilder.append("°>fotomeet/button_removeContact...b.my_5.h_15.mouseh_20.png<>--<>_h|/");            htmlBuilder.append(actionDoConvert);
            htmlBuilder.append(" remove:");                htmlBuilder.append(classIndex);
            htmlBuilder.append(":");                htmlBuilder.append(typeIndex);
            htmlBuilder.append("<°");
        }
        htmlBuilder.append("#°+9515°°>{imageboxend}<°");
    }

    private final void updateNextButton(boolean active) {
        ZoomPanel nextButton = (ZoomPanel) screen.getSprite(buttonNextStepName);
        // After nextStep removes the next button, buildPanelString still calls this, and the null
        // check makes that a no-op.
        if (nextButton != null) {
            if (active) {
                nextButton.getView().setText(buildNextStepText(true), true);
            } else {
                nextButton.getView().setText(buildNextStepText(false), true);
            }
        }
    }

    private final void saveState() {
        // Builds one node from the current choices and sends it. It holds a copy of every
        // category, including entries with count 0, and then four COUNT values whose order is
        // their only label: temperature level, ingredient selection, direction selection and
        // randomNumber. The use-feature flag comes last.
        ConfigNode converter_end = this.client.getCurrentScreen().createNode("SF_CONVERTER_END");

        for (ConfigNode convertible : this.chosenItems) {
            converter_end.add("SF_CONVERTIBLE_LIST", convertible);
        }

        converter_end.addInt("COUNT", listCount);
        ZoomPanel tpAdd = (ZoomPanel) screen.getSprite(tpAddName);
        TextLabel2 tpAddView = tpAdd.getView();
        Set sizeGrouper = tpAddView.getSelection();
        // The ingredient and direction labels must each have a selection, or iterator().next()
        // throws before anything is sent.
        Integer integer = (Integer) sizeGrouper.iterator().next();
        converter_end.addInt("COUNT", integer.intValue());
        ZoomPanel tpDir = (ZoomPanel) screen.getSprite(tpDirName);
        TextLabel2 tpDirView = tpDir.getView();
        Set sizeGrouper2 = tpDirView.getSelection();
        Integer integer2 = (Integer) sizeGrouper2.iterator().next();
        converter_end.addInt("COUNT", integer2.intValue());
        converter_end.addInt("COUNT", randomNumber);
        converter_end.putBoolean("SF_CONVERTER_USEFEATURE", active);
        this.client.sendNode(converter_end);
    }

    private static AnimatedImage findDialog(String imageUrl, SpriteCanvas component) {
        try {
            // Returns the canvas loader's image, or null if loading throws StateRuntimeException4;
            // callers set that null straight on the sprites.
            return component.getEventSink().loadImage(imageUrl, component);
        } catch (StateRuntimeException4 e) {
            return null;
        }
    }

    private static AnimatedImage fetchDialogImage(String imagePath, SpriteCanvas cacher) {
        // Unlike findDialog there is no catch, so a load failure reaches the caller; the loaded
        // image goes through copyIfAlwaysCopy with the canvas as observer.
        ClientContext page = cacher.getEventSink();
        AnimatedImage image = page.loadImage(imagePath, cacher);
        return image.copyIfAlwaysCopy(new ImageObserver[] { cacher });
    }

    private final void preloadImage(String imageUrl, SpriteCanvas component) {
        try {
            // Loads once and drops the result; a StateRuntimeException4 is ignored so a missing
            // image does not stop construction.
            component.getEventSink().loadImage(imageUrl, component);
        } catch (StateRuntimeException4 e) {
            return;
        }
    }

	// Handles the "doconvert" commands sent from the converter window;
	// the argument is a sub-command with its values separated by ':'.
	@Override
	public boolean promptUser(String command, String argument, String source, Frame frame, String extra)
	{
		// Tested before the frame and command checks, so this argument closes the overlays from
		// any frame and for any command.
		if (argument != null && argument.equals("debugremoveoverlay"))
		{
			refreshOverlays();
			return true;
		}
		// Only commands for this window's frame with the command "doconvert" are handled;
		// everything else returns false. A null frame makes equals throw.
		if (frame.equals(this.frame) && "doconvert".equals(command))
		{
			// An empty argument is the lever: actionPerformed maps "doconvert doconvert" to it.
			if (argument == null || argument.isEmpty())
			{
				startConversion();
				return true;
			}
			if (argument.equals("nextStep"))
			{
				// nextStep leaves the choice stage. It shows the chosen list without remove
				// buttons, slides the middle and machine groups and the chosen clip, removes the
				// next button, and arms the lever with its command, hover and pressed images and
				// the hand cursor. Last it swaps the header to the lever hint.
				screen.setAnimationDuration(200);
				updateChosen(false, false);
				((PlaceholderShape) screen.getSprite(middleGroupName)).setPosition(new Point2(1000, 0, -267));
				((PlaceholderShape) screen.getSprite(tpMachineGroupName)).setPosition(new Point2(1000, 0, -342));
				((PlaceholderShape) screen.getSprite(CLIPPING_GROUP_ID_CHOSEN_KEY)).addStep(new Keyframe(1000, 45, 56));

				ZoomPanel nextStepButton = (ZoomPanel) screen.getSprite(buttonNextStepName);
				screen.removeWidget(nextStepButton);

				HoverImage lever = (HoverImage) screen.getSprite(imgLeverName);
				lever.setUserData("doconvert doconvert");
				lever.setHoverImage(findDialog(START_ARM_HOVER_IMAGE, screen));
				lever.setPressedImage(fetchDialogImage(startArmImagePath, screen));
				lever.setCursor(handCursor);

				ZoomPanel header = (ZoomPanel) screen.getSprite(tpHeaderName);
				TextLabel2 headerView = header.getView();
				headerView.setText(helpButtonMarkup(hintText), true);
				screen.refresh();
				return true;
			}
			// Every sub-command is matched by prefix and reads its values from parts; a part that
			// is missing or not a number makes parseInt or the array access throw.
			String[] parts = argument.split(":");
			if (argument.startsWith("category"))
			{
				// Stored first so later remove and buttonmoney commands refresh this category; the
				// list itself is redrawn by the scheduled selection with the scroll bar reset to
				// the top.
				int chosenCategory = Integer.parseInt(parts[1]);
				category = chosenCategory;
				screen.setAnimationDuration(200);
				ZoomPanel categories = (ZoomPanel) screen.getSprite(tpCategoriesName);
				TextLabel2 categoriesView = categories.getView();
				categoriesView.setText(buildCategoryText(chosenCategory), false);
				scheduleSelection(chosenCategory, true);
				screen.doLayout();
				screen.refresh();
				return true;
			}
			if (argument.startsWith("choose"))
			{
				// The three parts are category, index in its list and step amount; the list is
				// refreshed without scrolling so the row under the mouse stays put.
				int itemCategory = Integer.parseInt(parts[1]);
				int shopItem = Integer.parseInt(parts[2]);
				int convertItem = Integer.parseInt(parts[3]);
				addConvertible(itemCategory, shopItem, convertItem);
				scheduleSelection(itemCategory, false);
				// The chosen panel gets remove buttons again, and layoutGroup restacks one sprite
				// per chosen entry in the chosen clip.
				updateChosen(true, true);
				CandleEditor[] sprites = collectItemSprites(chosenItems, null);
				layoutGroup(CLIPPING_GROUP_ID_CHOSEN_KEY, CONTENT_GROUP_CHOSEN_KEY, chosenLayout, sprites);
				screen.doLayout();
				return true;
			}
			if (argument.startsWith("remove"))
			{
				int first = Integer.parseInt(parts[1]);
				int second = Integer.parseInt(parts[2]);
				// Removes the whole chosen amount of that entry and refreshes the current
				// category's list.
				removeConvertible(first, second);
				scheduleSelection(category, false);
				updateChosen(true, true);
				CandleEditor[] sprites = collectItemSprites(chosenItems, null);
				layoutGroup(CLIPPING_GROUP_ID_CHOSEN_KEY, CONTENT_GROUP_CHOSEN_KEY, chosenLayout, sprites);
				screen.doLayout();
				return true;
			}
			if (argument.startsWith("buttonfeature"))
			{
				refreshOverlays();
				active = true;
				return true;
			}
			if (argument.startsWith("buttonmoney"))
			{
				// Paying with splinters also redraws the current list scrolled to the top.
				refreshOverlays();
				active = false;
				scheduleSelection(category, true);
				return true;
			}
			// The stop button of a pipe sends "show:<pipe>" (1-based) and reveals that pipe's result.
			if (argument.startsWith("show"))
			{
				showPipeResult(Integer.parseInt(parts[1]) - 1);
				return true;
			}
			if (argument.startsWith("buttoncancel"))
			{
				cancel();
				return true;
			}
			if (argument.startsWith("temp"))
			{
				// "+" stops at 9 and "-" at 0, returning true without a redraw. A number sets the
				// level directly, but one outside 0 to 9 returns false and leaves the level as it
				// was.
				if (parts[1].equals("+"))
				{
					if (listCount >= 9)
					{
						return true;
					}
					listCount++;
				}
				else if (parts[1].equals("-"))
				{
					if (listCount <= 0)
					{
						return true;
					}
					listCount--;
				}
				else
				{
					int value = Integer.parseInt(parts[1]);
					if (value < 0 || value > 9)
					{
						return false;
					}
					listCount = value;
				}
				updateTemperature(false);
				return true;
			}
		}
		return false;
	}


    public void buildMainView(ConfigNode config) {
        // Loads the result entries first, because the pipe timers count them. The call then
        // replaces the choice stage: it removes the middle group, blanks the header, shows the
        // chosen list in a new tpChosen2 panel and slides it away, sets the footer to
        // "Konvertierung läuft..." and moves the machine group.
        loadConvertibles(config);
        this.screen.setFrameDelay(200);
        this.controller.deactivate();
        this.screen.removeGroup(middleGroupName);
        this.screen.doLayout();
        ZoomPanel aboutForeground = (ZoomPanel) this.screen.getSprite(tpHeaderName);
        aboutForeground.getView().setMarkup(this.helpButtonMarkup(this.spacerText), true);
        ZoomPanel inventoryForeground = new ZoomPanel(10, this.client, "tpChosen2", 670, 200, false, 10, 100, true);
        TextLabel2 inventoryInfo = inventoryForeground.getView();
        inventoryInfo.setContent(this.buildPanelString(false));
        inventoryInfo.setFillColor(Color.gray);
        inventoryInfo.setOwnerFrame(this.frame);
        inventoryForeground.setParentAnchor(Anchor2.TOP_LEFT);
        inventoryForeground.setAnchor(Anchor2.TOP_LEFT);
        inventoryForeground.setLookupName(allName);
        inventoryForeground.addStep(new Keyframe(30, 60));
        this.screen.addSprite(inventoryForeground);
        inventoryForeground.addStep(new Keyframe(1000, 30, 300));
        inventoryForeground.addStep(new ShapeRule(0, 0, true));
        PlaceholderShape inventoryEdge = (PlaceholderShape) this.screen.getSprite(CLIPPING_GROUP_ID_CHOSEN_KEY);
        inventoryEdge.addStep(new ShapeRule(1000, 45, 300));
        inventoryEdge.addStep(new ShapeRule(0, 0, true));
        ZoomPanel footingForeground = (ZoomPanel) this.screen.getSprite(tpFooterName);
        footingForeground.getView().setMarkup("°>{bgImageBox}.noImages.bgColor_W<°°15[140,140,140]>CENTER<°_Konvertierung läuft..._", false);
        PlaceholderShape machineGroup = (PlaceholderShape) this.screen.getSprite(tpMachineGroupName);
        machineGroup.addStep(new ShapeRule(1000));
        machineGroup.addStep(new Keyframe(1000, 0, -491));
        this.screen.refresh();

        // Passes the converting sound's path to the client as a command.
        sendCommand(CONVERTING_SOUND);

        // Named timers chain the stages. After 2 s the input/output box moves to 30, 865. After 3
        // s buildPipes runs, which 2 s later starts buildPipeLayout, which 3 s after that reveals
        // pipe 1.
        AppletUtils.scheduleNamedAfter(2000L, "timeToFinishMoveMachine", new Runnable() {
            @Override
            public void run() {
                ((HoverImage) ConverterPanel.getPanel(ConverterPanel.this).getSprite("imgTPBG")).addStep(new Keyframe(200, 30, 865));
            }
        });
        AppletUtils.scheduleNamedAfter(3000L, "timeToShowPipes", new Runnable() {
            @Override
            public void run() {
                // If buildPipes throws StateRuntimeException4, the exception is dropped and no
                // pipes are built.
                try {
                    ConverterPanel.invokeBuildPipes(ConverterPanel.this);
                } catch (StateRuntimeException4 e) {
                }
            }
        });
    }

    private final void buildPipes() {
        // Creates the pipes group over the whole window, a white 330 by 40 box at layer 999, and
        // one start image per result entry. The pipes are named imgPipe1, imgPipe2 and so on; with
        // two entries they stand at x 233 and 433, y 350.
        this.screen.setFrameDelay(200);
        Sprite pipesGroup = new PlaceholderShape(pipesGroupName);
        pipesGroup.setAnchor(Anchor2.TOP_LEFT);
        pipesGroup.setDimensions(FRAME_WIDTH, FRAME_HEIGHT);
        pipesGroup.setPosition(0, 0);
        this.screen.addSprite(pipesGroup);

        ColorBox2 hideBehindPipe = new ColorBox2(999, "hideBehindPipe", Color.white, 330, 40);
        hideBehindPipe.setLookupName(pipesGroupName);
        hideBehindPipe.addStep(new Keyframe(0, 54));
        this.screen.addSprite(hideBehindPipe);

        int pipeCount = this.countConvertibles();
        for (int i = 0; i < pipeCount; i++) {
            // fetchDialogImage is used so every pipe gets the start image through
            // copyIfAlwaysCopy.
            HoverImage pipePiece = new HoverImage(1000, imgPipeName + (i + 1), fetchDialogImage(PIPE_START_IMAGE, this.screen));
            pipePiece.setAnchor(Anchor2.TOP_LEFT);
            pipePiece.setParentAnchor(Anchor2.TOP_LEFT);
            pipePiece.addStep(new Keyframe(this.getPipePosition(i), 350));
            pipePiece.setLookupName(pipesGroupName);
            this.screen.addSprite(pipePiece);
        }
        this.screen.refresh();
        AppletUtils.scheduleNamedAfter(2000L, "timeToStartProcessing", new Runnable() {
            @Override
            public void run() {
                try {
                    ConverterPanel.invokeBuildPipeLayout(ConverterPanel.this);
                } catch (StateRuntimeException4 e) {
                }
            }
        });
    }

	private final void buildPipeLayout()
	{
		// Only imgPipe1 switches to the processing image. Each pipe gets a stop button at its x
		// plus 5. The first button is live with "doconvert show:1", while the others show the
		// disabled image without a command until showPipeResult activates them in turn.
		screen.setDelay(200);
		HoverImage imgPipe1 = (HoverImage) screen.getSprite(imgPipe1Name);
		imgPipe1
				.setNormalImage((findDialog(
						PIPE_PROCESSING_IMAGE, screen)));
		
		int countSell = countConvertibles();

		for (int i = 0; i < countSell; ++i)
		{
			HoverImage img;
			if (i == 0)
			{
				img = new HoverImage(8, btnimgPipeName + (i + 1),
						(findDialog(STOP_IMAGE,
								screen)));
				img.setUserData("doconvert show:" + (i + 1));
				img.setHoverImage((findDialog(STOP_HOVER_IMAGE,
						screen)));
				img.setPressedImage((findDialog(
						STOP_DISABLED_IMAGE, screen)));
				img.setCursor(handCursor);
			} else {
				img = new HoverImage(8, btnimgPipeName + (i + 1),
						findDialog(
								STOP_DISABLED_IMAGE, screen));
			}
			img.setAnchor(Anchor2.TOP_LEFT);
			img.setParentAnchor(Anchor2.TOP_LEFT);
			img.addStep(new Keyframe(getPipePosition(i) + 5, 410));
			img.setLookupName(pipesGroupName);
			screen.addSprite(img);
		}

		for (int i = 0; i < countSell; ++i)
		{
			// Only the first sprite of each result entry is placed above its pipe, and it is null
			// when that entry's count is 0, hence the check; the text label under the pipe lists
			// the whole entry.
			CandleEditor[] imgLabelsPipe = createItemSprites(items, i, TP_PIPE_NAME
					+ (i + 1), 10);
			if (imgLabelsPipe != null && imgLabelsPipe.length > 0 && imgLabelsPipe[0] != null) {
			imgLabelsPipe[0].setParentAnchor(Anchor2.TOP_LEFT);
			imgLabelsPipe[0].setAnchor(Anchor2.TOP_LEFT);
			imgLabelsPipe[0]
					.addStep(new Keyframe(getPipePosition(i) + 16, 320));
			imgLabelsPipe[0].setLookupName(pipesGroupName);
			screen.addSprite(imgLabelsPipe[0]);
			}
			String text = buildItemLabel(items, i);
			ZoomPanel zoom = new ZoomPanel(1000, client, winLabelName
					+ (i + 1), 110, 50, false, 10, 100, true);
			TextLabel2 output = zoom.getView();
			output.setText("\u00b0>CENTER<\u00b0" + text);
			output.attachTo(frame);
			zoom.setAnchor(Anchor2.TOP_LEFT);
			zoom.setParentAnchor(Anchor2.TOP_LEFT);
			// The label is 110 wide and starts 14 pixels left of the pipe.
			zoom.addStep(new Keyframe(0, getPipePosition(i) - 14,
					470, 0));
			zoom.setLookupName(pipesGroupName);
			screen.addSprite(zoom);
		}

		screen.refresh();
		// Pipe 1 is revealed by itself after 3 s, even if its stop button was not clicked.
		AppletUtils.scheduleNamedAfter(3000L, PIPE1_CLICKED_KEY, new Runnable()
		{

					@Override
					public void run()
					{
						try
						{
							ConverterPanel.invokePipe1Clicked(ConverterPanel.this);
						} catch (AppException e)
						{
							// ignore
						}
					}
				});
	}

	private final String buildItemLabel(ArrayList<ConfigNode> liI, int i) {
		// Joins the entries with a count into one string. Knuddel amounts are divided by 100 and
		// Diamantsplitter amounts are shown as they are, each followed by a space; other materials
		// appear by name only. No separator goes between entries, so Knuddel 250 and
		// Diamantsplitter 3 give "2.5 Knuddel3 Diamantsplitter".
		Vector v = liI.get(i).getList("SF_CONVERTIBLE");
		StringBuilder sb = new StringBuilder();
		for (int a = 0; a < v.size(); ++a) {
			ConfigNode node = (ConfigNode) v.get(a);
			String mat = node.getString("NAME");

			int anzahl = node.getInt("COUNT");
			if (anzahl != 0) {
				if (mat.equals("Knuddel")) {
					sb.append(anzahl / 100.0);
					sb.append(" ");
				} else if (mat.equals("Diamantsplitter")) {
					sb.append(anzahl);
					sb.append(" ");
				}
				sb.append(mat);
			}
		}
		return sb.toString();
	}

	private final CandleEditor[] collectItemSprites(
			ArrayList<ConfigNode> liItems, String name) {
		try {
			// Joins the per-category arrays in order, null slots included, by copying into a new
			// array each round; layoutGroup skips the nulls. Returns null if AppException is
			// thrown.
			CandleEditor[] tmp = new CandleEditor[0];
			for (int i = 0; i < liItems.size(); ++i) {
				CandleEditor[] tmp2 = createItemSprites(liItems, i, name, 10);
				CandleEditor[] tmp3 = new CandleEditor[tmp.length
						+ tmp2.length];
				System.arraycopy(tmp, 0, tmp3, 0, tmp.length);
				System.arraycopy(tmp2, 0, tmp3, tmp.length, tmp2.length);
				tmp = tmp3;
			}
			return tmp;
		} catch (AppException e) {
			return null;
		}
	}

	private final CandleEditor[] createItemSprites(
			ArrayList<ConfigNode> liItems, int i, String name, int dimension) {
		try {
			ConfigNode item = liItems.get(i);
			Vector mats = item.getList("SF_CONVERTIBLE");
			String lbl = getConvertibleName(item);

			// The array has one slot per list entry so positions match the list; slot j stays null
			// when that entry's count is 0.
			CandleEditor[] sprites = new CandleEditor[mats.size()];

			for (int j = 0; j < mats.size(); ++j) {
				ConfigNode node = (ConfigNode) mats.get(j);

				// which img should be used
				short short_id = node.getShort("SHORT_ID");
				String img_lbl = node.getString("IMAGE");
				String matName = node.getString("NAME");

				// entries without a count get no sprite
				if (node.getInt("COUNT") != 0) {
					sprites[j] = createItemButton(img_lbl, dimension, name, matName, short_id, lbl);
				}
			}
			return sprites;
		} catch (AppException e) {
			return null;
		}
	}

	public static void openTestWindow(ImageLoader loader)
	{
		// Opens a separate 750 by 600 test window with one text panel. After 3 s it builds 5000
		// list rows through appendEntryMarkup, sets them as text and prints the elapsed
		// milliseconds. Each row has count 10, so it gets the 1 and 10 buttons.
		SpriteCanvas canvas = new SpriteCanvas((ClientContext) loader, FRAME_WIDTH, FRAME_HEIGHT, 10000, 10000);
		canvas.setName("sfConverter");

		canvas.setBorderVisible(false);
		canvas.setDoubleBuffering(true);
		canvas.setBackground(Color.white);

		Frame window = new FadingFrame();
		window.setLayout(new BorderLayout());
		window.add("Center", canvas);
		window.setSize(FRAME_WIDTH, FRAME_HEIGHT);
		window.setResizable(false);
		window.setTitle("TEST");

		Sprite testWidget = canvas.createItem("testAll");
		testWidget.containsPoint(0, 0);

		ZoomPanel textPanel = new ZoomPanel(10, loader, "testTP", 400, 300, false, 10, 100, true);
		TextLabel2 view = textPanel.getView();
		view.setBackgroundColor(Color.white);
		view.setOwnerFrame(window);
		textPanel.setLookupName("testAll");
		textPanel.setAnchor(Anchor2.TOP_LEFT);
		textPanel.setParentAnchor(Anchor2.TOP_LEFT);
		textPanel.setPosition(new Point2(0, 0));
		canvas.addSprite(textPanel);

		// after a delay, times how long filling the test text panel takes
		long delay = 3000L;

		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				Stopwatch stopwatch = new Stopwatch();

				stopwatch.start();
				StringBuilder builder = new StringBuilder();

				for (int index = 0; index < 5000; index++)
				{
					ConverterPanel.appendItem(builder, "item" + index, 10, 0, index);
				}

				SpriteCanvas gamePanel = canvas;

				ZoomPanel target = (ZoomPanel) gamePanel.getSprite("testTP");
				TextLabel2 targetView = target.getView();

				targetView.setText(builder.toString(), true);

				stopwatch.accumulate();

				System.out.println(
					new StringBuilder()
						.append("stopWatch.getMilliTimeElapsed(): ")
						.append(stopwatch.getElapsedMillis())
						.toString());
			}
		};

		AppletUtils.scheduleAfter(delay, task);
		testWidget.notifyResized();

		window.setVisible(true);
	}

	public static boolean setEnabledFlag(ConverterPanel panel, boolean enabled)
	{
		try
		{
			// Sets the flag and hands the same value back.
			panel.dirty = enabled;
			return enabled;
		}
		catch (SilentException e)
		{
			return false;
		}
	}

	/**
	 * The static accessors below give the anonymous timer tasks and other classes reach into
	 * private members of a given panel.
	 */
	public static ArrayList getItems(ConverterPanel panel)
	{
		return panel.items2;
	}

	public static LayoutContainer getDetails(ConverterPanel panel)
	{
		return panel.details;
	}

	public static void buildItems(ConverterPanel panel, ArrayList list, int index, String label, int limit, LayoutContainer layout, String prefix, String suffix)
	{
		try
		{
			panel.addScrollArea(list, index, label, limit, layout, prefix, suffix);
		}
		catch (SilentException e)
		{
			return;
		}
	}

	public static void applyStatus(ConverterPanel panel, String status)
	{
		try
		{
			panel.sendCommand(status);
		}
		catch (SilentException e)
		{
			return;
		}
	}

	public static void invokePipe3Clicked(ConverterPanel panel)
	{
		panel.onPipe3Clicked();
	}

	public static void invokePipe2Clicked(ConverterPanel panel)
	{
		panel.onPipe2Clicked();
	}

	public static SpriteCanvas getPanel(ConverterPanel panel)
	{
		return panel.screen;
	}

	public static void invokeBuildPipes(ConverterPanel panel)
	{
		panel.buildPipes();
	}

	public static void invokeBuildPipeLayout(ConverterPanel panel)
	{
		panel.buildPipeLayout();
	}

	public static void invokePipe1Clicked(ConverterPanel panel)
	{
		panel.onPipe1Clicked();
	}

	public static void appendItem(StringBuilder builder, String label, int x, int y, int index)
	{
		try
		{
			// The arguments pass on as name, count, category and index.
			appendEntryMarkup(builder, label, x, y, index);
		}
		catch (SilentException e)
		{
			return;
		}
	}

	/** Loads the result of a conversion: one entry per pipe, each with its SF_CONVERTIBLE list. */
	private final void loadConvertibles(ConfigNode config) {
		// Cleared first, so a second call replaces the result instead of adding to it.
		this.items.clear();
		for (Object entry : config.getList("SF_CONVERTIBLE_LIST")) {
			this.items.add((ConfigNode) entry);
		}
	}

	/** One pipe per result entry, at most as many as pipePositions has rows. */
	private final int countConvertibles() {
		// Five result entries still give three pipes, the number of rows in pipePositions.
		return Math.min(this.items.size(), this.pipePositions.length);
	}

	private final int getPipePosition(int pipe) {
		// Needs at least one result entry and pipe below the count; for three pipes, pipe 2 is at
		// x 433.
		return this.pipePositions[countConvertibles() - 1][pipe];
	}

	private final void onPipe1Clicked() {
		showPipeResult(0);
	}

	private final void onPipe2Clicked() {
		showPipeResult(1);
	}

	private final void onPipe3Clicked() {
		showPipeResult(2);
	}

	/**
	 * Stops a pipe and shows what came out of it; the stop button of the next pipe becomes active.
	 * After the last pipe the lever is reset for the next conversion.
	 */
	private final void showPipeResult(int pipe) {
		int count = countConvertibles();
		// Ignores any index outside the drawn pipes. The timer and the stop button can both reveal
		// pipe 1, and each call plays the success sound again.
		if (pipe < 0 || pipe >= count) {
			return;
		}
		HoverImage pipeImage = (HoverImage) this.screen.getSprite(imgPipeName + (pipe + 1));
		if (pipeImage != null) {
			pipeImage.setNormalImage(fetchDialogImage(PIPE_OUTPUT_IMAGE, this.screen));
		}
		HoverImage button = (HoverImage) this.screen.getSprite(btnimgPipeName + (pipe + 1));
		if (button != null) {
			button.setNormalImage(findDialog(STOP_DISABLED_IMAGE, this.screen));
			// The revealed pipe's button loses its command, and the next button by name (pipe + 2
			// in 1-based naming) gets its images, hand cursor and "show" command. With two pipes,
			// revealing pipe 2 finds no btnimgPipe3, so the lever gets its start image back.
			button.setUserData(null);
		}
		this.client.playSound(SUCCESS_SOUND);
		HoverImage next = (HoverImage) this.screen.getSprite(btnimgPipeName + (pipe + 2));
		if (next != null) {
			next.setNormalImage(findDialog(STOP_IMAGE, this.screen));
			next.setHoverImage(findDialog(STOP_HOVER_IMAGE, this.screen));
			next.setUserData("doconvert show:" + (pipe + 2));
			next.setCursor(this.handCursor);
		} else {
			HoverImage lever = (HoverImage) this.screen.getSprite(imgLeverName);
			if (lever != null) {
				lever.setNormalImage(findDialog(START_LEVER_IMAGE, this.screen));
			}
		}
		this.screen.refresh();
	}

	/** The lever was pulled: the choice goes to the server, which answers with the result. */
	private final void startConversion() {
		HoverImage lever = (HoverImage) this.screen.getSprite(imgLeverName);
		if (lever != null) {
			// The lever shows its engaged image and loses its command so it cannot start twice.
			// saveState then sends the choices.
			lever.setNormalImage(fetchDialogImage(startArmImagePath, this.screen));
			lever.setUserData(null);
		}
		this.client.playSound(START_BUTTON_SOUND);
		saveState();
	}

	/** Closes the converter; the chosen items stay with their owner. */
	private final void cancel() {
		// dispose fires windowClosed, which removes the property listeners.
		this.active = false;
		this.frame.dispose();
	}

	/** Shows the list of a category after a short delay; a new selection replaces a pending one. */
	private final void scheduleSelection(int category, boolean toTop) {
		if (toTop) {
			// toTop puts the details scroll bar back to its minimum of 1. The task is scheduled
			// under one name 50 ms ahead.
			this.detailsScrollBar.setValue(this.detailsScrollBar.getMinimum());
		}
		AppletUtils.scheduleNamedAfter(50L, "converterSelection", new ConverterSelectionTask(this, category));
	}

	/**
	 * Lists the convertibles of a category with what is left of each after the choice so far;
	 * every step value the remaining amount reaches becomes a button that chooses that many.
	 */
	private final void addScrollArea(ArrayList<ConfigNode> list, int category, String label, int limit,
			LayoutContainer layout, String contentKey, String clipKey) {
		// Rebuilds one category's list with remaining amounts, so an entry chosen in full shows
		// count 0 and no choose buttons. The content panel is created once per key with a height
		// of at least panelHeight: three entries keep 237 and ten give 510. The scroll bar maximum
		// follows the list at 51 per entry.
		if (category < 0 || category >= list.size()) {
			return;
		}
		Vector convertibles = list.get(category).getList("SF_CONVERTIBLE");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < convertibles.size(); i++) {
			ConfigNode node = (ConfigNode) convertibles.get(i);
			appendEntryMarkup(sb, node.getString("NAME"), remaining(category, i), category, i);
		}
		ZoomPanel content = (ZoomPanel) this.screen.getSprite(contentKey);
		if (content == null) {
			content = new ZoomPanel(10, this.client, contentKey, 440, Math.max(this.panelHeight, convertibles.size() * 51), false, 10, 100, true);
			content.setAnchor(Anchor2.TOP_LEFT);
			content.setLookupName(clipKey);
			content.getView().setOwnerFrame(this.frame);
			this.screen.addSprite(content);
		}
		content.getView().setText(sb.toString());
		this.detailsScrollBar.setMaximum(convertibles.size() * 51);
	}

	private final String chosenKey(int category) {
		// Category 2 gives "2:"; callers append the index to make the full key.
		return category + ":";
	}

	/** What of a convertible is still there to choose: its count less what was chosen. */
	private final int remaining(int category, int index) {
		ConfigNode node = (ConfigNode) this.items2.get(category).getList("SF_CONVERTIBLE").get(index);
		// With COUNT 150 and 100 already chosen, 50 remain.
		return node.getInt("COUNT") - getCountFor(chosenKey(category), index);
	}

	/** Chooses up to amount of a convertible, never more than is left of it. */
	private final void addConvertible(int category, int index, int amount) {
		// With 50 left, a request for 100 takes 50; with nothing left the call returns before
		// touching counts. rebuildChosen keeps chosenItems in step with counts.
		int take = Math.min(amount, remaining(category, index));
		if (take <= 0) {
			return;
		}
		this.counts.put(chosenKey(category) + index, getCountFor(chosenKey(category), index) + take);
		rebuildChosen();
	}

	/** Gives all of a chosen convertible back to the list. */
	private final void removeConvertible(int category, int index) {
		// Drops the key entirely, so getCountFor reads 0 and the full count is available again.
		this.counts.remove(chosenKey(category) + index);
		rebuildChosen();
	}

	/**
	 * Mirrors the categories into chosenItems with the chosen amounts as counts, so the positions
	 * in chosenItems are those of the categories and their lists.
	 */
	private final void rebuildChosen() {
		// Builds fresh copies of every category and every entry, with entries of count 0 included.
		// That keeps the positions of chosenItems equal to those in items2, which the remove
		// commands and saveState rely on; buildItemData skips the zero rows.
		ArrayList<ConfigNode> chosen = new ArrayList<ConfigNode>();
		for (int category = 0; category < this.items2.size(); category++) {
			ConfigNode source = this.items2.get(category);
			ConfigNode copy = source.createNode("SF_CONVERTIBLE_LIST");
			copy.put("SF_CONVERTIBLE_TYPE", source.getChild("SF_CONVERTIBLE_TYPE"));
			Vector convertibles = source.getList("SF_CONVERTIBLE");
			for (int i = 0; i < convertibles.size(); i++) {
				ConfigNode item = (ConfigNode) convertibles.get(i);
				ConfigNode entry = source.createNode("SF_CONVERTIBLE");
				entry.put("SHORT_ID", item.getShort("SHORT_ID"));
				entry.put("NAME", item.getString("NAME"));
				entry.put("IMAGE", item.getString("IMAGE"));
				entry.putInt("COUNT", getCountFor(chosenKey(category), i));
				copy.add("SF_CONVERTIBLE", entry);
			}
			chosen.add(copy);
		}
		this.chosenItems = chosen;
	}

	/** Shows the chosen items in their panel; with removable set each row gets a remove button. */
	private final void updateChosen(boolean removable, boolean scrollToTop) {
		// Nothing happens before the chosen panel exists. removable is passed on as whether
		// buildPanelString draws remove buttons.
		ZoomPanel chosen = (ZoomPanel) this.screen.getSprite(tpChosenName);
		if (chosen != null) {
			chosen.getView().setText(buildPanelString(removable));
			if (scrollToTop) {
				this.chosenScrollPane.setValue(0);
			}
		}
	}

	/** Stacks the sprites of the chosen items in the content group inside its clip. */
	private final void layoutGroup(String clipKey, String contentKey, LayoutContainer layout, CandleEditor[] sprites) {
		// Clears the old content group before restacking. Each non-null sprite goes 51 pixels
		// below the previous one: four sprites go to y 0, 51, 102 and 153, and the hit area
		// becomes 50 by 204, with 140 as the least height.
		if (this.screen.getSprite(contentKey) != null) {
			this.screen.removeGroup(contentKey);
		}
		Sprite content = this.screen.getSprite(contentKey);
		if (content == null) {
			content = this.screen.addNamedItem(contentKey, clipKey);
		}
		int y = 0;
		for (CandleEditor sprite : sprites) {
			if (sprite != null) {
				sprite.setLookupName(contentKey);
				sprite.addStep(new Keyframe(0, y));
				this.screen.addSprite(sprite);
				y += 51;
			}
		}
		content.hitTestBorder(50, Math.max(140, y));
	}

	/** A picture of a convertible that shows its name and the result it belongs to as tooltip. */
	private final CandleEditor createItemButton(String image, int dimension, String name, String material, short shortId, String label) {
		// The key is name, short id and material joined by colons, with "item" when name is null,
		// for example "tpPipe1:7:Knuddel". The tooltip text is the category label and the
		// material.
		CandleEditor sprite = new CandleEditor(1001, (name == null ? "item" : name) + ":" + shortId + ":" + material,
				PICS_PREFIX, new String[] { image }, new String[] { image }, this.client);
		sprite.setHoverSize(dimension);
		sprite.setUserData(label + ": " + material);
		return sprite;
	}

	/** A click on a sprite: its command reads "doconvert <argument>", the lever's "doconvert doconvert" is the bare command. */
	public void actionPerformed(ActionEvent event) {
		// Strips one leading "doconvert ", so "doconvert show:2" becomes "show:2". "doconvert
		// doconvert" becomes "doconvert", which is mapped to the empty argument of the lever.
		// Passing this.frame makes the frame check in promptUser pass.
		String argument = event.getActionCommand().replaceFirst("^doconvert ", "");
		promptUser(actionDoConvert, actionDoConvert.equals(argument) ? "" : argument, null, this.frame, null);
	}

	public void windowClosing(WindowEvent event) {
		// Closing the window by its frame button goes the same way as the cancel link.
		cancel();
	}

	public void windowClosed(WindowEvent event) {
		// Pairs with the registrations at the end of the constructor, so a closed panel stops
		// reacting to connection changes.
		AppContext2.propertySupport.removePropertyChangeListener("CONNECTED", this);
		AppContext2.propertySupport.removePropertyChangeListener("JOIN_GROUP", this);
		AppContext2.propertySupport.removePropertyChangeListener("LEAVE_GROUP", this);
	}

	public void windowOpened(WindowEvent event) {
	}

	public void windowIconified(WindowEvent event) {
	}

	public void windowDeiconified(WindowEvent event) {
	}

	public void windowActivated(WindowEvent event) {
	}

	public void windowDeactivated(WindowEvent event) {
	}
}

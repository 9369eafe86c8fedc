/*
 * Hosts one SpriteCanvas in a Swing JFrame and switches it among lobby, settings, missions,
 * challenge, market, barracks, intro and hall-of-fame screens. Each screen is created the first
 * time it is needed and then reused. Every switch runs the same steps: call show() on the outgoing
 * screen if its type differs, install the new screen with setTool(this), set the title and canvas
 * size, re-run LoadingScreen.showWindow only when the screen type changed or none was shown, then
 * call hide() on the new screen. Other code stores shared game data here and reads it back through
 * the getters. Popups, money boxes and window shading are built as named sprites on the canvas.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import evnotix.tutorial.EvnoTixTutorial;

public class GameWindowController extends GameState implements WindowListener, GameEventSink
{
    /**
     * widths and heights are parallel arrays indexed by sizeIndex, so sizeIndex must be 0 to 7 or
     * buildWindow throws. Several pairs match sizes the screen switches use, for example index 1
     * (768 x 676) for barracks and hall of fame, and index 7 (547 x 350) for settings.
     */
    public static final int[] widths;
    public static final int[] heights;
    /**
     * Either the frame passed to the constructor or a new FadingFrame; its disposal starts the
     * teardown in windowClosed.
     */
    private JFrame frame;
    private ClientContext context;
    
    static {
        widths = new int[] { 757, 768, 681, 681, 757, 801, 768, 547 };
        heights = new int[] { 606, 676, 539, 676, 606, 597, 676, 350 };
    }
    /**
     * Set through setWorld; windowClosed calls disconnect on it without a null check, so it must
     * be set before the window closes.
     */
    private NetConnection screenListener;
    private ConfigNode pageHandler;
    private boolean initialized;
    private SpriteCanvas canvas;
    /**
     * The installed screen, or null before the first switch. Its type decides whether a switch
     * re-lays out the frame, and setName, setLabel and clearSpells check it.
     */
    private ToolPanelListener currentScreen;
    private MineMenu lobbyScreen;
    private BarracksMenu barracksScreen;
    private MissionsScreen missionScreen;
    private ChallengeScreen challengeScreen;
    private ShopMenu marketScreen;
    private ProgressionTable statusListener;
    private SessionStats playerData;
    private List<KeyedBytes> rankings;
    /**
     * Rebuilt from scratch on every setItems call; null until the first one.
     */
    private Map<Byte, NameGenerator> itemsById;
    private List<NameGenerator> items;
    private DecimalFormat moneyFormat;
    private Overlay overlay;
    /**
     * Last level passed to setFlag and returned by getFlag; 0 until then.
     */
    private byte selectedIndex;
    private Map<Byte, List<EncodedBlob>> groupsById;
    private IntroScreen achievementScreen;
    private byte sizeIndex;
    private MainWindow settings;
    private AchievementPanel hallOfFameScreen;
    private String playerName;
    private ItemInfo[] unitTypes;
    private SessionStats worldData;
    private Friend[] resources;
    private MainMenuScreen settingsScreen;
    private LongTriple mapLayout;
    public static final String closePopupText = "Close Popup";
    /**
     * Lookup name of the root sprite created in buildWindow; the money boxes and shading strips
     * attach to it by this name.
     */
    public static final String mainLayerName = "Main";
    
    /** The game's icons come from the client context. */
    @Override
    public AnimatedImage findIcon(String name) {
        return context.findIcon(name);
    }

    public GameWindowController(final ClientContext context, final MainWindow settings, JFrame frame, final byte sizeIndex) {
        // With the default locale's grouping this turns 1234567 into "1,234,567" and 0 into "0",
        // with no decimals.
        this.moneyFormat = new DecimalFormat("###,##0");
        // Starts as an empty array so getParams never returns null before loadScene.
        this.unitTypes = new ItemInfo[0];
        this.initialized = false;
        if (frame == null) {
            frame = new FadingFrame();
        }
        else {
            // A reused frame must already have at least one child in its content pane, because
            // remove(0) throws on an empty container.
            frame.getContentPane().remove(0);
        }
        this.frame = frame;
        this.sizeIndex = sizeIndex;
        frame.setTitle("SmileyWars");
        this.context = context;
        this.settings = settings;
        this.buildWindow();
    }
    
    /**
     * The initialized flag makes this run at most once per controller, even if it is called again.
     */
    private final void buildWindow() {
        if (this.initialized) {
            return;
        }
        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the frame and
        // windowClosed then runs.
        this.frame.setDefaultCloseOperation(2);
        this.canvas = new SpriteCanvas(this.context, GameWindowController.widths[this.sizeIndex], GameWindowController.heights[this.sizeIndex], 10000);
        this.canvas.setFixedSize(GameWindowController.widths[this.sizeIndex], GameWindowController.heights[this.sizeIndex]);
        this.canvas.setPaintEnabled(false);
        this.canvas.setBackground(Color.BLACK);
        this.canvas.setPageCursor(Cursor.getDefaultCursor());
        this.canvas.setFocusable(true);
        this.overlay = new Overlay(this.canvas);
        LoadingScreen.showWindow(this.frame, this.canvas, GameWindowController.widths[this.sizeIndex], GameWindowController.heights[this.sizeIndex], false);
        // The root sprite at 0,0 gives later sprites an anchor to look up by the name Main.
        final Sprite mainSprite = this.canvas.createItem(mainLayerName);
        mainSprite.addStep(new Keyframe(0, 0));
        // Places the refreshing icon at the canvas centre on the Main layer while nothing else is
        // drawn.
        this.overlay.createWindow(-1, this.context.loadImage("pics/smileywars/_interface/icons/icon_refreshlist-refreshing.gif"), null, mainLayerName, this.canvas.getCanvasWidth() / 2, this.canvas.getCanvasHeight() / 2, null).addStep(new ShapeRule(0, 2.0f));
        // Button2, DisplayBox and TipBubble get their image source here, before
        // createFieldWithShape and setEnabled build those sprites.
        Button2.setResourceLoader(this.context);
        DisplayBox.loadImages(this.context);
        TipBubble.loadImages(this.context);
        // The listener is added last, so window events reach only a fully built controller.
        this.frame.addWindowListener(this);
        this.initialized = true;
    }
    
    @Override
    public void setWorld(final NetConnection screenListener) {
        this.screenListener = screenListener;
    }
    
    @Override
    public void setWeather(final ConfigNode pageHandler) {
        this.pageHandler = pageHandler;
    }
    
    @Override
    public void windowOpened(final WindowEvent windowEvent) {
    }
    
    @Override
    public void windowClosing(final WindowEvent windowEvent) {
    }
    
    /**
     * Runs after the frame is disposed, by the close button or by unload. It calls show() on the
     * current screen, ends the connection and clears the canvas and the frame.
     */
    @Override
    public void windowClosed(final WindowEvent windowEvent) {
        if (this.currentScreen != null) {
            this.currentScreen.show();
        }
        this.screenListener.disconnect();
        this.canvas.removeAll();
        this.canvas.setEnabled(false);
        this.frame.removeAll();
    }
    
    @Override
    public void windowIconified(final WindowEvent windowEvent) {
    }
    
    @Override
    public void windowDeiconified(final WindowEvent windowEvent) {
    }
    
    /**
     * GameState.active is static, so every GameState sees whether this window has focus.
     */
    @Override
    public void windowActivated(final WindowEvent windowEvent) {
        GameState.active = true;
    }
    
    @Override
    public void windowDeactivated(final WindowEvent windowEvent) {
        GameState.active = false;
    }
    
    @Override
    public void setLighting(final ProgressionTable statusListener) {
        this.statusListener = statusListener;
    }
    
    /**
     * Switches to the lobby screen (MineMenu) at 757 x 606, which is widths[0] by heights[0].
     */
    @Override
    public synchronized void setTiles(final TimingRecord[] mines) {
        if (this.lobbyScreen == null) {
            this.lobbyScreen = new MineMenu();
        }
        // the frame is only laid out again when no screen was shown or the screen type changes
        boolean relayout = false;
        // Example: when switching from MissionsScreen, show() runs on it and relayout is true.
        // Calling setTiles again while MineMenu is current only updates the mines and the canvas
        // size.
        if (this.currentScreen == null) {
            relayout = true;
        }
        if (this.currentScreen != null && !(this.currentScreen instanceof MineMenu)) {
            this.currentScreen.show();
            relayout = true;
        }
        this.currentScreen = this.lobbyScreen;
        this.currentScreen.setTool(this);
        this.lobbyScreen.setMines(mines);
        this.frame.setTitle("SmileyWars Goldmine");
        this.canvas.setCanvasSize(757, 606);
        if (relayout) {
            LoadingScreen.showWindow(this.frame, this.canvas, 757, 606, false);
        }
        // hide() runs on every call, including when the same screen stays current.
        this.currentScreen.hide();
    }
    
    /**
     * Switches to MainMenuScreen at size index 7 (547 x 350) and keeps mapLayout for getScript.
     */
    @Override
    public void setScript(final LongTriple mapLayout) {
        if (this.settingsScreen == null) {
            this.settingsScreen = new MainMenuScreen();
        }
        this.mapLayout = mapLayout;
        boolean relayout = false;
        if (this.currentScreen == null) {
            relayout = true;
        }
        if (this.currentScreen != null && !(this.currentScreen instanceof MainMenuScreen)) {
            this.currentScreen.show();
            relayout = true;
        }
        this.currentScreen = this.settingsScreen;
        this.currentScreen.setTool(this);
        this.frame.setTitle("SmileyWars Einstellungen");
        this.canvas.setCanvasSize(GameWindowController.widths[7], GameWindowController.heights[7]);
        if (relayout) {
            LoadingScreen.showWindow(this.frame, this.canvas, GameWindowController.widths[7], GameWindowController.heights[7], false);
        }
        this.currentScreen.hide();
    }
    
    /**
     * Switches to MissionsScreen at 681 x 539, which matches index 2, after passing it the mission
     * list.
     */
    @Override
    public synchronized void setTrades(final List<ModelSpec> list) {
        if (this.missionScreen == null) {
            this.missionScreen = new MissionsScreen();
        }
        boolean relayout = false;
        if (this.currentScreen == null) {
            relayout = true;
        }
        if (this.currentScreen != null && !(this.currentScreen instanceof MissionsScreen)) {
            this.currentScreen.show();
            relayout = true;
        }
        this.currentScreen = this.missionScreen;
        this.currentScreen.setTool(this);
        this.missionScreen.setMissions(list);
        this.frame.setTitle("SmileyWars Missionen");
        this.canvas.setCanvasSize(681, 539);
        if (relayout) {
            LoadingScreen.showWindow(this.frame, this.canvas, 681, 539, false);
        }
        this.currentScreen.hide();
    }
    
    /**
     * Switches to ChallengeScreen at 681 x 676, which matches index 3. It is the only switch that
     * also brings the frame to the front.
     */
    @Override
    public synchronized void setEffects(final List<ItemDefinition> list) {
        if (this.challengeScreen == null) {
            this.challengeScreen = new ChallengeScreen();
        }
        boolean relayout = false;
        if (this.currentScreen == null) {
            relayout = true;
        }
        if (this.currentScreen != null && !(this.currentScreen instanceof ChallengeScreen)) {
            this.currentScreen.show();
            relayout = true;
        }
        this.currentScreen = this.challengeScreen;
        this.currentScreen.setTool(this);
        this.challengeScreen.setEntries(list);
        this.frame.setTitle("SmileyWars Herausforderungen");
        this.canvas.setCanvasSize(681, 676);
        if (relayout) {
            LoadingScreen.showWindow(this.frame, this.canvas, 681, 676, false);
        }
        this.currentScreen.hide();
        this.frame.toFront();
    }
    
    /**
     * Unlike the other switches, the shop gets its categories and items before it is installed,
     * then it is shown at 801 x 597 (index 5).
     */
    @Override
    public void setUnits(final NamedCode[] categories, final List<Descriptor> items) {
        if (this.marketScreen == null) {
            this.marketScreen = new ShopMenu();
        }
        this.marketScreen.setCategories(categories);
        this.marketScreen.setItems(items);
        boolean relayout = false;
        if (this.currentScreen == null) {
            relayout = true;
        }
        if (this.currentScreen != null && !(this.currentScreen instanceof ShopMenu)) {
            this.currentScreen.show();
            relayout = true;
        }
        this.currentScreen = this.marketScreen;
        this.currentScreen.setTool(this);
        this.frame.setTitle("SmileyWars Markt");
        this.canvas.setCanvasSize(801, 597);
        if (relayout) {
            LoadingScreen.showWindow(this.frame, this.canvas, 801, 597, false);
        }
        this.currentScreen.hide();
    }
    
    /**
     * Switches to BarracksMenu at 768 x 676 (index 1). setTags and setFlag may already have
     * created and filled the same instance.
     */
    @Override
    public synchronized void reset() {
        if (this.barracksScreen == null) {
            this.barracksScreen = new BarracksMenu();
        }
        boolean relayout = false;
        if (this.currentScreen == null) {
            relayout = true;
        }
        if (this.currentScreen != null && !(this.currentScreen instanceof BarracksMenu)) {
            this.currentScreen.show();
            relayout = true;
        }
        this.currentScreen = this.barracksScreen;
        this.currentScreen.setTool(this);
        this.frame.setTitle("SmileyWars Baracke");
        this.canvas.setCanvasSize(768, 676);
        if (relayout) {
            LoadingScreen.showWindow(this.frame, this.canvas, 768, 676, false);
        }
        this.currentScreen.hide();
    }
    
    /**
     * Items are indexed by their unit type id, which ClientProtocol stores as the level. When keys repeat,
     * the map keeps the last item while the list keeps all of them. Passing null throws.
     */
    @Override
    public void setItems(final List<NameGenerator> items) {
        this.itemsById = new HashMap<Byte, NameGenerator>();
        this.items = items;
        final Iterator<NameGenerator> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            final NameGenerator item = iterator.next();
            this.itemsById.put(item.getLevel(), item);
        }
    }
    
    @Override
    public List<NameGenerator> getItems() {
        return this.items;
    }
    
    /**
     * Returns null until setItems has run; keys are each item's getLevel() value.
     */
    @Override
    public Map<Byte, NameGenerator> getItemsById() {
        return this.itemsById;
    }
    
    /**
     * Creates the barracks screen if needed so unit data can arrive before reset shows it; reset
     * then reuses this instance.
     */
    @Override
    public void setTags(final List<SpriteInfo> list) {
        if (this.barracksScreen == null) {
            this.barracksScreen = new BarracksMenu();
        }
        this.barracksScreen.indexUnits(list);
    }
    
    /**
     * Passes the level to the barracks screen and also stores it for getFlag, even while another
     * screen is current.
     */
    @Override
    public void setFlag(final byte level) {
        if (this.barracksScreen == null) {
            this.barracksScreen = new BarracksMenu();
        }
        this.barracksScreen.setLevel(level);
        this.selectedIndex = level;
    }
    
    @Override
    public SpriteCanvas getShape() {
        return this.canvas;
    }
    
    @Override
    public ConfigNode getWeather() {
        return this.pageHandler;
    }
    
    @Override
    public NetConnection getWorld() {
        return this.screenListener;
    }
    
    @Override
    public ClientContext getSound() {
        return this.context;
    }
    
    @Override
    public ProgressionTable getLighting() {
        return this.statusListener;
    }
    
    @Override
    public void setRegion(final SessionStats playerData) {
        this.playerData = playerData;
    }
    
    @Override
    public SessionStats getRegion() {
        return this.playerData;
    }
    
    @Override
    public void setQuests(final List<KeyedBytes> rankings) {
        this.rankings = rankings;
    }
    
    @Override
    public List<KeyedBytes> getQuests() {
        return this.rankings;
    }
    
    /**
     * Loads the tutorial class named tutorialName from the evnotix.tutorial package. It only runs
     * while a screen is shown and is not active. The class needs a public no-argument constructor.
     * Reflection failures are printed and ignored, but a class that is not a
     * EvnoTixTutorial throws ClassCastException.
     */
    @Override
    public void setName(final String tutorialName) {
        if (this.currentScreen != null && !this.currentScreen.isActive()) {
            try {
                final Class<?> tutorialClass = Class.forName(new StringBuilder().append("evnotix.tutorial.").append(tutorialName).toString());
                final EvnoTixTutorial tutorial = (EvnoTixTutorial)tutorialClass.newInstance();
                tutorial.attach(this.currentScreen, this.canvas, this);
                tutorial.start();
            }
            catch (InstantiationException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e2) {
                e2.printStackTrace();
            }
            catch (ClassNotFoundException e3) {
                e3.printStackTrace();
            }
        }
    }
    
    /**
     * Builds the two money boxes on the "Main" layer and needs playerData to be set. With showRubies true
     * it shows "Gold:" from startTime and "Rubine:" from baseTime. With showRubies false it shows "Gesamt:"
     * from startTime and "Kapazität:" from elapsedNanos.
     */
    @Override
    public void setEnabled(final boolean showRubies) {
        final DisplayBox moneyBox = new DisplayBox(1, "MoneyBox", 220, 27);
        moneyBox.setLookupName(mainLayerName);
        // The money box gets two keyframes, first x = width - 135 and then the centre, both at y =
        // 33. On a 757-wide canvas that is 622 then 378. The max box below gets the same pair in
        // reverse order.
        moneyBox.addStep(new Keyframe(this.canvas.getCanvasWidth() - 135, 33));
        moneyBox.addStep(new Keyframe(this.canvas.getCanvasWidth() / 2, 33));
        this.canvas.addSprite(moneyBox);
        final String moneyText = this.moneyFormat.format(this.playerData.startTime);
        final TextSpan moneyLabel = new TextSpan(2, showRubies ? "Gold:" : "Gesamt:", 14, 1, Color.WHITE, Color.BLACK);
        moneyLabel.setLookupName("MoneyBox");
        // Children are placed relative to their box through the lookup name: the label at x = -65
        // and the icon at -20 here and at -15 in the max box.
        moneyLabel.addStep(new Keyframe(-65, 0));
        this.canvas.addSprite(moneyLabel);
        this.overlay.createWindow(2, this.context.loadImage("pics/smileywars/_interface/icons/icon-blackglow_gold-short.png"), null, "MoneyBox", -20, 0, null);
        final TextSpan moneyValue = new TextSpan("MoneyString", 2, moneyText, 14, 1, Color.WHITE, Color.BLACK, -1);
        moneyValue.setLookupName("MoneyBox");
        // The value's x is half its own width, so a 120-wide text sits at 60. The ruby and
        // capacity values add 5 more.
        moneyValue.addStep(new Keyframe(moneyValue.getSpriteWidth() / 2, 0));
        this.canvas.addSprite(moneyValue);
        final DisplayBox maxBox = new DisplayBox(1, "MaxBox", 220, 27);
        maxBox.setLookupName(mainLayerName);
        maxBox.addStep(new Keyframe(this.canvas.getCanvasWidth() / 2, 33));
        maxBox.addStep(new Keyframe(this.canvas.getCanvasWidth() - 135, 33));
        this.canvas.addSprite(maxBox);
        if (showRubies) {
            final TextSpan rubyLabel = new TextSpan("MaxMoneyString1", 2, "Rubine:", 14, 1, Color.WHITE, Color.BLACK, -1);
            rubyLabel.setLookupName("MaxBox");
            rubyLabel.addStep(new Keyframe(-65, 0));
            this.canvas.addSprite(rubyLabel);
            final String rubyText = this.moneyFormat.format(this.playerData.baseTime);
            this.overlay.createWindow(2, this.context.loadImage("pics/smileywars/_interface/icons/icon-blackglow_hc-big.png"), null, "MaxBox", -15, 0, null);
            final TextSpan rubyValue = new TextSpan("MaxMoneyString2", 2, rubyText, 14, 1, Color.WHITE, Color.BLACK, -1);
            rubyValue.setLookupName("MaxBox");
            rubyValue.addStep(new Keyframe(5 + rubyValue.getSpriteWidth() / 2, 0));
            this.canvas.addSprite(rubyValue);
        }
        else {
            final TextSpan capacityLabel = new TextSpan("MaxMoneyString1", 2, "Kapazit\u00e4t:", 14, 1, Color.WHITE, Color.BLACK, -1);
            capacityLabel.setLookupName("MaxBox");
            capacityLabel.addStep(new Keyframe(-65, 0));
            this.canvas.addSprite(capacityLabel);
            final String capacityText = this.moneyFormat.format(this.playerData.elapsedNanos);
            this.overlay.createWindow(2, this.context.loadImage("pics/smileywars/_interface/icons/icon-blackglow_gold-short.png"), null, "MaxBox", -15, 0, null);
            final TextSpan capacityValue = new TextSpan("MaxMoneyString2", 2, capacityText, 14, 1, Color.WHITE, Color.BLACK, -1);
            capacityValue.setLookupName("MaxBox");
            capacityValue.addStep(new Keyframe(5 + capacityValue.getSpriteWidth() / 2, 0));
            this.canvas.addSprite(capacityValue);
        }
    }
    
    /**
     * Formats with the same money pattern, so 3600 becomes "3,600"; it is not a clock format.
     */
    @Override
    public String formatTime(final long value) {
        return this.moneyFormat.format(value);
    }
    
    @Override
    public byte getFlag() {
        return this.selectedIndex;
    }
    
    @Override
    public void setSpells(final Map<Byte, List<EncodedBlob>> groupsById) {
        this.groupsById = groupsById;
    }
    
    @Override
    public Map<Byte, List<EncodedBlob>> getSpells() {
        return this.groupsById;
    }
    
    /**
     * Only refreshes the challenge list when ChallengeScreen is current; otherwise it does
     * nothing.
     */
    @Override
    public void clearSpells() {
        if (this.currentScreen instanceof ChallengeScreen) {
            this.challengeScreen.update();
        }
    }
    
    /**
     * Disposing the frame leads to windowClosed, which disconnects and clears the canvas.
     */
    @Override
    public void unload() {
        this.frame.dispose();
    }
    
    /**
     * Status text is dropped when no screen has been shown yet.
     */
    @Override
    public void setLabel(final String text, final byte mode) {
        if (this.currentScreen != null) {
            this.currentScreen.setStatus(text, mode);
        }
    }
    
    /**
     * Any existing popup is removed first. Layers are layer for the darkener, layer+1 for the label area,
     * layer+2 for the 352 x 321 popup, and layer+3 for the buttons and text.
     */
    @Override
    public Sprite createFieldWithShape(final int layer, final String text, final String[] buttonLabels, final String[] buttonTags, final SpriteCanvas shape) {
        this.setShape(shape);
        final FramePanel popStyle = new FramePanel(layer + 2, "PopUp", 352, 321, ImageBox.getOrCreate("dialog-generic", -1, "smileywars/_interface/boxes-n-bubbles"));
        shape.addSprite(popStyle);
        // The darkener rectangle covers the whole canvas and is centred on it, with layer as its
        // drawing layer.
        final ShapeElement shapeElement = new ShapeElement(layer, "BackgroundDarkener", Color.GRAY, new Rectangle(shape.getCanvasWidth(), shape.getCanvasHeight()));
        shapeElement.addStep(new Keyframe(0, shape.getCanvasWidth() / 2, shape.getCanvasHeight() / 2, 128));
        shape.addSprite(shapeElement);
        // The label area is 352 - 38 = 314 wide and 321 - 105 = 216 high, 33 above the popup's
        // centre.
        final DisplayBox popupLabel = new DisplayBox(layer + 1, null, 352 - 38, 321 - 105);
        popupLabel.setLookupName(popStyle.getGroupName());
        popupLabel.addStep(new Keyframe(0, -33));
        shape.addSprite(popupLabel);
        // buttonLabels must be null or non-empty, because an empty array makes the size divisions below
        // divide by zero.
        if (buttonLabels != null) {
            final List<Sprite> list = new ArrayList<Sprite>();
            for (int i = 0; i < buttonLabels.length; ++i) {
                final String label = buttonLabels[i];
                // buttonTags supplies each button's second text where present; otherwise, or when it
                // is shorter, the label is reused.
                final Button2 button = new Button2(layer + 3, null, "pics/smileywars/_interface/buttons/button-large-noglow", "pics/smileywars/_interface/buttons/button-large-noglow_hover", 55, 16, label, 14, Color.WHITE, Color.BLACK, (buttonTags != null && buttonTags.length > i) ? buttonTags[i] : label, false, true);
                button.setLookupName(popStyle.getGroupName());
                shape.addSprite(button);
                list.add(button);
            }
            int totalWidth = 0;
            final Iterator<Sprite> iterator = list.iterator();
            while (iterator.hasNext()) {
                totalWidth += iterator.next().getSpriteWidth();
            }
            // Example: two buttons 100 wide give totalWidth = 200, a start of -200 / 4 = -50, and a step
            // of 100 + 10 = 110. A single button starts at 0.
            final int startX = (list.size() == 1) ? 0 : (-totalWidth / (2 * list.size()));
            // 321 / 2 is 160 in integer division, so buttons sit at y = 120, below the text area.
            final int buttonY = 321 / 2 - 40;
            final int averageWidth = totalWidth / list.size();
            shape.layoutListAligned(list, startX, buttonY, 0, averageWidth + 10, 0, true);
        }
        // The text is given the label area's width minus 10 and the same -33 offset, and it is
        // drawn above the area on layer + 3.
        final TextSpan textSpan = new TextSpan(layer + 3, text, 14, 1, Color.WHITE, Color.BLACK, popupLabel.getSpriteWidth() - 10);
        textSpan.setLookupName(popStyle.getGroupName());
        textSpan.addStep(new Keyframe(0, -33));
        shape.addSprite(textSpan);
        return popStyle;
    }
    
    /**
     * Builds the popup on this controller's own canvas.
     */
    @Override
    public Sprite createField(final int layer, final String text, final String[] buttonLabels, final String[] buttonTags) {
        return this.createFieldWithShape(layer, text, buttonLabels, buttonTags, this.canvas);
    }
    
    /**
     * Works only through the sprite names PopUp and BackgroundDarkener that createFieldWithShape
     * gives its sprites. It is used before a new popup is built and by finish to close one.
     */
    @Override
    public void setShape(final SpriteCanvas spriteCanvas) {
        spriteCanvas.forwardToLayers("PopUp");
        spriteCanvas.takeByName("PopUp");
        spriteCanvas.takeByName("BackgroundDarkener");
    }
    
    @Override
    public void finish() {
        this.setShape(this.canvas);
    }
    
    /**
     * Switches to IntroScreen at 757 x 606 with the title Intro.
     */
    @Override
    public void clearShape() {
        if (this.achievementScreen == null) {
            this.achievementScreen = new IntroScreen();
        }
        boolean relayout = false;
        if (this.currentScreen == null) {
            relayout = true;
        }
        if (this.currentScreen != null && !(this.currentScreen instanceof IntroScreen)) {
            this.currentScreen.show();
            relayout = true;
        }
        this.currentScreen = this.achievementScreen;
        this.currentScreen.setTool(this);
        this.frame.setTitle("SmileyWars Intro");
        this.canvas.setCanvasSize(757, 606);
        if (relayout) {
            LoadingScreen.showWindow(this.frame, this.canvas, 757, 606, false);
        }
        this.currentScreen.hide();
    }
    
    @Override
    public MainWindow getTexture() {
        return this.settings;
    }
    
    /**
     * Switches to AchievementPanel at 768 x 676, the same size as the barracks.
     */
    @Override
    public void refresh() {
        if (this.hallOfFameScreen == null) {
            this.hallOfFameScreen = new AchievementPanel();
        }
        boolean relayout = false;
        if (this.currentScreen == null) {
            relayout = true;
        }
        if (this.currentScreen != null && !(this.currentScreen instanceof AchievementPanel)) {
            this.currentScreen.show();
            relayout = true;
        }
        this.currentScreen = this.hallOfFameScreen;
        this.currentScreen.setTool(this);
        this.frame.setTitle("SmileyWars Ruhmeshalle");
        this.canvas.setCanvasSize(768, 676);
        if (relayout) {
            LoadingScreen.showWindow(this.frame, this.canvas, 768, 676, false);
        }
        this.currentScreen.hide();
    }
    
    /**
     * Stores the player name, world data, unit types and resources first, then switches to the
     * achievement panel. getTitle, getRegionData, getParams and getMeshes return these values.
     */
    @Override
    public void loadScene(final String playerName, final SessionStats worldData, final ItemInfo[] unitTypes, final Friend[] resources) {
        this.playerName = playerName;
        this.unitTypes = unitTypes;
        this.worldData = worldData;
        this.resources = resources;
        this.refresh();
    }
    
    /**
     * Returns the player name from loadScene, or null before it has run.
     */
    @Override
    public String getTitle() {
        return this.playerName;
    }
    
    @Override
    public SessionStats getRegionData() {
        return this.worldData;
    }
    
    @Override
    public Friend[] getMeshes() {
        return this.resources;
    }
    
    @Override
    public ItemInfo[] getParams() {
        return this.unitTypes;
    }
    
    /**
     * Creates the panel if needed, so a message can be set before refresh shows it; refresh then
     * reuses this instance.
     */
    @Override
    public void setNote(final String message) {
        if (this.hallOfFameScreen == null) {
            this.hallOfFameScreen = new AchievementPanel();
        }
        this.hallOfFameScreen.setMessage(message);
    }
    
    @Override
    public void runScript() {
        // window shading: bottom and top edges first, then the left and right sides
        final AnimatedImage[] shadingImages = new AnimatedImage[3];
        shadingImages[0] = this.context.loadImage("pics/smileywars/windowshading_bl.png");
        shadingImages[1] = this.context.loadImage("pics/smileywars/windowshading_bc.png");
        shadingImages[2] = this.context.loadImage("pics/smileywars/windowshading_br.png");
        // The bottom and top strips span the full canvas width. All four strips share drawing
        // layer 3000010 and the Main anchor.
        final Sprite bottomStrip = new ThreePartImage(3000010, null, shadingImages, this.canvas.getCanvasWidth(), shadingImages[0].getWidth(null));
        bottomStrip.setLookupName(mainLayerName);
        // The strip is centred horizontally, with its centre 1 above the bottom edge minus half
        // its height. With a canvas 606 high and a strip 20 high, y = 606 - 10 - 1 = 595.
        bottomStrip.addStep(new Keyframe(bottomStrip.getSpriteWidth() / 2, this.canvas.getCanvasBounds().height - bottomStrip.getSpriteHeight() / 2 - 1));
        this.canvas.addSprite(bottomStrip);
        final Sprite topStrip = new ThreePartImage(3000010, null, shadingImages, this.canvas.getCanvasWidth(), shadingImages[0].getHeight(null));
        topStrip.setLookupName(mainLayerName);
        // The top strip's centre is half its height plus 1, so it sits just below the top edge.
        topStrip.addStep(new Keyframe(0, topStrip.getSpriteWidth() / 2, topStrip.getSpriteHeight() / 2 + 1, 1.0f, 0.5f, -1, false));
        this.canvas.addSprite(topStrip);
        // Both side strips use the same left-edge image for all three parts.
        shadingImages[0] = this.context.loadImage("pics/smileywars/windowshading_cl.png");
        shadingImages[1] = this.context.loadImage("pics/smileywars/windowshading_cl.png");
        shadingImages[2] = this.context.loadImage("pics/smileywars/windowshading_cl.png");
        // The side strips are 20 shorter than the canvas and their centre is shifted down by 10.
        // On a 606-high canvas they are 586 high with their centre at 303, covering y 10 to 596.
        final Sprite leftStrip = new ThreePartImage(3000010, null, shadingImages, shadingImages[0].getWidth(null), this.canvas.getCanvasBounds().height - 20, true);
        leftStrip.setLookupName(mainLayerName);
        leftStrip.addStep(new Keyframe(0, leftStrip.getSpriteWidth() / 2, leftStrip.getSpriteHeight() / 2 + 10, 1.0f, 0.0f, -1, false));
        this.canvas.addSprite(leftStrip);
        final Sprite rightStrip = new ThreePartImage(3000010, null, shadingImages, shadingImages[0].getWidth(null), this.canvas.getCanvasBounds().height - 20, true);
        rightStrip.setLookupName(mainLayerName);
        // The right strip's centre is half its width in from the right edge, so it touches that
        // edge.
        rightStrip.addStep(new Keyframe(0, this.canvas.getCanvasWidth() - rightStrip.getSpriteWidth() / 2, rightStrip.getSpriteHeight() / 2 + 10, 1.0f, 0.5f, -1, false));
        this.canvas.addSprite(rightStrip);
    }
    
    @Override
    public LongTriple getScript() {
        return this.mapLayout;
    }
    
    /**
     * Closes any open popup and shows text in a button-less popup on layer 100, centred on the
     * canvas. It then enables the current screen, so a screen must already be installed or this
     * throws NullPointerException.
     */
    @Override
    public void setTitle(final String text) {
        this.finish();
        this.createField(100, text, null, null).addStep(new Keyframe(this.canvas.getCanvasWidth() / 2, this.canvas.getCanvasHeight() / 2));
        this.currentScreen.setEnabled(true);
    }
}

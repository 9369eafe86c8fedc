package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

import smileywars.datastructures.MapHeader;

/**
 * The battle window of the strategy game. ClientSession decodes the battle server's messages and
 * hands each section to this listener, which keeps it as the state of the running game and shows
 * the battle canvas (a {@link GameView}) in the game frame.
 */
public class GameScreen implements StateListener, IconSource {
    public static final int WIDTH = 800;
    public static final int HEIGHT = 600;
    /** The game's sound on/off state, toggled by the lobby's sound button. */
    public static boolean debugMode = true;

    private final ClientContext context;
    private final MainWindow chatWindow;
    private final JFrame frame;
    private final GameView canvas;
    private WidgetFactory2 widgets;
    private NetConnection connection;
    private ConfigNode protocol;
    private MapHeader mapHeader;
    private byte flag;
    private byte flagB;
    private String ownName;
    private int availablePoints;
    private byte maxUnits;
    private byte ownTeam;
    /** The local player's lobby entry; the lobby copies the server's values for it into this key. */
    private SpriteKey selectedPlayer;
    /** The players of the lobby, kept up to date by the lobby screen. */
    private final List<SpriteKey> lobbyPlayers = java.util.Collections.synchronizedList(new ArrayList<SpriteKey>());
    private List<BytePair2> routes = new ArrayList<BytePair2>();
    private final Map<Byte, NameGenerator> unitTypes = new HashMap<Byte, NameGenerator>();
    private final List<SpriteInfo> specials = new ArrayList<SpriteInfo>();
    private List<PlayerInfo> players = new ArrayList<PlayerInfo>();
    private final Map<String, List<?>> sections = new HashMap<String, List<?>>();
    private final Set<Object> visible = new HashSet<Object>();
    private final List<String> messages = new ArrayList<String>();
    private String[] rewards = new String[0];

    public GameScreen(ClientContext context, MainWindow chatWindow, JFrame frame) {
        this.context = context;
        this.chatWindow = chatWindow;
        if (frame == null) {
            frame = new FadingFrame();
        } else {
            frame.getContentPane().remove(0);
        }
        this.frame = frame;
        frame.setTitle("SmileyWars");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        canvas = new GameView(context, WIDTH, HEIGHT, 10000);
        canvas.setFixedSize(WIDTH, HEIGHT);
        canvas.setBackground(Color.BLACK);
        LoadingScreen.showWindow(frame, canvas, WIDTH, HEIGHT, false);
    }

    /**
     * The level-icon index for a level: the last {@link GameConstants#LEVEL_STEPS} entry it has
     * reached, so always below LEVEL_STEPS.length.
     */
    public static int xpToLevel(int level) {
        int index = 0;
        while (index + 1 < GameConstants.LEVEL_STEPS.length && level >= GameConstants.LEVEL_STEPS[index + 1]) {
            index++;
        }
        return index;
    }

    /** The chat window the game was opened from; chat commands of the game go through it. */
    public MainWindow getGameFrame() {
        return chatWindow;
    }

    /** Plays one of the game's sounds; callers play only while the sound switch {@link #debugMode} is on. */
    public void logDebug(String soundPath) {
        java.applet.AudioClip sound = context.loadSound(soundPath);
        if (sound != null) {
            sound.play();
        }
    }

    /** Builds the game's buttons and labels on the battle canvas. */
    public WidgetFactory2 getSettings() {
        if (widgets == null) {
            widgets = new WidgetFactory2(canvas);
        }
        return widgets;
    }

    /** The number of teams of the map (its TEAM_NUMBER). */
    public byte getOwnTeam() {
        return ownTeam;
    }

    public List<SpriteKey> getPlayers() {
        return lobbyPlayers;
    }

    /** The battle protocol's template, from which outgoing messages are created. */
    public ConfigNode getPlayerStats() {
        return protocol;
    }

    /** The connection to the battle server. */
    public NetConnection getGameLoader() {
        return connection;
    }

    /** The local player's name. */
    public String getSelectedName() {
        return ownName;
    }

    public SpriteKey getSelectedPlayer() {
        return selectedPlayer;
    }

    /** The unit types of this game by type id. */
    public Map<Byte, NameGenerator> getUnits() {
        return unitTypes;
    }

    /**
     * The level-up overlay after a game: the level-up rewards of the last game statistics and a
     * "Schlie\u00dfen" button whose click sends "Close Overlay" to the canvas listeners and closes it.
     */
    public void buildLevelUpScreen() {
        StringBuilder text = new StringBuilder("Stufenaufstieg!#");
        for (String reward : rewards) {
            text.append('#').append(reward);
        }
        TextSpan overlay = new TextSpan("LevelUp", 3000000, text.toString(), 16, 1, Color.WHITE, Color.BLACK, WIDTH - 200);
        overlay.addStep(new Keyframe(0, WIDTH / 2, HEIGHT / 2 - 40));
        canvas.addSprite(overlay);
        TextSpan close = new TextSpan("Close Overlay", 3000001, "Schlie\u00dfen", 14, 1, Color.WHITE, Color.BLACK, 200);
        close.setClickCommand("Close Overlay");
        close.addStep(new Keyframe(0, WIDTH / 2, HEIGHT / 2 + 100));
        canvas.addSprite(close);
        canvas.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if ("Close Overlay".equals(e.getActionCommand())) {
                    canvas.removeListener(this);
                    canvas.removeWidget("LevelUp");
                    canvas.removeWidget("Close Overlay");
                }
            }
        });
    }

    /** Keeps one decoded section of the game state under its name. */
    private void keep(String name, List<?> list) {
        sections.put(name, list);
    }

    public MapHeader getMapHeader() {
        return mapHeader;
    }

    /** The client context, through which the battle's widgets load their images and sounds. */
    public ClientContext getConnection() {
        return context;
    }

    public AnimatedImage loadImage(String path) {
        return context.loadImage(path);
    }

    @Override
    public AnimatedImage findIcon(String name) {
        return context.findIcon(name);
    }

    public SpriteCanvas getCanvas() {
        return canvas;
    }

    @Override public void onTypes(List<GridCell> list) { keep("types", list); }
    @Override public void onTileSets(Set<RowColKey> set) { visible.addAll(set); }
    @Override public void onBytes(Set<PointKey> set) { visible.removeAll(set); }
    @Override public void onBuildings(List<ItemRecord2> list) { keep("buildings", list); }
    @Override public void onRoutes(List<LayoutBox> list) { keep("routes", list); }

    @Override
    public void onMapHeader(MapHeader header) {
        mapHeader = header;
        frame.setTitle("SmileyWars - " + header.mapName);
    }

    @Override public void onFlagA(byte b) { flag = b; }
    @Override public void onFlagB(byte b) { flagB = b; }
    @Override public void onCharacters(List<TileUpdate> list) { keep("tiles", list); }
    @Override public void onNotes(List<ShadeParams> list) { keep("notes", list); }
    @Override public void onTimedEvent(byte b, long l, boolean f) { flagB = b; }
    @Override public void onEffects(List<ValueFlag> list) { keep("effects", list); }

    /** A server text (e.g. "Game Full!"): kept and shown in the middle of the battle canvas. */
    @Override
    public void onMessage(String s) {
        messages.add(s);
        canvas.removeWidget("ServerMessage");
        TextSpan text = new TextSpan("ServerMessage", 10, s, 14, 1, Color.WHITE, Color.BLACK, WIDTH - 40);
        text.addStep(new Keyframe(0, WIDTH / 2, HEIGHT / 2));
        canvas.addSprite(text);
    }

    @Override public void onSettings(NetConnection c) { connection = c; }
    @Override public void onPlayer(ConfigNode template) { protocol = template; }

    @Override
    public void onUnitUpdate(String name, int points, byte maxUnits, byte team) {
        ownName = name;
        if (selectedPlayer == null || !selectedPlayer.key.equals(name)) {
            selectedPlayer = new SpriteKey(name);
        }
        availablePoints = points;
        this.maxUnits = maxUnits;
        ownTeam = team;
    }

    @Override
    public void onItems(List<NameGenerator> list) {
        for (NameGenerator unit : list) {
            unitTypes.put(unit.getUnitType(), unit);
        }
    }

    @Override
    public void onGameStart(String[] names, List<ByteKeyedTable> tables, boolean a, boolean b, long l, int i, List<Offset> offsets, boolean c) {
        rewards = names;
        keep("tables", tables);
        keep("offsets", offsets);
    }

    @Override public void onUnits(List<SpriteKey> sprites, List<BytePair2> r) { keep("units", sprites); }
    @Override public void onScores(Map<Byte, Token> map) { keep("scores", new ArrayList<Token>(map.values())); }
    @Override public void onSpells(List<CoconutGridCell> list) { keep("spells", list); }
    @Override public void onNamedFlag(byte b, String s) { onMessage(s); }
    @Override public void onQuests(List<PlayerInfo> list) { players = list; }
    @Override public void onCommit() { canvas.repaint(); }
    @Override public void onOrders(List<SpriteInfo> list) { keep("orders", list); }
    @Override public void onYields(List<TileUpdate> list) { keep("yields", list); }
    @Override public void onMoves(List<Settings> list) { keep("moves", list); }
    @Override public void onCells(List<ShotPosition> list) { keep("cells", list); }
    @Override public void onNewWorkers(List<SpriteInfo> list) { specials.clear(); specials.addAll(list); }
    @Override public void onPlans(List<ByteListHolder> list) { keep("plans", list); }
    @Override public void onMines(List<KeyedBytes> list) { keep("classMatching", list); }
    @Override public void onOrdersDone(List<IntPair> list) { keep("availability", list); }
    @Override public void onViews(BytePair[] views) { keep("reinforcements", java.util.Arrays.asList(views)); }
    @Override public List<BytePair2> getRoutes() { return routes; }
    @Override public byte getFlag() { return flag; }
    @Override public void setRoutes(List<BytePair2> list) { routes = list; }
    @Override public SpriteCanvas getPlayerInfo() { return canvas; }
}

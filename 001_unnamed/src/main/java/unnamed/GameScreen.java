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

    private final ClientContext context;
    private final MainWindow chatWindow;
    private final JFrame frame;
    private final GameView canvas;
    private NetConnection connection;
    private ConfigNode protocol;
    private MapHeader mapHeader;
    private byte flag;
    private byte flagB;
    private String ownName;
    private int availablePoints;
    private byte maxUnits;
    private byte ownTeam;
    private List<BytePair2> routes = new ArrayList<BytePair2>();
    private final Map<Byte, NameGenerator> unitTypes = new HashMap<Byte, NameGenerator>();
    private final List<SpriteInfo> specials = new ArrayList<SpriteInfo>();
    private List<PlayerInfo> players = new ArrayList<PlayerInfo>();
    private final Map<String, List<?>> sections = new HashMap<String, List<?>>();
    private final Set<Object> visible = new HashSet<Object>();
    private final List<String> messages = new ArrayList<String>();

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

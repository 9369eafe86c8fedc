package unnamed;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

import smileywars.datastructures.MapHeader;

/**
 * The battle window of the strategy game. ClientSession decodes the battle server's messages and
 * hands each section to this listener, which keeps it as the state of the running game and shows
 * the battle canvas in the game frame (a plain SpriteCanvas: LoadingScreen lays a GameView under an
 * InputCanvas, a heavyweight canvas that paints nothing and left the window black): first the lobby ({@link LobbyScreen},
 * opened by the first LOBBY_INFO), then, once META_INFO {@link #RUNNING_EVENT} says the game runs,
 * the battle field (tiles, units, the moves and attacks the server offers), and at the end the
 * game's result, followed by {@link PostGameTutorial} when the server asks for the next tutorial.
 */
public class GameScreen implements StateListener, IconSource, ActionListener {
    /**
     * The canvas is fixed to this size, and positions below derive from it; the ready button sits
     * at WIDTH / 2 + 200 = 704 across.
     */
    public static final int WIDTH = 1008;
    public static final int HEIGHT = 691;
    /** META_INFO events: 30 refreshes the lobby's colour choice, 34 "End"/other ends or starts the game (LobbyScreen.showEvent). */
    public static final byte COLOR_EVENT = 30;
    public static final byte RUNNING_EVENT = 34;
    /** META_INFO event naming the game's host, who may start it, add bots and remove players (the lobby's title). */
    public static final byte HOST_EVENT = 31;
    /** The size of a battle field on the canvas, and its top left corner. */
    private static final int FIELD = 56;
    /**
     * Field (0, 0) is drawn at (220, 160); fieldX and fieldY add whole fields from there.
     */
    private static final int FIELD_X = 220;
    private static final int FIELD_Y = 160;
    /** The colours of the terrains (plains, forest, mountains, high mountains, water, street, castle). */
    private static final Color[] TERRAIN = { new Color(96, 160, 64), new Color(40, 100, 40), new Color(130, 120, 110), new Color(180, 180, 180),
            new Color(60, 90, 200), new Color(170, 140, 90), new Color(120, 60, 60) };
    /** The game's sound on/off state, toggled by the lobby's sound button. */
    public static boolean debugMode = true;

    private final ClientContext context;
    private final MainWindow chatWindow;
    private final JFrame frame;
    private final SpriteCanvas canvas;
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
    /** The lobby, made on the first LOBBY_INFO. */
    private LobbyScreen lobby;
    private String title;
    private List<TileUpdate> tiles = new ArrayList<TileUpdate>();
    /** The battle's units by id, their fields and their hit points. */
    private final Map<Integer, ShadeParams> units = new LinkedHashMap<Integer, ShadeParams>();
    private final Map<Integer, Point> unitFields = new HashMap<Integer, Point>();
    private final Map<Integer, Integer> hitPoints = new HashMap<Integer, Integer>();
    private Set<PointKey> possibleMoves = new HashSet<PointKey>();
    private List<ItemRecord2> possibleAttacks = new ArrayList<ItemRecord2>();
    private final Set<Integer> activeUnits = new HashSet<Integer>();
    private int selectedUnit = -1;
    private boolean battle;
    private AbstractBot postGame;

    public GameScreen(ClientContext context, MainWindow chatWindow, JFrame frame) {
        // -1 until onFlagA sets it; playerName treats the id equal to flag as the local player.
        flag = -1;
        this.context = context;
        this.chatWindow = chatWindow;
        if (frame == null) {
            frame = new FadingFrame();
        } else {
            // Swaps out the frame's first content component; an empty content pane makes remove(0)
            // throw.
            frame.getContentPane().remove(0);
        }
        this.frame = frame;
        frame.setTitle("SmileyWars");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        canvas = new SpriteCanvas(context, WIDTH, HEIGHT, 10000);
        canvas.setFixedSize(WIDTH, HEIGHT);
        canvas.setBackground(Color.BLACK);
        LoadingScreen.showWindow(frame, canvas, WIDTH, HEIGHT, false);
    }

    /**
     * The level-icon index for a level: the last {@link GameConstants#LEVEL_STEPS} entry it has
     * reached, so always below LEVEL_STEPS.length.
     */
    public static int xpToLevel(int level) {
        // The scan stops at the first step not reached, so LEVEL_STEPS must ascend. If it were {0,
        // 100, 250}, level 120 gives 1, 250 gives 2, and any level below 100, negative too, gives
        // 0. LEVEL_STEPS[0] is never compared.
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
        // A sound that cannot be loaded is skipped silently.
        if (sound != null) {
            sound.play();
        }
    }

    /** Builds the game's buttons and labels on the battle canvas. */
    public WidgetFactory2 getSettings() {
        // Built once and reused by every later call.
        if (widgets == null) {
            widgets = new WidgetFactory2(canvas);
        }
        return widgets;
    }

    /** The number of teams of the map (its TEAM_NUMBER). */
    public byte getOwnTeam() {
        // Returns the team last passed to onUnitUpdate.
        return ownTeam;
    }

    public List<SpriteKey> getPlayers() {
        // This is the shared synchronized list itself; iterating it still needs a lock on the
        // list.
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
        // Rewards r1 and r2 give "Stufenaufstieg!##r1#r2"; with none only the heading shows.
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
        // Each call adds another listener; each one removes itself on the first "Close Overlay".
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

    /** Clears what a former lobby or battle left on the canvas; the lobby's players come again with LOBBY_INFO. */
    public void prepareLobby() {
        // With battle false, drawUnit and drawOptions add nothing to the canvas.
        battle = false;
        lobbyPlayers.clear();
        canvas.removeListener(this);
        canvas.clearBothLayers();
    }

    /** The lobby's chat: the lines of the game (server texts) in a panel on the left. */
    public void buildChatPanel() {
        ZoomPanel panel = new ZoomPanel(2999990, context, "chatPanel", 300, 200, false, 10, 100, true);
        panel.setLookupName("ALL_LOBBY_TILES");
        panel.addStep(new Keyframe(170, 560));
        // Messages "a" and "b" become "a#b"; no messages give an empty label.
        panel.setLabel(String.join("#", messages));
        canvas.addSprite(panel);
    }

    /** The lobby's chat box ("chat"): the game's server texts, newest last. */
    public void buildChatInput() {
        ZoomPanel chat = new ZoomPanel(2999991, context, "chat", 420, 60, false, 10, 100, true);
        chat.setLookupName("ALL_LOBBY_TILES");
        chat.addStep(new Keyframe(WIDTH / 2, HEIGHT - 45));
        chat.setLabel(messages.isEmpty() ? "" : messages.get(messages.size() - 1));
        canvas.addSprite(chat);
    }

    /** The bottom bar with the button "Ready" that carries the given text; disabled, its alternate look is off. */
    public void buildBottomPanel(String text, boolean enabled) {
        Button2 ready = new Button2(3000000, TutorialScreen.READY_STATUS,
                "pics/smileywars/_interface/buttons/button-large-noglow",
                "pics/smileywars/_interface/buttons/button-large-noglow_hover",
                51, 45, text, 16, Color.WHITE, Color.BLACK, TutorialScreen.READY_STATUS, false, true);
        ready.setLookupName("ALL_LOBBY_TILES");
        ready.setAlternateEnabled(enabled);
        ready.addStep(new Keyframe(WIDTH / 2 + 200, HEIGHT - 45));
        canvas.addSprite(ready);
    }

    /** Shows the frame with the lobby, titled by the map. */
    public void initFrame() {
        // Needs onMapHeader to have run first, since mapHeader is read without a null check.
        frame.setTitle("SmileyWars - " + mapHeader.mapName + " - Lobby");
        frame.toFront();
        canvas.repaint();
    }

    /** A text of the client's markup at the top of the lobby (its second argument, a hover text, may be null). */
    public void showInfoText(String markup, String hover) {
        // Removing first makes repeated calls replace the text instead of stacking copies.
        canvas.removeWidget("infoText");
        ZoomPanel info = new ZoomPanel(3000003, context, "infoText", 600, 90, false, 10, 100, true);
        info.setLookupName("ALL_LOBBY_TILES");
        info.addStep(new Keyframe(WIDTH / 2, 60));
        info.setLabel(markup);
        canvas.addSprite(info);
    }

    /** Whether the local player is the game's host (the lobby's title). */
    public boolean isLocalPlayer() {
        // False until onUnitUpdate sets the name, and while no host has been named.
        return ownName != null && ownName.equals(title);
    }

    /** The game's host, named by META_INFO {@link #HOST_EVENT}. */
    public String getTitle() {
        return title;
    }

    /** The local player's lobby entry once the lobby has one for it. */
    public SpriteKey getCurrentPlayer() {
        return selectedPlayer;
    }

    /** The unit type of that id (its quantity is what the player has of it). */
    public NameGenerator getUnit(int id) {
        // The id is cut to a byte, so 200 looks up key -56.
        return unitTypes.get((byte) id);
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

    /** UPDATE_MOVES: a unit stands on its new field, or has left the field (dead or out of sight). */
    @Override
    public void onTypes(List<GridCell> list) {
        for (GridCell move : list) {
            if (move.selected) {
                // The field is updated before drawUnit redraws; options are redrawn once after the
                // whole list.
                unitFields.put(move.id, move.toPoint());
            } else {
                unitFields.remove(move.id);
            }
            drawUnit(move.id);
        }
        drawOptions();
    }

    /**
     * Fields only accumulate here and are never cleared by this class.
     */
    @Override public void onTileSets(Set<RowColKey> set) { visible.addAll(set); }

    /** UPDATE_POSSIBLE_MOVES: the fields each of the own units may move to now. */
    @Override
    public void onBytes(Set<PointKey> set) {
        // The caller's set is kept by reference and replaced wholesale on each update.
        possibleMoves = set;
        drawOptions();
    }

    /** UPDATE_POSSIBLE_ATTACKS: the enemies each of the own units may attack now. */
    @Override
    public void onBuildings(List<ItemRecord2> list) {
        possibleAttacks = list;
        drawOptions();
    }

    /** UPDATE_DAMAGE: the damage (height) a unit (width) took from an attacker (left) on its field (top, alignment). */
    @Override
    public void onRoutes(List<LayoutBox> list) {
        for (LayoutBox damage : list) {
            Integer hp = hitPoints.get(damage.width);
            // Only units known from NEW_UNITS lose points, with no floor: 10 hit points and 15
            // damage leave -5.
            if (hp != null) {
                hitPoints.put(damage.width, hp - damage.height);
            }
            drawUnit(damage.width);
            if (battle) {
                // A second hit on the same unit replaces its damage label.
                canvas.removeWidget("Damage:" + damage.width);
                TextSpan text = new TextSpan("Damage:" + damage.width, 40, "-" + damage.height, 16, 1, Color.RED, Color.BLACK, -1);
                // The label floats half a field above the hit field.
                text.addStep(new Keyframe(fieldX(damage.top, damage.alignment), fieldY(damage.alignment) - FIELD / 2));
                canvas.addSprite(text);
            }
        }
    }

    @Override
    public void onMapHeader(MapHeader header) {
        mapHeader = header;
        frame.setTitle("SmileyWars - " + header.mapName);
    }

    @Override public void onFlagA(byte b) { flag = b; }
    @Override public void onFlagB(byte b) { flagB = b; }
    /** INIT_CLIENT's fields of the map. */
    @Override public void onCharacters(List<TileUpdate> list) { tiles = list; }

    /** NEW_UNITS: the battle's units (code id, lead player, tail team, middle unit type, last colour), at full hit points. */
    @Override
    public void onNotes(List<ShadeParams> list) {
        for (ShadeParams unit : list) {
            units.put(unit.code, unit);
            NameGenerator type = unitTypes.get(unit.middle);
            // A unit whose type is unknown starts at 0; a repeated code resets its points.
            hitPoints.put(unit.code, type != null ? type.getTotal() : 0);
        }
    }

    @Override public void onTimedEvent(byte b, long l, boolean f) { flagB = b; }

    /** UPDATE_UNIT_ACTION: which own units may act now. */
    @Override
    public void onEffects(List<ValueFlag> list) {
        for (ValueFlag action : list) {
            if (action.enabled) {
                activeUnits.add(action.value);
            } else {
                activeUnits.remove(action.value);
            }
        }
        // The selection is dropped once its unit may no longer act, so no options stay offered for
        // it.
        if (!activeUnits.contains(selectedUnit)) {
            selectedUnit = -1;
        }
        drawOptions();
    }

    /** A server text (e.g. "Game Full!"): kept and shown in the middle of the battle canvas. */
    @Override
    public void onMessage(String s) {
        messages.add(s);
        canvas.removeWidget("ServerMessage");
        TextSpan text = new TextSpan("ServerMessage", 3000010, s, 14, 1, Color.WHITE, Color.BLACK, WIDTH - 40);
        // Top of the canvas once a lobby exists, otherwise vertically centred at 345.
        text.addStep(new Keyframe(0, WIDTH / 2, lobby != null ? 40 : HEIGHT / 2));
        canvas.addSprite(text);
        ZoomPanel chat = (ZoomPanel) canvas.getSprite("chat");
        // The chat box exists only after buildChatInput; before that the text is just kept.
        if (chat != null) {
            chat.setLabel(s);
        }
    }

    @Override public void onSettings(NetConnection c) { connection = c; }
    @Override public void onPlayer(ConfigNode template) { protocol = template; }

    @Override
    public void onUnitUpdate(String name, int points, byte maxUnits, byte team) {
        ownName = name;
        // The same key is kept while the name is unchanged, so values the lobby copied into it
        // survive.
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
            // A later type with the same id replaces the earlier one.
            unitTypes.put(unit.getUnitType(), unit);
        }
    }

    /**
     * GAME_STATISTIC, the game's end: its result (each player's statistics, the gold, the time, the
     * lost units) with the button "Spiel beenden"; when the server asks for the next tutorial, the
     * post-game tutorial runs over it.
     */
    @Override
    public void onGameStart(String[] names, List<ByteKeyedTable> tables, boolean nextTutorial, boolean retry, long time, int gold, List<Offset> lost, boolean c) {
        rewards = names;
        keep("tables", tables);
        keep("offsets", lost);
        // Cleared first so later unit and option updates draw nothing over the result.
        battle = false;
        canvas.clearBothLayers();
        canvas.setEventHandler(this);
        StringBuilder text = new StringBuilder("Ergebnis#");
        for (ByteKeyedTable table : tables) {
            text.append('#').append(playerName(table.tag)).append(':');
            for (Map.Entry<String, Integer> stat : table.values.entrySet()) {
                text.append(' ').append(stat.getKey()).append(' ').append(stat.getValue());
            }
        }
        text.append("##Gold: +").append(gold).append("#Spielzeit: ").append(time / 60000).append(':')
                .append(String.format("%02d", time / 1000 % 60));
        for (Offset unit : lost) {
            NameGenerator type = unitTypes.get(unit.dx);
            // dx is the type id and dy the count; an unknown type shows its id.
            text.append("#Verloren: ").append(unit.dy).append(" x ").append(type != null ? type.getTitle() : "" + unit.dx);
        }
        TextSpan result = new TextSpan("Result", 100, text.toString(), 16, 1, Color.WHITE, Color.BLACK, WIDTH - 300);
        result.addStep(new Keyframe(0, WIDTH / 2, HEIGHT / 2 - 60));
        canvas.addSprite(result);
        // Its READY_STATUS click closes the game only when no battle runs, a lobby exists and
        // units were known.
        Button2 end = new Button2(3000000, TutorialScreen.READY_STATUS,
                "pics/smileywars/_interface/buttons/button-large-noglow",
                "pics/smileywars/_interface/buttons/button-large-noglow_hover",
                51, 45, "Spiel beenden", 16, Color.WHITE, Color.BLACK, TutorialScreen.READY_STATUS, false, true);
        end.addStep(new Keyframe(WIDTH - 150, HEIGHT - 60));
        canvas.addSprite(end);
        if (nextTutorial) {
            postGame = new PostGameTutorial(this, canvas, this);
            postGame.start();
        }
        canvas.repaint();
    }

    /** LOBBY_INFO: the teams' colours and the lobby's players, shown by the lobby (made on the first one). */
    @Override
    public void onUnits(List<SpriteKey> sprites, List<BytePair2> r) {
        keep("units", sprites);
        routes = r;
        // Made on the first LOBBY_INFO; later ones only update it.
        if (lobby == null) {
            lobby = new LobbyScreen();
            lobby.setResources(this);
        }
        lobby.setUnits(sprites);
    }
    @Override public void onScores(Map<Byte, Token> map) { keep("scores", new ArrayList<Token>(map.values())); }
    @Override public void onSpells(List<CoconutGridCell> list) { keep("spells", list); }
    /**
     * META_INFO: {@link #HOST_EVENT} names the host (the lobby's title); {@link #COLOR_EVENT} and
     * {@link #RUNNING_EVENT} go to the lobby, the latter also starting the battle (any text but
     * "End"); any other is a text of the server.
     */
    @Override
    public void onNamedFlag(byte b, String s) {
        if (b == HOST_EVENT) {
            title = s;
            if (lobby != null) {
                lobby.showTitle(s);
            }
        } else if (b == COLOR_EVENT || b == RUNNING_EVENT) {
            // Once the battle runs, the lobby gets no more events.
            if (lobby != null && !battle) {
                lobby.showEvent(b, s);
            }
            // Every RUNNING_EVENT not saying "End" rebuilds the whole field, even when it repeats.
            if (b == RUNNING_EVENT && !"End".equals(s)) {
                showBattle();
            }
        } else {
            onMessage(s);
        }
    }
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

    /** The lobby gives way to the battle field: its fields and the units on them. */
    private void showBattle() {
        // Set first, since drawUnit and drawOptions draw nothing while it is false.
        battle = true;
        if (lobby != null) {
            lobby.onEnter();
        }
        // the lobby's removeAll takes the canvas's components, not its sprites
        canvas.clearBothLayers();
        canvas.setEventHandler(this);
        // Needs mapHeader, as initFrame does.
        frame.setTitle("SmileyWars - " + mapHeader.mapName);
        for (TileUpdate tile : tiles) {
            // tileId 1 picks TERRAIN[0] and 7 picks TERRAIN[6]; 0 wraps to 6, since (0 + 6) % 7 =
            // 6. An id of -7 or less gives a negative index and throws.
            ColorBox2 field = new ColorBox2(1, "Tile:" + tile.position.x + ":" + tile.position.y,
                    TERRAIN[(tile.tileId + TERRAIN.length - 1) % TERRAIN.length], FIELD - 4, FIELD - 4);
            field.addStep(new Keyframe(fieldX(tile.position.x, tile.position.y), fieldY(tile.position.y)));
            canvas.addSprite(field);
        }
        // Units are drawn in arrival order; those without a field are skipped by drawUnit.
        for (Integer id : units.keySet()) {
            drawUnit(id);
        }
        drawOptions();
        canvas.repaint();
    }

    /** A field's top left neighbour is (x, y - 1), its top right one (x + 1, y - 1) (Anchor4): each row sits half a field right of the one above. */
    private static int fieldX(int x, int y) {
        // Field (1, 2) lands at x = 220 + 56 + 56 = 332, y = 160 + 112 = 272. FIELD is even, so
        // halving loses nothing.
        return FIELD_X + x * FIELD + y * FIELD / 2;
    }

    private static int fieldY(int y) {
        return FIELD_Y + y * FIELD;
    }

    private String playerName(byte id) {
        // Matched against the local player first, then the player list, then "Spieler " and the
        // id.
        if (id == flag) {
            return ownName;
        }
        for (PlayerInfo player : players) {
            if (player.id == id) {
                return player.name;
            }
        }
        return "Spieler " + id;
    }

    /** A unit on its field: its type's name and hit points in its player's colour; gone when it has no field. */
    private void drawUnit(int id) {
        // Removed first in every case, so a call for a unit without a field or outside battle
        // erases it.
        canvas.removeWidget("BattleUnit:" + id);
        ShadeParams unit = units.get(id);
        Point field = unitFields.get(id);
        if (!battle || unit == null || field == null) {
            return;
        }
        NameGenerator type = unitTypes.get(unit.middle);
        String name = type != null ? type.getTitle() : "" + unit.middle;
        // Shows up to three letters of the name; a unit missing from hitPoints shows "null".
        // Math.abs of a byte cannot overflow, so last -3 picks colour 3 modulo the colour count.
        TextSpan text = new TextSpan("BattleUnit:" + id, 20, name.substring(0, Math.min(3, name.length())) + " " + hitPoints.get(id),
                12, 1, GameConstants.PLAYER_COLORS[Math.abs(unit.last) % GameConstants.PLAYER_COLORS.length], Color.BLACK, -1);
        text.setClickCommand("BattleUnit:" + id);
        text.addStep(new Keyframe(fieldX(field.x, field.y), fieldY(field.y)));
        canvas.addSprite(text);
    }

    /**
     * The boxes drawOptions placed, so the next call removes exactly those.
     */
    private final List<String> optionNames = new ArrayList<String>();

    /** The selected unit's fields to move to and enemies to attack, as the server offers them. */
    private void drawOptions() {
        for (String name : optionNames) {
            canvas.removeWidget(name);
        }
        optionNames.clear();
        if (!battle) {
            return;
        }
        for (Integer id : activeUnits) {
            Point field = unitFields.get(id);
            if (field != null) {
                // Active units get a faint box (alpha 50), the selected one a brighter one (140).
                addOption("Active:" + id, null, field.x, field.y, new Color(255, 255, 255, id == selectedUnit ? 140 : 50));
            }
        }
        // Without a selection only the active units are marked.
        if (selectedUnit < 0) {
            return;
        }
        for (PointKey move : possibleMoves) {
            if (move.index == selectedUnit) {
                addOption("Move:" + move.point.x + ":" + move.point.y, "Move:" + move.point.x + ":" + move.point.y,
                        move.point.x, move.point.y, new Color(255, 255, 255, 90));
            }
        }
        for (ItemRecord2 attack : possibleAttacks) {
            Point field = unitFields.get(attack.enemyId);
            // An attack is offered only while the enemy's field is known. Its command carries that
            // field, not the enemy id.
            if (attack.unitId == selectedUnit && field != null) {
                addOption("Attack:" + attack.enemyId, "Attack:" + field.x + ":" + field.y, field.x, field.y, new Color(255, 0, 0, 90));
            }
        }
        canvas.repaint();
    }

    private void addOption(String name, String command, int x, int y, Color color) {
        ColorBox2 box = new ColorBox2(command != null ? 30 : 10, name, color, FIELD - 12, FIELD - 12);
        if (command != null) {
            box.setClickCommand(command);
        }
        box.addStep(new Keyframe(fieldX(x, y), fieldY(y)));
        canvas.addSprite(box);
        optionNames.add(name);
    }

    /** An ACTION of the battle: the unit and the field it moves to or whose enemy it attacks. */
    private void sendAction(int unitId, int x, int y) {
        // Needs onPlayer and onSettings to have set protocol and connection first.
        ConfigNode message = protocol.createNode("ACTION");
        message.setInt("UNIT_ID", unitId);
        ConfigNode pos = message.createNode("HEX_POSITION");
        pos.setInt("X_POSITION", x);
        pos.setInt("Y_POSITION", y);
        message.setNode("HEX_POSITION", pos);
        connection.sendMessage(message);
    }

    /** The clicks of the battle and of the result (and of the post-game tutorial over it). */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("BUBBLECLICK")) {
            TipBubble bubble = (TipBubble) e.getSource();
            // A finished bubble wakes the tutorial; an unfinished one is only cut short.
            if (bubble.isDone()) {
                if (postGame != null) {
                    postGame.wake();
                }
            } else {
                bubble.expireTime();
            }
        }
        // A tutorial that refuses the command stops all battle handling of it.
        if (postGame != null && !postGame.checkAllowed(command)) {
            return;
        }
        if (postGame != null) {
            postGame.actionPerformed(e);
        }
        if (command.startsWith("BattleUnit:")) {
            int id = Integer.parseInt(command.substring("BattleUnit:".length()));
            // Only units that may act now can be selected.
            if (activeUnits.contains(id)) {
                selectedUnit = id;
                drawOptions();
            }
        } else if ((command.startsWith("Move:") || command.startsWith("Attack:")) && selectedUnit >= 0) {
            // "Move:3:4" splits into "Move", "3", "4"; attacks carry the enemy's field the same
            // way.
            String[] field = command.split(":");
            sendAction(selectedUnit, Integer.parseInt(field[1]), Integer.parseInt(field[2]));
            // The drawn options stay until the next drawOptions call.
            selectedUnit = -1;
        } else if (command.equals(TutorialScreen.READY_STATUS) && !battle && lobby != null && !units.isEmpty()) {
            if (postGame != null) {
                // The tutorial is stopped before the connection and frame go away.
                postGame.interrupt();
            }
            connection.disconnect();
            frame.dispose();
        }
    }
}

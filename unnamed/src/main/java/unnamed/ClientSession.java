/*
 * Client-side session that loads game data, opens the server connection and turns incoming
 * protocol messages into view updates. handleMessage stores the context, settings and map source,
 * parses the protocol definition into a message template and calls loadClient, which calls
 * straight back into onData. The task onData hands to AppletUtils.executeGeneral reads any
 * received bytes, holds the loading phase to at least two seconds, then builds the GameScreen and
 * NetConnection and hands both the connection and the template to the view. stop sends a one-time
 * login node, and onMessage routes each incoming ConfigNode by name to a handler that converts its
 * child lists into value objects for gameView. The order that works is handleMessage, then onData,
 * then stop or onMessage, because later steps read fields set by earlier ones.
 */
package unnamed;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFrame;

import smileywars.datastructures.MapHeader;

/**
 * Serves as its own TransferListener, so loadClient's callback lands in onData, and passes itself
 * to NetConnection as the handler argument when the connection is built.
 */
public class ClientSession implements SceneLifecycle, MessageHandler2, TransferListener {
    /**
     * Parsed once by ConfigNode.parse in handleMessage. The resulting template is used to build
     * NetConnection, to create the outgoing login node in stop and to configure the view through
     * onPlayer.
     */
    private static final String PROTOCOL_DEFINITION = "2055188895;20;PROTOCOL_HASH;CONFIRM_PROTOCOL_HASH;PROTOCOL_CONFIRMED;PROTOCOL_DATA;CHANGE_PROTOCOL;TERRAIN_INFO;TERRAIN_INFORMATION;TILE_ID;UNIT_CLASS;CLASS_MATCH_INFO;CLASS_MATCHING;MATCH_LIST;AV_UPDATE;AVAILABILITY_UPDATES;UNIT_TYPE_ID;AVAILABILITY;REINFORCEMENT_UPDATE;REINFORCEMENT_UPDATES;SPAWN_COUNTER;UNIT_INFO;SPECIAL_INFORMATION;UNIT_INFORMATION;UNIT_NAME;GRAPHICS;SOUND;DESCRIPTION;WORLD;SMILEYS;LEVEL;COSTS;PARTS;DAMAGE;DAMAGE_TYPE;RANGE;ATTACKCOUNT;ARMOR;ARMORTYPE;HITPOINTS;REGENERATION;MOVEMENTPOINTS;MOVEMENTCOUNT;HITANDRUN;SIGHTPOINTS;ATTACKBONUS;ARMORBONUS;SPECIALS;OFFSET;PROJECTILE;PROJECTILEOFFSET;IDLEFILE;IDLEOFFSET;MOVEFILE;MOVEOFFSET;ATTACKFILE;ATTACKOFFSET;BOUNCE_ALTITUDE;EXPLOSIONFILE;DYINGFILE;DYINGOFFSET;FOREST_OVERLAY;FOREST_OVERLAY_OFFSET;WATER_OVERLAY;WATER_OVERLAY_OFFSET;GRASS_SHADOW;WATER_SHADOW;FOREST_SHADOW;SHADOW;SELECT_MOVE_SOUND;MOVE_START_SOUND;MOVE_SOUND;MOVE_SOUND_LOOP;MOVE_ARRIVE_SOUND;SELECT_ATTACK_SOUND;ATTACK_START_SOUND;ATTACK_HIT_SOUND;GETS_HIT_SOUND;DYING_SOUND;PROJECTILE_ROTATION_ADAPTION;PROJECTILE_DELAY;ATTACK_IDLE_RESET;FORMATION_TYPE;FORMATION_SPACING;PROJECTILE_VANISH_DELAY;OVERALL_OFFSET;DEFAULT_OFFSET;ATTACKFILE2;ATTACKOFFSET2;ATTACK_HIT_SOUND2;IDLEFILE2;IDLEOFFSET2;EXPLOSIONFILE_Z;EXPLOSIONFILE2;EXPLOSIONFILE2_Z;PRO;CON;ISFLYING;USE_NEW_FILESYSTEM;MIN_RANGE;MAX_RANGE;OVER_MAX_RANGE;BONUS;SPECIAL;SPECIAL_NAME;PARAMETERS;XOFF;YOFF;SPECIAL_IMAGE;SPECIAL_DESCRIPTION;MAP_NAME;PLAYER_NUMBER;MIN_PLAYERS;TEAM_NUMBER;AVAILABLE_POINTS;MAX_UNITS;GAME_MODE;MAPSIZE_X;MAPSIZE_Y;HASREINFORCEMENT;MAP_HEADER;PLAYER_ID;TILE_UPDATE;INIT_CLIENT;HEX_POSITION;X_POSITION;Y_POSITION;ENEMY_INFO;INIT_ENEMYS;USER;COLORCODE;XP;XP_TO_GO;UNIT_UPDATE;NEW_UNITS;UNIT_ID;PATH_UPDATE;UPDATE_POSSIBLE_MOVES;PREDECESSOR;MOVE_UPDATE;UPDATE_MOVES;VISIBILITY;SIGHT_UPDATE;UPDATE_SIGHT;REMOVED;ATTACK_UPDATE;UPDATE_POSSIBLE_ATTACKS;ENEMY_ID;DAMAGE_UPDATE;UPDATE_DAMAGE;ATTACKER;DAMAGE_BONI;META_INFORMATION;TEXT;META_INFO;UNIT_ACTION;UPDATE_UNIT_ACTION;ACTION_POSSIBLE;GAME_OBJECT_DEFINITION;INIT_GAME_OBJECTS;OBJECT_TYPE_ID;CITY_SETUP;INIT_CITIES;CITY_NAME;CITY_POSITION;CITY_TYPE;DOMINATION_ZONE;UPDATE_DOMINATION;GAME_OBJECT_UPDATE;UPDATE_GAME_OBJECT;OBJECT_ID;SPECIAL_INFO;UPDATE_SPECIALS;SPECIAL_PARAMETER;SPECIAL_OVERLAY;OVERLAY_UNDER;ACTIVE;LEVEL_UP_REWARD;PLAYER_STATISTIC;NEXT_TUTORIAL;RETRY_TUTORIAL;GAME_TIME;GOLD_GAINED;LOST_UNIT;GAME_STATISTIC;STATISTIC;STAT_NAME;STAT_VALUE;COUNT;TEAM_COLOR;TEAM_COLORS;LOBBY_USER_INFO;LOBBY_INFO;REINFORCEMENTS;POINTS;READY;UPDATE_TILES;COMMAND;EDITOR_COMMAND_ANSWER;PASSWORD;KNOCK_ON_SERVER;ACTION;APPROVE;APPROVE_PLAYER;REMOVE_PLAYER;SPECIAL_COMMAND;GAME_OBJECT;SEND_MAP_TO_EDITOR;SEND_MAP_TO_SERVER;OBJECT_DATA;SAVE_MAP_ON_SERVER;EDITOR_COMMAND;;5;;20;;;9;;23;;27;11;28;12;;11;25;12;;2;;2;;28;31;;11;29;12;;11;28;12;;34;35;;11;32;12;;2;;2;;34;38;;11;36;12;;2;;34;42;43;44;45;46;47;48;49;50;51;52;53;54;55;56;57;58;59;60;61;62;63;64;65;66;67;11;68;12;11;69;12;11;70;12;11;71;12;11;72;12;11;73;12;11;74;12;75;76;77;78;79;80;81;82;83;84;85;86;11;87;12;11;88;12;89;90;11;91;12;11;92;12;11;93;12;11;94;12;11;95;12;11;96;12;97;98;99;100;101;102;103;104;11;105;12;11;106;12;11;107;12;11;108;12;11;109;12;110;111;112;35;11;113;12;11;114;12;115;28;116;;122;126;127;;11;39;12;11;40;12;;9;;9;;9;;9;;9;;9;;2;;4;;2;;4;;2;;117;118;119;;6;;4;;2;;4;;4;;6;;6;;1;;6;;11;120;12;;11;120;12;;11;121;12;;124;125;;9;;66;;9;;66;;9;;66;;9;;66;;4;;9;;9;;66;;9;;66;;9;;66;;9;;9;;9;;9;;9;;9;;9;;4;;9;;9;;9;;9;;9;;9;;1;;4;;4;;2;;66;;4;;66;;66;;9;;66;;9;;9;;66;;1;;9;;1;;9;;9;;1;;1;;2;;2;;2;;2;;122;45;123;;9;;9;;4;;4;;9;;9;;9;;2;;2;;2;;4;;2;;2;;2;;2;;1;;128;129;130;131;132;133;134;135;136;137;;2;;142;27;;139;131;11;140;12;;143;144;;4;;4;;147;148;139;131;48;149;150;;11;145;12;;9;;2;;4;;4;;153;139;131;34;148;;11;151;12;;4;;153;142;156;;11;154;12;;2;;153;142;159;;11;157;12;;1;;142;162;;11;160;12;;1;;153;165;;11;163;12;;4;;153;51;168;142;169;;11;166;12;;4;;2;;2;;9;;170;171;;153;175;;11;173;12;;1;;178;43;;11;176;12;;2;;181;182;38;139;183;;11;179;12;;9;;142;;2;;142;139;;11;184;12;;188;178;142;;11;186;12;;2;;122;127;191;126;192;193;153;194;;11;189;12;;2;;9;;1;;1;;9;;139;11;203;12;;1;;1;;5;;4;;34;206;;11;195;12;11;196;12;197;198;199;200;11;201;12;;204;205;;9;;4;;2;;131;148;;11;207;12;;147;11;34;12;211;131;212;148;48;149;150;213;;11;207;12;11;209;12;;11;34;12;;4;;1;;11;140;12;;9;;215;;9;;147;217;;153;142;;1;;147;220;;147;;147;215;;188;227;142;;138;11;131;12;11;140;12;11;224;12;;147;138;11;131;12;11;140;12;11;224;12;;9;;226;;147;215;;:;";
    /**
     * Shared across all sessions because it is static. It is cleared in onData once loading is
     * done, and volatile makes that change visible to other threads reading it.
     */
    public static volatile boolean running = true;
    /**
     * Null until the onData task runs. stop dereferences it, so stop expects that task to have
     * finished first.
     */
    private NetConnection connection;
    /**
     * Null until the onData task creates the GameScreen. onMessage checks it only when fetching
     * the canvas; the handlers and the META_INFO branch call it directly.
     */
    private StateListener gameView;
    /**
     * Read for the keys resourceURL, resourceFallbackURL, loadStartTime (a Long on the
     * AppletUtils.nanoTime scale), reuseJFrame, serverPort, OTP and PlayerName.
     */
    private Hashtable<?, ?> settings;
    /**
     * Rebuilt from PROTOCOL_DEFINITION on each handleMessage call, so every session parses the
     * same definition.
     */
    private ConfigNode messageTemplate;
    private ClientContext serverContext;
    /**
     * Guards stop so the login node is sent at most once per session, however often stop is
     * called.
     */
    private boolean loginSent = false;
    /**
     * Set from handleMessage's localName and only returned by getModuleName; it stays null until
     * handleMessage runs.
     */
    private String serverUrl;
    /**
     * Kept only to pass to the GameScreen constructor inside onData.
     */
    private MainWindow mapSource;

    /**
     * Calls the listener's onData once with all three arguments null, so onData's guard skips
     * reading bytes and goes straight to building the screen. A MapException from the listener is
     * caught and dropped here.
     */
    public static void loadClient(ClientContext context, String primaryResource, String fallbackResource, TransferListener listener) {
        // the resource locations are not used; the listener is notified directly
        try {
            listener.onData(null, null, null);
        } catch (MapException e) {
        }
    }

    @Override
    public boolean handleMessage(String localName, ClientContext context, MainWindow mapSource, ConfigNode messageTemplate, Hashtable contextSettings) {
        this.serverUrl = localName;
        this.serverContext = context;
        this.settings = contextSettings;
        this.messageTemplate = ConfigNode.parse(PROTOCOL_DEFINITION);
        this.mapSource = mapSource;
        // Both URL lookups are cast to String, so a non-String value under either key throws
        // ClassCastException before loadClient runs.
        loadClient(serverContext, (String) settings.get("resourceURL"), (String) settings.get("resourceFallbackURL"), this);
        return true;
    }

    @Override
    public void onOpen(String s, int code) {
        try {
            loadClient(serverContext, null, null, this);
        } catch (MapException e) {
        }
    }

    @Override
    public void onData(String s, byte[] data, String error) {
        try {
            AppletUtils.executeGeneral(() -> {
                // Bytes are read only when a name is present and the array is non-null and
                // non-empty. The nulls passed by loadClient therefore skip this block.
                if (s != null && data != null && data.length != 0) {
                    try {
                        // An IOException while reading is printed, and loading continues with the
                        // screen and connection setup below.
                        AppContext2.readFrom(new ByteArrayInputStream(data));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Cleared whether or not any data was read, so waiting code sees loading as
                // finished even after a read failure.
                running = false;

                // milliseconds since loading started
                long elapsed = (AppletUtils.nanoTime() - (Long) settings.get("loadStartTime")) / 1000000L;
                // Sets the shortest time the loading phase lasts, counted from loadStartTime. For
                // example, with 500 ms elapsed the task sleeps 1500 ms, while with 2500 ms elapsed
                // it does not sleep. If loadStartTime is missing, unboxing the null throws
                // NullPointerException in the line above.
                long minSleep = 2000L;

                if (elapsed < minSleep) {
                    try {
                        // If the sleep is interrupted, the stack trace is printed and setup goes
                        // ahead early instead of finishing the wait.
                        Thread.sleep(minSleep - elapsed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Built before the connection so that the view exists when the connection is
                // handed to it. A missing reuseJFrame entry passes null to the constructor.
                gameView = new GameScreen(serverContext, mapSource, (JFrame) settings.get("reuseJFrame"));
                // The port is turned into text with "" + value and then parsed, so both an Integer
                // 8080 and a String "8080" give 8080. A missing key becomes "null", and parseInt
                // rejects that with NumberFormatException. The single port is wrapped in a
                // one-element array.
                connection = new NetConnection(messageTemplate, serverContext.getHost(), new int[]{Integer.parseInt("" + settings.get("serverPort"))}, this, true);

                // The connection is started before onSettings gives it to the view, and onPlayer
                // receives the template last.
                connection.start();
                gameView.onSettings(connection);

                gameView.onPlayer(messageTemplate);
            });
        } catch (MapException e) {
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        if (!loginSent) {
            String password = (String) settings.get("OTP");
            ConfigNode knock = messageTemplate.createNode("KNOCK_ON_SERVER");
            // The session token takes precedence: with a non-null token the USER field carries the
            // token, and with a null token it carries the PlayerName setting.
            knock.put("USER", serverContext.getSessionToken() != null ? serverContext.getSessionToken() : (String) settings.get("PlayerName"));
            knock.put("PASSWORD", password);
            connection.sendMessage(knock);
            // The sleep interval is set to 1 only here, right after the login node is queued, and
            // never again because loginSent then stays true.
            connection.setSleepInterval(1L);

            loginSent = true;
        }
    }

    @Override
    public void onMessage(ConfigNode cn) {
        SpriteCanvas canvas = null;
        if (gameView != null) {
            canvas = gameView.getPlayerInfo();
            if (canvas != null) {
                canvas.beginUpdate(100);
            }
        }

        try {
            // Checks the node name against each known message name in turn and runs only the first
            // branch that matches.
            if (cn.getName().equals("TEAM_COLORS")) {
                handleTeamColors(cn);
            } else
            if (cn.getName().equals("REINFORCEMENT_UPDATES")) {
                handleReinforcementUpdates(cn);
            } else
            if (cn.getName().equals("AVAILABILITY_UPDATES")) {
                handleAvailabilityUpdates(cn);
            } else
            if (cn.getName().equals("UPDATE_DOMINATION")) {
                handleDominationUpdate(cn);
            } else
            if (cn.getName().equals("CLASS_MATCHING")) {
                handleClassMatching(cn);
            } else
            if (cn.getName().equals("TERRAIN_INFORMATION")) {
                handleTerrainInfo(cn);
            } else
            if (cn.getName().equals("UPDATE_SPECIALS")) {
                handleSpecials(cn);
            } else
            if (cn.getName().equals("UNIT_INFORMATION")) {
                handleUnitInformation(cn);
            } else
            if (cn.getName().equals("MAP_HEADER")) {
                handleMapHeader(cn);
            } else
            if (cn.getName().equals("INIT_CLIENT")) {
                handleInitClient(cn);
            } else
            if (cn.getName().equals("NEW_UNITS")) {
                handleUnitUpdates(cn);
            } else
            if (cn.getName().equals("UPDATE_MOVES")) {
                handleMoveUpdates(cn);
            } else
            if (cn.getName().equals("UPDATE_SIGHT")) {
                handleSightUpdates(cn);
            } else
            if (cn.getName().equals("UPDATE_POSSIBLE_MOVES")) {
                handlePossibleMoves(cn);
            } else
            if (cn.getName().equals("UPDATE_POSSIBLE_ATTACKS")) {
                handleAttackUpdates(cn);
            } else
            if (cn.getName().equals("UPDATE_DAMAGE")) {
                handleDamageUpdates(cn);
            } else
            if (cn.getName().equals("UPDATE_UNIT_ACTION")) {
                handleUnitActions(cn);
            } else
            if (cn.getName().equals("GAME_STATISTIC")) {
                handleGameStatistics(cn);
            } else
            if (cn.getName().equals("LOBBY_INFO")) {
                handleLobbyInfo(cn);
            } else
            if (cn.getName().equals("INIT_GAME_OBJECTS")) {
                handleGameObjectDefinitions(cn);
            } else
            if (cn.getName().equals("UPDATE_GAME_OBJECT")) {
                handleGameObjectUpdates(cn);
            } else
            if (cn.getName().equals("META_INFO")) {
                // Handled inline: the META_INFORMATION byte and the TEXT string go straight to
                // onNamedFlag.
                gameView.onNamedFlag(cn.getByte("META_INFORMATION"), cn.getString("TEXT"));
            } else
            if (cn.getName().equals("INIT_ENEMYS")) {
                handleEnemyInfo(cn);
            } else
            if (cn.getName().equals("UPDATE_TILES")) {
                handleTileUpdates(cn);
            } else
            if (cn.getName().equals("INIT_CITIES")) {
                handleCityInit(cn);
            } else {
                // Names without a branch are printed to standard output and otherwise ignored.
                System.out.println(cn.getName());
            }
        } catch (Exception e) {
            // Any exception from a handler is logged under the tag "SMW", with the session token
            // and the message name. It is not rethrown, so later messages are still processed.
            serverContext.logError("SMW", e, serverContext.getSessionToken() + " error in MessageType " + cn.getName());
        } finally {
            if (canvas != null) {
                canvas.endUpdate();
            }
        }
    }

    /**
     * Turns each TEAM_COLOR entry into a pair of team number and color code, keeps the message
     * order, and replaces the view's routes with the full list.
     */
    private final void handleTeamColors(ConfigNode cn) {
        List<BytePair2> routes = new ArrayList<BytePair2>();
        for (Object or : cn.getList("TEAM_COLOR")) {
            ConfigNode teamColorNode = (ConfigNode) or;
            BytePair2 route = new BytePair2(teamColorNode.getByte("TEAM_NUMBER"), teamColorNode.getByte("COLORCODE"));
            routes.add(route);
        }

        gameView.setRoutes(routes);
    }

    private final void handleReinforcementUpdates(ConfigNode cn) {
        // The array is sized from the first getList call and filled from a second call, so both
        // calls must return lists of the same size. For example, three entries fill views[0] to
        // views[2], and an empty list delivers an empty array.
        BytePair[] views = new BytePair[cn.getList("REINFORCEMENT_UPDATE").size()];
        int i = 0;

        for (Object or : cn.getList("REINFORCEMENT_UPDATE")) {
            ConfigNode reinforcementNode = (ConfigNode) or;
            BytePair view = new BytePair(reinforcementNode.getByte("UNIT_TYPE_ID"), reinforcementNode.getByte("SPAWN_COUNTER"));
            views[i++] = view;
        }

        gameView.onViews(views);
    }

    /**
     * Widens each unit type and availability byte into an IntPair. Unlike most handlers, it skips
     * the view call entirely when there are no entries.
     */
    private final void handleAvailabilityUpdates(ConfigNode cn) {
        List<IntPair> orders = new ArrayList<IntPair>();
        for (Object or : cn.getList("AV_UPDATE")) {
            ConfigNode availabilityNode = (ConfigNode) or;
            IntPair order = new IntPair(availabilityNode.getByte("UNIT_TYPE_ID"), availabilityNode.getByte("AVAILABILITY"));
            orders.add(order);
        }

        if (orders.size() > 0) gameView.onOrdersDone(orders);
    }

    /**
     * For each CLASS_MATCH_INFO, pairs the class id with the UNIT_CLASS bytes found under its
     * MATCH_LIST child. The cast to Vector<Byte> is unchecked, so a non-Byte element fails with
     * ClassCastException inside the loop, which onMessage then logs.
     */
    private final void handleClassMatching(ConfigNode cn) {
        List<KeyedBytes> ds = new ArrayList<KeyedBytes>();
        for (Object or : cn.getList("CLASS_MATCH_INFO")) {
            ConfigNode matchInfoNode = (ConfigNode) or;
            byte id = matchInfoNode.getByte("UNIT_CLASS");
            List<Byte> types = new ArrayList<Byte>();
            ConfigNode list = matchInfoNode.getChild("MATCH_LIST");
            for (Byte unitClass : (Vector<Byte>) list.getList("UNIT_CLASS")) {
                types.add(unitClass);
            }

            KeyedBytes sd = new KeyedBytes(id, types);
            ds.add(sd);
        }

        gameView.onMines(ds);
    }

    /**
     * Same shape as class matching, except that the UNIT_CLASS list sits directly in each terrain
     * entry under its TILE_ID rather than under a MATCH_LIST child.
     */
    private final void handleTerrainInfo(ConfigNode cn) {
        List<ByteListHolder> ds = new ArrayList<ByteListHolder>();
        for (Object or : cn.getList("TERRAIN_INFO")) {
            ConfigNode terrainNode = (ConfigNode) or;
            byte id = terrainNode.getByte("TILE_ID");
            List<Byte> types = new ArrayList<Byte>();
            for (Byte unitClass : (Vector<Byte>) terrainNode.getList("UNIT_CLASS")) {
                types.add(unitClass);
            }

            ByteListHolder sd = new ByteListHolder(id, types);
            ds.add(sd);
        }

        gameView.onPlans(ds);
    }

    /**
     * Reads each zone's hex coordinates and owning player id into a ShotPosition and sends all
     * zones to onCells in message order.
     */
    private final void handleDominationUpdate(ConfigNode cn) {
        List<ShotPosition> points = new ArrayList<ShotPosition>();
        for (Object or : cn.getList("DOMINATION_ZONE")) {
            ConfigNode dom = (ConfigNode) or;
            ConfigNode pos = dom.getChild("HEX_POSITION");
            int x = pos.getInt("X_POSITION");
            int y = pos.getInt("Y_POSITION");
            byte playerid = dom.getByte("PLAYER_ID");
            ShotPosition zone = new ShotPosition(x, y, playerid);
            points.add(zone);
        }

        gameView.onCells(points);
    }

    private final void handleCityInit(ConfigNode cn) {
        // Stores each city in a Settings object: the name goes into text, the hex x into width,
        // the hex y into height, SPAWN_COUNTER into mode, PLAYER_ID into kind and CITY_TYPE into
        // level. The position is read through CITY_POSITION and then HEX_POSITION.
        try {
            List<Settings> cities = new ArrayList<Settings>();
            for (Object or : cn.getList("CITY_SETUP")) {
                ConfigNode cityNode = (ConfigNode) or;

                ConfigNode pos = cityNode.getChild("CITY_POSITION");
                ConfigNode hex = pos.getChild("HEX_POSITION");

                int x = hex.getInt("X_POSITION");
                int y = hex.getInt("Y_POSITION");

                Settings city = new Settings();
                city.setText(cityNode.getString("CITY_NAME"));
                city.setWidth(x);
                city.setHeight(y);
                city.setMode(cityNode.getByte("SPAWN_COUNTER"));
                city.setKind(cityNode.getByte("PLAYER_ID"));
                city.setLevel(cityNode.getByte("CITY_TYPE"));
                cities.add(city);
            }

            // A MapException from this point or from the loop above drops the whole batch silently
            // and never reaches onMessage's logging.
            gameView.onMoves(cities);
        } catch (MapException e) {
        }
    }

    private final void handleTileUpdates(ConfigNode cn) {
        List<TileUpdate> tiles = new ArrayList<TileUpdate>();
        Vector updates = cn.getList("TILE_UPDATE");
        // Builds one TileUpdate per entry from its hex point and tile id. When the list is empty,
        // onYields is not called at all.
        if (!updates.isEmpty()) {
            for (Object or : updates) {
                ConfigNode tileNode = (ConfigNode) or;

                ConfigNode hex = tileNode.getChild("HEX_POSITION");
                Point p = new Point(
                        hex.getInt("X_POSITION"),
                        hex.getInt("Y_POSITION")
                );

                TileUpdate tile = new TileUpdate(p, tileNode.getByte("TILE_ID"));
                tiles.add(tile);
            }

            gameView.onYields(tiles);
        }
    }

    private final void handleSpecials(ConfigNode cn) {
        // Copies all eight fields of each SPECIAL_INFO into a SpriteInfo, including the unit it
        // belongs to and whether it is active.
        List<SpriteInfo> specials = new ArrayList<SpriteInfo>();
        for (Object or : cn.getList("SPECIAL_INFO")) {
            ConfigNode specialNode = (ConfigNode) or;
            SpriteInfo special = new SpriteInfo(specialNode.getString("SPECIAL_NAME"), specialNode.getString("SPECIAL_DESCRIPTION"),
                    specialNode.getByte("SPECIAL_PARAMETER"), specialNode.getString("SPECIAL_IMAGE"), specialNode.getString("SPECIAL_OVERLAY"),
                    specialNode.getBoolean("OVERLAY_UNDER"), specialNode.getInt("UNIT_ID"), specialNode.getBoolean("ACTIVE"));
            specials.add(special);
        }

        gameView.onOrders(specials);
    }

    private final void handleGameObjectUpdates(ConfigNode cn) {
        // Builds each object from its id, its type id and its hex coordinates. HEX_POSITION is
        // looked up separately for x and for y.
        List<CoconutGridCell> objects = new ArrayList<CoconutGridCell>();
        for (Object or : cn.getList("GAME_OBJECT_UPDATE")) {
            ConfigNode objectNode = (ConfigNode) or;
            CoconutGridCell object = new CoconutGridCell(objectNode.getByte("OBJECT_ID"), objectNode.getByte("OBJECT_TYPE_ID"),
                    objectNode.getChild("HEX_POSITION").getInt("X_POSITION"),
                    objectNode.getChild("HEX_POSITION").getInt("Y_POSITION"));
            objects.add(object);
        }

        gameView.onSpells(objects);
    }

    private final void handleGameObjectDefinitions(ConfigNode cn) {
        // Keys each Token by its code field in a raw HashMap. When two entries have equal codes,
        // only the one that comes later in the message is kept.
        Map definitions = new HashMap();
        for (Object or : cn.getList("GAME_OBJECT_DEFINITION")) {
            ConfigNode definitionNode = (ConfigNode) or;
            Token definition = new Token(definitionNode.getByte("OBJECT_TYPE_ID"), definitionNode.getString("GRAPHICS"));
            definitions.put(definition.code, definition);
        }

        gameView.onScores(definitions);
    }

    private final void handleLobbyInfo(ConfigNode cn) {
        // Collects team colors the same way as handleTeamColors, then builds one SpriteKey per
        // lobby user. Both lists go to onUnits in one call, so colors and users arrive together.
        List<SpriteKey> users = new ArrayList<SpriteKey>();
        List<BytePair2> routes = new ArrayList<BytePair2>();
        for (Object or : cn.getList("TEAM_COLOR")) {
            ConfigNode teamColorNode = (ConfigNode) or;
            BytePair2 route = new BytePair2(teamColorNode.getByte("TEAM_NUMBER"), teamColorNode.getByte("COLORCODE"));
            routes.add(route);
        }

        for (Object or : cn.getList("LOBBY_USER_INFO")) {
            ConfigNode userNode = (ConfigNode) or;
            SpriteKey user = new SpriteKey(userNode.getString("USER"));
            user.order = userNode.getByte("TEAM_NUMBER");
            user.level = userNode.getInt("POINTS");
            user.kind = userNode.getByte("COLORCODE");
            user.flag = userNode.getBoolean("READY");
            user.mark = userNode.getByte("LEVEL");
            user.count = userNode.getInt("XP");
            user.limit = userNode.getInt("XP_TO_GO");

            // Unit type ids listed directly under the user go into data. The ids under the user's
            // REINFORCEMENTS child go into buffer on the next loop.
            for (Object or3 : userNode.getList("UNIT_TYPE_ID")) {
                Byte unitType = (Byte) or3;
                user.data.add(unitType);
            }

            for (Object or3 : userNode.getChild("REINFORCEMENTS").getList("UNIT_TYPE_ID")) {
                Byte unitType = (Byte) or3;

                user.buffer.add(unitType);
            }

            users.add(user);
        }

        gameView.onUnits(users, routes);
    }

    private final void handleGameStatistics(ConfigNode cn) {
        // The array is sized from this list and filled by iterating a second getList call, so both
        // must have the same length.
        Vector rewards = cn.getList("LEVEL_UP_REWARD");
        String[] rewardNames = new String[rewards.size()];
        int i = 0;
        for (Object or : cn.getList("LEVEL_UP_REWARD")) {
            rewardNames[i++] = (String) or;
        }

        // Each PLAYER_STATISTIC gives one table keyed by player id, filled with name and value
        // pairs from its STATISTIC entries.
        List<ByteKeyedTable> statistics = new ArrayList<ByteKeyedTable>();
        for (Object or : cn.getList("PLAYER_STATISTIC")) {
            ConfigNode playerNode = (ConfigNode) or;
            ByteKeyedTable statistic = new ByteKeyedTable(playerNode.getByte("PLAYER_ID"));
            for (Object or3 : playerNode.getList("STATISTIC")) {
                ConfigNode entry = (ConfigNode) or3;
                statistic.values.put(entry.getString("STAT_NAME"), entry.getInt("STAT_VALUE"));
            }

            statistics.add(statistic);
        }

        boolean nextTutorial = cn.getBoolean("NEXT_TUTORIAL");
        // RETRY_TUTORIAL is the only optional field here and defaults to false. NEXT_TUTORIAL,
        // GAME_TIME and GOLD_GAINED are read as required fields.
        boolean retryTutorial = cn.getOptionalBoolean("RETRY_TUTORIAL", false);
        long gameTime = cn.getLong("GAME_TIME");
        int goldGained = cn.getInt("GOLD_GAINED");

        // Each LOST_UNIT becomes an Offset holding the unit type and the count lost of that type.
        List<Offset> lostUnits = new ArrayList<Offset>();
        for (Object or : cn.getList("LOST_UNIT")) {
            ConfigNode lostUnitNode = (ConfigNode) or;
            lostUnits.add(new Offset(lostUnitNode.getByte("UNIT_TYPE_ID"), lostUnitNode.getByte("COUNT")));
        }

        // The final argument is fixed at true for every statistics message.
        gameView.onGameStart(rewardNames, statistics, nextTutorial, retryTutorial, gameTime, goldGained, lostUnits, true);
    }

    private final void handleUnitActions(ConfigNode cn) {
        // Pairs each unit id with its ACTION_POSSIBLE flag. A MapException drops the batch
        // silently instead of being logged by onMessage.
        try {
            List<ValueFlag> flags = new ArrayList<ValueFlag>();
            for (Object or : cn.getList("UNIT_ACTION")) {
                ConfigNode actionNode = (ConfigNode) or;
                ValueFlag flag = new ValueFlag(actionNode.getInt("UNIT_ID"), actionNode.getBoolean("ACTION_POSSIBLE"));
                flags.add(flag);
            }

            gameView.onEffects(flags);
        } catch (MapException e) {
        }
    }

    private final void handleDamageUpdates(ConfigNode cn) {
        // Each entry gives the damaged unit, the damage amount, the attacker and the hex position.
        // DAMAGE_BONI is then applied with setFlags.
        List<LayoutBox> dmgs = new ArrayList<LayoutBox>();
        for (Object or : cn.getList("DAMAGE_UPDATE")) {
            ConfigNode damageNode = (ConfigNode) or;

            LayoutBox p = new LayoutBox(damageNode.getInt("UNIT_ID"), damageNode.getInt("DAMAGE"), damageNode.getInt("ATTACKER"),
                    damageNode.getChild("HEX_POSITION").getInt("X_POSITION"),
                    damageNode.getChild("HEX_POSITION").getInt("Y_POSITION"));
            p.setFlags(damageNode.getByte("DAMAGE_BONI"));
            dmgs.add(p);
        }

        gameView.onRoutes(dmgs);
    }

    private final void handleAttackUpdates(ConfigNode cn) {
        // Collects one attacker and target pair per ATTACK_UPDATE entry, in message order.
        List<ItemRecord2> combats = new ArrayList<ItemRecord2>();
        for (Object or : cn.getList("ATTACK_UPDATE")) {
            ConfigNode attackNode = (ConfigNode) or;
            ItemRecord2 combat = new ItemRecord2(attackNode.getInt("UNIT_ID"),
                    attackNode.getInt("ENEMY_ID"));
            combats.add(combat);
        }

        gameView.onBuildings(combats);
    }

    private final void handlePossibleMoves(ConfigNode cn) {
        // Each entry holds a unit, a reachable hex and its PREDECESSOR byte. Collecting them in a
        // HashSet means entries that PointKey's equals and hashCode treat as equal collapse into
        // one.
        Set<PointKey> possibleMoves = new HashSet<PointKey>();
        for (Object or : cn.getList("PATH_UPDATE")) {
            ConfigNode pathNode = (ConfigNode) or;

            ConfigNode hex = pathNode.getChild("HEX_POSITION");
            Point p = new Point(
                    hex.getInt("X_POSITION"),
                    hex.getInt("Y_POSITION")
            );

            PointKey move = new PointKey(pathNode.getInt("UNIT_ID"), p,
                    pathNode.getByte("PREDECESSOR"));
            possibleMoves.add(move);
        }

        gameView.onBytes(possibleMoves);
    }

    private final void handleSightUpdates(ConfigNode cn) {
        // Each SIGHT_UPDATE becomes a RowColKey of hex x, hex y and the REMOVED flag, gathered in
        // a set. A MapException drops the whole batch silently.
        try {
            Set<RowColKey> sightUpdates = new HashSet<RowColKey>();
            for (Object or : cn.getList("SIGHT_UPDATE")) {
                ConfigNode sightNode = (ConfigNode) or;

                ConfigNode hex = sightNode.getChild("HEX_POSITION");
                Point p = new Point(
                        hex.getInt("X_POSITION"),
                        hex.getInt("Y_POSITION")
                );
                RowColKey sight = new RowColKey(p.x, p.y, sightNode.getBoolean("REMOVED"));
                sightUpdates.add(sight);
            }

            gameView.onTileSets(sightUpdates);
        } catch (MapException e) {
        }
    }

    private final void handleMoveUpdates(ConfigNode cn) {
        // A LinkedList keeps moves in message order, so the view receives them in the sequence the
        // server sent them.
        List<GridCell> list = new LinkedList<GridCell>();
        for (Object or : cn.getList("MOVE_UPDATE")) {
            ConfigNode moveNode = (ConfigNode) or;

            ConfigNode hex = moveNode.getChild("HEX_POSITION");
            Point p = new Point(
                    hex.getInt("X_POSITION"),
                    hex.getInt("Y_POSITION")
            );
            GridCell move = new GridCell(moveNode.getInt("UNIT_ID"), p.x, p.y, moveNode.getBoolean("VISIBILITY"));
            list.add(move);
        }

        gameView.onTypes(list);
    }

    private final void handleUnitUpdates(ConfigNode cn) {
        // onCommit is called before onNotes delivers the new units. An empty UNIT_UPDATE list
        // still triggers the commit.
        List<ShadeParams> list = new ArrayList<ShadeParams>();
        for (Object or : cn.getList("UNIT_UPDATE")) {
            ConfigNode unitNode = (ConfigNode) or;

            ShadeParams unit = new ShadeParams(unitNode.getInt("UNIT_ID"),
                    unitNode.getByte("PLAYER_ID"), unitNode.getByte("TEAM_NUMBER"),
                    unitNode.getByte("UNIT_TYPE_ID"), unitNode.getByte("COLORCODE"));
            list.add(unit);
        }

        gameView.onCommit();
        gameView.onNotes(list);
    }

    private final void handleInitClient(ConfigNode cn) {
        // A TEAM_NUMBER of -1 is the only case that shows "Game Full!". Any other value runs
        // commit, player id, team number and the initial tiles, in that order.
        if (cn.getByte("TEAM_NUMBER") != -1) {
            gameView.onCommit();
            gameView.onFlagA(cn.getByte("PLAYER_ID"));
            gameView.onFlagB(cn.getByte("TEAM_NUMBER"));

            List<TileUpdate> tiles = new ArrayList<TileUpdate>();

            // Unlike handleTileUpdates, this sends the tile list to onCharacters even when it is
            // empty.
            for (Object or : cn.getList("TILE_UPDATE")) {
                ConfigNode tileNode = (ConfigNode) or;

                ConfigNode hex = tileNode.getChild("HEX_POSITION");
                Point p = new Point(
                        hex.getInt("X_POSITION"),
                        hex.getInt("Y_POSITION")
                );

                TileUpdate tile = new TileUpdate(p, tileNode.getByte("TILE_ID"));
                tiles.add(tile);
            }

            gameView.onCharacters(tiles);
        } else {
            gameView.onMessage("Game Full!");
        }
    }

    private final void handleEnemyInfo(ConfigNode cn) {
        // Copies name, color code, player id, team, level, XP and XP_TO_GO for each enemy into a
        // PlayerInfo.
        List<PlayerInfo> list = new ArrayList<PlayerInfo>();
        for (Object or : cn.getList("ENEMY_INFO")) {
            ConfigNode enemyNode = (ConfigNode) or;
            PlayerInfo player = new PlayerInfo(enemyNode.getString("USER"), enemyNode.getByte("COLORCODE"),
                    enemyNode.getByte("PLAYER_ID"),
                    enemyNode.getByte("TEAM_NUMBER"),
                    enemyNode.getByte("LEVEL"),
                    enemyNode.getInt("XP"),
                    enemyNode.getInt("XP_TO_GO"));

            list.add(player);
        }

        gameView.onQuests(list);
    }

    private final void handleMapHeader(ConfigNode cn) {
        // The map size is read as bytes, so each axis fits the byte range. AVAILABLE_POINTS is not
        // stored in the header but decides the call below.
        MapHeader header = new MapHeader();
        header.mapName = cn.getString("MAP_NAME");
        header.numPlayers = cn.getByte("PLAYER_NUMBER");
        header.numTeams = cn.getByte("TEAM_NUMBER");
        header.xSize = cn.getByte("MAPSIZE_X");
        header.ySize = cn.getByte("MAPSIZE_Y");
        header.gameMode = cn.getByte("GAME_MODE");
        int points = cn.getInt("AVAILABLE_POINTS");
        byte maxUnits = cn.getByte("MAX_UNITS");
        header.maxUnits = maxUnits;
        header.hasReinforcement = cn.getBoolean("HASREINFORCEMENT");
        gameView.onMapHeader(header);

        // The unit budget goes to the view only when points are positive. For example, 0 points
        // sends the header alone, while 500 points also calls onUnitUpdate with the session token,
        // 500, MAX_UNITS and the team number.
        if (points > 0) {
            gameView.onUnitUpdate(serverContext.getSessionToken(), points, maxUnits, cn.getByte("TEAM_NUMBER"));
        }
    }

    private final void handleUnitInformation(ConfigNode cn) {
        // Builds one NameGenerator per UNIT_INFO entry, covering stats, graphics, offsets and
        // sounds. It sends that list to onItems first, then the SPECIAL_INFORMATION list to
        // onNewWorkers. Any missing required child or field throws, and onMessage logs it, so
        // neither list is delivered.
        List<NameGenerator> list = new ArrayList<NameGenerator>();
        for (Object or : cn.getList("UNIT_INFO")) {
            ConfigNode unitNode = (ConfigNode) or;
            NameGenerator info = new NameGenerator();
            info.setUnitType(unitNode.getByte("UNIT_TYPE_ID"));
            info.setTitle(unitNode.getString("UNIT_NAME"));
            info.setGraphics(unitNode.getString("GRAPHICS"));
            // Element 0 holds OFFSET's XOFF and element 1 holds its YOFF.
            int[] frames = new int[2];
            frames[0] = unitNode.getChild("OFFSET").getInt("XOFF");
            frames[1] = unitNode.getChild("OFFSET").getInt("YOFF");
            info.setFrames(frames);
            info.setSound(unitNode.getString("SOUND"));
            info.setHint(unitNode.getString("DESCRIPTION"));
            info.setWorld(unitNode.getString("WORLD"));
            // SMILEYS is a single string wrapped in a one-element array.
            String[] tags = new String[1];
            tags[0] = unitNode.getString("SMILEYS");
            info.setTags(tags);
            info.setLevel(unitNode.getByte("LEVEL"));
            info.setCost(unitNode.getInt("COSTS"));
            info.setParts(unitNode.getByte("PARTS"));
            info.setDamage(unitNode.getInt("DAMAGE"));
            info.setDamageType(unitNode.getByte("DAMAGE_TYPE"));
            ConfigNode range = unitNode.getChild("RANGE");
            boolean isOverMaxRange = range.has("OVER_MAX_RANGE");
            // min range, max range, and the over-max range if present (otherwise max range again)
            int[] values = new int[3];
            values[0] = range.getByte("MIN_RANGE");
            values[1] = range.getByte("MAX_RANGE");
            // For example, MIN_RANGE 1 and MAX_RANGE 3 without OVER_MAX_RANGE give {1, 3, 3}, and
            // with OVER_MAX_RANGE 5 they give {1, 3, 5}.
            values[2] = isOverMaxRange ? range.getByte("OVER_MAX_RANGE") : range.getByte("MAX_RANGE");
            info.setValues(values);
            info.setRatio(unitNode.getNumber("ATTACKCOUNT"));
            info.setArmor(unitNode.getInt("ARMOR"));
            info.setKind(unitNode.getByte("ARMORTYPE"));
            info.setTotal(unitNode.getInt("HITPOINTS"));
            info.setIndex(unitNode.getInt("REGENERATION"));
            info.setRate(unitNode.getNumber("MOVEMENTPOINTS"));
            info.setOffset(unitNode.getNumber("MOVEMENTCOUNT"));
            info.setHitAndRun(unitNode.getBoolean("HITANDRUN"));
            info.setAlpha(unitNode.getNumber("SIGHTPOINTS"));
            // Reads exactly three BONUS bytes. A list shorter than three makes Vector.get throw,
            // and a non-Byte element fails the cast.
            int[] attackBonuses = new int[3];
            for (int i = 0; i < 3; i++) {
                attackBonuses[i] = (Byte) unitNode.getChild("ATTACKBONUS").getList("BONUS").get(i);
            }

            info.setBonuses(attackBonuses);
            int[] armorBonuses = new int[3];
            for (int i = 0; i < 3; i++) {
                armorBonuses[i] = (Byte) unitNode.getChild("ARMORBONUS").getList("BONUS").get(i);
            }
            // The armor bonuses use the same three-entry rule and go to setDelays.
            info.setDelays(armorBonuses);
            List<String> specialStats = new ArrayList<String>();
            ConfigNode specials = unitNode.getChild("SPECIALS");
            // Each special becomes "name:parameter"; for example, name Heal with parameter 2
            // becomes "Heal:2".
            for (Object or3 : specials.getList("SPECIAL")) {
                ConfigNode special = (ConfigNode) or3;
                String name = special.getString("SPECIAL_NAME");
                String parameter = special.getString("PARAMETERS");
                specialStats.add(name + ":" + parameter);
            }

            info.setLabels(specialStats.toArray(new String[0]));
            info.setProjectile(unitNode.getString("PROJECTILE"));

            // Builds one {XOFF, YOFF} pair per PROJECTILEOFFSET entry, read from that entry's
            // OFFSET child. The idle, move and attack offset lists below follow the same pattern.
            int[][] projectileOffsets = new int[unitNode.getList("PROJECTILEOFFSET").size()][];
            for (int i = 0; i < unitNode.getList("PROJECTILEOFFSET").size(); i++) {
                projectileOffsets[i] = new int[2];
                projectileOffsets[i][0] = ((ConfigNode) unitNode.getList("PROJECTILEOFFSET").get(i)).getChild("OFFSET").getInt("XOFF");
                projectileOffsets[i][1] = ((ConfigNode) unitNode.getList("PROJECTILEOFFSET").get(i)).getChild("OFFSET").getInt("YOFF");
            }

            info.setMatrix(projectileOffsets);
            // toArray(new String[0]) requires every element to be a String. Any other element type
            // throws ArrayStoreException.
            info.setLookups((String[]) unitNode.getList("IDLEFILE").toArray(new String[0]));

            int[][] idleOffsets = new int[unitNode.getList("IDLEOFFSET").size()][];
            for (int i = 0; i < unitNode.getList("IDLEOFFSET").size(); i++) {
                idleOffsets[i] = new int[2];
                idleOffsets[i][0] = ((ConfigNode) unitNode.getList("IDLEOFFSET").get(i)).getChild("OFFSET").getInt("XOFF");
                idleOffsets[i][1] = ((ConfigNode) unitNode.getList("IDLEOFFSET").get(i)).getChild("OFFSET").getInt("YOFF");
            }

            info.setMoves(idleOffsets);
            info.setOwners((String[]) unitNode.getList("MOVEFILE").toArray(new String[0]));

            int[][] moveOffsets = new int[unitNode.getList("MOVEOFFSET").size()][];
            for (int i = 0; i < unitNode.getList("MOVEOFFSET").size(); i++) {
                moveOffsets[i] = new int[2];
                moveOffsets[i][0] = ((ConfigNode) unitNode.getList("MOVEOFFSET").get(i)).getChild("OFFSET").getInt("XOFF");
                moveOffsets[i][1] = ((ConfigNode) unitNode.getList("MOVEOFFSET").get(i)).getChild("OFFSET").getInt("YOFF");
            }

            info.setScores(moveOffsets);
            info.setPrefixes((String[]) unitNode.getList("ATTACKFILE").toArray(new String[0]));

            int[][] attackOffsets = new int[unitNode.getList("ATTACKOFFSET").size()][];
            for (int i = 0; i < unitNode.getList("ATTACKOFFSET").size(); i++) {
                attackOffsets[i] = new int[2];
                attackOffsets[i][0] = ((ConfigNode) unitNode.getList("ATTACKOFFSET").get(i)).getChild("OFFSET").getInt("XOFF");
                attackOffsets[i][1] = ((ConfigNode) unitNode.getList("ATTACKOFFSET").get(i)).getChild("OFFSET").getInt("YOFF");
            }

            info.setAttackOffsets(attackOffsets);
            info.setBounce(unitNode.getInt("BOUNCE_ALTITUDE"));
            info.setExplosion(unitNode.getString("EXPLOSIONFILE"));
            info.setDying(unitNode.getString("DYINGFILE"));
            // Single offsets such as this one are read from the fixed path <field>, then OFFSET,
            // then XOFF or YOFF.
            info.setDyingOffset(new int[]{unitNode.getChild("DYINGOFFSET").getChild("OFFSET").getInt("XOFF"),
                unitNode.getChild("DYINGOFFSET").getChild("OFFSET").getInt("YOFF")});
            info.setOverlay(unitNode.getString("FOREST_OVERLAY"));
            info.setOverlayOffset(new int[]{unitNode.getChild("FOREST_OVERLAY_OFFSET").getChild("OFFSET").getInt("XOFF"),
                unitNode.getChild("FOREST_OVERLAY_OFFSET").getChild("OFFSET").getInt("YOFF")});
            info.setWaterOverlay(unitNode.getString("WATER_OVERLAY"));
            info.setWaterOffset(new int[]{unitNode.getChild("WATER_OVERLAY_OFFSET").getChild("OFFSET").getInt("XOFF"),
                unitNode.getChild("WATER_OVERLAY_OFFSET").getChild("OFFSET").getInt("YOFF")});
            info.setGrassShadow(unitNode.getString("GRASS_SHADOW"));
            info.setWaterShadow(unitNode.getString("WATER_SHADOW"));
            info.setForestShadow(unitNode.getString("FOREST_SHADOW"));
            info.setShadow(unitNode.getString("SHADOW"));
            info.setSelectMoveSound((String[]) unitNode.getList("SELECT_MOVE_SOUND").toArray(new String[0]));
            info.setMoveStartSound((String[]) unitNode.getList("MOVE_START_SOUND").toArray(new String[0]));
            info.setMoveSound(unitNode.getString("MOVE_SOUND"));
            info.setMoveLoop(unitNode.getInt("MOVE_SOUND_LOOP"));
            info.setAttackSelectSounds((String[]) unitNode.getList("SELECT_ATTACK_SOUND").toArray(new String[0]));
            info.setLabelsAttack((String[]) unitNode.getList("ATTACK_START_SOUND").toArray(new String[0]));
            info.setAttackHitSounds((String[]) unitNode.getList("ATTACK_HIT_SOUND").toArray(new String[0]));
            info.setGetsHitSounds((String[]) unitNode.getList("GETS_HIT_SOUND").toArray(new String[0]));
            info.setDyingSounds((String[]) unitNode.getList("DYING_SOUND").toArray(new String[0]));
            info.setRotationAdaption(unitNode.getBoolean("PROJECTILE_ROTATION_ADAPTION"));
            info.setProjectileDelay(unitNode.getInt("PROJECTILE_DELAY"));
            info.setIdleReset(unitNode.getInt("ATTACK_IDLE_RESET"));
            info.setFormationType(unitNode.getByte("FORMATION_TYPE"));
            // Element 0 holds the horizontal spacing and element 1 the vertical spacing, both from
            // FORMATION_SPACING's OFFSET child.
            int[] formationSpacing = new int[2];
            formationSpacing[0] = unitNode.getChild("FORMATION_SPACING").getChild("OFFSET").getInt("XOFF");
            formationSpacing[1] = unitNode.getChild("FORMATION_SPACING").getChild("OFFSET").getInt("YOFF");
            info.setSpacing(formationSpacing);
            info.setVanishDelay(unitNode.getInt("PROJECTILE_VANISH_DELAY"));
            info.setOverallOffset(new int[]{
                unitNode.getChild("OVERALL_OFFSET").getChild("OFFSET").getInt("XOFF"),
                unitNode.getChild("OVERALL_OFFSET").getChild("OFFSET").getInt("YOFF")
            });
            info.setDefaultOffset(new int[]{
                unitNode.getChild("DEFAULT_OFFSET").getChild("OFFSET").getInt("XOFF"),
                unitNode.getChild("DEFAULT_OFFSET").getChild("OFFSET").getInt("YOFF")
            });
            info.setEdgeSounds((String[]) unitNode.getList("ATTACKFILE2").toArray(new String[0]));

            // The second attack and idle offset sets use the same per-entry {XOFF, YOFF}
            // construction as the first.
            int[][] attackOffsets2 = new int[unitNode.getList("ATTACKOFFSET2").size()][];
            for (int i = 0; i < unitNode.getList("ATTACKOFFSET2").size(); i++) {
                attackOffsets2[i] = new int[2];
                attackOffsets2[i][0] = ((ConfigNode) unitNode.getList("ATTACKOFFSET2").get(i)).getChild("OFFSET").getInt("XOFF");
                attackOffsets2[i][1] = ((ConfigNode) unitNode.getList("ATTACKOFFSET2").get(i)).getChild("OFFSET").getInt("YOFF");
            }

            info.setAttackOffsets2(attackOffsets2);
            info.setHitSounds2((String[]) unitNode.getList("ATTACK_HIT_SOUND2").toArray(new String[0]));
            info.setIdle2((String[]) unitNode.getList("IDLEFILE2").toArray(new String[0]));

            int[][] idleOffsets2 = new int[unitNode.getList("IDLEOFFSET2").size()][];
            for (int i = 0; i < unitNode.getList("IDLEOFFSET2").size(); i++) {
                idleOffsets2[i] = new int[2];
                idleOffsets2[i][0] = ((ConfigNode) unitNode.getList("IDLEOFFSET2").get(i)).getChild("OFFSET").getInt("XOFF");
                idleOffsets2[i][1] = ((ConfigNode) unitNode.getList("IDLEOFFSET2").get(i)).getChild("OFFSET").getInt("YOFF");
            }

            info.setIdleOffsets2(idleOffsets2);
            info.setExplosionZ(unitNode.getBoolean("EXPLOSIONFILE_Z"));
            info.setExplosion2(unitNode.getString("EXPLOSIONFILE2"));
            info.setExplosion2Z(unitNode.getBoolean("EXPLOSIONFILE2_Z"));
            info.setAvailability(unitNode.getByte("AVAILABILITY"));
            info.setPro((String[]) unitNode.getList("PRO").toArray(new String[0]));
            info.setCon((String[]) unitNode.getList("CON").toArray(new String[0]));

            // ISFLYING and UNIT_CLASS are optional. When either is absent, its setter is not
            // called and the NameGenerator keeps its default.
            if (unitNode.has("ISFLYING")) {
                info.setActive(unitNode.getBoolean("ISFLYING"));
            }
            if (unitNode.has("UNIT_CLASS")) {
                info.setTier(unitNode.getByte("UNIT_CLASS"));
            }
            info.setDebug(unitNode.getBoolean("USE_NEW_FILESYSTEM"));
            list.add(info);
        }

        // The unit list is delivered before the specials list.
        gameView.onItems(list);

        List<SpriteInfo> special_list = new ArrayList<SpriteInfo>();

        for (Object or : cn.getList("SPECIAL_INFORMATION")) {
            ConfigNode specialNode = (ConfigNode) or;
            // Entries from SPECIAL_INFORMATION carry only name, description and image. The other
            // fields are fixed at parameter 0, no overlay, not under, unit 0 and inactive.
            SpriteInfo special = new SpriteInfo(specialNode.getString("SPECIAL_NAME"),
                    specialNode.getString("SPECIAL_DESCRIPTION"),
                    (byte) 0,
                    specialNode.getString("SPECIAL_IMAGE"),
                    null,
                    false, 0, false);
            special_list.add(special);
        }

        gameView.onNewWorkers(special_list);
    }

    @Override
    public void reset() {
    }

    @Override
    public void onMessage2(ConfigNode message) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public String getModuleName() {
        // Returns null until handleMessage has stored the local name.
        return serverUrl;
    }

    @Override
    public boolean isActive() {
        // Reports false regardless of any setActive call, since setActive stores nothing.
        return false;
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public boolean isReady() {
        // Reports ready in every state, even before handleMessage has run.
        return true;
    }

}

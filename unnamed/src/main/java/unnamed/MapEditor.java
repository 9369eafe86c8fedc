/*
 * Runs a map-editor client module. handleMessage stores the context and parameters, parses the
 * protocol table and starts resource syncing with this object as listener. onData loads the
 * received resource bytes, waits until at least two seconds have passed since the recorded load
 * start, then builds the EditorFrame and a NetConnection to the configured server port. After
 * that, onMessage routes SEND_MAP_TO_EDITOR and EDITOR_COMMAND_ANSWER nodes to the editor. The
 * editor and connection fields are set only in onData, so message handling relies on it having run
 * first. start, stop, dispose, reset, setActive and onMessage2 do nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JFrame;

import smileywars.SmileyWarsModule;

public class MapEditor implements MessageHandler2, SceneLifecycle, TransferListener {
	
	/**
	 * Set in handleMessage, then used in onOpen and onData to load the client, build the editor
	 * and read the server address.
	 */
	private ClientContext context;
	/**
	 * Created, started and connected in onData, then shared with the editor.
	 */
	private NetConnection connection;	
	private EditorFrame editor;
	private MainWindow mainWindow;
	/**
	 * Launch parameters saved in handleMessage; onData reads loadStartTime, the permission flags,
	 * reuseJFrame and serverPort from it.
	 */
	private Hashtable<?, ?> params;
	
	private static final String protocolTable = "2007914365;20;PROTOCOL_HASH;CONFIRM_PROTOCOL_HASH;PROTOCOL_CONFIRMED;PROTOCOL_DATA;CHANGE_PROTOCOL;TERRAIN_INFO;TERRAIN_INFORMATION;TILE_ID;UNIT_CLASS;CLASS_MATCH_INFO;CLASS_MATCHING;MATCH_LIST;UNIT_INFO;SPECIAL_INFORMATION;UNIT_INFORMATION;UNIT_TYPE_ID;UNIT_NAME;GRAPHICS;SOUND;DESCRIPTION;WORLD;SMILEYS;LEVEL;COSTS;PARTS;DAMAGE;DAMAGE_TYPE;RANGE;ATTACKCOUNT;ARMOR;ARMORTYPE;HITPOINTS;REGENERATION;MOVEMENTPOINTS;MOVEMENTCOUNT;HITANDRUN;SIGHTPOINTS;ATTACKBONUS;ARMORBONUS;SPECIALS;OFFSET;PROJECTILE;PROJECTILEOFFSET;IDLEFILE;IDLEOFFSET;MOVEFILE;MOVEOFFSET;ATTACKFILE;ATTACKOFFSET;BOUNCE_ALTITUDE;EXPLOSIONFILE;DYINGFILE;DYINGOFFSET;FOREST_OVERLAY;FOREST_OVERLAY_OFFSET;WATER_OVERLAY;WATER_OVERLAY_OFFSET;GRASS_SHADOW;WATER_SHADOW;FOREST_SHADOW;SHADOW;SELECT_MOVE_SOUND;MOVE_START_SOUND;MOVE_SOUND;MOVE_SOUND_LOOP;MOVE_ARRIVE_SOUND;SELECT_ATTACK_SOUND;ATTACK_START_SOUND;ATTACK_HIT_SOUND;GETS_HIT_SOUND;DYING_SOUND;PROJECTILE_ROTATION_ADAPTION;PROJECTILE_DELAY;ATTACK_IDLE_RESET;FORMATION_TYPE;FORMATION_SPACING;PROJECTILE_VANISH_DELAY;OVERALL_OFFSET;DEFAULT_OFFSET;ATTACKFILE2;ATTACKOFFSET2;ATTACK_HIT_SOUND2;IDLEFILE2;IDLEOFFSET2;EXPLOSIONFILE_Z;EXPLOSIONFILE2;EXPLOSIONFILE2_Z;AVAILABILITY;PRO;CON;ISFLYING;MIN_RANGE;MAX_RANGE;OVER_MAX_RANGE;BONUS;SPECIAL;SPECIAL_NAME;PARAMETERS;XOFF;YOFF;SPECIAL_IMAGE;SPECIAL_DESCRIPTION;MAP_NAME;PLAYER_NUMBER;MIN_PLAYERS;TEAM_NUMBER;AVAILABLE_POINTS;MAX_UNITS;GAME_MODE;MAPSIZE_X;MAPSIZE_Y;HASREINFORCEMENT;MAP_HEADER;PLAYER_ID;TILE_UPDATE;INIT_CLIENT;HEX_POSITION;X_POSITION;Y_POSITION;ENEMY_INFO;INIT_ENEMYS;USER;COLORCODE;XP;XP_TO_GO;UNIT_UPDATE;NEW_UNITS;UNIT_ID;PATH_UPDATE;UPDATE_POSSIBLE_MOVES;PREDECESSOR;MOVE_UPDATE;UPDATE_MOVES;VISIBILITY;SIGHT_UPDATE;UPDATE_SIGHT;REMOVED;ATTACK_UPDATE;UPDATE_POSSIBLE_ATTACKS;ENEMY_ID;DAMAGE_UPDATE;UPDATE_DAMAGE;ATTACKER;DAMAGE_BONI;META_INFORMATION;TEXT;META_INFO;UNIT_ACTION;UPDATE_UNIT_ACTION;ACTION_POSSIBLE;GAME_OBJECT_DEFINITION;INIT_GAME_OBJECTS;OBJECT_TYPE_ID;CITY_SETUP;INIT_CITIES;CITY_NAME;CITY_POSITION;SPAWN_COUNTER;CITY_TYPE;DOMINATION_ZONE;UPDATE_DOMINATION;GAME_OBJECT_UPDATE;UPDATE_GAME_OBJECT;OBJECT_ID;SPECIAL_INFO;UPDATE_SPECIALS;SPECIAL_OVERLAY;OVERLAY_UNDER;ACTIVE;PLAYER_STATISTIC;NEXT_TUTORIAL;RETRY_TUTORIAL;GAME_STATISTIC;STATISTIC;STAT_NAME;STAT_VALUE;LOBBY_USER_INFO;LOBBY_INFO;REINFORCEMENTS;POINTS;READY;UPDATE_TILES;COMMAND;EDITOR_COMMAND_ANSWER;PASSWORD;KNOCK_ON_SERVER;ACTION;APPROVE;APPROVE_PLAYER;REMOVE_PLAYER;SPECIAL_COMMAND;GAME_OBJECT;SEND_MAP_TO_EDITOR;SEND_MAP_TO_SERVER;OBJECT_DATA;SAVE_MAP_ON_SERVER;EDITOR_COMMAND;;5;;20;;;9;;23;;27;11;28;12;;11;25;12;;2;;2;;28;31;;11;29;12;;11;28;12;;35;36;37;38;39;40;41;42;43;44;45;46;47;48;49;50;51;52;53;54;55;56;57;58;59;60;61;11;62;12;11;63;12;11;64;12;11;65;12;11;66;12;11;67;12;11;68;12;69;70;71;72;73;74;75;76;77;78;79;80;11;81;12;11;82;12;83;84;11;85;12;11;86;12;11;87;12;11;88;12;11;89;12;11;90;12;91;92;93;94;95;96;97;98;11;99;12;11;100;12;11;101;12;11;102;12;11;103;12;104;105;106;107;11;108;12;11;109;12;110;28;;116;120;121;;11;32;12;11;33;12;;2;;9;;9;;9;;9;;9;;9;;2;;4;;2;;4;;2;;111;112;113;;6;;4;;2;;4;;4;;6;;6;;1;;6;;11;114;12;;11;114;12;;11;115;12;;118;119;;9;;60;;9;;60;;9;;60;;9;;60;;4;;9;;9;;60;;9;;60;;9;;60;;9;;9;;9;;9;;9;;9;;9;;4;;9;;9;;9;;9;;9;;9;;1;;4;;4;;2;;60;;4;;60;;60;;9;;60;;9;;9;;60;;1;;9;;1;;2;;9;;9;;1;;2;;2;;2;;2;;116;39;117;;9;;9;;4;;4;;9;;9;;9;;2;;2;;2;;4;;2;;2;;2;;2;;1;;122;123;124;125;126;127;128;129;130;131;;2;;136;27;;133;125;11;134;12;;137;138;;4;;4;;141;142;133;125;42;143;144;;11;139;12;;9;;2;;4;;4;;147;133;125;35;142;;11;145;12;;4;;147;136;150;;11;148;12;;2;;147;136;153;;11;151;12;;1;;136;156;;11;154;12;;1;;147;159;;11;157;12;;4;;147;45;162;136;163;;11;160;12;;4;;2;;2;;9;;164;165;;147;169;;11;167;12;;1;;172;37;;11;170;12;;2;;175;176;177;133;178;;11;173;12;;9;;136;;2;;2;;136;133;;11;179;12;;183;172;136;;11;181;12;;2;;116;121;120;186;187;147;188;;11;184;12;;9;;1;;1;;133;11;193;12;;1;;1;;11;189;12;190;191;;194;195;;9;;4;;141;11;35;12;198;125;199;142;42;143;144;200;;11;196;12;;11;35;12;;4;;1;;11;134;12;;9;;202;;9;;141;204;;147;136;;1;;141;207;;141;;141;202;;183;214;136;;132;11;125;12;11;134;12;11;211;12;;141;132;11;125;12;11;134;12;11;211;12;;9;;213;;141;202;;:;";
	/**
	 * Built from protocolTable in handleMessage and handed to both the connection and the editor,
	 * so both use the same message definitions.
	 */
	private ConfigNode protocol;

	@Override
	public boolean isActive() {
		// Always reports inactive, whatever setActive is given.
		return false;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void onMessage(ConfigNode map) {
		// Dispatches on the node type string; any other type is only printed to standard output
		// and then dropped.
		if(map.getType().equals("SEND_MAP_TO_EDITOR")) forwardMapMessage(map);
		else if(map.getType().equals("EDITOR_COMMAND_ANSWER")) handleCommand(map);
		else System.out.println("Unprocessed Message of Type " + map.getType() + " in Editor.");
	}
	private final void handleCommand(ConfigNode command) {
		// A RenderFailureException from the editor is dropped, so the command is neither retried
		// nor reported.
		try {
			editor.processCommand(command.getString("COMMAND"));
		} catch (RenderFailureException e) {
			// ignored
		}
	}
	private final void forwardMapMessage(ConfigNode map) {
		try {
			editor.loadMap(map);
		} catch (RenderFailureException e) {
			// ignored
		}
	}

	@Override
	public boolean handleMessage(String msgType, ClientContext context, MainWindow mainWindow, ConfigNode message,
			Hashtable params) {
		this.context = context;
		this.params = params;
		// The table is parsed again on every call, replacing any earlier protocol node.
		protocol = ConfigNode.parse(protocolTable);
		this.mainWindow = mainWindow;

		String resourceURL = (String) params.get("resourceURL");
		String fallbackURL = (String) params.get("resourceFallbackURL");

		// Passes this object as the listener for the resource transfer.
		SmileyWarsModule.syncResources(this.context, resourceURL, fallbackURL, MapEditor.this);
		
		return true;
	
	}
	@Override
	public void start() {
		
	}
	@Override
	public void stop() {
		
	}
	/** Loads the received resource data, then builds the editor and connects to the server. */
	@Override
	public void onData(String hash, byte[] content, String version) {
		// Loading is skipped when there is no hash or the content is empty, but the editor is
		// still built below.
		if (hash != null && content != null && content.length != 0) {
			try {
				AppContext2.loadFromStream(new ByteArrayInputStream(content));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		ClientSession.running = false;
		
		long currentTime = AppletUtils.nanoTime();
		// params must hold a Long under loadStartTime; a missing entry fails on unboxing.
		long loadStartTime = (Long) params.get("loadStartTime");
		// Dividing by 1000000 turns the nanosecond difference into milliseconds. For example, if
		// 500 ms have passed since the load start, the thread sleeps 2000 - 500 = 1500 ms. At 2000
		// ms or more there is no sleep.
		long diff = (currentTime-loadStartTime)/1000000;
		final long maxLoadTime = 2000L;
		if (diff < maxLoadTime) { try {
			Thread.sleep(maxLoadTime - diff);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}}

		boolean canManageMaps = false;
		if (params.containsKey("canManageMaps")) {
			// Only an entry equal to the String "true" grants the permission; any other value, or
			// no entry, leaves it false.
			canManageMaps = params.get("canManageMaps").equals("true");
		}
		
		boolean canDownloadMaps = false;
		if (params.containsKey("canDownloadMaps")) {
			canDownloadMaps = params.get("canDownloadMaps").equals("true");
		}
		
		// The frame passed under reuseJFrame is cast directly, so that entry must be a JFrame or
		// absent.
		editor = new EditorFrame(context, (JFrame)params.get("reuseJFrame"), canManageMaps, canDownloadMaps);
		// The port is read by string concatenation, so any object whose text is a number works. A
		// missing entry becomes "null", and parseInt then throws NumberFormatException.
		connection = new NetConnection(protocol, context.getServerAddress(), new int[]{Integer.parseInt("" + params.get("serverPort"))}, this);
		connection.start();
		// The editor receives the connection and protocol before connect is tried. So even if the
		// server does not answer, the editor is already wired.
		editor.setConnection(connection);
		editor.setProtocol(protocol);
		if(connection.connect() == false) System.err.println("SmileyWars Server not responding!");
	}
	
	@Override
	public void onOpen(String resourceURL, int totalFiles) {
		try {
			// Loads the client with no extra arguments, passing this object back as the callback.
			// A RenderFailureException is swallowed.
			ClientSession.loadClient(context, null, null, this);
		} catch (RenderFailureException e) {
			// ignored
		}
	}
	@Override
	public String getModuleName() {
		// Uses the default Object text, so the name differs between instances.
		return toString();
	}
	@Override
	public void dispose() {
		
	}
	@Override
	public void reset() {
		
	}
	@Override
	public void setActive(boolean active) {
		
	}
	/**
	 * Does nothing; incoming nodes reach the editor only through onMessage.
	 */
	@Override
	public void onMessage2(ConfigNode message) {
		
	}
}

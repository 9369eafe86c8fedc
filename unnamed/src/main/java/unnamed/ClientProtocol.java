/*
 * Connects a game client's setup steps to its server messages. handleMessage stores the session,
 * settings and window, parses protocolTable into protocol, and passes this object to
 * SmileyWarsModule.syncResources. onOpen hands the session and this object to
 * ClientSession.loadClient. onData, inside a Command run by AppletUtils.executeGeneral, loads any
 * received bytes, waits until at least 2000 ms have passed since loadStartTime, builds the
 * GameWindowController, and starts a NetConnection. stop sends a one-time KNOCK_ON_SERVER message
 * through protocol, settings and that connection, so it needs both handleMessage and onData to
 * have run first. onMessage routes each incoming ConfigNode by type to a handler that turns its
 * fields into value objects and passes them to gameScreen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;

import smileywars.SmileyWarsModule;

/**
 * The lifecycle methods start, setActive, reset and dispose do nothing. The work happens in
 * handleMessage, onOpen, onData, stop and the message handlers, which share the fields below.
 */
public class ClientProtocol implements SceneLifecycle, MessageHandler2, unnamed.TransferListener {

	/**
	 * Guards stop so that the knock message goes out once. It is set only after sendMessage
	 * returns, so if the send throws, a later stop call tries again.
	 */
	private boolean started = false;
	
	/**
	 * The parsed form of protocolTable. handleMessage creates it, stop uses it to build outgoing
	 * nodes, and onData hands it to both NetConnection and gameScreen. It is null until
	 * handleMessage runs.
	 */
	private ConfigNode protocol;
	
	/**
	 * Host-supplied settings. This class reads the keys resourceURL, resourceFallbackURL, request,
	 * loadStartTime, reuseJFrame, WHO, serverPort, OTP and PlayerName from it.
	 */
	private Hashtable<?,?> settings;
	
	/**
	 * A semicolon-separated table that ConfigNode.parse turns into protocol on each handleMessage
	 * call. Any edit must keep the format that parser expects.
	 */
	private String protocolTable = "401905586;20;PROTOCOL_HASH;CONFIRM_PROTOCOL_HASH;PROTOCOL_CONFIRMED;PROTOCOL_DATA;CHANGE_PROTOCOL;MINE_MAX_COUNT;MINE_MAX_LEVEL;LEVELS_COST;PRODUCTION_PER_HOUR;MINE_UPGRADE_LEVEL;MINE_COUNT_LEVEL;BARRACKS_UPGRADE_COST;BARRACKS_UNIT_COUNT;BARRACKS_UPGRADE_LEVEL;MAX_MONEY_STEP;FOOD_COUNT_LEVEL;ACHIEVEMENT_CATEGORY;GENERAL_META_INFORMATION;CATEGORY_NAME;ACHIEVEMENT_CATEGORY_ID;PLAYER_NAME;SHOW_INTRO;OPEN_ACHIEVEMENT_WINDOW;REG_DATE;PLAYED_TIME;PLAYED_GAMES;OPEN_CONFIG_WINDOW;DISCONNECT_REASON;META_DISCONNECT;PLAYERNAME;GENERAL_PLAYER_INFO;ACHIEVEMENT_INFO;ACHIEVEMENT_FRIEND_INFO;ACHIEVEMENT_PLAYER_IMAGE;ACHIEVEMENT_INFORMATION;ACHIEVEMENT_ID;ACHIEVEMENT_NAME;ACHIEVEMENT_DESCRIPTION;ACHIEVEMENT_REWARD;ACHIEVEMENT_PROGRESS;ACHIEVEMENT_GOAL;ACHIEVEMENT_ISGATHERED;ACHIEVEMENT_GROUP_ID;ACHIEVEMENT_ORDER;ACHIEVEMENT_IMAGE;ACHIEVEMENT_GATHER_DATE;TOPLIST_RANK;GOLD_IN_ACCOUNT;PLAYER_LEVEL;ENERGY;ENERGY_TIME;MAX_GOLD_STORAGE;HC_AMOUNT;HC_ACTIVE;GOLDBOOSTEXPIRATION;EXPERIENCEBOOSTEXPIRATION;TOPLIST_POINTS;GOLD_MEDALS;SILVER_MEDALS;BRONZE_MEDALS;CLASS_MATCH_INFO;CLASS_MATCHING;UNIT_CLASS;MATCH_LIST;SHOP_CATEGORY;SHOP_ITEM;MARKET_OVERVIEW;CATEGORY_ID;ITEM_ID;ITEM_NAME;ITEM_IMAGE;ITEM_DESCRIPTION;ITEM_COST;ITEM_ORDER;ITEM_CATEGORY;GAME_INFO;CHALLENGE_OVERVIEW;GAME_NAME;FOOD_COUNT;MAX_PLAYERS;GAME_MODE;MIN_LEVEL;MAX_LEVEL;REINFORCEMENT;PLAYER;INVITED;LOCKED;MAP_NAME;ISAVAILABLE;GOLDMINE_DATA;GOLD_OVERVIEW;MINE_ID;LEVEL;MINE_STORAGE;MISSION;MISSION_OVERVIEW;MISSION_ID;MISSION_NAME;MISSION_DESCRIPTION;MISSION_ISNEW;MISSION_ISFINISHED;MISSION_REWARD;MISSION_ISDONE;MISSION_AVAILABLE;MISSION_ISNOSTART;MISSION_ISDAILY;REWARD_TYPE;REWARD_DATA;BARRACKS_LEVEL;SPECIAL_INFORMATION;BARRACKS_INFORMATION;UNIT_INFO;UNIT_INFORMATION;UNIT_TYPE_ID;UNIT_NAME;GRAPHICS;SOUND;DESCRIPTION;WORLD;SMILEYS;COSTS;PARTS;DAMAGE;DAMAGE_TYPE;RANGE;ATTACKCOUNT;ARMOR;ARMORTYPE;HITPOINTS;REGENERATION;MOVEMENTPOINTS;MOVEMENTCOUNT;HITANDRUN;SIGHTPOINTS;ATTACKBONUS;ARMORBONUS;SPECIALS;OFFSET;PROJECTILE;PROJECTILEOFFSET;IDLEFILE;IDLEOFFSET;MOVEFILE;MOVEOFFSET;ATTACKFILE;ATTACKOFFSET;BOUNCE_ALTITUDE;EXPLOSIONFILE;DYINGFILE;DYINGOFFSET;FOREST_OVERLAY;FOREST_OVERLAY_OFFSET;WATER_OVERLAY;WATER_OVERLAY_OFFSET;GRASS_SHADOW;WATER_SHADOW;FOREST_SHADOW;SHADOW;SELECT_MOVE_SOUND;MOVE_START_SOUND;MOVE_SOUND;MOVE_SOUND_LOOP;MOVE_ARRIVE_SOUND;SELECT_ATTACK_SOUND;ATTACK_START_SOUND;ATTACK_HIT_SOUND;GETS_HIT_SOUND;DYING_SOUND;PROJECTILE_ROTATION_ADAPTION;PROJECTILE_DELAY;ATTACK_IDLE_RESET;FORMATION_TYPE;FORMATION_SPACING;PROJECTILE_VANISH_DELAY;OVERALL_OFFSET;DEFAULT_OFFSET;ATTACKFILE2;ATTACKOFFSET2;ATTACK_HIT_SOUND2;IDLEFILE2;IDLEOFFSET2;EXPLOSIONFILE_Z;EXPLOSIONFILE2;EXPLOSIONFILE2_Z;AVAILABILITY;PRO;CON;ISFLYING;GOLD_COST;UNLOCK_COST;TIER;USE_NEW_FILESYSTEM;MIN_RANGE;MAX_RANGE;OVER_MAX_RANGE;BONUS;SPECIAL;SPECIAL_NAME;PARAMETERS;XOFF;YOFF;SPECIAL_IMAGE;SPECIAL_DESCRIPTION;TUTORIAL_NAME;START_TUTORIAL;MAP_INFO;MAP_INFORMATION;PLAYER_COUNT;TEAM_COUNT;POPUP_TEXT;POPUP_ID;DISPLAY_POPUP;USER;PASSWORD;REQUEST;KNOCK_ON_SERVER;HARVEST_MINE;UPGRADE_MINE;ACTION_TYPE;DATA1;DATA2;BARRACKS_ACTION;MISSION_ACTION;TEXT_DATA;CHALLENGE_ACTION;CREATE_CHALLENGE_ACTION;MARKET_ACTION;ACHIEVEMENT_ACTION;;5;;20;;;9;;23;;2;;2;;4;;4;;2;;2;;4;;2;;2;;4;;2;;38;39;;25;26;11;27;12;11;28;12;11;29;12;11;30;12;11;31;12;11;32;12;11;33;12;11;34;12;11;35;12;11;36;12;;9;;4;;9;;40;;;5;;5;;5;;43;44;45;;9;;47;;9;;67;68;69;70;71;72;73;74;75;76;66;77;78;79;;55;56;57;58;59;60;61;39;62;63;64;65;;49;66;;9;;49;50;11;51;12;11;52;12;53;;4;;9;;9;;9;;5;;5;;1;;4;;4;;9;;4;;4;;5;;2;;2;;5;;5;;5;;1;;5;;5;;4;;4;;4;;4;;82;83;;11;80;12;;2;;11;82;12;;38;87;;88;89;90;91;92;93;94;;11;84;12;11;85;12;;2;;4;;9;;9;;9;;4;;4;;2;;97;98;99;100;101;102;103;11;104;12;105;106;107;108;;11;95;12;;9;;4;;2;;2;;2;;2;;1;;40;68;;1;;1;;9;;1;;111;112;113;;67;11;109;12;;5;;2;;4;;116;117;118;119;120;11;121;12;122;123;124;125;;11;114;12;;4;;9;;9;;1;;1;;126;127;;1;;1;;1;;1;;2;;4;;2;;217;221;222;;128;11;129;12;;133;134;135;136;137;138;139;112;140;141;142;143;144;145;146;147;148;149;150;151;152;153;154;155;156;157;158;11;159;12;11;160;12;11;161;12;11;162;12;11;163;12;11;164;12;11;165;12;166;167;168;169;170;171;172;173;174;175;176;177;11;178;12;11;179;12;180;181;11;182;12;11;183;12;11;184;12;11;185;12;11;186;12;11;187;12;188;189;190;191;192;193;194;195;11;196;12;11;197;12;11;198;12;11;199;12;11;200;12;201;202;203;204;11;205;12;11;206;12;207;82;208;209;210;211;;11;131;12;;2;;9;;9;;9;;9;;9;;9;;4;;2;;4;;2;;212;213;214;;6;;4;;2;;4;;4;;6;;6;;1;;6;;11;215;12;;11;215;12;;11;216;12;;219;220;;9;;157;;9;;157;;9;;157;;9;;157;;4;;9;;9;;157;;9;;157;;9;;157;;9;;9;;9;;9;;9;;9;;9;;4;;9;;9;;9;;9;;9;;9;;1;;4;;4;;2;;157;;4;;157;;157;;9;;157;;9;;9;;157;;1;;9;;1;;2;;9;;9;;1;;4;;4;;4;;1;;2;;2;;2;;2;;217;137;218;;9;;9;;4;;4;;9;;9;;9;;223;;107;100;11;227;12;228;103;;11;225;12;;2;;2;;9;;2;;229;230;;9;;9;;2;;232;233;234;;111;;111;;2;;4;;4;;238;239;240;;238;239;;9;;238;243;239;;97;100;107;227;228;98;103;106;101;102;;238;239;;238;243;;:;";
	
	/**
	 * Parsed from the "request" setting in onData and sent as the REQUEST byte in stop.
	 * Byte.parseByte accepts only decimal text in the range -128..127 and throws
	 * NumberFormatException on anything else.
	 */
	private byte requestType;
	private ClientContext session;
	/**
	 * Stays null until onData assigns it. Every message handler writes to it, and it is assigned
	 * before the connection is built with this instance and started.
	 */
	private GameEventSink gameScreen;
	/**
	 * Created and started in onData. stop dereferences it, so stop must not run before onData's
	 * command has finished.
	 */
	private NetConnection connection;
	/**
	 * The window passed to handleMessage, later handed to the GameWindowController constructor.
	 */
	private MainWindow listener;
	/**
	 * The request name given to handleMessage, returned unchanged as the module name.
	 */
	private String token;

	/**
	 * Messages that arrive through this interface are ignored. Only onMessage acts on server
	 * messages.
	 */
	@Override public void onMessage2(ConfigNode n) {

	}

	@Override
	public void setActive(boolean onOff) {

		
	}

	@Override
	public void reset() {
		
		
	}

	@Override
	public void dispose() {
		
		
	}

	/**
	 * Always reports ready. No setup state is checked.
	 */
	@Override
	public boolean isReady() {

		return true;
	}

	@Override
	public void onMessage(ConfigNode message) {

		// The try block wraps every handler. Any exception, including a ClassCastException or an
		// index error from a malformed message, is logged below and never reaches the caller.
		try {

		// Dispatch is an if/else chain on the type string, so at most one handler runs for each
		// message. A type not listed here is dropped silently.
		if (message.getMessageType().equals("META_DISCONNECT")) 
			this.handleDisconnect(message);
		else if (message.getMessageType().equals("OPEN_CONFIG_WINDOW")) 
			this.handleConfigWindow(message);
		else if (message.getMessageType().equals("ACHIEVEMENT_INFORMATION")) 
			this.handleAchievementInfo(message);
		else if (message.getMessageType().equals("OPEN_ACHIEVEMENT_WINDOW")) 
			this.handleAchievementWindow();
		else if(message.getMessageType().equals("MARKET_OVERVIEW"))
			this.handleMarketOverview(message);
		else if(message.getMessageType().equals("SHOW_INTRO"))
			this.handleShowIntro(message);
		else if(message.getMessageType().equals("DISPLAY_POPUP"))
			this.handlePopup(message);
		else if(message.getMessageType().equals("CHALLENGE_ACTION"))
			this.handleChallengeAction(message);
		else if(message.getMessageType().equals("MAP_INFORMATION"))
			this.handleMapInformation(message);
		else if(message.getMessageType().equals("CHALLENGE_OVERVIEW"))
			this.handleChallengeOverview(message);
		else if(message.getMessageType().equals("UNIT_INFORMATION"))
			this.handleUnitInformation(message);
		else if(message.getMessageType().equals("START_TUTORIAL"))
			this.handleStartTutorial(message);
		else if(message.getMessageType().equals("MISSION_OVERVIEW"))
			this.handleMissionOverview(message);
		else if(message.getMessageType().equals("GENERAL_META_INFORMATION"))
			this.handleGeneralMetaInformation(message);
		else if(message.getMessageType().equals("GOLD_OVERVIEW"))
			this.handleGoldOverview(message);
		else if(message.getMessageType().equals("BARRACKS_INFORMATION"))
			this.handleBarracksInformation(message);
		else if(message.getMessageType().equals("GENERAL_PLAYER_INFO"))
			this.handleGeneralPlayerInfo(message);
		else if(message.getMessageType().equals("CLASS_MATCHING"))
			this.handleClassMatching(message);

		} catch (Exception e) {
			// Logs under the tag "SMWM" together with the session token and the message type.
			// Because the handler aborts partway, gameScreen receives nothing from that message.
			session.logError("SMWM",e,session.getSessionToken()+" error in MessageType "+message.getMessageType());
		}
		
	}

	/**
	 * Passes the server's DISCONNECT_REASON text to gameScreen.setNote. A ScriptLoadException from
	 * reading or showing it is swallowed, so it is not logged by onMessage.
	 */
	private final void handleDisconnect(ConfigNode message)
	   {
      try{
		String reason = message.getString("DISCONNECT_REASON");
		gameScreen.setNote(reason);
      }catch(ScriptLoadException e){}
	 }

	/**
	 * Packs the three account figures into a LongTriple in the order registration date, played
	 * time, played games. The receiver depends on that order.
	 */
	private final void handleConfigWindow(ConfigNode message)
	{
		long regDate = message.getLong("REG_DATE");
		long playedTime = message.getLong("PLAYED_TIME");
		long playedGames = message.getLong("PLAYED_GAMES");
		
		gameScreen.setScript(new LongTriple(regDate,playedTime,playedGames));
	}
	
	/**
	 * Builds the achievement screen from three parts: the player's stats (through buildPlayerInfo
	 * on the GENERAL_PLAYER_INFO child), one ItemInfo per achievement, and one Friend per friend
	 * entry. It then hands them to loadScene with the player name.
	 */
	private final void handleAchievementInfo(ConfigNode message)
	{
		String playerIdentifier = message.getString("PLAYERNAME");
		SessionStats pi = buildPlayerInfo(message.getChild("GENERAL_PLAYER_INFO"));
		// Both arrays are sized from their list's size and filled in list order through count, so
		// slot i holds the i-th entry as sent.
		ItemInfo[] infos = new ItemInfo[message.getList("ACHIEVEMENT_INFO").size()];

		int count = 0;
		for (Object object : message.getList("ACHIEVEMENT_INFO")) {

			ConfigNode n = (ConfigNode) object;

			int achievementId = n.getInt("ACHIEVEMENT_ID");
			String achievementName = n.getString("ACHIEVEMENT_NAME");
			String achievementDescription = n.getString("ACHIEVEMENT_DESCRIPTION");
			String achievementReward = n.getString("ACHIEVEMENT_REWARD");
			long achievementProgress = n.getLong("ACHIEVEMENT_PROGRESS");
			long achievementGoal = n.getLong("ACHIEVEMENT_GOAL");
			boolean achievementIsgathered = n.getBoolean("ACHIEVEMENT_ISGATHERED");
			int achievementCategoryId = n.getInt("ACHIEVEMENT_CATEGORY_ID");
			int achievementGroupId = n.getInt("ACHIEVEMENT_GROUP_ID");
			int achievementOrder = n.getInt("ACHIEVEMENT_ORDER");
			String achievementImage = n.getString("ACHIEVEMENT_IMAGE");
			// -1 marks an achievement with no ACHIEVEMENT_GATHER_DATE. The field is optional, and
			// every other field read here is required.
			int achievementGatherDate = -1;
			if (n.has("ACHIEVEMENT_GATHER_DATE")) {

				achievementGatherDate = n.getInt("ACHIEVEMENT_GATHER_DATE");
			}

			ItemInfo information = new ItemInfo(achievementId, achievementName, achievementDescription, achievementReward,
					achievementProgress, achievementGoal, achievementIsgathered, achievementCategoryId, achievementGroupId,
					achievementOrder, achievementImage, achievementGatherDate);
			infos[count++] = information;
		}
		
		Friend[] fpi = new Friend[message.getList("ACHIEVEMENT_FRIEND_INFO").size()];
		count = 0;
		for (Object object : message.getList("ACHIEVEMENT_FRIEND_INFO")) {

			ConfigNode n = (ConfigNode) object;
			
			String FriendName = n.getString("PLAYERNAME");
			// The friend's TOPLIST_RANK is what goes into the level slot of Friend.
			int FriendLevel = n.getInt("TOPLIST_RANK");
			Friend informationFriend = new Friend(FriendName, FriendLevel);
			fpi[count++] = informationFriend;
		}

		// Set after buildPlayerInfo returns, because buildPlayerInfo does not read the image
		// field.
		pi.label = message.getString("ACHIEVEMENT_PLAYER_IMAGE");
		gameScreen.loadScene(playerIdentifier, pi, infos, fpi);
	}
	
	/**
	 * Calls gameScreen.refresh and ignores any ScriptLoadException.
	 */
	private final void handleAchievementWindow()
	{
      try{
		gameScreen.refresh();
      }catch(ScriptLoadException e){}
	}
	
	/**
	 * Reads the shop categories into an array and the items into a list, both in message order,
	 * and sends them to gameScreen.setUnits together.
	 */
	private final void handleMarketOverview(ConfigNode message)
	{
			NamedCode[] nc = new NamedCode[message.getList("SHOP_CATEGORY").size()];

		int count = 0;
		for (Object object : message.getList("SHOP_CATEGORY")) {

			ConfigNode n = (ConfigNode) object;

			String categoryName = n.getString("CATEGORY_NAME");
			byte categoryId = n.getByte("CATEGORY_ID");

			NamedCode code = new NamedCode(categoryName, categoryId);

			nc[count++] = code;
		}

		List<Descriptor> mi = new ArrayList<Descriptor>();

		for (Object object : message.getList("SHOP_ITEM")) {

			ConfigNode n = (ConfigNode) object;
			int id = n.getInt("ITEM_ID");
			String name = n.getString("ITEM_NAME");
			String image = n.getString("ITEM_IMAGE");
			String description = n.getString("ITEM_DESCRIPTION");
			int price = n.getInt("ITEM_COST");
			int index = n.getInt("ITEM_ORDER");
			byte category = n.getByte("ITEM_CATEGORY");
			
			// Each Descriptor keeps its ITEM_CATEGORY byte. No grouping by category happens here.
			mi.add(new Descriptor(id, name, image, description, price, index, category));
			
		}
		
		gameScreen.setUnits(nc,mi);
	}
	
	/**
	 * The message content is not read. Only gameScreen.clearShape is called.
	 */
	private final void handleShowIntro(ConfigNode message)
	{
      try{
		gameScreen.clearShape();
      }catch(ScriptLoadException e){}
	}
	
	private final void handlePopup(ConfigNode message)
	{
      try{
		String pt = message.getString("POPUP_TEXT");
		// The popup id is read as a byte and passed with the text to setLabel.
		byte pi = message.getByte("POPUP_ID");
		gameScreen.setLabel(pt,pi);
      }catch(ScriptLoadException e){}
	}
	
	private final void handleChallengeAction(ConfigNode message)
	{
		// Only ACTION_TYPE 4 has an effect, calling clearSpells. Any other value falls through the
		// switch and does nothing.
		switch(message.getByte("ACTION_TYPE")) {
		case 4: {
			gameScreen.clearSpells();
			break;
		}
		}
	}
	
	/**
	 * Groups map entries by their GAME_MODE byte. For example, maps A (mode 1), B (mode 2) and C
	 * (mode 1) give {1: [A, C], 2: [B]}, with each list in message order.
	 */
	private final void handleMapInformation(ConfigNode message)
	{
		Map<Byte, List<EncodedBlob>> l = new HashMap<Byte, List<EncodedBlob>>();

		for (Object o : message.getList("MAP_INFO")) {

			ConfigNode n = (ConfigNode) o;
			String name = n.getString("MAP_NAME");
			byte type = n.getByte("GAME_MODE");

			Vector<Byte> v = n.getList("PLAYER_COUNT");
			byte[] playerCount = new byte[v.size()];
			int count = 0;
			// Every PLAYER_COUNT element must be a Byte. Any other type throws ClassCastException,
			// and onMessage then logs it and drops the whole message.
			for (Object b : n.getList("PLAYER_COUNT")) {
				playerCount[count++] = (Byte) b;
			}
			byte teamCount = n.getByte("TEAM_COUNT");
			boolean reinforcements = n.getBoolean("REINFORCEMENT");

			EncodedBlob mi = new EncodedBlob(name, type, playerCount, teamCount, reinforcements);

			// A mode's first map creates its list. The put afterwards stores a new list, and for
			// an existing list it re-stores the same object.
			List<EncodedBlob> li = l.get(type);
			if (li == null)
				li = new ArrayList<EncodedBlob>();
			li.add(mi);
			l.put(type, li);
		}

		gameScreen.setSpells(l);
	}

	/**
	 * Turns each GAME_INFO node into an ItemDefinition with its player tags and sends the full
	 * list to setEffects in message order.
	 */
	private final void handleChallengeOverview(ConfigNode message)
	{
		List<ItemDefinition> challenges = new ArrayList<>();

		for (Object o : message.getList("GAME_INFO")) {

			ConfigNode n = (ConfigNode) o;

			String gameName = n.getString("GAME_NAME");
			int foodCount = n.getInt("FOOD_COUNT");
			byte maxPlayers = n.getByte("MAX_PLAYERS");
			byte gameMode = n.getByte("GAME_MODE");
			byte minLevel = n.getByte("MIN_LEVEL");
			byte maxLevel = n.getByte("MAX_LEVEL");
			boolean reinforcement = n.getBoolean("REINFORCEMENT");

			List<ItemDefinition.Tag> players = new ArrayList<>();
			// Each PLAYER entry becomes a Tag of name and level. The tags are added to cc.tags
			// only after the ItemDefinition is built.
			for (Object object : n.getList("PLAYER")) {

				ConfigNode playerNode = (ConfigNode) object;

				ItemDefinition.Tag p = new ItemDefinition.Tag(playerNode.getString("PLAYER_NAME"),
						playerNode.getByte("PLAYER_LEVEL"));

				players.add(p);
			}
			boolean invited = n.getBoolean("INVITED");
			boolean locked = n.getBoolean("LOCKED");

			String mapName = n.getString("MAP_NAME");
			boolean available = n.getBoolean("ISAVAILABLE");

			// The constructor takes locked before invited, the reverse of the order they are read
			// above. Keep the argument order when editing.
			ItemDefinition cc = new ItemDefinition(gameName, foodCount, maxPlayers, gameMode, minLevel,
					maxLevel, reinforcement, locked, invited, mapName, available);

			cc.tags.addAll(players);

			challenges.add(cc);			
		}

		gameScreen.setEffects(challenges);
	}

	/**
	 * Builds one NameGenerator per UNIT_INFO node through setters and sends the complete list to
	 * setItems only after the loop. If any unit fails, none of the units in that message are
	 * delivered. Each setter name maps to the field read on its line, for example setTitle gets
	 * UNIT_NAME and setLevel gets UNIT_TYPE_ID, so follow the code rather than the names.
	 */
	private final void handleUnitInformation(ConfigNode message)
	{
		List<NameGenerator> unitInfo = new ArrayList<NameGenerator>();

		for (Object o : message.getList("UNIT_INFO")) {

			ConfigNode n = (ConfigNode) o;
			NameGenerator item = new NameGenerator();

			item.setLevel(n.getByte("UNIT_TYPE_ID"));
			item.setTitle(n.getString("UNIT_NAME"));
			item.setName(n.getString("GRAPHICS"));
			// The unit-level OFFSET child gives a single [XOFF, YOFF] pair.
			int[] buffer = new int[2];

			buffer[0] = n.getChild("OFFSET").getInt("XOFF");
			buffer[1] = n.getChild("OFFSET").getInt("YOFF");
			item.setRanks(buffer);

			item.setUrl(n.getString("SOUND"));
			item.setLabel(n.getString("DESCRIPTION"));
			item.setHint(n.getString("WORLD"));
			String[] extras = new String[1];

			extras[0] = n.getString("SMILEYS");

			item.setTags(extras);
			item.setFlags(n.getByte("LEVEL"));
			item.setWeight(n.getInt("COSTS"));
			item.setScale(n.getByte("PARTS"));
			item.setHeight(n.getInt("DAMAGE"));
			item.setMode(n.getByte("DAMAGE_TYPE"));
			ConfigNode rangeNode = n.getChild("RANGE");
			// OVER_MAX_RANGE is optional. When it is missing, the third range slot repeats
			// MAX_RANGE. For example, MIN_RANGE 1 and MAX_RANGE 3 with no OVER_MAX_RANGE give {1,
			// 3, 3}.
			boolean overallRanged = rangeNode.has("OVER_MAX_RANGE");
			int[] va = new int[3];
			va[0] = n.getChild("RANGE").getByte("MIN_RANGE");
			va[1] = n.getChild("RANGE").getByte("MAX_RANGE");
			va[2] = overallRanged ? n.getChild("RANGE").getByte("OVER_MAX_RANGE")
					: n.getChild("RANGE").getByte("MAX_RANGE");
			item.setValues(va);
			item.setRate(n.getFloat("ATTACKCOUNT"));
			item.setCost(n.getInt("ARMOR"));
			item.setCode(n.getByte("ARMORTYPE"));
			item.setTotal(n.getInt("HITPOINTS"));
			item.setIndex(n.getInt("REGENERATION"));
			item.setRatio(n.getFloat("MOVEMENTPOINTS"));
			item.setOffset(n.getFloat("MOVEMENTCOUNT"));
			item.setEnabled(n.getBoolean("HITANDRUN"));
			item.setAlpha(n.getFloat("SIGHTPOINTS"));
			// ATTACKBONUS and ARMORBONUS each need at least three Byte entries in their BONUS
			// list. Only the first three are read. A shorter list throws
			// ArrayIndexOutOfBoundsException from Vector.get, and the message is dropped.
			int[] ap = new int[3];
			for (int i = 0; i < ap.length; i++) {
				ap[i] = ((Byte) n.getChild("ATTACKBONUS").getList("BONUS").get(i)).byteValue();
			}
			item.setSteps(ap);
			int[] aa = new int[3];
			for (int i = 0; i < aa.length; i++) {
				aa[i] = ((Byte) n.getChild("ARMORBONUS").getList("BONUS").get(i)).byteValue();
			}
			item.setDelays(aa);

			List<String> v = new ArrayList<>();
			ConfigNode node = n.getChild("SPECIALS");
			// Each special is flattened to "name:parameters". For example, name X with parameters
			// 2,3 becomes "X:2,3". The list keeps message order.
			for (Object o2 : node.getList("SPECIAL")) {

				ConfigNode nodeSpecial = (ConfigNode) o2;
				String nameSpecial = nodeSpecial.getString("SPECIAL_NAME");
				String parameters = nodeSpecial.getString("PARAMETERS");

				v.add(nameSpecial + ":" + parameters);
			}

			item.setAliases(v.toArray(new String[0]));
			item.setBanner(n.getString("PROJECTILE"));
			
			// Each PROJECTILEOFFSET entry is a node whose OFFSET child supplies one [x, y] row. An
			// empty list gives a zero-length outer array. The same pattern repeats for the idle,
			// move, attack and second attack and idle offset lists below.
			int[][] buffer2 = new int[n.getList("PROJECTILEOFFSET").size()][];
			for (int i = 0; i < n.getList("PROJECTILEOFFSET").size(); i++) {
				buffer2[i] = new int[2];
				buffer2[i][0] = ((ConfigNode) n.getList("PROJECTILEOFFSET").get(i)).getChild("OFFSET")
						.getInt("XOFF");
				buffer2[i][1] = ((ConfigNode) n.getList("PROJECTILEOFFSET").get(i)).getChild("OFFSET")
						.getInt("YOFF");
			}
			item.setGrid(buffer2);

			// toArray(new String[0]) needs every list element to be a String. Any other type
			// throws ArrayStoreException.
			item.setLabels((String[]) n.getList("IDLEFILE").toArray(new String[0]));

			
			int[][] buffer3 = new int[n.getList("IDLEOFFSET").size()][];
			for (int i = 0; i < n.getList("IDLEOFFSET").size(); i++) {
				buffer3[i] = new int[2];
				buffer3[i][0] = ((ConfigNode) n.getList("IDLEOFFSET").get(i)).getChild("OFFSET").getInt("XOFF");
				buffer3[i][1] = ((ConfigNode) n.getList("IDLEOFFSET").get(i)).getChild("OFFSET").getInt("YOFF");
			}
			item.setMatrix(buffer3);

			item.setOwners((String[]) n.getList("MOVEFILE").toArray(new String[0]));

			int[][] buffer4 = new int[n.getList("MOVEOFFSET").size()][];
			for (int i = 0; i < n.getList("MOVEOFFSET").size(); i++) {
				buffer4[i] = new int[2];
				buffer4[i][0] = ((ConfigNode) n.getList("MOVEOFFSET").get(i)).getChild("OFFSET").getInt("XOFF");
				buffer4[i][1] = ((ConfigNode) n.getList("MOVEOFFSET").get(i)).getChild("OFFSET").getInt("YOFF");
			}
			item.setMoveOffsets(buffer4);

			item.setMenus((String[]) n.getList("ATTACKFILE").toArray(new String[0]));

			int[][] buffer5 = new int[n.getList("ATTACKOFFSET").size()][];
			for (int i = 0; i < n.getList("ATTACKOFFSET").size(); i++) {
				buffer5[i] = new int[2];
				buffer5[i][0] = ((ConfigNode) n.getList("ATTACKOFFSET").get(i)).getChild("OFFSET").getInt("XOFF");
				buffer5[i][1] = ((ConfigNode) n.getList("ATTACKOFFSET").get(i)).getChild("OFFSET").getInt("YOFF");
			}
			item.setTable(buffer5);
			item.setBonus(n.getInt("BOUNCE_ALTITUDE"));
			item.setRegion(n.getString("EXPLOSIONFILE"));
			item.setNotes(n.getString("DYINGFILE"));

			int[] dyingOffset = new int[2];
			// Single offsets such as DYINGOFFSET sit one level deeper than the unit's own OFFSET:
			// field node, then its OFFSET child, then XOFF and YOFF.
			dyingOffset[0] = n.getChild("DYINGOFFSET").getChild("OFFSET").getInt("XOFF");
			dyingOffset[1] = n.getChild("DYINGOFFSET").getChild("OFFSET").getInt("YOFF");
			item.setFrames(dyingOffset);
			item.setTheme(n.getString("FOREST_OVERLAY"));

			int[] forestOverlayOffset = new int[2];
			forestOverlayOffset[0] = n.getChild("FOREST_OVERLAY_OFFSET").getChild("OFFSET").getInt("XOFF");
			forestOverlayOffset[1] = n.getChild("FOREST_OVERLAY_OFFSET").getChild("OFFSET").getInt("YOFF");
			item.setBuffer(forestOverlayOffset);
			item.setRules(n.getString("WATER_OVERLAY"));

			int[] waterOverlayOffset = new int[2];
			waterOverlayOffset[0] = n.getChild("WATER_OVERLAY_OFFSET").getChild("OFFSET").getInt("XOFF");
			waterOverlayOffset[1] = n.getChild("WATER_OVERLAY_OFFSET").getChild("OFFSET").getInt("YOFF");
			item.setWidths(waterOverlayOffset);
			item.setHost(n.getString("GRASS_SHADOW"));
			item.setHeader(n.getString("WATER_SHADOW"));
			item.setKey(n.getString("FOREST_SHADOW"));
			item.setBrand(n.getString("SHADOW"));
			// The sound lists keep their order as sent, each converted to a String array.
			item.setPrefixes((String[]) n.getList("SELECT_MOVE_SOUND").toArray(new String[0]));
			item.setSuffixes((String[]) n.getList("MOVE_START_SOUND").toArray(new String[0]));
			item.setDetail(n.getString("MOVE_SOUND"));
			item.setLimit(n.getInt("MOVE_SOUND_LOOP"));
			item.setTitles((String[]) n.getList("SELECT_ATTACK_SOUND").toArray(new String[0]));
			item.setAdjectives((String[]) n.getList("ATTACK_START_SOUND").toArray(new String[0]));
			item.setNouns((String[]) n.getList("ATTACK_HIT_SOUND").toArray(new String[0]));
			item.setVerbs((String[]) n.getList("GETS_HIT_SOUND").toArray(new String[0]));
			item.setExtras((String[]) n.getList("DYING_SOUND").toArray(new String[0]));
			item.setAdaptRotation(n.getBoolean("PROJECTILE_ROTATION_ADAPTION"));
			item.setSlots(n.getInt("PROJECTILE_DELAY"));
			item.setCapacity(n.getInt("ATTACK_IDLE_RESET"));
			item.setPriority(n.getByte("FORMATION_TYPE"));

			int[] formationSpacingOffset = new int[2];
			formationSpacingOffset[0] = n.getChild("FORMATION_SPACING").getChild("OFFSET").getInt("XOFF");
			formationSpacingOffset[1] = n.getChild("FORMATION_SPACING").getChild("OFFSET").getInt("YOFF");
			item.setSeeds(formationSpacingOffset);

			item.setFrame(n.getInt("PROJECTILE_VANISH_DELAY"));

			int[] overallOffset = new int[2];
			overallOffset[0] = n.getChild("OVERALL_OFFSET").getChild("OFFSET").getInt("XOFF");
			overallOffset[1] = n.getChild("OVERALL_OFFSET").getChild("OFFSET").getInt("YOFF");
			item.setScores(overallOffset);

			int[] defaultOffset = new int[2];
			defaultOffset[0] = n.getChild("DEFAULT_OFFSET").getChild("OFFSET").getInt("XOFF");
			defaultOffset[1] = n.getChild("DEFAULT_OFFSET").getChild("OFFSET").getInt("YOFF");
			item.setChecks(defaultOffset);

			item.setVariants((String[]) n.getList("ATTACKFILE2").toArray(new String[0]));
			

			int[][] buffer12 = new int[n.getList("ATTACKOFFSET2").size()][];
			for (int i = 0; i < n.getList("ATTACKOFFSET2").size(); i++) {
				buffer12[i] = new int[2];
				buffer12[i][0] = ((ConfigNode) n.getList("ATTACKOFFSET2").get(i)).getChild("OFFSET").getInt("XOFF");
				buffer12[i][1] = ((ConfigNode) n.getList("ATTACKOFFSET2").get(i)).getChild("OFFSET").getInt("YOFF");
			}
			item.setLayers(buffer12);
			item.setQuery((String[]) n.getList("ATTACK_HIT_SOUND2").toArray(new String[0]));
			item.setSounds((String[]) n.getList("IDLEFILE2").toArray(new String[0]));

			int[][] buffer13 = new int[n.getList("IDLEOFFSET2").size()][];
			for (int i = 0; i < n.getList("IDLEOFFSET2").size(); i++) {
				buffer13[i] = new int[2];
				buffer13[i][0] = ((ConfigNode) n.getList("IDLEOFFSET2").get(i)).getChild("OFFSET").getInt("XOFF");
				buffer13[i][1] = ((ConfigNode) n.getList("IDLEOFFSET2").get(i)).getChild("OFFSET").getInt("YOFF");
			}

			item.setPixels(buffer13);
			item.setDebug(n.getBoolean("EXPLOSIONFILE_Z"));
			item.setSecondExplosion(n.getString("EXPLOSIONFILE2"));
			item.setActive(n.getBoolean("EXPLOSIONFILE2_Z"));
			item.setKind(n.getByte("AVAILABILITY"));
			item.setTemplates((String[]) n.getList("PRO").toArray(new String[0]));
			item.setLookups((String[]) n.getList("CON").toArray(new String[0]));
			item.setLocked(n.getBoolean("ISFLYING"));
			// UNIT_CLASS goes to setTier while TIER goes to setPhase, and ISFLYING goes to
			// setLocked. Keep this mapping unless the NameGenerator side changes too.
			item.setTier(n.getByte("UNIT_CLASS"));
			item.setQuota(n.getInt("GOLD_COST"));
			item.setExtent(n.getInt("UNLOCK_COST"));
			item.setPhase(n.getInt("TIER"));
			item.setHidden(n.getBoolean("USE_NEW_FILESYSTEM"));
			unitInfo.add(item);
		}

		gameScreen.setItems(unitInfo);
	}

	/**
	 * Passes TUTORIAL_NAME to gameScreen.setName and ignores any ScriptLoadException.
	 */
	private final void handleStartTutorial(ConfigNode message)
	{
      try{
		String tutorialName = message.getString("TUTORIAL_NAME");
		gameScreen.setName(tutorialName);
      }catch(ScriptLoadException e){}
	}
	
	/**
	 * Builds a ModelSpec per MISSION node, including its reward slots, sorts the list by key, and
	 * hands it to setTrades.
	 */
	private final void handleMissionOverview(ConfigNode message)
	{
		List<ModelSpec> missions = new ArrayList<ModelSpec>();

		for (Object o : message.getList("MISSION")) {

			ConfigNode n = (ConfigNode) o;

			int missionId = n.getInt("MISSION_ID");
			String missionName = n.getString("MISSION_NAME");
			String missionDescription = n.getString("MISSION_DESCRIPTION");
			boolean missionIsnew = n.getBoolean("MISSION_ISNEW");
			boolean missionIsfinished = n.getBoolean("MISSION_ISFINISHED");

			// One Slot per MISSION_REWARD entry holds the reward type byte and its int data, in
			// message order.
			ModelSpec.Slot[] rewards = new ModelSpec.Slot[n.getList("MISSION_REWARD").size()];

			int count = 0;
			for (Object o2 : n.getList("MISSION_REWARD")) {

				ConfigNode nodeRewards = (ConfigNode) o2;
				byte rewardType = nodeRewards.getByte("REWARD_TYPE");
				int rewardData = nodeRewards.getInt("REWARD_DATA");

				ModelSpec.Slot mr = new ModelSpec.Slot(rewardType, rewardData);
				rewards[count++] = mr;
			}

			boolean missionIsdone = n.getBoolean("MISSION_ISDONE");
			boolean missionAvailable = n.getBoolean("MISSION_AVAILABLE");
			// MISSION_ISNOSTART and MISSION_ISDAILY are optional and default to false when absent.
			// The other flags are required.
			boolean missionIsnostart = false;
			if (n.has("MISSION_ISNOSTART")) {
				missionIsnostart = n.getBoolean("MISSION_ISNOSTART");
			}
			boolean missionIsdaily = false;
			if (n.has("MISSION_ISDAILY")) {
				missionIsdaily = n.getBoolean("MISSION_ISDAILY");
			}
			ModelSpec mission = new ModelSpec(missionId, missionName, missionDescription, missionIsnew,
					missionIsfinished, rewards, missionIsdone, missionAvailable, missionIsnostart,
					missionIsdaily);
			missions.add(mission);
		}
		
		// Sorts ascending by ModelSpec.key, with equal keys comparing as 0. Collections.sort is
		// stable, so missions with equal keys keep their message order. For example, keys 3, 1, 2
		// come out as 1, 2, 3.
		Collections.sort(missions, new Comparator() {

			public int compareKeys(ModelSpec a, ModelSpec b) {
	          try{
				if (a.key < b.key) {
					return -1;
				} else if (a.key > b.key) {
					return 1;
				} else {
					return 0;
				}
	          }catch(ScriptLoadException e){}
              return 0;
			}

			// The raw Comparator receives Objects, so it casts to ModelSpec before comparing keys.
			@Override
			public int compare(Object a, Object b) {
			  try{
				return compareKeys((ModelSpec)a,(ModelSpec)b);
			  }catch(ScriptLoadException e){}
              return 0;
			}

		});
		
		gameScreen.setTrades(missions);
	}
	
	/**
	 * For each unit class, collects the classes listed under its MATCH_LIST child and sends every
	 * pairing to setQuests in message order.
	 */
	private final void handleClassMatching(ConfigNode message)
	{
		List<KeyedBytes> matches = new ArrayList<KeyedBytes>();
		
		for(Object o1 : message.getList("CLASS_MATCH_INFO")) {
			ConfigNode n = (ConfigNode) o1;
			byte unitClass = n.getByte("UNIT_CLASS");
			List<Byte> matchList = new ArrayList<Byte>();

			ConfigNode mn = n.getChild("MATCH_LIST");
			// The list is cast without a check to a Vector of Byte. A non-Byte element fails with
			// ClassCastException when the loop reads it.
			for(Byte b : (Vector<Byte>) mn.getList("UNIT_CLASS")) {
				matchList.add(b);
			}
			
			matches.add(new KeyedBytes(unitClass, matchList));
		}

		gameScreen.setQuests(matches);
	}
	
	/**
	 * Here the whole message is the player-info node. handleAchievementInfo instead passes its
	 * GENERAL_PLAYER_INFO child to the same builder.
	 */
	private final void handleGeneralPlayerInfo(ConfigNode message)
	{
      try{
        gameScreen.setRegion(buildPlayerInfo(message));
      }catch(ScriptLoadException e){}
	}
	
	/**
	 * Reads player stats from a node and copies them into a new SessionStats. Required fields
	 * throw if missing, and optional ones default to 0.
	 */
	private final SessionStats buildPlayerInfo(ConfigNode message)
	{
		long goldInAccount = message.getLong("GOLD_IN_ACCOUNT");
		byte playerLevel = message.getByte("PLAYER_LEVEL");
		byte energy = message.getByte("ENERGY");
		long energyTime = message.getLong("ENERGY_TIME");
		long maxGoldStorage = message.getLong("MAX_GOLD_STORAGE");
		long hcAmount = message.getLong("HC_AMOUNT");
		boolean hcActive = message.getBoolean("HC_ACTIVE");
		int topListPoints = 0;
		if (message.has("TOPLIST_POINTS")) {
			topListPoints = message.getInt("TOPLIST_POINTS");
		}
		int rank = 0;
		if (message.has("TOPLIST_RANK")) {
			rank = message.getInt("TOPLIST_RANK");
		}
		int goldMedals = 0;
		int silverMedals = 0;
		int bronzeMedals = 0;
		// Only GOLD_MEDALS is tested. When it is present, SILVER_MEDALS and BRONZE_MEDALS are read
		// as well and must exist. When it is absent, all three stay 0.
		if (message.has("GOLD_MEDALS")) {
			goldMedals = message.getInt("GOLD_MEDALS");
			silverMedals = message.getInt("SILVER_MEDALS");
			bronzeMedals = message.getInt("BRONZE_MEDALS");
		}
		

		long experienceBoostExpiration = message.getLong("EXPERIENCEBOOSTEXPIRATION");
		long goldBoostExpiration = message.getLong("GOLDBOOSTEXPIRATION");

		// Each value goes into the SessionStats field assigned below, which readers must follow.
		// For example, startTime holds GOLD_IN_ACCOUNT, count holds PLAYER_LEVEL, mode holds the
		// rank and quality, index and slot hold the gold, silver and bronze medals.
		SessionStats pi = new SessionStats();
		pi.startTime = goldInAccount;
		pi.count = playerLevel;
		pi.flags = energy;
		pi.endTime = energyTime;
		pi.elapsedNanos = maxGoldStorage;
		pi.baseTime = hcAmount;
		pi.lastAccess = experienceBoostExpiration;
		pi.lastUpdate = goldBoostExpiration;
		pi.enabled = hcActive;
		pi.level = topListPoints;
		pi.mode = rank;
		pi.quality = goldMedals;
		pi.index = silverMedals;
		pi.slot = bronzeMedals;
		return pi;
	}
	
	/**
	 * Sets the barracks level, then sends one SpriteInfo per special before calling reset.
	 */
	private final void handleBarracksInformation(ConfigNode message)
	{
		byte barracksLevel = message.getByte("BARRACKS_LEVEL");
		
		gameScreen.setFlag(barracksLevel);

		List<SpriteInfo> sl = new ArrayList<SpriteInfo>();
		for (Object o1 : message.getList("SPECIAL_INFORMATION")) {

			ConfigNode n = (ConfigNode) o1;

			String specialName = n.getString("SPECIAL_NAME");
			String specialImage = n.getString("SPECIAL_IMAGE");
			String specialDescription = n.getString("SPECIAL_DESCRIPTION");

			// Only name, description and image come from the message. The remaining SpriteInfo
			// arguments are fixed at 0, null and false.
			sl.add(new SpriteInfo(specialName, specialDescription,(byte)0, specialImage, null, false, 0, false));
		}

		gameScreen.setTags(sl);
		
		// reset runs after both setFlag and setTags, so it sees the new barracks level and
		// specials.
		gameScreen.reset();
	}
	
	/**
	 * Turns each mine entry into a TimingRecord: mine id in startTime, level in flags, storage in
	 * count, and the local receipt time in endTime.
	 */
	private final void handleGoldOverview(ConfigNode message)
	{
		TimingRecord[] tr = new TimingRecord[message.getList("GOLDMINE_DATA").size()];
		int count = 0;

		for (Object o1 : message.getList("GOLDMINE_DATA")) {
			ConfigNode n = (ConfigNode) o1;
			long mineId = n.getLong("MINE_ID");
			byte level = n.getByte("LEVEL");
			int storage = n.getInt("MINE_STORAGE");
			TimingRecord gdi = new TimingRecord();
			gdi.startTime = mineId;
			gdi.flags = level;
			gdi.count = storage;
			// endTime records when this client read the entry, in milliseconds, not any time sent
			// by the server.
			gdi.endTime=System.currentTimeMillis();
			tr[count++] = gdi;
		}

		// An empty GOLDMINE_DATA list leaves the current tiles as they are, because setTiles is
		// skipped.
		if(tr.length>0)
			gameScreen.setTiles(tr);
	}
	
	/**
	 * Collects the game-wide tables into one ProgressionTable for setLighting. Each list is copied
	 * in order into an array.
	 */
	private final void handleGeneralMetaInformation(ConfigNode message)
	{
		byte mineMaxCount = message.getByte("MINE_MAX_COUNT");
		byte mineMaxLevel = message.getByte("MINE_MAX_LEVEL");
		Vector vLevelsCost = message.getList("LEVELS_COST");
		int[] levelsCost = new int[vLevelsCost.size()];
		int count = 0;
		for (Object object : message.getList("LEVELS_COST")) {

			// LEVELS_COST, PRODUCTION_PER_HOUR, BARRACKS_UPGRADE_COST and MAX_MONEY_STEP hold
			// Integer elements. The other lists hold Byte elements widened to int, except
			// FOOD_COUNT_LEVEL, which stays a byte array. A wrong element type throws
			// ClassCastException.
			Integer b = (Integer) object;
			levelsCost[count++] = b;
		}
		Vector vProductionPerHour = message.getList("PRODUCTION_PER_HOUR");
		int[] productionPerHour = new int[vProductionPerHour.size()];
		count = 0;
		for (Object object : message.getList("PRODUCTION_PER_HOUR")) {

			Integer b = (Integer) object;
			productionPerHour[count++] = b;
		}
		Vector vMineUpgradeLevel = message.getList("MINE_UPGRADE_LEVEL");
		int[] mineUpgradeLevel = new int[vMineUpgradeLevel.size()];
		count = 0;
		for (Object object : message.getList("MINE_UPGRADE_LEVEL")) {

			byte b = (Byte) object;
			mineUpgradeLevel[count++] = b;
		}
		Vector vMineCountLevel = message.getList("MINE_COUNT_LEVEL");
		int[] mineCountLevel = new int[vMineCountLevel.size()];
		count = 0;
		for (Object object : message.getList("MINE_COUNT_LEVEL")) {

			byte b = (Byte) object;
			mineCountLevel[count++] = b;
		}
		Vector vBarracksUpgradeCost = message.getList("BARRACKS_UPGRADE_COST");
		int[] barracksUpgradeCost = new int[vBarracksUpgradeCost.size()];
		count = 0;
		for (Object object : message.getList("BARRACKS_UPGRADE_COST")) {

			Integer b = (Integer) object;
			barracksUpgradeCost[count++] = b;
		}
		Vector vBarracksUnitCount = message.getList("BARRACKS_UNIT_COUNT");
		int[] barracksUnitCount = new int[vBarracksUnitCount.size()];
		count = 0;
		for (Object object : message.getList("BARRACKS_UNIT_COUNT")) {

			byte b = (Byte) object;
			barracksUnitCount[count++] = b;
		}
		Vector vBarracksUpgradeLevel = message.getList("BARRACKS_UPGRADE_LEVEL");
		int[] barracksUpgradeLevel = new int[vBarracksUpgradeLevel.size()];
		count = 0;
		for (Object object : message.getList("BARRACKS_UPGRADE_LEVEL")) {

			byte b = (Byte) object;
			barracksUpgradeLevel[count++] = b;
		}
		Vector vMaxMoneyStep = message.getList("MAX_MONEY_STEP");
		int[] maxMoneyStep = new int[vMaxMoneyStep.size()];
		count = 0;
		for (Object object : message.getList("MAX_MONEY_STEP")) {

			Integer b = (Integer) object;
			maxMoneyStep[count++] = b;
		}
		Vector vFoodCountLevel = message.getList("FOOD_COUNT_LEVEL");
		byte[] foodCountLevel = new byte[vFoodCountLevel.size()];
		count = 0;
		for (Object object : message.getList("FOOD_COUNT_LEVEL")) {

			byte b = (Byte) object;
			foodCountLevel[count++] = b;
		}
		
		// ACHIEVEMENT_CATEGORY is optional. When absent, zones gets an empty array, never null.
		NamedCount[] ac = new NamedCount[0];
		if(message.has("ACHIEVEMENT_CATEGORY")) {
		Vector vAc = message.getList("ACHIEVEMENT_CATEGORY");
		ac = new NamedCount[vAc.size()];
		count = 0;
		for (Object object : message.getList("ACHIEVEMENT_CATEGORY")) {

			ConfigNode n = (ConfigNode) object;
			String categoryName = n.getString("CATEGORY_NAME");
			int categoryId = n.getInt("ACHIEVEMENT_CATEGORY_ID");
			NamedCount amc = new NamedCount(categoryName, categoryId);
			ac[count++] = amc;
		}
		}

		// Field names differ from the keys. For example, maxLevel gets MINE_MAX_COUNT and
		// rewardTier gets MINE_MAX_LEVEL, so the consumer of ProgressionTable must use the mapping
		// below.
		ProgressionTable gmi = new ProgressionTable();

		gmi.maxLevel = mineMaxCount;
		gmi.rewardTier = mineMaxLevel;
		gmi.xpThresholds = levelsCost;
		gmi.coinCosts = productionPerHour;
		gmi.spawnCounts = mineUpgradeLevel;
		gmi.spawnLevels = mineCountLevel;
		gmi.scoreThresholds = barracksUpgradeCost;
		gmi.timeLimits = barracksUnitCount;
		gmi.pointValues = barracksUpgradeLevel;
		gmi.bonusThresholds = maxMoneyStep;
		gmi.starCutoffs = foodCountLevel;
		gmi.zones = ac;

		gameScreen.setLighting(gmi);
		
	}

		/**
		 * Starts client loading with the stored session and this object. The base and id arguments
		 * are not used, and a ScriptLoadException is ignored.
		 */
		@Override
	public void onOpen(String base, int id) {

		try {

			ClientSession.loadClient(session,null,null,this);
			
		} catch (ScriptLoadException e1) {}

		
	}

	/**
	 * Finishes setup inside a Command given to AppletUtils.executeGeneral. It loads the received
	 * bytes, enforces a minimum loading time, creates the game window and starts the server
	 * connection. A ScriptLoadException from scheduling is ignored.
	 */
	@Override
	public void onData(String base, byte[] buffer, String error) {

		try {

		AppletUtils.executeGeneral(new Command(){
		
			public void execute() { 

				// Bytes are read only when base is set and buffer is non-empty. An IOException is
				// printed and setup continues anyway.
				if(base!=null && buffer!=null && buffer.length!=0)
				try{ AppContext2.readFrom(new ByteArrayInputStream(buffer)); }catch(IOException io){io.printStackTrace();}
				
				ClientSession.running=false;
				
				String request = (String)settings.get("request");
				// requestType is fixed here, before stop sends it.
				requestType = Byte.parseByte(request);
				long pointInTime = AppletUtils.nanoTime();
				
				// wait until at least 2000 ms have passed since loadStartTime
				long start = (Long)settings.get("loadStartTime");
				long t = (pointInTime-start)/1000000L;
				int minTime = 2000;
				if(t<minTime) {
				try {
				Thread.sleep(minTime-t);
				} catch(InterruptedException ie) {ie.printStackTrace();}
				}
					
				// gameScreen must exist before the connection below is built with this instance
				// and started.
				gameScreen = new GameWindowController(session, listener, (JFrame)settings.get("reuseJFrame"), requestType);

				if(settings.containsKey("WHO"))
					(gameScreen).setTitle((String)settings.get("WHO"));
				
				// The port setting is turned into text before parsing, so it may be stored as a
				// number or a string. For example, Integer 1234 becomes "1234" and then 1234.
				connection=new NetConnection(protocol,session.getServerAddress(), new int[] { Integer.parseInt("" + settings.get("serverPort")) }, ClientProtocol.this, true);
				connection.start();
				// The connection and protocol go to the window only after connection.start has
				// been called.
				gameScreen.setWorld(connection);
				gameScreen.setWeather(protocol);
				
			}
			
		});
		
		} catch (ScriptLoadException e1) {}

	}

	/**
	 * Entry point. The table is parsed here so protocol exists before onData and stop use it. The
	 * resource URLs and this are handed to SmileyWarsModule.syncResources. Always returns true.
	 */
	@Override
	public boolean handleMessage(String requestName, ClientContext s, MainWindow fSender, ConfigNode pt, Hashtable settings2) {

		
		// Every value stored here is read later by onData, stop, getModuleName or the handlers.
		this.token=requestName;
		this.session=s;
		this.settings=settings2;
		this.protocol=ConfigNode.parse(this.protocolTable);
		this.listener=fSender;

		SmileyWarsModule.syncResources(s, (String)settings2.get("resourceURL"),
				(String)settings2.get("resourceFallbackURL"),this);
		
		return true;
	}

	@Override
	public String getModuleName() {
		
		// Returns the requestName from handleMessage, or null before it has run.
		return token;
	}

	@Override
	public void start() {

		
	}
	
	@Override
	public boolean isActive() {
		
		// Always false, whatever state started holds.
		return false;
	}

	@Override
	public void stop() {

		// Sends the login request once. It needs protocol and settings from handleMessage, and
		// connection and requestType from onData.
		if(!started) {

			String otp = (String)settings.get("OTP");
			ConfigNode device = protocol.createNode("KNOCK_ON_SERVER");
			// USER is the session token when one exists. Otherwise it falls back to the PlayerName
			// setting.
			device.put("USER", session.getSessionToken()!=null ? session.getSessionToken() : (String)settings.get("PlayerName") );
			device.put("PASSWORD",otp);
			device.putByte("REQUEST",requestType);
			
			connection.sendMessage(device);
			
			// The sleep interval is set to 1 only after the knock message has been queued or sent.
			connection.setSleepInterval(1L);
			
			started=true;
		}
	}
}

/*
 * Builds and runs the pre-game lobby on the shared sprite canvas: team slots, colour pickers, join
 * requests, and the bot, start and announce buttons. setResources must run first, because it
 * creates the canvas reference, the team lists and the slot sprites that later calls index into.
 * Server updates arrive through setUnits, showTitle, showMessage and showEvent, which copy player
 * data into resources.getPlayers() and then reposition sprites. Clicks return through
 * actionPerformed, which first defers to an optional tutorial and then turns each command into a
 * ConfigNode sent by the game loader. The team and teamSlots lists are kept index-aligned, and in
 * team mode only index 0 is used.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import smileywars.datastructures.MapHeader;

public class LobbyScreen extends TutorialScreen implements ActionListener,
		MouseMotionListener {
	/**
	 * Beep names picked in the colour branch of actionPerformed: the low one when the chosen
	 * colour is in usedColors, the medium one otherwise.
	 */
	private static final String SOUND_BEEP_MEDIUM = "beep_medium_001.au";
	private static final String SOUND_BEEP_LOW = "beep_low_001.au";

	/**
	 * Horizontal step between colour boxes. The row starts at slotWidth/2 - 13*n + 2, so box k
	 * sits at that start + k*13 + 2.
	 */
	private static final int COLOR_SLOT_WIDTH = 13;
	/**
	 * Passed with a row limit of 3 to canvas.layoutList in refreshJoinList; the three values only
	 * have meaning inside layoutList.
	 */
	private static final int LIST_OFFSET_X = -11;
	private static final int LIST_ROW_HEIGHT = 54;
	private static final int LIST_LEFT_INSET = -9;
	private static final int BUTTON_MARGIN = 20;
	private static final int DEFAULT_MARGIN = 30;
	/**
	 * Command prefixes are followed by ":" and an argument, which actionPerformed reads with
	 * split(":")[1].
	 */
	public static final String TEAM_COMMAND = "Team";
	private static final String BOT_COMMAND = "Bot";
	public static final String COLOR_COMMAND = "Color";

	private static final String START_COMMAND = "Start";
	private static final String ANNOUNCE_LABEL = "Ankündigen";
	private static final String OUTLINE_NAME = "outline";
	/**
	 * Relative slot centres, indexed by team count minus 2, so rows exist for 2 to 5 teams. x is
	 * multiplied by the canvas width; y becomes 118 + y*362. Example: three teams, slot 2 gives y
	 * = 118 + (int)(0.25*362) = 118 + 90 = 208.
	 */
	private float[][][] SLOT_POSITIONS = {
			{ { 0.25f, 0.5f }, { 0.75f, 0.5f } },
			{ { 0.25f, 0.5f }, { 0.75f, 0.25f }, { 0.75f, 0.75f } },
			{ { 0.25f, 0.3f }, { 0.25f, 0.7f }, { 0.75f, 0.3f },
					{ 0.75f, 0.7f } },
			{ { 0.25f, 0.3f }, { 0.25f, 0.7f }, { 0.75f, 0.17f },

					{ 0.75f, 0.5f }, { 0.75f, 0.83f } }

	};

	private SpriteCanvas canvas;
	/**
	 * Player keys per slot, in the same order as teamSlots; in team mode every player is in entry
	 * 0.
	 */
	private List<List<String>> team;
	/**
	 * All pending join requests. joinListButtons holds only the decline buttons of the rows shown,
	 * three at most.
	 */
	private List<String> joinList;
	private List<Sprite> joinListButtons;
	private List<TeamSprite> teamSlots;
	private boolean teamMode = false;
	private boolean startButtonAdded = false;
	/**
	 * Colour values blanked for other players, rebuilt by each refreshColorButtons call.
	 */
	private Set<Byte> usedColors = new HashSet<Byte>();
	/**
	 * Records that the hand cursor is set, so the default cursor is restored once on leaving
	 * rather than on every move.
	 */
	private boolean handCursor;
	// no team choice needed: team mode or a two player map
	private boolean teamFixed = false;
	/**
	 * Non-null only on the map named "newTutorial3"; it can veto commands in actionPerformed.
	 */
	private AbstractBot tutorial;
	/**
	 * firstTime lets setUnits build the colour selection only once. gameRunning is set by
	 * setBotsVisible and blocks the bot, approve, decline, remove and announce commands.
	 */
	private boolean firstTime = true, announceButtonAdded = false, gameRunning = false;

	@Override
	public void setResources(GameScreen resources) {
		// The join lists are created here, before anything can call showMessage. The tutorial is
		// created after setupLobby so that it gets the lobby canvas.
		this.resources = resources;
		this.joinList = new ArrayList<String>();
		this.joinListButtons = new ArrayList<Sprite>();
		setupLobby();

		MapHeader mapHeader = resources.getMapHeader();
		if (mapHeader.mapName.equals("newTutorial3")) {
			resources.buildChatPanel();
			tutorial = new UnitSelectionTutorial(this, canvas, resources);
			tutorial.start();
		}
	}

	@Override
	public void onEnter() {
		// Detaches this screen as event handler and motion listener, resets the cursor and clears
		// all lobby sprites.
		canvas.setEventHandler(null);
		canvas.removeMouseMotionListener(this);
		canvas.setPageCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		canvas.removeAll();
	}

	private final void setupLobby() {
		// Team mode holds when the team count equals the player count on a map that is not
		// two-player, or when there is one team; && binds tighter than ||. Example: 4 players in 4
		// teams gives team mode, and 4 players in 2 teams does not. On a two-player map the team
		// is fixed anyway, so the info text drops the team hint.
		resources.prepareLobby();

		// teammode
		if (resources.getOwnTeam() == resources.getMapHeader().numPlayers
				&& resources.getMapHeader().numPlayers != 2
				|| resources.getOwnTeam() == 1)
			teamMode = true;
		if (teamMode || resources.getMapHeader().numPlayers == 2)
			teamFixed = true;

		// add canvas
		this.canvas = resources.getCanvas();
		this.canvas.removeAll();
		this.canvas.setEventHandler(this);
		this.canvas.addMouseMotionListener(this);
		// ALL_LOBBY_TILES is the root anchor at (0,0). LOBBY_PLAYER_JOIN hangs off it at (30,20)
		// and anchors the join-request rows.
		this.canvas.createItem("ALL_LOBBY_TILES");
		final Sprite allLobbyTiles = canvas.getSprite("ALL_LOBBY_TILES");
		allLobbyTiles.addStep(new Keyframe(0, 0)); // add steps
		canvas.addNamedItem("LOBBY_PLAYER_JOIN", "ALL_LOBBY_TILES"); // add
																// canvasitem
		final Sprite lobbyPlayerJoin = canvas.getSprite("LOBBY_PLAYER_JOIN");
		// add steps
		lobbyPlayerJoin.addStep(new Keyframe(DEFAULT_MARGIN, BUTTON_MARGIN));
		// add chatbox
		resources.buildChatInput();

		// The chat sprite may not exist, so it is only refreshed when found.
		ZoomPanel chatBox = (ZoomPanel) canvas.getSprite("chat");
		if (chatBox != null) {
			chatBox.refresh();
		}

		addBackground(canvas);
		resources.buildBottomPanel("Bereit!", false);
		addSoundButton();

		this.resources.initFrame();

		// text
		resources
				.showInfoText("##°+9501°°>CENTER<>{textborder}<16W° _Teamauswahl°r°#°+9505°°W°Wähle dir "
						+ (teamFixed ? ""
								: "ein °[255,193,193]°Team °W°und ")
						+ "eine °[255,193,193]°Farbe °W°aus und klicke dann auf \"\""
						+ "°5° °r°°[255,193,193]°Bereit!°5° °r°°W°\"\".", null);

		// Only for the local player; showTitle adds the glass again later.
		if (resources.isLocalPlayer()) {
			addTopGlass();
		}
		// Runs last because slot placement needs the canvas width and the ALL_LOBBY_TILES anchor.
		addTeamSlots();

	}

	private final void addSoundButton() {
		// Places the sound toggle centred 9 px from the right edge and at y = 40. Its "Sound"
		// command flips GameScreen.debugMode in actionPerformed.
		AnimatedImage sound = resources
				.loadImage("pics/smileywars/sound_on.gif");
		AnimatedImage soundHover = resources
				.loadImage("pics/smileywars/sound_on_hover.gif");

		WidgetFactory2 window = resources.getSettings();
		window.createWindow(
				3000005,
				sound,
				soundHover,
				null,
				canvas.getCanvasWidth() - 9 - sound.getWidth(null)
						/ 2, BUTTON_MARGIN*2 - sound.getHeight(null) / 2, "Sound");
	}

	private final void addTeamSlots() {
		// Both lists are replaced, so any earlier slots are dropped from the bookkeeping.
		teamSlots = new ArrayList<TeamSprite>();
		team = new ArrayList<List<String>>();

		// one slot
		if (teamMode && resources.getMapHeader().numPlayers != 2) {
			TeamSprite slot = new TeamSprite(3000000, "team",
					resources.getMapHeader().numPlayers, false,
					resources.getConnection(), teamMode);
			slot.setLookupName("ALL_LOBBY_TILES");
			slot.addStep(new Keyframe(canvas.getCanvasWidth() / 2,
					299));
			canvas.addSprite(slot);
			team.add(new ArrayList<String>());
			teamSlots.add(slot);

			if (resources.isLocalPlayer()) {
				final Button2 botSymbol = new Button2(
						3000000, BOT_COMMAND + ":-1", "button_sw",
						"button-hover_sw", 37, 9, "+Bot", 16, Color.WHITE,
						Color.BLACK, BOT_COMMAND + ":-1");

				botSymbol.setLookupName(slot.getName());
				botSymbol.addStep(new Keyframe(slot.getWidgetWidth() / 2
						- botSymbol.getWidgetWidth() / 2, -slot.getWidgetHeight() / 2
						- botSymbol.getWidgetHeight() / 2 + 5));
				canvas.addSprite(botSymbol);
			}
			slot.setHighlightedName(resources.getTitle());
		}

		// multiple slots
		else {
			// Integer division gives each slot's capacity; for example, 6 players in 3 teams gives
			// 2 per slot.
			int numPlayersInTeam = resources.getMapHeader().numPlayers
					/ resources.getOwnTeam();
			for (int i = 0; i < resources.getOwnTeam(); i++) {
				// Slot names are 1-based ("team1".."teamN"); refreshTeamSlots and
				// refreshPlayerLabels rebuild them from order + 1.
				TeamSprite slot = new TeamSprite(3000000, "team" + (i + 1),
						numPlayersInTeam, resources.getMapHeader().numPlayers != 2,
						resources.getConnection(), teamMode);
				slot.setLookupName("ALL_LOBBY_TILES");
				slot.addStep(new Keyframe(
						(int) (SLOT_POSITIONS[resources.getOwnTeam() - 2][i][0] * canvas
								.getCanvasWidth()),
						118 + (int) (SLOT_POSITIONS[resources.getOwnTeam() - 2][i][1] * 362.0f)));
				canvas.addSprite(slot);
				teamSlots.add(slot);
				// Team label buttons appear only when the map is not two-player. Their sprite name
				// carries the 1-based index.
				if (resources.getMapHeader().numPlayers != 2) {
					final Button2 label = new Button2(
							3000000, TEAM_COMMAND + ":" + (i + 1),
							"pics/smileywars/_interface/buttons/button-large-noglow",
							"pics/smileywars/_interface/buttons/button-large-noglow_hover",
							43, 9, "Team " + (i + 1), 16, Color.WHITE,
							Color.BLACK, TEAM_COMMAND + ":" + i, false, true);
					label.setLookupName(slot.getName());
					label.setOffsetY(-2);
					label.addStep(new Keyframe(0, -slot.getWidgetHeight() / 2
							+ label.getWidgetHeight() - 9));
					canvas.addSprite(label);

				}
				// Bot buttons are named "Bot:" plus the 1-based index, the name that
				// setBotsVisible looks up. On two-player maps they move up 48 px because there is
				// no team label above them.
				if (resources.isLocalPlayer()) {
					final Button2 label = new Button2(
							3000000, BOT_COMMAND + ":" + (i + 1),
							"pics/smileywars/_interface/buttons/button-large-noglow",
							"pics/smileywars/_interface/buttons/button-large-noglow_hover",
							43, 9, "+Bot", 16, Color.WHITE, Color.BLACK,
							BOT_COMMAND + ":" + i, false, true);
					label.setLookupName(slot.getName());
					label.setOffsetY(-2);
					label.addStep(new Keyframe(slot.getWidgetWidth() / 2
							- label.getWidgetWidth() / 2, -slot.getWidgetHeight() / 2
							+ label.getWidgetHeight() - 9 + (resources.getMapHeader().numPlayers == 2 ? -48 : 0)));
					canvas.addSprite(label);
				}

				// One name list per slot keeps team and teamSlots index-aligned for the lookups by
				// order.
				team.add(new ArrayList<String>());
				slot.setHighlightedName(resources.getTitle());
			}
		}

	}

	private final void addTopGlass() {
		// Places a 1028x256 glass panel under the root anchor at x = half its width - 10, y = 21.
		final Sprite topGlass = new FramePanel(2999999, "topglass", 1028, 256,
				ImageBox.getOrCreate("glass_pattern", -1, "smileywars"));

		topGlass.setLookupName("ALL_LOBBY_TILES");
		topGlass.addStep(new Keyframe(topGlass.getWidgetWidth() / 2 - 10, 21));
		canvas.addSprite(topGlass);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A bubble click wakes the tutorial only once the bubble is done; otherwise it only
		// expires the bubble's timer.
		if (e.getActionCommand().equals("BUBBLECLICK")) {
			TipBubble bubble = (TipBubble) e.getSource();
			if (bubble.isDone()) {
				if (tutorial != null)
					tutorial.wake();
			} else {
				bubble.expireTime();
			}

		}
		// When a tutorial is running it can reject any command, and then nothing else here runs.
		if (tutorial != null && !tutorial.checkAllowed(e.getActionCommand()))
			return;
		if (tutorial != null)
			tutorial.actionPerformed(e);

		String debugSound = null;
		// The sound toggle flips GameScreen.debugMode and swaps both images. The same flag decides
		// at the end whether debugSound is logged.
		if (e.getActionCommand().equals("Sound")) {
			if (GameScreen.debugMode) {
				GameScreen.debugMode = false;
				((HoverImage) e.getSource()).replaceNormalImage(resources
						.loadImage("pics/smileywars/sound_off.gif"));
				((HoverImage) e.getSource()).setHoverImage(resources
						.loadImage("pics/smileywars/sound_off_hover.gif"));
			} else {
				GameScreen.debugMode = true;
				((HoverImage) e.getSource()).replaceNormalImage(resources
						.loadImage("pics/smileywars/sound_on.gif"));
				((HoverImage) e.getSource()).setHoverImage(resources
						.loadImage("pics/smileywars/sound_on_hover.gif"));
			}

		}

		// Bot is tested in its own if, outside the else-if chain that follows.
		if (e.getActionCommand().startsWith(BOT_COMMAND) && !gameRunning) {
			sendBotSlot(Integer.parseInt(e.getActionCommand().split(":")[1]));
			debugSound = "pics/smileywars/_sounds/menu/button_small_junggle_converted.wav";
		}
		if (e.getActionCommand().startsWith(TEAM_COMMAND)) {
			sendTeamMove(Integer.parseInt(e.getActionCommand().split(":")[1]));
			debugSound = "pics/smileywars/_sounds/menu/button_small_junggle_converted.wav";
		} else if (e.getActionCommand().equals("OPEN_SBOX")) {
			resources.getGameFrame().askChoice("/sb-open", false, true);
		} else if (e.getActionCommand().equals("Ready")) {
			sendReady();
			debugSound = "pics/smileywars/_sounds/menu/button_accept_junggle.wav";
		} else if (e.getActionCommand().startsWith(COLOR_COMMAND)) {
			// A colour click is ignored when it equals the value already routed for the selected
			// player's order. The beep is low if another player holds the colour.
			byte colorID = Byte.parseByte(e.getActionCommand().split(":")[1]);
			byte db = colorID;
			if (db != (resources.getRoutes()
					.get(resources.getSelectedPlayer().order)).value) {
				sendColorChoice(colorID);
				debugSound = (usedColors.contains(db) ? SOUND_BEEP_LOW
						: SOUND_BEEP_MEDIUM);
			}

		} else if (e.getActionCommand().startsWith("APPROVE") && !gameRunning) {
			sendApprove(e.getActionCommand().split(":")[1], true);
			debugSound = "pics/smileywars/_sounds/menu/button_small_junggle_converted.wav";
		} else if (e.getActionCommand().startsWith("DECLINE") && !gameRunning) {
			sendApprove(e.getActionCommand().split(":")[1], false);
			debugSound = "pics/smileywars/_sounds/menu/button_small_junggle_converted.wav";
		} else if (e.getActionCommand().startsWith("REMOVE") && !gameRunning) {
			removePlayer(e.getActionCommand().split(":")[1]);
			debugSound = "pics/smileywars/_sounds/menu/button_small_junggle_converted.wav";
		} else if (e.getActionCommand().equals(START_COMMAND)) {
			sendStart();
			debugSound = "pics/smileywars/_sounds/menu/button_small_junggle_converted.wav";
		} else if (e.getActionCommand().equals(ANNOUNCE_LABEL) && !gameRunning) {
			sendAnnounce();
			debugSound = "pics/smileywars/_sounds/menu/button_small_junggle_converted.wav";
		} else {
			UnitPanels.onUnitChosen(e, resources, true);
		}

		// debugSound stays null for commands that set none, and it is only logged in debug mode.
		if (debugSound != null && GameScreen.debugMode) {
			resources.logDebug(debugSound);
		}

	}

	/**
	 * Lobby actions reuse the ACTION message. A negative UNIT_ID picks the action (-1 team, -3
	 * ready, -4 colour, -5 start, -8 announce), and X_POSITION carries its argument or 0.
	 */
	private final void sendAnnounce() {
		ConfigNode message = resources.getPlayerStats()
				.createNode("ACTION");
		message.setInt("UNIT_ID", -8);
		ConfigNode pos = message.createNode("HEX_POSITION");
		pos.setInt("X_POSITION", 0);
		pos.setInt("Y_POSITION", 0);
		message.setNode("HEX_POSITION", pos);
		resources.getGameLoader().sendMessage(message);
	}

	public void removePlayer(String name) {
		// Asks the server to drop the named user; the local lists change only when a later
		// setUnits reports order -1.
		ConfigNode req = resources.getPlayerStats()
				.createNode("REMOVE_PLAYER");
		req.setString("USER", name);
		resources.getGameLoader().sendMessage(req);
	}

	private final void sendTeamMove(int teamIndex) {

		ConfigNode message = resources.getPlayerStats()
				.createNode("ACTION");
		message.setInt("UNIT_ID", -1);
		ConfigNode pos = message.createNode("HEX_POSITION");
		// The team index travels in X_POSITION; Y stays 0.
		pos.setInt("X_POSITION", teamIndex);
		pos.setInt("Y_POSITION", 0);
		message.setNode("HEX_POSITION", pos);
		resources.getGameLoader().sendMessage(message);
	}

	/**
	 * Sends the slot as text under META_INFO number 29; a slot of -1 comes from team-mode bot
	 * buttons. A MacroStateException is swallowed, so a failed send is silent.
	 */
	public void sendBotSlot(int slot) {
		try {
			ConfigNode action = resources.getPlayerStats()
					.createNode("META_INFO");
			action.setNumber("META_INFORMATION", 29);
			action.setString("TEXT", slot + "");
			resources.getGameLoader().sendMessage(action);
		} catch (MacroStateException mse) {
		}

	}

	private final void sendReady() {
		ConfigNode message = resources.getPlayerStats()
				.createNode("ACTION");
		message.setInt("UNIT_ID", -3);
		ConfigNode pos = message.createNode("HEX_POSITION");
		pos.setInt("X_POSITION", 0);
		pos.setInt("Y_POSITION", 0);
		message.setNode("HEX_POSITION", pos);
		resources.getGameLoader().sendMessage(message);
	}
	
	private final void sendStart() {
		ConfigNode message = resources.getPlayerStats()
				.createNode("ACTION");
		message.setInt("UNIT_ID", -5);
		ConfigNode pos = message.createNode("HEX_POSITION");
		pos.setInt("X_POSITION", 0);
		pos.setInt("Y_POSITION", 0);
		message.setNode("HEX_POSITION", pos);
		resources.getGameLoader().sendMessage(message);
	}

	private final void sendColorChoice(byte colorId) {

		ConfigNode message = resources.getPlayerStats()
				.createNode("ACTION");
		message.setInt("UNIT_ID", -4);
		ConfigNode pos = message.createNode("HEX_POSITION");
		// The byte colour id is widened to int for X_POSITION.
		pos.setInt("X_POSITION", colorId);
		pos.setInt("Y_POSITION", 0);
		message.setNode("HEX_POSITION", pos);
		resources.getGameLoader().sendMessage(message);

	}

	/**
	 * Merges a server player list into resources.getPlayers(). An order of -1 removes the player.
	 * Otherwise an existing entry with the same key gets its fields copied and is moved to the
	 * slot, and an unknown key gets a new SpriteKey, buttons and a slot. Afterwards the labels are
	 * repositioned; the colour selection is built once, when resources.getFlag() is no longer -1.
	 */
	@Override
	public void setUnits(List<SpriteKey> units) {

		boolean containsThis = false;
		for (SpriteKey spriteKey : units) {
			if (spriteKey.order != -1) {
				// Reset for each incoming key, so one match does not carry over to the next.
				containsThis = false;

				for (SpriteKey spriteKey_ : resources.getPlayers()) {
					String key = spriteKey_.key;
					if (key.equals(spriteKey.key)) {
						containsThis = true;

						spriteKey_.data = spriteKey.data;
						spriteKey_.flag = spriteKey.flag;
						spriteKey_.kind = spriteKey.kind;
						spriteKey_.level = spriteKey.level;
						spriteKey_.mark = spriteKey.mark;
						spriteKey_.count = spriteKey.count;
						spriteKey_.limit = spriteKey.limit;
						movePlayerToTeam(spriteKey_, spriteKey.order);
						// Stops at the first key match; later entries with the same key are not
						// updated.
						break;
					}

				}
				if (!containsThis) {
					SpriteKey sk = new SpriteKey(spriteKey.key);
					sk.data = spriteKey.data;
					sk.flag = spriteKey.flag;
					sk.kind = spriteKey.kind;
					sk.level = spriteKey.level;
					sk.mark = spriteKey.mark;
					sk.count = spriteKey.count;
					sk.limit = spriteKey.limit;
					resources.getPlayers().add(sk);
					addPlayerButtons(sk);
					movePlayerToTeam(sk, spriteKey.order);
				}
			} else {
				removePlayerFromLists(spriteKey);
			}
			// The selected player's copy also takes order and mode. When its flag is set, the
			// Ready button switches to the green images and its alternate state is turned off.
			if (spriteKey.key.equals(resources.getSelectedName())) {
				resources.getSelectedPlayer().data = spriteKey.data;
				resources.getSelectedPlayer().kind = spriteKey.kind;
				resources.getSelectedPlayer().flag = spriteKey.flag;
				resources.getSelectedPlayer().order = spriteKey.order;
				resources.getSelectedPlayer().level = spriteKey.level;
				resources.getSelectedPlayer().mode = spriteKey.mode;
				resources.getSelectedPlayer().mark = spriteKey.mark;
				resources.getSelectedPlayer().count = spriteKey.count;
				resources.getSelectedPlayer().limit = spriteKey.limit;
				if (spriteKey.flag) {
					((Button2) canvas.getSprite("Ready"))
							.setImagePrefix("pics/smileywars/_interface/buttons/button-green-large-noglow");
					((Button2) canvas.getSprite("Ready")).setAlternateEnabled(false);
				}
			}
		}
		refreshPlayerLabels();

		if (firstTime && resources.getFlag() != -1) {

			firstTime = false;
			refreshTeamSlots();
			refreshColorButtons();

		}

	}

	/**
	 * @param spriteKey
	 */
	private final void removePlayerFromLists(SpriteKey spriteKey) {
		// Only a player with order >= 0 sits in a team list and slot. The REMOVE button is taken
		// off in either case before the entry is dropped.
		for (int i = 0; i < resources.getPlayers().size(); i++) {
			if (resources.getPlayers().get(i).key.equals(spriteKey.key)) {
				int index;
				if ((index = resources.getPlayers().get(i).order) >= 0) {
					team.get(teamMode ? 0 : index).remove(spriteKey.key);
					teamSlots.get(teamMode ? 0 : index).removePlayer(
							resources.getPlayers().get(i));
				}
				canvas.takeByName(spriteKey.key + "REMOVE");
				canvas.repaint();
				resources.getPlayers().remove(i);

			}
		}
	}

	/**
	 * Moves the player into the given team, if it is a valid and a different one.
	 * 
	 * @param spriteKey
	 * @param newTeam
	 */
	private final void movePlayerToTeam(SpriteKey spriteKey, int newTeam) {
		// Negative targets and the current team are no-ops. order is updated last, so the branches
		// above still see the old slot. When the selected player leaves a slot its colour buttons
		// are removed; on the selected player's first placement, refreshTeamSlots runs before
		// order changes.
		if (newTeam >= 0) {
			if (spriteKey.order != newTeam) {
				if (spriteKey.order >= 0) {
					team.get(teamMode ? 0 : spriteKey.order)
							.remove(spriteKey.key);
					teamSlots.get(teamMode ? 0 : spriteKey.order).removePlayer(
							spriteKey);
					if (spriteKey.key.equals(resources.getSelectedName()))
						removeColorButtons();
				} else {
					if (spriteKey.key.equals(resources.getSelectedName()))
						refreshTeamSlots();
				}
				team.get(teamMode ? 0 : newTeam).add(spriteKey.key);
				teamSlots.get(teamMode ? 0 : newTeam).addPlayer(spriteKey);
				spriteKey.order = newTeam;
			}
		}
	}

	private final void addPlayerButtons(SpriteKey spriteKey) {

		// Only the local player gets REMOVE buttons, and never one for the selected player. The
		// start button needs at least two players and the announce button is added at most once;
		// then the player is placed by its own order.
		if (resources.isLocalPlayer()) {
			if (!spriteKey.key.equals(resources.getSelectedName())) {
				HoverImage removeButton = new HoverImage(3000000,
						spriteKey.key + "REMOVE", resources
								.loadImage("pics/smileywars/button_x.png"),
						resources
								.loadImage("pics/smileywars/button_x_hover.png"),
						resources.loadImage("pics/smileywars/button_x.png"),
						"REMOVE" + ":" + spriteKey.key);
				canvas.addSprite(removeButton);
			}
			if (resources.getPlayers().size() > 1) {
				addStartButton();
			}
			addAnnounceButton();
		}
		movePlayerToTeam(spriteKey, spriteKey.order);
	}

	private final void addAnnounceButton() {
		if (!announceButtonAdded) {
			// Add button
			Button2 playerName = new Button2(3000000,
					"Announce",
					"pics/smileywars/_interface/buttons/button-large-noglow",
					"pics/smileywars/_interface/buttons/button-large-noglow_hover",
					51, 25, ANNOUNCE_LABEL, 16, Color.WHITE, Color.BLACK,
					ANNOUNCE_LABEL, false, true);
			playerName.setLookupName("ALL_LOBBY_TILES");
			playerName.setOffsetY(-3);
			// Bottom left: x = 20 + width/2, y = view height - 61 + height/2.
			playerName.addStep(new Keyframe(BUTTON_MARGIN + playerName.getWidgetWidth()
					/ 2, canvas.getViewSize().height - (61
					- playerName.getWidgetHeight() / 2)));
			canvas.addSprite(playerName);
			announceButtonAdded = true;
		}
	}

	private final void addStartButton() {
		if (!startButtonAdded) {
			Button2 playerName = new Button2(3000000,
					"Start",
					"pics/smileywars/_interface/buttons/button-large-noglow",
					"pics/smileywars/_interface/buttons/button-large-noglow_hover",
					51, 45, "Starten", 16, Color.WHITE, Color.BLACK,
					START_COMMAND, false, true);
			playerName.setLookupName("ALL_LOBBY_TILES");
			playerName.setOffsetY(-3);
			// Same height as the announce button, centred at x = 981 - width/2.
			playerName
					.addStep(new Keyframe(981 - playerName.getWidgetWidth()
							/ 2, canvas.getViewSize().height
							- (61 - playerName
									.getWidgetHeight() / 2)));
			canvas.addSprite(playerName);
		}
	}

	private final void removeColorButtons() {
		// The colour count comes from TEAM_COLORS in team mode and from PLAYER_COLORS otherwise,
		// and it must match the count used when the boxes were built so that every box and hover
		// sprite is taken off.
		Color[] playerColors = teamMode ? GameConstants.TEAM_COLORS
				: GameConstants.PLAYER_COLORS;
		for (int i = 0; i < playerColors.length; i++) {
			canvas.takeByName(resources.getSelectedName() + "Color:" + i);
			canvas.takeByName(resources.getSelectedName() + "ColorHover:" + i);

		}
		canvas.takeByName(OUTLINE_NAME);
	}

	private final void refreshTeamSlots() {
		if (resources.getCurrentPlayer() != null) {
			// Finds the current player's slot sprite by name ("team" in team mode, otherwise
			// "team" + (order + 1)) and does nothing if it is absent.
			TeamSprite player1Spr = (TeamSprite) canvas
					.getSprite("team"
							+ (teamMode ? "" : (1 + resources
									.getCurrentPlayer().order)));
			if (player1Spr != null) {
				AnimatedImage outline = resources
						.loadImage("pics/smileywars/colorselection_hover.png");
				AnimatedImage empty = resources
						.loadImage("pics/smileywars/colorselection_empty.png");

				Color[] playerColors = teamMode ? GameConstants.TEAM_COLORS
						: GameConstants.PLAYER_COLORS;

				for (int i = 0; i < playerColors.length; i++) {

					AnimatedImage image = resources
							.loadImage("pics/smileywars/colorselection_col_"
									+ i + ".gif");
					HoverImage colorBox = new HoverImage(3000000,
							resources.getSelectedName() + "Color:" + i, image,
							null, null, COLOR_COMMAND + ":" + i);
					colorBox.setLookupName(player1Spr.getName());
					int middleX = player1Spr.getWidgetWidth()
							/ 2
							- COLOR_SLOT_WIDTH * playerColors.length;
					int startOverallX = middleX + 2;

					// The row y is the slot top, plus 43 when team labels exist, plus 26 per row
					// index, plus 23. Example: a slot 200 high with labels, row 1: -100 + 43 + 26
					// + 23 = -8.
					int startOverallY = -player1Spr.getWidgetHeight() / 2
							+ (teamMode || resources.getMapHeader().numPlayers == 2 ? 0 : 43)
							+ player1Spr
									.indexOfPlayer(resources.getSelectedPlayer())
							* 26 + 26 - 3;

					colorBox.addStep(new Keyframe(startOverallX + i
							* COLOR_SLOT_WIDTH + 2, startOverallY));

					canvas.addSprite(colorBox);
					// Each colour box gets a hover outline anchored on it at (0,0), named
					// "ColorHover:" + i so that removeColorButtons can find it.
					HoverImage outlineBox = new HoverImage(3000001,
							resources.getSelectedName() + "ColorHover:" + i,
							empty, outline, null, null);
					outlineBox.setLookupName(colorBox.getName());
					outlineBox.addStep(new Keyframe(0, 0));
					canvas.addSprite(outlineBox);

				}
				// add outline
				if (canvas.getSprite(OUTLINE_NAME) == null) {
					AnimatedImage rect = resources
							.loadImage("pics/smileywars/colorselection_selected.png");
					HoverImage outlineRect = new HoverImage(3000002,
							OUTLINE_NAME, rect, null, null, null);
					canvas.addSprite(outlineRect);
				}
			}
		}
	}

	private final void refreshPlayerLabels() {
		// For the selected player, each colour box is re-anchored to that player's current slot
		// with the same layout as refreshTeamSlots. Its ":BLANKED1" overlay is taken off so that
		// refreshColorButtons, called at the end, can rebuild the blanks.
		for (List<String> teamNames : team) {
			for (int i = 0; i < teamNames.size(); i++) {
				SpriteKey member = findPlayer(teamNames.get(i));
				if (member != null) {
					if (member.key.equals(resources.getSelectedName())) {
						TeamSprite player1Spr = teamSlots.get(teamMode ? 0
								: member.order);
						Color[] playerColors = teamMode ? GameConstants.TEAM_COLORS
								: GameConstants.PLAYER_COLORS;

						for (int k = 0; k < playerColors.length; k++) {

							final Sprite sp = canvas.getSprite(resources
									.getSelectedName() + "Color:" + k);
							if (sp != null) {
								sp.setLookupName(player1Spr.getName());

								int middleX = player1Spr.getWidgetWidth()
										/ 2
										- COLOR_SLOT_WIDTH * playerColors.length;
								int startOverallX = middleX + 2;

								int startOverallY = -player1Spr.getWidgetHeight() / 2
										+ (teamMode || resources.getMapHeader().numPlayers == 2 ? 0 : 43)
										+ player1Spr.indexOfPlayer(resources
												.getSelectedPlayer()) * 26
										+ 26 - 3;

								sp.addStep(new Keyframe(startOverallX + k
										* COLOR_SLOT_WIDTH + 2, startOverallY));

								canvas.takeByName(sp.getName() + ":BLANKED"
										+ 1);
							}

						}

					}
					// For the local player, each other member's REMOVE button is anchored to that
					// member's slot, 238 - width right of its centre, on the member's row. Height
					// comes from the first slot.
					if (resources.isLocalPlayer()) {
						if (!member.key.equals(resources.getSelectedName())) {

							HoverImage removeButton = (HoverImage) canvas
									.getSprite(member.key + "REMOVE");
							if (removeButton != null) {
								removeButton.setLookupName("team"
										+ (teamMode ? ""
												: member.order + 1));

								int middleX = -238;
								int startOverallX = middleX
										+ removeButton.getWidgetWidth();
								startOverallX = 238 - removeButton.getWidgetWidth();
								int startOverallY = -teamSlots.get(0)
										.getWidgetHeight()
										/ 2
										+ (teamMode
												|| resources.getMapHeader().numPlayers == 2 ? 0
												: 43)
										+ teamSlots.get(
												teamMode ? 0
														: member.order)
												.indexOfPlayer(member)
										* 26 + 26
										- 3;

								removeButton.addStep(new Keyframe(startOverallX,
										startOverallY));

								// While a game runs, a re-placed REMOVE button is given
								// ShapeRule(0, 0, false), which matches the 0 value that
								// setBotsVisible(false) applies.
								if (gameRunning) {
									removeButton
											.addStep(new ShapeRule(0, 0, false));
								}
							}
						}
					}
				}

			}
		}
		refreshColorButtons();

	}

	/**
	 * Blanks the colors taken by other players and moves the outline to the
	 * own color.
	 */
	private final void refreshColorButtons() {
		// Each route pairs a player order (key) with a colour (value). Other players' colours get
		// a "-na" overlay named box + ":BLANKED1" and go into usedColors. The own entry moves the
		// outline under its colour box.
		usedColors.clear();
		for (Object o : resources.getRoutes()) {
			BytePair2 choice = (BytePair2) o;
			if (choice.key != resources.getSelectedPlayer().order) {
				HoverImage colorBox = (HoverImage) canvas.getSprite(resources
						.getSelectedPlayer().key + "Color:" + choice.value);
				if (colorBox != null) {
					HoverImage blanked = new HoverImage(3000000,
							colorBox.getName() + ":BLANKED1", resources
									.loadImage("pics/smileywars/colorselection_col-na_"
											+ choice.value + ".gif"), null,
							null, null);
					blanked.setLookupName(colorBox.getName());
					blanked.addStep(new Keyframe(0, 0));
					canvas.addSprite(blanked);
					usedColors.add(choice.value);
				}
				// Skips the outline step for every entry that is not the selected player's own.
				continue;
			}
			final Sprite ownColor = canvas.getSprite(resources
					.getSelectedPlayer().key
					+ "Color:"
					+ (resources.getRoutes().get(
							resources.getSelectedPlayer().order)).value);
			if (ownColor != null) {
				// The outline is assumed to exist whenever the own box does, since
				// refreshTeamSlots creates both.
				Sprite outline = canvas.getSprite(OUTLINE_NAME);
				outline.setLookupName(ownColor.getName());
				outline.addStep(new Keyframe(0, 0));
			}
		}
	}

	private final SpriteKey findPlayer(String name) {
		try {
			// Linear search by key; returns null if no key matches or the player list throws
			// MacroStateException.
			for (SpriteKey spriteKey : resources.getPlayers()) {
				if (spriteKey.key.equals(name)) {
					return spriteKey;
				}
			}
			return null;
		} catch (MacroStateException mse) {
			return null;
		}
	}

	@Override
	public void setDelay(long delayInMillis) {
		// Adds a new label under the root at (504, 65) carrying the delay cast to int; no earlier
		// label is taken off here.
		TextLabel errorText = new TextLabel(3000000, (int) delayInMillis,
				0, 18, 1, Color.WHITE);
		errorText.setLookupName("ALL_LOBBY_TILES");

		errorText.addStep(new Keyframe(504, 65));

		canvas.addSprite(errorText);
	}

	@Override
	public void showMessage(String playerName) {

		if (AppletUtils.ready)
			System.out.println(playerName + " möchte dem Spiel beitreten!");
		// Repeated requests are ignored. Only the first three pending names get rows, and the list
		// is re-laid out either way.
		if (!joinList.contains(playerName)) {
			joinList.add(playerName);

			if (joinListButtons.size() < 3)
				addJoinRequestButtons(playerName);
			refreshJoinList();

		}
	}

	private final void sendApprove(String playerName, boolean approve) {
		// Approve and decline share this path. Only the "minus" decline sprite is taken off and
		// dropped from joinListButtons; the queue then refills shown rows up to three, with
		// already-shown names skipped by addJoinRequestButtons.
		if (AppletUtils.ready)
			System.out.println("approve: " + playerName);
		ConfigNode message = resources.getPlayerStats()
				.createNode("APPROVE_PLAYER");
		message.setString("USER", playerName);
		message.setBoolean("APPROVE", approve);

		resources.getGameLoader().sendMessage(message);
		joinList.remove(playerName);
		joinListButtons.remove(canvas.getSprite(playerName + "minus"));
		canvas.takeByName(playerName + "minus");
		for (String i : joinList) {
			if (this.joinListButtons.size() < 3)
				addJoinRequestButtons(i);
		}
		refreshJoinList();
	}

	private final void refreshJoinList() {
		// Arranges the shown rows, then re-creates the "moreThanThree" note after the third row's
		// join sentence. Example: 5 pending gives " (2 weitere...)".
		canvas.layoutList(joinListButtons, LIST_OFFSET_X, LIST_ROW_HEIGHT, 3,
				LIST_LEFT_INSET);
		canvas.takeByName("moreThanThree");
		if (joinList.size() > 3 && joinListButtons.size() >= 3) {

			Sprite first = joinListButtons.get(2);
			if (first != null) {
				Sprite plain = canvas
						.getSprite(first.getName() + "plaintext");
				TextSpan spn = new TextSpan("moreThanThree", 3000000, " ("
						+ (joinList.size() - 3) + " weitere...)", 15,
						1, Color.WHITE, null, -1);
				spn.setLookupName(plain.getName());

				spn.addStep(new Keyframe(plain.getWidgetWidth()
						/ 2 + spn.getWidgetWidth() / 2, 0));

				canvas.addSprite(spn);
			}
		}

		canvas.repaint();

	}

	/**
	 * @param playerName
	 */
	private final void addJoinRequestButtons(String playerName) {
		// The decline button "<name>minus" is the row root and the only sprite kept in
		// joinListButtons. The accept button, name text and join sentence hang off it, so
		// layoutList moves the whole row by moving it.
		if (canvas
				.getSprite(
						playerName + "minus") == null) {
			HoverImage removePlayer = new HoverImage(3000000, playerName
					+ "minus", resources
					.loadImage("pics/smileywars/button-small_x.png"),
					resources
							.loadImage("pics/smileywars/button-small_x_hover.png"),
					resources.loadImage("pics/smileywars/button-small_x.png"),
					"DECLINE:" + playerName);
			removePlayer.setLookupName("LOBBY_PLAYER_JOIN");
			canvas.addSprite(removePlayer);
			joinListButtons.add(removePlayer);
			HoverImage acceptPlayer = new HoverImage(3000000, playerName
					+ "plus", resources
					.loadImage("pics/smileywars/button-small_ok.png"),
					resources
							.loadImage("pics/smileywars/button-small_ok_hover.png"),
					resources.loadImage("pics/smileywars/button-small_ok.png"),
					"APPROVE:" + playerName);

			acceptPlayer.setLookupName(playerName + "minus");
			acceptPlayer.addStep(new Keyframe(removePlayer.getWidgetWidth() - 8, 0));
			canvas.addSprite(acceptPlayer);
			TextSpan plainText = new TextSpan(3000000, playerName,
					15, 1, Color.WHITE);
			plainText.setLookupName(playerName + "minus");
			// The name text is centred right after the accept button, pulled 5 px left: minusWidth
			// + plusWidth/2 + textWidth/2 - 5.
			int middleX = removePlayer.getWidgetWidth()
					+ acceptPlayer.getWidgetWidth() / 2
					+ plainText.getWidgetWidth() / 2;
			int startOverallX = middleX - 5;
			plainText.addStep(new Keyframe(startOverallX, 0));
			canvas.addSprite(plainText);
			// The sentence is named "<name>minusplaintext", the name refreshJoinList looks up to
			// attach the overflow note.
			TextSpan joinText = new TextSpan(playerName + "minusplaintext",
					3000000, " will dem Spiel beitreten.", 15, 0, Color.WHITE,
					null, -1);
			joinText.setLookupName(playerName + "minus");
			joinText.addStep(new Keyframe(startOverallX + plainText.getWidgetWidth()
					/ 2 + joinText.getWidgetWidth() / 2, 0));
			canvas.addSprite(joinText);

		}

	}

	@Override
	public void showTitle(String title) {
		try {
			// For the local player this rebuilds the top glass and a REMOVE button for each listed
			// name except the selected one; refreshPlayerLabels then positions them.
			if (resources.isLocalPlayer()) {
				addTopGlass();
				for (List<String> teamNames : this.team) {
					for (String i : teamNames) {
						if (!resources.getSelectedName().equals(i)) {
							HoverImage removeButton = new HoverImage(3000000, i
									+ "REMOVE", resources
									.loadImage("pics/smileywars/button_x.png"),
									resources
											.loadImage("pics/smileywars/button_x_hover.png"),
									resources
											.loadImage("pics/smileywars/button_x.png"),
									"REMOVE:" + i);
							canvas.addSprite(removeButton);
						}

					}
				}
			}

			for (TeamSprite ts : teamSlots) {
				ts.setHighlightedName(title);
			}
			refreshPlayerLabels();
			addStartButton();
			addAnnounceButton();
			addBotButtons();

			// setBotsVisible(true) also clears gameRunning. A MacroStateException anywhere here is
			// swallowed.
			if (this.gameRunning)
				setBotsVisible(true);
			canvas.repaint();
		} catch (MacroStateException mse) {
		}
	}

	private final void addBotButtons() {
		// Each bot button anchors to its slot sprite; lookups use "team" alone only in team mode
		// on maps that are not two-player. In team mode the button becomes "Bot:-1", centred on
		// the slot's top edge; otherwise the y offset matches addTeamSlots except for -3 in place
		// of -9.
		for (int i = 0; i < resources.getOwnTeam(); i++) {
			Sprite label = canvas.getSprite("team"
					+ (teamMode && resources.getMapHeader().numPlayers != 2 ? ""
							: (i + 1)));

			Button2 botSymbol = new Button2(
					3000000,
					BOT_COMMAND + ":" + (i + 1),
					"button_sw",
					"button-hover_sw",
					37,
					9,
					"+Bot",
					16,
					Color.WHITE,
					Color.BLACK,
					BOT_COMMAND + ":" + i);

			botSymbol.setLookupName(label.getName());
			if (teamMode) {
				botSymbol = new Button2(
						3000000,
						BOT_COMMAND + ":-1",
						"button_sw",
						"button-hover_sw",
						37,
						9,
						"+Bot",
						16,
						Color.WHITE,
						Color.BLACK,
						BOT_COMMAND + ":-1");

				botSymbol.setLookupName(label.getName());
				botSymbol.addStep(new Keyframe(label.getWidgetWidth() / 2
						- botSymbol.getWidgetWidth() / 2,
						-label.getWidgetHeight() / 2
								- botSymbol.getWidgetHeight() / 2 + 5 ));

			} else {

				botSymbol.addStep(new Keyframe(label.getWidgetWidth() / 2
						- botSymbol.getWidgetWidth() / 2, -label.getWidgetHeight() / 2
						+ botSymbol.getWidgetHeight() - 3 + (resources.getMapHeader().numPlayers == 2 ? -48 : 0) ));
			}
			canvas.addSprite(botSymbol);

		}
	}

	@Override
	public void mouseDragged(MouseEvent me) {
	}

	@Override
	public void mouseMoved(MouseEvent me) {
		// Any page under the pointer shows the hand cursor. handCursor makes the default cursor
		// restore only once after leaving.
		if (canvas.pagesAt(me.getX(), me.getY()).size() > 0) {
			canvas.setPageCursor(Cursor
					.getPredefinedCursor(Cursor.HAND_CURSOR));
			handCursor = true;
		} else if (handCursor) {
			canvas.setPageCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			handCursor = false;
		}
	}

	@Override
	public void showEvent(byte eventID, String message) {
		try {
			// Event 30 rebuilds the colour boxes and blanks. Event 34 shows the bot and REMOVE
			// buttons when the message is "End" and hides them otherwise.
			switch (eventID) {
			case 30:
				refreshTeamSlots();
				refreshColorButtons();
				break;
			case 34:
				setBotsVisible(message.equals("End"));
				break;

			}
		} catch (MacroStateException mse) {
		}
	}

	private final void setBotsVisible(boolean visible) {
		// Hidden buttons mean a running game, so gameRunning is the inverse of visible. Every bot
		// button and every player's REMOVE button gets ShapeRule(500, 255 or 0); in team mode each
		// pass looks up the single "Bot:-1".
		gameRunning = !visible;
		for (int i = 0; i < resources.getOwnTeam(); i++) {
			Sprite spr = canvas.getSprite(BOT_COMMAND + ":" + (i + 1));
			if (teamMode) {
				spr = canvas.getSprite(BOT_COMMAND + ":" + (-1));
			}
			if (spr != null) {
				spr.addStep(new ShapeRule(500, visible ? 255 : 0, false));
			}
		}
		for (SpriteKey p : resources.getPlayers()) {
			Sprite spr = canvas.getSprite(p.key + "REMOVE");
			if (spr != null) {
				spr.addStep(new ShapeRule(500, visible ? 255 : 0, false));
			}
		}
	}

	/**
	 * Sprite handler that queues four keyframes, with first argument 20000, at the canvas corners
	 * (0,0), (width,0), (0,height) and (width, view height). A fresh BackgroundLayout on the same
	 * canvas is set on the last keyframe through setSprite.
	 */
	public static class BackgroundLayout implements Handler {

		private SpriteCanvas canvas;

		public BackgroundLayout(SpriteCanvas canvas) {
			this.canvas = canvas;
		}

		@Override
		public void handle(Sprite sprite) {
			int startOverallX = 20000;
			sprite.addStep(new Keyframe(startOverallX, 0, 0, 1.0f, 0.0f, -1, false));
			sprite.addStep(new Keyframe(startOverallX, canvas.getWidth(), 0, 1.0f, 0.0f,
					-1, false));
			sprite.addStep(new Keyframe(startOverallX, 0, canvas.getHeight(), 1.0f, 0.0f,
					-1, false));
			Keyframe last = new Keyframe(startOverallX, canvas.getWidth(), canvas
					.getViewSize().height, 1.0f, 0.0f, -1, false);
			last.setSprite(new BackgroundLayout(canvas));
			sprite.addStep(last);
		}

	}

}

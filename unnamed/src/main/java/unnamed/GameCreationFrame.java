/*
 * Builds and runs a Swing window for setting up a new challenge game and sends the chosen settings
 * as one message. open() creates the canvas and widget factory once, then rebuilds every sprite:
 * the background frames named "CutOut" and "InfoCutOut", the labels, the input controls, and the
 * edge shading. The controls are sprites that other methods look up again by name on the canvas.
 * actionPerformed links them: picking a game mode refills the map list, picking a map refills the
 * player and team boxes and the preview, and picking a supply amount resets the unit limit and the
 * minimum-level choices. The create button checks the name, sends a CREATE_CHALLENGE_ACTION node
 * built from the current selections, and hides the window.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.swing.JCheckBox;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GameCreationFrame extends AppFrame implements ActionListener,
		KeyListener, ChangeListener {
	private static final long serialVersionUID = 1L;
	private static final int WINDOW_WIDTH = 592;
	private static final int WINDOW_HEIGHT = 538;
	private static final String MAX_UNIT_TEXT_NAME = "Max Unit Text";
	private static final String CREATE_GAME_COMMAND = "Spiel erstellen";

	/**
	 * Game screen passed to the constructor; the popup manager and game state are read from it
	 * once there.
	 */
	private ChallengeScreen game;
	private SpriteCanvas canvas;
	/**
	 * Created together with the canvas in initWindow, so it exists only after the first open().
	 */
	private WidgetFactory2 factory;
	private ClientContext resources;
	/**
	 * Ascending game-mode ids taken from the keys of getSpells(); the mode box lists them in the
	 * same order.
	 */
	private List<Byte> modeIds;
	private GameEventSink gameState;
	/**
	 * Id of the mode whose maps are listed; -1 until buildSettingsControls picks one at random.
	 */
	private byte selectedMode = -1;
	private EncodedBlob selectedMap = null;
	/**
	 * Matched by index to getLighting().foodCounts and requiredLevels: the supply amount at index
	 * i sets the unit limit shown to unitCounts[i].
	 */
	private String[] unitCounts = { "3", "5", "7", "10", "15" };
	private JCheckBox reinforcementBox;
	private JCheckBox lockedBox;

	private HoverImage mapImage;
	private TextSpan mapNameLabel;
	private TextInput nameField;
	private TextSpan infoLabel;
	private Random random = new Random();
	/**
	 * Set while a name-error popup is showing; actionPerformed then ignores all input except
	 * "ClosePopup".
	 */
	private boolean popupOpen = false;

	/**
	 * Erstellt ein neues SpielErstellenFenster mit folgendem Parameter
	 * 
	 * @param state
	 *            Spielwelt
	 */
	public GameCreationFrame(ChallengeScreen state) {
		// The popup manager and game state are cached here, so open() can build sprites without
		// going through the screen again.
		game = state;
		gameState = game.getPopupManager();
		resources = game.getGameState();
	}

	/**
	 * Creates the canvas only on the first call. The frame hides rather than disposes on close, so
	 * later calls reuse the same canvas and factory and only show the window again.
	 */
	private final void initWindow() {
		ReliefBox.loadTiles(resources);
		setTitle("SmileyWars - Spiel eröffnen");

		if (canvas == null) {
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			canvas = new SpriteCanvas(game.getGameState(), WINDOW_WIDTH,
					WINDOW_HEIGHT, 10000);
			canvas.setFixedSize(WINDOW_WIDTH, WINDOW_HEIGHT);
			canvas.setPaintEnabled(false);
			// Canvas background as an "r,g,b" string, parsed by AppletUtils.parseColor.
			canvas.setBackground(AppletUtils.parseColor("19,71,47"));
			canvas.setPageCursor(Cursor.getDefaultCursor());
			canvas.setFocusable(true);
			// The canvas forwards sprite actions such as button commands and popup clicks to
			// actionPerformed.
			canvas.registerListener(this);
			canvas.addKeyListener(this);
			factory = new WidgetFactory2(canvas);
		}
		LoadingScreen.showWindow(this, canvas, WINDOW_WIDTH, WINDOW_HEIGHT,
				false);
		setVisible(true);
	}

	/**
	 * Die Methode reagiert auf Nutzereingaben.
	 * 
	 * @param event
	 *            Das ausgeloeste Ereignis.
	 */

	@Override
	public void actionPerformed(ActionEvent event) {
		// While a popup is open, all events except "ClosePopup" are dropped, so the form cannot
		// change or be sent behind the popup.
		if (popupOpen) {
			if (event.getActionCommand().equals("ClosePopup")) {
				popupOpen = false;
				// Hands the canvas back to the popup manager after the popup is closed.
				gameState.setShape(canvas);
			} 
		} else {
			// Select boxes are told apart by sprite name. Plain button commands, such as the
			// create button, arrive from other sources and are matched by command string below.
			if (event.getSource() instanceof ActionComponent) {
				ActionComponent source = (ActionComponent) event.getSource();
				if (source.getName().equals("GameModeBox")) {
					selectedMode = modeIdFor(source.getSelectedItem());
					refreshMapList(selectedMode);
				} else if (source.getName().equals("MapSelectBox")) {
					selectedMap = findMap(source.getSelectedItem());
					showMapPreview(selectedMap);
				} else if (source.getName().equals("MoneyCountSelectBox")) {
					// Supply amounts are shown with dots as group separators, so "2.000" is
					// stripped to "2000" and parsed to 2000 before the lookup in foodCounts.
					String text = source.getSelectedItem().replace(".", "");
					int money = Integer.parseInt(text);
					int index = 0;
					int[] levels = gameState.getLighting().foodCounts;
					// Finds the position of the chosen amount in foodCounts; the same position
					// picks the unit limit and the required minimum level.
					for (int i = 0, length = levels.length; i < length; i++) {
						if (levels[i] == money) {
							break;
						}
						index++;
					}
					((TextSpan) canvas.getSprite(MAX_UNIT_TEXT_NAME))
							.layoutText(unitCounts[index]);
					byte minLevel = gameState.getLighting().requiredLevels[index];
					// exklusive Obergrenze, die hoechste Stufe ist 30
					byte maxLevel = 31;
					// Offers minimum levels from the required level up to 30. For example,
					// minLevel 5 gives 26 entries, "5" to "30".
					String[] list = new String[maxLevel - minLevel];
					for (int i = minLevel; i < maxLevel; i++) {
						list[i - minLevel] = "" + i;
					}
					((ActionComponent) canvas.getSprite("MinLevelSelectBox"))
							.setItems(list);
				} else if (source.getName().equals("MaxLevelSelectBox")) {
					// Compares the box position plus one with the player's level. If the chosen
					// maximum is too low, the selection moves to position level-1, or to the last
					// item when the list is shorter. For example, at level 10 with 29 items,
					// picking position 3 gives 4 < 10, so position 9 is selected.
					int index = source.getSelectedIndex() + 1;
					if (index < gameState.getRegion().level) {
						String[] items = source.getItems();
						boolean isSmaller = items.length <= gameState
								.getRegion().level - 1;

						int selectIndex = 0;
						if (isSmaller) {
							selectIndex = source.getItems().length - 1;
						} else {
							selectIndex = gameState.getRegion().level - 1;
						}
						source.setSelectedIndex(selectIndex);
					}
				} else if (source.getName().equals("MinLevelSelectBox")) {
					int index = source.getSelectedIndex() + 1;
					// Same position test in the other direction: a chosen minimum above the
					// player's level moves back to position level-1. The items this position
					// points to depend on whether the money box has replaced the list.
					if (index > gameState.getRegion().level) {
						source.setSelectedIndex(gameState.getRegion().level - 1);
					}
				}
			} else if (event.getActionCommand().equals(CREATE_GAME_COMMAND)) {
				// The game is sent and the window hidden only when the name passes the check.
				// Otherwise a popup stays open and popupOpen blocks further input.
				if (validateGameName()) {
					submitGame();
					canvas.playAudio(
							resources.loadSound("pics/smileywars/_sounds/menu/button_accept_junggle.wav"),
							0L, null);
					setVisible(false);
				}
			}
		}
	}

	/**
	 * Checks the trimmed name: it must be between 1 and 25 characters. On failure it opens an "Ok"
	 * popup centered on the canvas whose button sends "ClosePopup", sets popupOpen, and returns
	 * false.
	 */
	private final boolean validateGameName() {
		String name = nameField.getText().trim();
		if (name.length() == 0) {
			GameEventSink popupManager = gameState;
			Sprite popup = popupManager.createFieldWithShape(
					5,
					"Der Spielname darf nicht leer sein.", new String[] { "Ok" },
					new String[] { "ClosePopup" }, canvas);
			popup.addStep(new Keyframe(canvas.getCanvasWidth() / 2, canvas
					.getCanvasHeight() / 2));
			popupOpen = true;
			return false;
		} else if (name.length() > 25) {
			GameEventSink popupManager = gameState;
			Sprite popup = popupManager
					.createFieldWithShape(
							5,
							"Der Spielname darf nicht länger als 25 Zeichen sein.",
							new String[] { "Ok" }, new String[] { "ClosePopup" },
							canvas);
			popup.addStep(new Keyframe(canvas.getCanvasWidth() / 2, canvas
					.getCanvasHeight() / 2));
			popupOpen = true;
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Mit Hilfe dieser Methode wird ein neues Spiel erstellt (auf Basis der
	 * Nutzereingaben).
	 */
	private final void submitGame() {
		ActionComponent modeBox = (ActionComponent) canvas
				.getSprite("GameModeBox");
		ActionComponent mapBox = (ActionComponent) canvas
				.getSprite("MapSelectBox");
		ActionComponent playerBox = (ActionComponent) canvas
				.getSprite("PlayerCountSelectBox");
		ActionComponent teamBox = (ActionComponent) canvas
				.getSprite("TeamCountSelectBox");
		ActionComponent moneyBox = (ActionComponent) canvas
				.getSprite("MoneyCountSelectBox");
		ActionComponent minBox = (ActionComponent) canvas
				.getSprite("MinLevelSelectBox");
		ActionComponent maxBox = (ActionComponent) canvas
				.getSprite("MaxLevelSelectBox");

		TextInput nameInput = nameField;
		String name = nameInput.getText().trim();
		// The mode is looked up again from its display name. An unknown name maps to id 0 (see
		// modeIdFor).
		byte mode = modeIdFor(modeBox.getSelectedItem());
		String mapName = mapBox.getSelectedItem();
		String playerCountString = playerBox.getSelectedItem();
		byte playerCount = Byte.parseByte(playerCountString);
		// The team box holds "keine" when the map has no teams; it is sent as team count 0.
		byte teamCount = (byte) (teamBox.getSelectedItem().equals("keine") ? 0
				: Byte.parseByte(teamBox.getSelectedItem()));
		int food = Integer.parseInt(moneyBox.getSelectedItem().replace(".", ""));
		byte minLevel = Byte.parseByte(minBox.getSelectedItem());
		byte maxLevel = Byte.parseByte(maxBox.getSelectedItem());

		ConfigNode message = gameState.getWeather().createNode(
				"CREATE_CHALLENGE_ACTION");
		message.putString("GAME_NAME", name);
		message.putByte("GAME_MODE", mode);
		message.putString("MAP_NAME", mapName);
		message.putByte("PLAYER_COUNT", playerCount);
		message.putByte("TEAM_COUNT", teamCount);
		message.putInt("FOOD_COUNT", food);
		message.putBoolean("REINFORCEMENT", reinforcementBox.isSelected());
		message.putBoolean("LOCKED", lockedBox.isSelected());
		message.putByte("MIN_LEVEL", minLevel);
		message.putByte("MAX_LEVEL", maxLevel);
		// The node is built from getWeather() but sent through getWorld().
		gameState.getWorld().sendMessage(message);
	}

	/**
	 * Diese Methode ermittelt anhand des Maps-Namen das zugehoerige Objekt.
	 * 
	 * @param name
	 *            Der Maps-Name wird uebergeben.
	 * @return Map-Objekt
	 */
	private final EncodedBlob findMap(String name) {
		// Looks only in the maps of selectedMode and matches labels exactly. Returns null when the
		// mode has no map list, no label matches, or ChannelException2 is thrown.
		try {
			if (gameState.getSpells().containsKey(selectedMode)) {
				List<EncodedBlob> list = gameState.getSpells().get(
						selectedMode);
				for (EncodedBlob map : list) {
					if (map.label.equals(name)) {
						return map;
					}
				}
			}
			return null;
		} catch (ChannelException2 e) {
			return null;
		}
	}

	public void open() {
		try {
			// initWindow has to run first, because buildPanels uses the canvas and factory it
			// creates.
			initWindow();
			buildPanels();
		} catch (ChannelException2 e) {

		}
	}

	private final void buildPanels() {
		// Removes all sprites, so each open() starts from a fresh form with newly picked random
		// defaults.
		canvas.clearBothLayers();
		// "Main" is the anchor the shading sprites attach to through setLookupName("Main").
		Sprite item = canvas.createItem("Main");
		item.addStep(new Keyframe(0, 0));
		// Order matters: buildBackground creates the "CutOut" and "InfoCutOut" frames that the
		// labels and controls are placed against, and the shading is added last.
		buildBackground();
		buildInfoLabels();
		buildSettingsControls();
		buildWindowShading();
	}

	private final void buildWindowShading() {
		// The array is reused: first it holds the bottom-left, center and right images for the
		// horizontal strips, then three copies of one image for the vertical side strips.
		AnimatedImage[] list = new AnimatedImage[3];
		list[0] = resources
				.loadImage("pics/smileywars/windowshading_bl.png");
		list[1] = resources
				.loadImage("pics/smileywars/windowshading_bc.png");
		list[2] = resources
				.loadImage("pics/smileywars/windowshading_br.png");

		// A strip as wide as the canvas, centered horizontally and placed so its lower edge sits
		// one pixel above the canvas bottom.
		Sprite bottomShadow = new ThreePartImage(
				3000010, null, list, canvas.getCanvasWidth(), list[0]
						.getWidth(null));
		bottomShadow.setLookupName("Main");
		bottomShadow.addStep(new Keyframe(bottomShadow.getWidgetWidth() / 2, canvas
				.getCanvasSize().height
				- bottomShadow.getWidgetHeight() / 2 - 1));
		canvas.addSprite(bottomShadow);

		// A second strip of canvas width, built from the same three images, placed at the top of
		// the canvas with the extra Keyframe values.
		Sprite leftShadow = new ThreePartImage(3000010,
				null, list, canvas.getCanvasWidth(), list[0].getHeight(null));
		leftShadow.setLookupName("Main");
		leftShadow.addStep(new Keyframe(0, leftShadow
				.getWidgetWidth() / 2, leftShadow.getWidgetHeight() / 2 + 1, 1F, 0.5F,
				-1, false));
		canvas.addSprite(leftShadow);

		list[0] = resources
				.loadImage("pics/smileywars/windowshading_cl.png");
		list[1] = resources
				.loadImage("pics/smileywars/windowshading_cl.png");
		list[2] = resources
				.loadImage("pics/smileywars/windowshading_cl.png");

		// Vertical strips 20 pixels shorter than the canvas, starting 10 pixels down, one at the
		// left edge and one at the right edge.
		leftShadow = new ThreePartImage(3000010, null, list,
				list[0].getWidth(null), canvas.getCanvasSize().height - 20, true);
		leftShadow.setLookupName("Main");
		leftShadow.addStep(new Keyframe(0, leftShadow
				.getWidgetWidth() / 2, leftShadow.getWidgetHeight() / 2 + 10, 1F, 0F, -1,
				false));
		canvas.addSprite(leftShadow);

		Sprite rightShadow = new ThreePartImage(3000010,
				null, list, list[0].getWidth(null), canvas.getCanvasSize().height - 20,
				true);
		rightShadow.setLookupName("Main");
		rightShadow.addStep(new Keyframe(0, canvas.getCanvasWidth()
				- rightShadow.getWidgetWidth() / 2, rightShadow.getWidgetHeight() / 2 + 10,
				1F, 0.5F, -1, false));
		canvas.addSprite(rightShadow);
	}

	private final void buildSettingsControls() {
		// Must run before the mode box is built, since the box items and the random start mode
		// come from modeIds.
		loadGameModes();
		// The name field starts with the player's own name.
		nameField = canvas.createPage(2, "NameTextField",
				resources.getPlayerName(), 14, 156, 21,
				new Keyframe(-80, -156), false, true, false);
		nameField.setBackground(Color.WHITE);
		nameField.setForeground(Color.BLACK);
		canvas.getSprite("NameTextField").setLookupName("CutOut");
		factory//
				.buildShape(1, null, "NameTextField", false,
						Color.WHITE, new Rectangle(156, 21), 0, 0, null);
		String[] list = new String[modeIds.size()];
		for (int i = 0; i < modeIds.size(); i++) {
			// GAME_TYPE_NAMES is indexed by mode id, and modeIdFor turns the shown name back into
			// that id.
			list[i] = GameConstants.GAME_TYPE_NAMES[modeIds.get(i)];
		}

		// A random mode is preselected; modeIndex serves both as the box selection and to set
		// selectedMode, so the two agree.
		int modeIndex = random.nextInt(modeIds.size());
		selectedMode = modeIds.get(modeIndex);
		ActionComponent modeBox = new ActionComponent("GameModeBox",
				2, modeIndex,
				list, null, resources);
		modeBox.addActionListener(this);
		modeBox.setBoxSize(156, 21);
		modeBox.setLookupName("CutOut");
		modeBox.addStep(new Keyframe(-80, -119));
		canvas.addSprite(modeBox);

		// The map, player and team boxes start empty and are filled by refreshMapList at the end
		// of this method.
		String[] mapItems = new String[0];
		ActionComponent mapBox = new ActionComponent("MapSelectBox",
				2, 0, mapItems, null,
				resources);
		mapBox.addActionListener(this);
		mapBox.setBoxSize(156, 21);
		mapBox.setLookupName("CutOut");
		mapBox.addStep(new Keyframe(-80, -85));
		canvas.addSprite(mapBox);

		factory //
				.createWindow(
						2,
						resources
								.loadImage("pics/smileywars/_interface/other/char-blackoutline2px_play.png"),
						null, "CutOut", 15, -85, null);

		ActionComponent playerBox = new ActionComponent("PlayerCountSelectBox",
				2, 0, mapItems, null,
				resources);
		playerBox.addActionListener(this);
		playerBox.setBoxSize(39, 21);
		playerBox.setLookupName("CutOut");
		playerBox.addStep(new Keyframe(-139, -51));
		canvas.addSprite(playerBox);

		ActionComponent teamBox = new ActionComponent("TeamCountSelectBox",
				2, 0, mapItems, null,
				resources);
		teamBox.addActionListener(this);
		teamBox.setBoxSize(57, 21);
		teamBox.setLookupName("CutOut");
		teamBox.addStep(new Keyframe(-31, -51));
		canvas.addSprite(teamBox);

		List<String> food = new ArrayList<String>();
		for (int i = 0; i < gameState.getLighting().foodCounts.length; i++) {
			// Only supply amounts whose required level is at or below the player's level are
			// offered, and one of them is preselected at random.
			if (gameState.getLighting().requiredLevels[i] <= gameState.getRegion().level) {
				food.add(gameState.formatTime(gameState.getLighting().foodCounts[i]));
			}
		}
		ActionComponent moneyBox = new ActionComponent("MoneyCountSelectBox",
				2, random
						.nextInt(food.size()), food.toArray(new String[0]),
				null, resources);
		moneyBox.addActionListener(this);
		moneyBox.setBoxSize(71, 21);
		moneyBox.setLookupName("CutOut");
		moneyBox.addStep(new Keyframe(-38, 30));
		canvas.addSprite(moneyBox);

		reinforcementBox = new JCheckBox();
		ScaledComponentPane reinforcement = new ScaledComponentPane(
				2, canvas, null,
				26, 26, reinforcementBox);
		reinforcement.setLookupName("CutOut");
		reinforcement.addStep(new Keyframe(-5, 64, new Rectangle(-9, -6, 13, 13)));
		canvas.addSprite(reinforcement);
		// Checks reinforcement 80% of the time. showMapPreview later resets it from the chosen
		// map.
		if (random.nextInt(100) < 80) {
			reinforcementBox.setSelected(true);
		}

		lockedBox = new JCheckBox();
		ScaledComponentPane locket = new ScaledComponentPane(
				2, canvas, null,
				26, 26, lockedBox);
		locket.setLookupName("CutOut");
		locket.addStep(new Keyframe(-5, 98, new Rectangle(-9, -6, 13, 13)));
		canvas.addSprite(locket);

		mapImage = new HoverImage(
				3,
				"MapImageSprite", null, null, null, null);
		mapImage.setLookupName("MapBackground");
		mapImage.addStep(new Keyframe(0, 0));
		canvas.addSprite(mapImage);

		mapNameLabel = factory.createColoredLabel(
				3, "",
				"MapBackground", 14, 1, Color.WHITE, Color.BLACK, 0, 50);

		// Level choices "2" to "30": position i shows level i+2.
		String[] levels = new String[29];
		for (int i = 2; i < 31; i++) {
			levels[i - 2] = "" + i;
		}
		// Default minimum at position level-4 (not below 0). At level 10 that is position 6, shown
		// as "8".
		ActionComponent minLevelBox = new ActionComponent("MinLevelSelectBox",
				2, Math.max(0,
						gameState.getRegion().level - 4), levels, null, resources);
		minLevelBox.addActionListener(this);
		minLevelBox.setBoxSize(49, 21);
		minLevelBox.setLookupName("CutOut");
		minLevelBox.addStep(new Keyframe(230, 64));
		canvas.addSprite(minLevelBox);

		// Default maximum at position level+4, capped at the last item. At level 10 that is
		// position 14, shown as "16".
		ActionComponent maxLevelBox = new ActionComponent("MaxLevelSelectBox",
				2, Math.min(
						levels.length - 1, gameState.getRegion().level + 4), levels,
				null, resources);
		maxLevelBox.addActionListener(this);
		maxLevelBox.setBoxSize(49, 21);
		maxLevelBox.setLookupName("CutOut");
		maxLevelBox.addStep(new Keyframe(230, 98));
		canvas.addSprite(maxLevelBox);

		// Fills the map box and, through showMapPreview, the player, team and preview widgets for
		// the random start mode.
		refreshMapList(selectedMode);
	}

	/**
	 * Laedt die Maps fuer einen Spielmodus.
	 * 
	 * @param mode
	 *            Spielmodus
	 */
	private final void refreshMapList(byte mode) {
		// Sorts the maps of the mode, lists their labels, then picks a random map as the selection
		// and shows its preview.
		ActionComponent mapBox = (ActionComponent) canvas
				.getSprite("MapSelectBox");
		String[] mapItems = new String[0];
		if (gameState.getSpells().containsKey(mode)) {
			List<EncodedBlob> maps = gameState.getSpells().get(mode);
			// Sorts the list returned by getSpells().get(mode) in place: first by the last byte of
			// data, then by label ignoring case.
			Collections.sort(maps, new Comparator<Object>() {
				// Returns -1, 0 or 1 from the last data bytes; only when they are equal do the
				// labels decide the order.
				public int compareByLastByte(EncodedBlob first,
						EncodedBlob second) {
					if (first.data[first.data.length - 1] < second.data[second.data.length - 1]) {
						return -1;
					} else {
						if (first.data[first.data.length - 1] == second.data[second.data.length - 1]) {
							return first.label.compareToIgnoreCase(second.label);
						} else {
							return 1;
						}
					}
				}

				@Override
				public int compare(Object first, Object second) {
					try {
						return compareByLastByte((EncodedBlob) first,
								(EncodedBlob) second);
					} catch (ChannelException2 e) {
						// A ChannelException2 during the comparison counts the two maps as equal.
						return 0;
					}
				}
			});
			mapItems = new String[maps.size()];
			for (int i = 0; i < maps.size(); i++) {
				mapItems[i] = maps.get(i).label;
			}
		}
		mapBox.setItems(mapItems);
		// selectedMap is set here directly, as the map box selection does not go through
		// actionPerformed.
		int index = random.nextInt(gameState.getSpells().get(mode).size());
		selectedMap = gameState.getSpells().get(mode).get(index);
		mapBox.setSelectedIndex(index);
		showMapPreview(selectedMap);
	}

	/**
	 * Zeigt die Vorschau der zu verwenden Map an.
	 * 
	 * @param map
	 *            Map-Objekt
	 */
	private final void showMapPreview(EncodedBlob map) {
		// Player and team boxes are reset even for a null map; the rest of the preview changes
		// only when a map is given.
		updatePlayerCountBox(map);
		updateTeamCountBox(map);
		if (map != null) {

			// The map's compressed flag decides whether reinforcement can be used. The label turns
			// gray and the checkbox is disabled when it cannot.
			infoLabel.setTextColor(map.compressed ? Color.WHITE : Color.GRAY);

			reinforcementBox.setEnabled(map.compressed);
			reinforcementBox.setSelected(map.compressed);
			// Even when allowed, reinforcement is unchecked at random 20% of the time.
			if (random.nextInt(100) >= 80) {
				reinforcementBox.setSelected(false);
			}
			String key = map.label;
			// Spaces in the label are encoded as %20, because the label is placed in the query of
			// the preview image request.
			key = key.replace(" ", "%20");
			StringBuilder load = new StringBuilder();
			// The request combines the map label with fixed size and offset parameters and is
			// loaded through the game state.
			load//
					.append("pics/smwminimap?id=")//
					.append(key)//
					.append("&t...")//
					.append("w_0.")//
					.append("h_0.")//
					.append("mx_50.")//
					.append("my_76.")//
					.append("png");
			mapImage.replaceNormalImage(resources.loadImage(load
					.toString()));
			mapNameLabel.layoutText(map.label);
		}
	}

	/**
	 * Anzahl der Teams bestimmen.
	 * 
	 * @param map
	 *            Map-Objekt
	 */
	private final void updateTeamCountBox(EncodedBlob map) {
		try {
			ActionComponent teamBox = (ActionComponent) canvas
					.getSprite("TeamCountSelectBox");
			String[] teamItems = new String[1];
			if (map != null) {
				if (map.data.length == 1 && map.data[0] == map.flags) {
					teamItems[0] = "keine";
				} else {
					teamItems[0] = map.flags + "";
				}
			} else {
				teamItems[0] = "keine";
			}
			teamBox.setItems(teamItems);
		} catch (ChannelException2 e) {
		}
	}

	/**
	 * Anzahl an Spielern bestimmen.
	 * 
	 * @param map
	 *            Map-Objekt
	 */
	private final void updatePlayerCountBox(EncodedBlob map) {
		try {
			ActionComponent playerBox = (ActionComponent) canvas
					.getSprite("PlayerCountSelectBox");
			String[] playerItems = new String[0];
			if (map != null) {
				playerItems = new String[map.data.length];
				for (int i = 0; i < map.data.length; i++) {
					playerItems[i] = map.data[i] + "";
				}
			}
			playerBox.setItems(playerItems);
			playerBox.setSelectedIndex(playerItems.length - 1);
		} catch (ChannelException2 e) {
		}
	}

	/**
	 * Der Methode wird der Name eines Spielmodus uebergeben. Es wird die
	 * zugehoerige ID zurueckgegeben.
	 * 
	 * @param modeName
	 *            Name des Spielmodus
	 * @return Die Methode liefert die ID zurueck.
	 */
	private final byte modeIdFor(String modeName) {
		for (byte i = 0; i < GameConstants.GAME_TYPE_NAMES.length; i++) {
			if (GameConstants.GAME_TYPE_NAMES[i].equals(modeName)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Die Methode laedt die Spielmodi und speichert sie in der ArrayList
	 * modeIds.
	 */
	private final void loadGameModes() {
		modeIds = new ArrayList<Byte>();
		modeIds.addAll(gameState.getSpells().keySet());
		Collections.sort(modeIds);
	}

	/**
	 * Erzeugt die Spielfeldinformation-Elemente
	 */
	private final void buildInfoLabels() {
		factory //
				.createColoredLabel(//
						2,
						"Spielname", "InfoCutOut", 12, 1, Color.WHITE,
						null, -216, -52)//
				.setOutlineWidth(0);
		factory //
				.createColoredLabel(//
						2,
						"Spielmodus", "InfoCutOut", 12, 1, Color.WHITE, null,
						-213, -16)//
				.setOutlineWidth(0);
		factory//
				.createColoredLabel(//
						2,
						"Karte", "InfoCutOut", 12, 1, Color.WHITE, null,
						-231, 18)//
				.setOutlineWidth(0);
		factory//
				.createColoredLabel(//
						2,
						"Spieler", "InfoCutOut", 12, 1, Color.WHITE, null,
						-226, 52)//
				.setOutlineWidth(0);
		factory//
				.createColoredLabel(//
						2,
						"Teams", "InfoCutOut", 12, 1, Color.WHITE, null,
						-89, 52)//
				.setOutlineWidth(0);
		// Frame named "MapBackground"; the preview image and the map name label are placed against
		// it.
		DisplayBox mapImageBackground = new DisplayBox(
				2,
				"MapBackground", 220, 126);
		mapImageBackground.setLookupName("InfoCutOut");
		mapImageBackground.addStep(new Keyframe(140, -1));
		canvas.addSprite(mapImageBackground);
		factory //
				.createColoredLabel(//
						2,
						"Versorgungsmaximum", "CutOut", 12, 1, Color.WHITE,
						null, -196, 29)//
				.setOutlineWidth(0);
		// Kept in a field, because showMapPreview grays it out for maps without reinforcement.
		infoLabel = factory//
				.createColoredLabel(//
						2,
						"Verstärkung", "CutOut", 12, 1, Color.WHITE, null,
						-226, 64);
		infoLabel.setOutlineWidth(0);
		factory//
				.createColoredLabel(//
						2, "Geschlossene Schlacht",
						"CutOut", 12, 1, Color.WHITE, null, -195, 99)//
				.setOutlineWidth(0);
		factory//
				.createColoredLabel(//
						2,
						"maximale Anzahl Einheiten", "CutOut", 12, 1, Color.WHITE, null,
						96, 29)
				.setOutlineWidth(0);
		// Named label, looked up in actionPerformed to show the unit limit for the chosen supply
		// amount. It starts with the first limit.
		factory
				.buildLabel(
						2,
						MAX_UNIT_TEXT_NAME, unitCounts[0], "CutOut", 12, 0,
						Color.WHITE, null, 250, 29)
				.setOutlineWidth(0);
		factory//
				.createColoredLabel(//
						2,
						"Stufe min.", "CutOut", 12, 1, Color.WHITE, null, 48,
						64)//
				.setOutlineWidth(0);
		factory//
				.createColoredLabel(//
						2,
						"Stufe max.", "CutOut", 12, 1, Color.WHITE, null, 50,
						99)//
				.setOutlineWidth(0);
		factory //
				.createWindow(//
						2,
						resources
								.loadImage("pics/smileywars/_interface/icons/icon-whiteglow_food.png"),
						null, "CutOut", -84, 28, null);
		factory//
				.createWindow(//
						2,
						resources
								.loadImage("pics/smileywars/_interface/other/char-blackoutline2px_play.png"),
						null, "CutOut", 5, 29, null);
		factory //
				.createWindow(//
						2,
						resources
								.loadImage("pics/smileywars/_interface/icons/icon-blackoutline2px_reinforcement.png"),
						null, "CutOut", -28, 64, null);
		factory //
				.createWindow(//
						2,
						resources
								.loadImage("pics/smileywars/icon_padlock.png"),
						null, "CutOut", -26, 99, null);
		// Its command CREATE_GAME_COMMAND reaches actionPerformed and triggers the name check and
		// sending.
		Button2 label = new Button2(
				2,
				null,
				"pics/smileywars/_interface/buttons/button-large-noglow",
				"pics/smileywars/_interface/buttons/button-large-noglow_hover",
				51, 14, "Spiel eröffnen", 16, Color.WHITE, Color.BLACK,
				CREATE_GAME_COMMAND, false, true);
		label.setOffsetY(-4);
		label.setLookupName("CutOut");
		label.addStep(new Keyframe(0, 184));
		canvas.addSprite(label);
	}

	/**
	 * Draws the tiled pattern, the outer frame "CutOut" 41 pixels below center, the inner panel
	 * "InfoCutOut" at offset -103, corner rivets, the logo, the title and relief separator lines.
	 */
	private final void buildBackground() {
		TiledImage background = new TiledImage(0, null,
				resources
						.loadImage("pics/smileywars/panel_pattern.gif"),
				3, 1, 0, 0);
		background.addStep(new Keyframe(canvas.getCanvasWidth() / 2, canvas
				.getCanvasHeight() / 2));
		canvas.addSprite(background);
		ReliefBox mainFrame = new ReliefBox(
				1,
				"CutOut",
				566,
				426);
		mainFrame.addStep(new Keyframe(canvas.getCanvasWidth() / 2, canvas
				.getCanvasHeight() / 2 + 41));
		canvas.addSprite(mainFrame);
		// Rounded fill two pixels smaller than the 566x426 frame, attached to it by the frame's
		// name.
		ShapeElement mainFrameBackground = new ShapeElement(
				0,
				null,
				AppletUtils.parseColor("64,37,65"),
				new RoundRectangle2D.Float(
						0,
						0,
						564,
						424,
						10,
						10));
		mainFrameBackground.setLookupName(mainFrame.getName());
		mainFrameBackground.addStep(new Keyframe(0, 0));
		canvas.addSprite(mainFrameBackground);
		ShapeElement infoFrameBackground = new ShapeElement(
				1,
				"InfoCutOut",
				AppletUtils.parseColor("108,87,109"),
				new RoundRectangle2D.Float(
						0,
						0,
						526,
						158,
						25,
						25));
		infoFrameBackground.setLookupName(mainFrame.getName());
		infoFrameBackground.addStep(new Keyframe(0, -103));
		canvas.addSprite(infoFrameBackground);
		AnimatedImage rivet = resources
				.loadImage("pics/smileywars/_interface/other/rivet.png");
		// Rivets at offsets ±289 horizontally and 217 or -214 vertically from the frame center,
		// one at each corner.
		factory//
				.createWindow(2, rivet, null,
						mainFrame.getName(), -289, 217, null);
		factory//
				.createWindow(2, rivet, null,
						mainFrame.getName(), 289, 217, null);
		factory//
				.createWindow(2, rivet, null,
						mainFrame.getName(), -289, -214, null);
		factory//
				.createWindow(2, rivet, null,
						mainFrame.getName(), 289, -214, null);
		TiledImage topReliefTile = new TiledImage(
				1,
				null,
				resources
						.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tc.png"),
				10, 1, 0, 0);
		topReliefTile.addStep(new Keyframe(canvas.getCanvasWidth() / 2, 89));
		canvas.addSprite(topReliefTile);
		// A second set of rivets in the header band, 7 pixels in from each side, at heights 7 and
		// 76.
		factory//
				.createWindow(1, rivet, null, null, 7, 7,
						null);
		factory//
				.createWindow(1, rivet, null, null, canvas
						.getCanvasWidth()
						- 7, 7, null);
		factory//
				.createWindow(1, rivet, null, null, 7, 76,
						null);
		factory//
				.createWindow(1, rivet, null, null, canvas
						.getCanvasWidth()
						- 7, 76, null);
		factory//
				.createWindow(
						1,
						resources
								.loadImage("pics/smileywars/sw_logo_small.png"),
						null, null, 495, 51, null);

		factory//
				.buildLabel(
						1,
						null,
						"Spiel eröffnen",
						null,
						16,
						1,
						Color.WHITE,
						Color.BLACK,
						81, 44);
		topReliefTile = new TiledImage(1, null,
				resources
						.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tc.png"),
				9, 1, 0, 0);
		// Separator lines whose clip rectangles limit each tiled strip to a set width: 518 pixels
		// centered, and 261 and 226 pixels on the left and right at height 396.
		topReliefTile
				.addStep(new Keyframe(canvas.getCanvasWidth() / 2, 359, new Rectangle(-259,
						-4, 518, 8)));
		canvas.addSprite(topReliefTile);
		topReliefTile = new TiledImage(1, null,
				resources
						.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tc.png"),
				5, 1, 0, 0);
		topReliefTile
				.addStep(new Keyframe(canvas.getCanvasWidth() / 2 - 128, 396, new Rectangle(
						-131, -4, 261, 8)));
		canvas.addSprite(topReliefTile);
		topReliefTile = new TiledImage(1, null,
				resources
						.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tc.png"),
				5, 1, 0, 0);
		topReliefTile
				.addStep(new Keyframe(canvas.getCanvasWidth() / 2 + 146, 396, new Rectangle(
						-113, -4, 226, 8)));
		canvas.addSprite(topReliefTile);
	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public void keyPressed(KeyEvent e) {

	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	/**
	 * Writes each change event to standard output; no form state changes here.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		try {
			System.out.println(e.toString());
		} catch (ChannelException2 ch) {
			
		}
	}
}

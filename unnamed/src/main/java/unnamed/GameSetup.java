/*
 * Drives a game setup form built from AWT choices: handle parses a '|'-separated argument into map
 * lists per game type and player-count levels per map, binds the named controls and fills them.
 * Selection changes flow through itemStateChanged as a cascade: the game type refills the maps,
 * and the map refills the player counts and the map info panel. Each step fires the next with a
 * synthesized event, because AWT's programmatic add and select do not notify listeners. The parsed
 * maps, levels, base level, defaults and unit count values are shared state read by every later
 * event.
 */
package unnamed;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameSetup implements MessageHandler, ItemListener {
	private static final String separator = ",";
	/**
	 * Indexed in parallel with gameTypeNames, so one game type id selects both its icon file and
	 * its name.
	 */
	public static final String gameTypeIcons[] = { "icon_gametype_deathmatch.png", "icon_gametype_killtheking.png", "icon_gametype_domination.png", "icon_gametype_story.png" };
	private static final String gameTypeNames[] = { "Deathmatch", "Kill the King", "Domination", "Story" };
	/**
	 * Keys are game type names from the first argument section; values are map name lists
	 * re-sorted after each insert.
	 */
	private Map mapsByGameType = new HashMap();
	/**
	 * Map name to its level list, sorted descending, so index 0 holds the largest value.
	 */
	private Map levelsByMap = new HashMap();
	private Choice gameTypeChoice, mapChoice, playerCountChoice;
	private String gameTypes[];
	private TextLabel2 mapPanel;
	private ControlPanel screen;
	private int baseLevel;
	private Choice minLevelChoice, maxLevelChoice;
	private TabButton unitCountField;
	private Choice moneyChoice;
	private Checkbox padlockCheckbox;
	private TextLabel2 padlockIcon;
	private String defaultMap, defaultGameType;
	/**
	 * Indexed by the money choice's selected index; a fifth argument section replaces these
	 * values.
	 */
	private String unitCountValues[] = { "3", "5", "7", "10", "15" };
	private Choice timeoutsChoice;

	// argument sections are separated by '|': game types, map entries, base level,
	// optional defaults (game type, map) and optional unit count values
	@Override
	public void handle(ControlPanel screen, String argument) {
		this.screen = screen;
		bindComponents(screen);
		gameTypes = argument.split("\\|")[0].split(separator);
		// Ends as the lowest gameTypeNames index matching any listed type, or 99 if none match;
		// for example "Domination,Deathmatch" gives 0.
		int selectedGameTypeID = 99;
		for (int i = 0; i < gameTypes.length; i++) {
			List maps = new ArrayList();
			// Every listed type gets a list up front, so later map entries attach only to types
			// named here.
			mapsByGameType.put(gameTypes[i], maps);
			for (int j = 0; j < gameTypeNames.length; j++)
				if (j < selectedGameTypeID)
					if (gameTypes[i].equals(gameTypeNames[j]))
						selectedGameTypeID = j;
		}
		// Each ':'-separated entry reads like "Valley,0,2;6,2,4": the map name, its game type ids,
		// then its levels after the semicolon.
		String entries[] = argument.split("\\|")[1].split(":");
		for (int i = 0; i < entries.length; i++) {
			String temp[] = entries[i].split(";");
			String mapName = temp[0].split(separator)[0];
			for (int j = 1; j < temp[0].split(separator).length; j++) {
				// Each id indexes gameTypeNames, so an id outside 0 to 3 throws; an id whose type
				// was not listed in the first section is dropped by the null check.
				byte gameTypeID = Byte
						.parseByte(temp[0].split(separator)[j]);
				List maps;
				if ((maps = (List) mapsByGameType.get(gameTypeNames[gameTypeID])) != null) {
					maps.add(mapName);
					Collections.sort(maps);
				}
			}
			String levelsStr[] = entries[i].split(";");
			levelsStr = levelsStr[1].split(separator);
			List levels = new ArrayList();
			for (int j = 0; j < levelsStr.length; j++)
				levels.add(new Integer(Integer.parseInt(levelsStr[j])));
			// Sorting and then reversing leaves the levels descending, so 6,2,4 becomes [6, 4, 2].
			Collections.sort(levels);
			Collections.reverse(levels);
			levelsByMap.put(mapName, levels);
		}
		// The base level bounds the level choices: the minimum may not exceed it and the maximum
		// may not fall below it.
		this.baseLevel = Integer.parseInt(argument.split("\\|")[2]);
		if (argument.split("\\|").length > 3) {
			String defaults = argument.split("\\|")[3];
			// Defaults read "gameType,map"; the map part is optional and both parts are trimmed.
			if (defaults.split(separator).length > 1)
				defaultMap = defaults.split(separator)[1].trim();
			defaultGameType = defaults.split(separator)[0].trim();
		}
		if (argument.split("\\|").length > 4)
			unitCountValues = argument.split("\\|")[4].split(separator);
		fillGameTypes(selectedGameTypeID);
		// Synthesized so the unit count field matches the initially selected money option.
		itemStateChanged(new ItemEvent(moneyChoice, 1, moneyChoice
				.getSelectedItem(), 1));
	}
	private final void bindComponents(final ControlPanel display) {
		gameTypeChoice = (Choice) display.findComponent("GameMode");
		gameTypeChoice.addItemListener(this);
		// Only these three choices are cleared before refilling; the level, money and timeout
		// choices keep their items.
		gameTypeChoice.removeAll();
		mapChoice = (Choice) display.findComponent("MapName");
		mapChoice.addItemListener(this);
		mapChoice.removeAll();
		playerCountChoice = (Choice) display.findComponent("PlayerCount");
		playerCountChoice.addItemListener(this);
		playerCountChoice.removeAll();
		mapPanel = (TextLabel2) display.findComponent("MapPanel");
		minLevelChoice = (Choice) display.findComponent("MinimumLevel");
		minLevelChoice.addItemListener(this);
		maxLevelChoice = (Choice) display.findComponent("MaximumLevel");
		maxLevelChoice.addItemListener(this);
		moneyChoice = (Choice) display.findComponent("MoneyCount");
		moneyChoice.addItemListener(this);
		unitCountField = (TabButton) display.findComponent("MaximumUnitCount");
		padlockCheckbox = (Checkbox) display.findComponent("PadLock");
		padlockCheckbox.addItemListener(this);
		(padlockIcon = (TextLabel2) display.findComponent("PadLockIcon")).relayout();
		timeoutsChoice = (Choice) display.findComponent("Timeouts");
	}

	private final void fillGameTypes(final int selectedGameTypeID) {
		for (int i = 0; i < gameTypes.length; i++)
			gameTypeChoice.addItem(gameTypes[i]);
		// The synthesized event below starts the map cascade from whichever type ends up selected.
		if (defaultGameType != null)
			gameTypeChoice.select(defaultGameType);
		itemStateChanged(new ItemEvent(gameTypeChoice, 1, gameTypeChoice
				.getSelectedItem(), 1));
	}

	@Override
	public void itemStateChanged(final ItemEvent event) {
		if (event.getSource().equals(gameTypeChoice)) {
			final String gameTypeName = (String) event.getItem();
			// Remembered so that switching the game type keeps the same map when the new type also
			// offers it; the default map still wins for the default game type.
			String preferredMapName = mapChoice.getSelectedItem();
			mapChoice.removeAll();
			List items;
			if ((items = (List) mapsByGameType.get(gameTypeName)) != null) {
				final Iterator i = items.iterator();
				while (i.hasNext())
					mapChoice.add((String) i.next());
				if (items.contains(preferredMapName))
					mapChoice.select(preferredMapName);
				if (gameTypeName.equals(defaultGameType))
					if (items.contains(defaultMap))
						mapChoice.select(defaultMap);
			}
			// With no maps for this type the selected item is null, and the map branch returns at
			// once.
			itemStateChanged(new ItemEvent(mapChoice, 1, mapChoice
					.getSelectedItem(), 1));
		} else if (event.getSource().equals(mapChoice)) {
			final String mapName = (String) event.getItem();
			if (mapName == null)
				return;
			// Tutorial maps lock the money, level, padlock and timeout controls; any other map
			// re-enables them.
			if (mapName.startsWith("Tutorial")) {
				moneyChoice.setEnabled(false);
				minLevelChoice.setEnabled(false);
				maxLevelChoice.setEnabled(false);
				padlockCheckbox.setEnabled(false);
				timeoutsChoice.setEnabled(false);
			} else {
				moneyChoice.setEnabled(true);
				minLevelChoice.setEnabled(true);
				maxLevelChoice.setEnabled(true);
				padlockCheckbox.setEnabled(true);
				timeoutsChoice.setEnabled(true);
			}
			final String lastPlayerCountStr = playerCountChoice
					.getSelectedItem();
			playerCountChoice.removeAll();
			final List levels = (List) levelsByMap.get(mapName);
			if (levels != null) {
				for (final Iterator i = levels.iterator(); i.hasNext();)
					playerCountChoice.add("" + i.next());
				// Restores the earlier player count when the new map also offers it; otherwise the
				// first and largest level stays selected.
				for (int i = 0; i < playerCountChoice.getItemCount(); i++)
					if (playerCountChoice.getItem(i).equals(lastPlayerCountStr)) {
						playerCountChoice.select("" + lastPlayerCountStr);
						break;
					}
			}
			// A single option leaves nothing to choose, so the control is disabled.
			if (playerCountChoice.getItemCount() == 1)
				playerCountChoice.setEnabled(false);
			else
				playerCountChoice.setEnabled(true);
			mapPanel.clear();
			final List allLevels = (List) levelsByMap.get(mapName);
			// The list is descending, so minLevel holds the largest value and maxLevel the
			// smallest; passed in this order, buildMapInfo's minLevel receives the smallest, and
			// [6, 4, 2] is displayed as "2-6".
			final Integer minLevel = (Integer) allLevels.get(0);
			final Integer maxLevel = (Integer) allLevels.get(allLevels.size() - 1);
			mapPanel
					.addText(buildMapInfo(indexOfGameType(gameTypeChoice
							.getSelectedItem()), mapName, maxLevel, minLevel));
			itemStateChanged(new ItemEvent(playerCountChoice, 1,
					playerCountChoice.getSelectedItem(), 1));
		} else if (event.getSource().equals(minLevelChoice)) {
			final Object selectedItem = event.getItem();
			// Keeps the minimum at or below baseLevel; select fires no event, so this branch does
			// not re-enter.
			if (Integer.parseInt((String) selectedItem) > baseLevel)
				minLevelChoice.select("" + baseLevel);
		} else if (event.getSource().equals(maxLevelChoice)) {
			final Object selectedMaxLevel = event.getItem();
			// Keeps the maximum at or above baseLevel in the same way.
			if (Integer.parseInt((String) selectedMaxLevel) < baseLevel)
				maxLevelChoice.select("" + baseLevel);
		} else if (event.getSource().equals(moneyChoice))
			unitCountField.setText(unitCountValues[moneyChoice
					.getSelectedIndex()]);
		else if (event.getSource().equals(padlockCheckbox)) {
			// Swaps the padlock image markup between its enabled and disabled variants.
			if (padlockCheckbox.getState()) {
				padlockIcon.clear();
				padlockIcon
						.addText("°>smileywars/icon_padlock...h_0.w_0.mx_-8.my_16.png<°");
			} else {
				padlockIcon.clear();
				padlockIcon
						.addText("°>smileywars/icon_padlock-disabled...h_0.w_0.mx_-8.my_16.png<°");
			}
		}
		// Runs after every branch, including each nested synthesized call, so the screen is laid
		// out again after each change.
		AppletUtils.validateComponent(screen);
	}
	/**
	 * Unknown names fall back to 0, which is the first game type's icon.
	 */
	private final int indexOfGameType(final String gameType) {
		for (int i = 0; i < gameTypeNames.length; i++)
			if (gameType.equals(gameTypeNames[i]))
				return i;
		return 0;
	}
	private final String buildMapInfo(final int gameTypeID,
			final String mapName, final Integer minLevel,
			final Integer maxLevel) {
		String mapInfo = "°>smileywars/interface/displaybox_setupgame_map...w_0.h_0.mx_30.my_73.gif<°";
		// Spaces in the map name are escaped as %20 for the minimap request.
		mapInfo = new StringBuilder().append(mapInfo).append(
				"°>smwminimap?id=").append(mapName.replace(" ", "%20")).append(
				"&t...w_0.h_0.mx_50.my_76.png<°").toString();
		final String maxBoxInfo = new StringBuilder().append(mapInfo).append(
				"##").append(iconTag(gameTypeID, 20)).toString();
		final String numbers = new StringBuilder().append(maxBoxInfo).append(
				"°>smileywars/interface/smallpointer_right...mx_-17.my_48.gif<°")
				.toString();
		// == compares Integer references; a single-level map passes the same object twice and so
		// shows one number.
		String levels = minLevel == maxLevel ? minLevel + "" : new StringBuilder()
				.append(minLevel).append("-").append(maxLevel).toString();
		levels = new StringBuilder().append(numbers).append(
				"°13W+0055°_Karte: groß   Spieler: ").append(levels).append(
				"°+6010°").toString();
		return levels;
	}
	/**
	 * Inserts "...my_" plus the variant before ".png", so variant 20 on the story icon yields
	 * °>smileywars/icon_gametype_story...my_20.png<°.
	 */
	public static String iconTag(final int gameTypeID, final int variant) {
		return new StringBuilder().append("°>smileywars/").append(
				gameTypeIcons[gameTypeID].replace(".png", "...my_" + variant
						+ ".png")).append("<°").toString();
	}
}

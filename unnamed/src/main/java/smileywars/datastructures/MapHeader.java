package smileywars.datastructures;

import java.io.Serializable;

/**
 * Header of a SmileyWars map as sent in MAP_HEADER: name, player and team counts, size in tiles,
 * game mode and unit limit.
 */
public class MapHeader implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mapName;
	/**
	 * Counts and sizes are signed bytes, so values above 127 cannot be held as positive numbers.
	 */
	public byte numPlayers;
	public byte numTeams;
	public byte xSize;
	public byte ySize;
	public byte gameMode;
	public byte maxUnits;
	public boolean hasReinforcement;
}

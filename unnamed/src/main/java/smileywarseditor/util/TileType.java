package smileywarseditor.util;

/**
 * Terrain types a map tile can have. The id is the ordinal plus one and is the TILE_ID sent in
 * TILE_UPDATE; it matches the terrain ids of the game.
 */
public enum TileType {
	PLAINS, FOREST, MOUNTAINS, MOUNTAINS_HIGH, WATER, STREET, CASTLE;

	/**
	 * PLAINS is 1 and CASTLE is 7. Reordering or inserting constants changes the ids.
	 */
	public final int id = ordinal() + 1;

	public static TileType fromId(int id) {
		for (TileType type : values())
			if (type.id == id)
				return type;
		// An unknown id, 0 included, gives null.
		return null;
	}

	/**
	 * Image of this terrain in the given variant, as looked up in the tile images.
	 */
	public String getSpriteKey(int variant) {
		return "pics/smileywars/tiles/" + name().toLowerCase() + "_" + variant + ".gif";
	}
}

package unnamed;

/**
 * Terrain of a map tile; the id is the TILE_ID of the protocol (ordinal plus one).
 */
public enum Terrain {
	/**
	 * Declaration order defines the protocol id: PLAINS is 1 and CASTLE is 7. Reordering or
	 * inserting a constant changes the ids of all later ones.
	 */
	PLAINS, FOREST, MOUNTAINS, MOUNTAINS_HIGH, WATER, STREET, CASTLE;

	public byte getId() {
		return (byte) (ordinal() + 1);
	}

	/**
	 * @throws TileLookupException for an id no terrain has
	 */
	public static Terrain fromId(int id) {
		// Accepts exactly the range getId produces, 1 to values().length; 0 and negative ids are
		// rejected.
		if (id < 1 || id > values().length)
			throw new TileLookupException();
		return values()[id - 1];
	}
}

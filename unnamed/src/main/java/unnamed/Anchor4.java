package unnamed;

import java.awt.Point;

/**
 * The eight directions around a map tile, clockwise from the top. A value is the index used by
 * eight-image sprites; getIndex gives the index among the six hex edges for sprites with fewer
 * images, the two centre directions falling on the right-hand edge beside them.
 */
public enum Anchor4 {
	TOP_CENTER(0, 0), TOP_RIGHT(1, 0), RIGHT(2, 1), BOTTOM_RIGHT(3, 2),
	BOTTOM_CENTER(4, 2), BOTTOM_LEFT(5, 3), LEFT(6, 4), TOP_LEFT(7, 5);

	private final int value;
	private final int index;

	private Anchor4(int value, int index) {
		this.value = value;
		this.index = index;
	}

	public int getValue() {
		return value;
	}

	public int getIndex() {
		return index;
	}

	public static Anchor4 fromValue(int value) {
		for (Anchor4 anchor : values())
			if (anchor.value == value)
				return anchor;
		// Any value outside 0 to 7 falls back to BOTTOM_CENTER, never null.
		return BOTTOM_CENTER;
	}

	/**
	 * The edge of the first position on which the second one lies, for hex positions (x along a
	 * row, y down the rows, each row starting half a tile further left). Null if they are not
	 * neighbours.
	 */
	public static Anchor4 fromPoints(Point from, Point to) {
		// From (2,3), the point (2,2) is TOP_LEFT, (3,2) is TOP_RIGHT, (2,4) is BOTTOM_RIGHT and
		// (1,4) is BOTTOM_LEFT.
		int dx = to.x - from.x, dy = to.y - from.y;
		if (dy == 0)
			return dx == 1 ? RIGHT : dx == -1 ? LEFT : null;
		if (dy == -1)
			return dx == 1 ? TOP_RIGHT : dx == 0 ? TOP_LEFT : null;
		if (dy == 1)
			return dx == 0 ? BOTTOM_RIGHT : dx == -1 ? BOTTOM_LEFT : null;
		// TOP_CENTER and BOTTOM_CENTER never come out, because the six neighbours use the six
		// edges.
		return null;
	}

	public static Anchor4 fromTiles(Tile from, Tile to) {
		return fromPoints(from.position, to.position);
	}
}

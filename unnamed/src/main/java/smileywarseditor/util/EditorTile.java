package smileywarseditor.util;

import java.awt.Point;
import java.io.Serializable;

/**
 * One map tile in the editor: its hex position and its terrain type.
 */
public class EditorTile implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The reference is final, but a Point's coordinates can change. EditorObject equality and
	 * hashing read it, so moving the point changes their results.
	 */
	private final Point position;
	private TileType type;

	public EditorTile(Point position, TileType type) {
		this.position = position;
		this.type = type;
	}

	public Point getPosition() {
		return position;
	}

	public TileType getType() {
		return type;
	}

	public void setType(TileType type) {
		this.type = type;
	}
}

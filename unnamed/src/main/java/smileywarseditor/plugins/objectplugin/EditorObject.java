package smileywarseditor.plugins.objectplugin;

import java.io.Serializable;

import smileywarseditor.util.EditorTile;

/**
 * A game object placed on an editor tile: its type byte (ID), its data string and the name of
 * the object plugin that made it. Two objects are equal when tile position, ID and data match.
 */
public class EditorObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public final EditorTile tile;
	public final byte ID;
	public final String data;
	public final String objectTypeName;

	public EditorObject(EditorTile tile, byte id, String data, String objectTypeName) {
		this.tile = tile;
		this.ID = id;
		this.data = data;
		this.objectTypeName = objectTypeName;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof EditorObject))
			return false;
		EditorObject other = (EditorObject) o;
		// objectTypeName is not compared, so objects from different plugins with equal ID,
		// position and data are equal. data and both tiles must be non-null.
		return other.ID == ID && other.tile.getPosition().equals(tile.getPosition()) && other.data.equals(data);
	}

	@Override
	public int hashCode() {
		// Built only from fields that equals compares, so equal objects get equal hashes.
		return tile.getPosition().hashCode() * 31 + ID * 17 + data.hashCode();
	}
}

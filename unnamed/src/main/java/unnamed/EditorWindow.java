/*
 * Defines the operations an editor window offers. These cover the map header, tiles keyed by
 * Point, conversion between screen, tile and logical coordinates, and the dirty, read-only and
 * undo/redo flags.
 */
package unnamed;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Map;

import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

import smileywars.datastructures.MapHeader;

import smileywarseditor.util.EditorTile;
import smileywarseditor.util.TileType;

public interface EditorWindow {
	MapHeader getMapHeader();

	void refresh();

	void setMapHeader(MapHeader mapHeader);

	JTabbedPane getTabbedPane();

	ClientContext getSidebar();

	JMenuBar getMenuBar();

	Map<Point, EditorTile> getTiles();

	SpriteCanvas getTool();

	/**
	 * The three conversion methods take int coordinates. Only toLogicalPoint returns fractional
	 * values.
	 */
	Point toScreenPoint(int x, int y);

	Point toTilePoint(int x, int y);

	void setTile(EditorTile tile, TileType tileType);

	Point2D.Double toLogicalPoint(int x, int y);

	boolean isDirty();

	void setTitle(String title);

	NetConnection getHistory();

	ConfigNode getPalette();

	boolean canUndo();

	boolean canRedo();

	boolean isReadOnly();
}

package unnamed;

import java.awt.Point;

/**
 * The game board as seen by what is drawn on it: the tile at a board position and the marker drawn
 * for a tile type.
 */
public interface RenderListener {
    Tile getCellAt(Point position);

    /**
     * The marker depends only on the tile type, not on the position.
     */
    ByteListHolder getMarker(byte tileType);
}

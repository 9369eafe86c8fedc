/*
 * Checks the terrain connection rules for editor tiles and for battle tiles, and that both kinds
 * map the same numeric ids to the same terrain.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;

import org.junit.jupiter.api.Test;

import smileywarseditor.util.EditorTile;
import smileywarseditor.util.TileType;

class GamesTwoRulesTest {

    static EditorTile tile(int x, int y, TileType type) {
        return new EditorTile(new Point(x, y), type);
    }

    @Test
    void terrainRulesDecideWhichNeighboursConnect() {
        // The order of the pair matters: street then water connects, street then plains does not,
        // while plains then street does.
        assertTrue(TerrainRule.canConnectTiles(tile(0, 0, TileType.STREET), tile(1, 0, TileType.WATER)), "a street bridges water");
        assertFalse(TerrainRule.canConnectTiles(tile(0, 0, TileType.STREET), tile(1, 0, TileType.PLAINS)));
        assertTrue(TerrainRule.canConnectTiles(tile(0, 0, TileType.PLAINS), tile(1, 0, TileType.STREET)));
        // For a mountain at (1,1) only the castle's position changes the answer. The test expects
        // (0,1) and (1,2) to be refused and (1,0) to be accepted.
        EditorTile mountain = tile(1, 1, TileType.MOUNTAINS);
        assertFalse(TerrainRule.canConnectTiles(mountain, tile(0, 1, TileType.CASTLE)), "castle on the left");
        assertFalse(TerrainRule.canConnectTiles(mountain, tile(1, 2, TileType.CASTLE)), "castle below right");
        assertTrue(TerrainRule.canConnectTiles(mountain, tile(1, 0, TileType.CASTLE)), "castle above left");
        assertTrue(TerrainRule.canConnectTiles(tile(0, 0, TileType.WATER), tile(1, 0, TileType.MOUNTAINS)), "water has no rules");
    }


    @Test
    void battleTilesFollowTheSameRulesByTerrainId() {
        Tile street = new Tile(0, 0, Terrain.STREET.getId());
        assertTrue(TerrainRule.canConnectCells(street, new Tile(1, 0, Terrain.WATER.getId())));
        assertFalse(TerrainRule.canConnectCells(street, new Tile(1, 0, Terrain.PLAINS.getId())));
        // The editor's forest id, cast to byte, must give the game's forest terrain. Id 99 matches
        // no terrain and yields null.
        assertEquals(Terrain.FOREST, new Tile(2, 2, (byte) (TileType.FOREST.id)).getTerrain(), "editor and game share the ids");
        assertNull(new Tile(2, 2, (byte) 99).getTerrain(), "an unknown id has no terrain");
    }
}

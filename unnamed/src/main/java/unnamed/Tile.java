/*
 * Grid cell at fixed coordinates, holding a byte terrain id, a mutable state byte, a neighbor map
 * keyed by byte and an optional PathNode occupant. Equality and hashing use only the position, so
 * two tiles at the same point compare equal whatever their type or unit, and collide as hash keys.
 */
package unnamed;

import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

public class Tile
{
    public final Point position;
    public Map<Byte, Tile> neighbors;
    public byte state = 0;
    private PathNode unit;
    public final byte type;

    public Tile(int x, int y, byte type)
    {
        position = new Point(x, y);
        neighbors = new HashMap();
        this.type = type;
    }

    public boolean equals(Object other)
    {
        return other instanceof Tile && ((Tile) other).position.equals(position);
    }

    public void setUnit(PathNode unit)
    {
        if(position.x == 0 && position.y == 0)
        {
            System.out.println("break");
        }
        this.unit = unit;
    }

    public PathNode getUnit(){
        return unit;
    }

    /**
     * A type id that Terrain.fromId rejects with TileLookupException yields null, so toString
     * shows "null" for it.
     */
    public Terrain getTerrain()
    {
        try
        {
            return Terrain.fromId(type);
        }
        catch (TileLookupException ignored)
        {}
        return null;
    }

    @Override
    public String toString()
    {
        // The unit's serial is appended only when a unit is set, e.g. "Tile: X[3,4], unit: 7".
        return "Tile: " + getTerrain() + "[" + position.x + "," + position.y + "]" + (unit != null ? ", unit: " + unit.getSerial() : "");
    }

    @Override
    public int hashCode()
    {
        try
        {
            return position.hashCode();
        }
        catch (TileLookupException ignored)
        {
            return 0;
        }
    }
}

/*
 * Callback contract for receiving game state pieces, one method per kind: lists, sets, maps,
 * single bytes, strings, a map header and connection or config objects. onCommit carries no data.
 * Besides the callbacks, implementers expose a routes list with a matching setter, a flag byte and
 * a SpriteCanvas.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.Set;

import smileywars.datastructures.MapHeader;

public interface StateListener
{
    void onTypes(List<GridCell> list);

    void onTileSets(Set<RowColKey> set);

    void onBytes(Set<PointKey> set);

    void onBuildings(List<ItemRecord2> list);

    void onRoutes(List<LayoutBox> list);

    void onMapHeader(MapHeader mapheader);

    void onFlagA(byte b);

    void onFlagB(byte b);

    void onCharacters(List<TileUpdate> list);

    void onNotes(List<ShadeParams> list);

    void onTimedEvent(byte b, long l, boolean flag);

    void onEffects(List<ValueFlag> list);

    void onMessage(String s);

    void onSettings(NetConnection netconnection);

    void onPlayer(ConfigNode configNode);

    void onUnitUpdate(String s, int i, byte firstByte, byte secondByte);

    void onItems(List<NameGenerator> list);

    /**
     * Takes a name array, tables, offsets, three flags, a long and an int.
     */
    void onGameStart(String names[], List<ByteKeyedTable> tables, boolean firstFlag, boolean secondFlag, long l, int i,
                     List<Offset> offsets, boolean thirdFlag);

    void onUnits(List<SpriteKey> sprites, List<BytePair2> routes);

    void onScores(Map<Byte, Token> map);

    void onSpells(List<CoconutGridCell> list);

    void onNamedFlag(byte b, String s);

    void onQuests(List<PlayerInfo> list);

    /**
     * The only callback with no arguments.
     */
    void onCommit();

    void onOrders(List<SpriteInfo> list);

    void onYields(List<TileUpdate> list);

    void onMoves(List<Settings> list);

    void onCells(List<ShotPosition> list);

    void onNewWorkers(List<SpriteInfo> list);

    void onPlans(List<ByteListHolder> list);

    void onMines(List<KeyedBytes> list);

    void onOrdersDone(List<IntPair> list);

    void onViews(BytePair views[]);

    /**
     * Uses the same BytePair2 element type as the routes list passed to onUnits.
     */
    List<BytePair2> getRoutes();

    byte getFlag();

    void setRoutes(List<BytePair2> list);

    SpriteCanvas getPlayerInfo();
}

/*
 * Callback and query contract for a game view. Most methods receive updates: lists or sets of
 * items, units, entities, routes, quests, orders, log entries and more, plus phase, mode, timer
 * ticks and messages. A few answer questions instead: the view's bounds, what lies under a point,
 * and the slot for an id. No calling order is declared here.
 */
package unnamed;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.Set;

public interface ResourceLoader2 {
   void onPlayerChanged(GameState state);

   void onItemsAdded(List<ItemInfo> items);

   void onItemsRemoved(List<ItemInfo> items);

   void onUnitsUpdated(List<PlayerList> units);

   void setPhase(byte phase);

   void setMode(byte mode);

   void onMessage(byte type, String message);

   void onEntitiesAdded(List<EntityInfo> entities);

   void onSelectionChanged(Set<PointKey> selection);

   void onTagsChanged(Set<TagInfo> tags);

   void onRoutesChanged(List<Faction> routes);

   /**
    * The timer id is a byte, the time a long, and the flag tells whether the timer is running.
    */
   void onTimerTick(byte timerId, long time, boolean running);

   void onLayersChanged(List<ItemRecord2> layers);

   void onQuestsChanged(List<QuestInfo> quests);

   void refresh();

   void onOrdersChanged(List<ConfigSource> orders);

   void onLogEntries(List<LogEntry> entries);

   void clear();

   Rectangle getBounds();

   void reset();

   HitResult hitTest(Point point);

   SlotInfo getSlot(byte slotId);

   void onNodesChanged(List<NodeInfo> nodes);

   void onSegmentsChanged(ResourceEntry[] segments);
}

/*
 * Keeps a client-side cache of trade board items keyed by short id, together with the user's own
 * holdings (entries and per-id counts) and own buy orders (ownEntries), and keeps them in step
 * with a server by sending ConfigNode requests through the client's current screen. Full snapshots
 * arrive in updateData, and one with a positive response timestamp marks the cache initialized and
 * drains the incremental updates that enqueue buffered before that point. processQueue applies
 * those updates on a background task in timestamp order and drops stale ones. updateOwn and
 * updateOwnBuy replace or merge the holdings and buy orders, after which totals are recomputed.
 * onStateChanged decides from open windows and detail panels whether to request updates, stay
 * active or send a stop, while markUpdated debounces detail-update requests for open panels.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TradeBoard {
   /**
    * Cached item data by short id: filled by updateData, patched or removed by processQueue, and
    * emptied only by reset.
    */
   private Map<Integer, Smiley> items = new ConcurrentHashMap(500, 0.75F, 2);
   /**
    * Own holdings, one Anchor3 per TB_OWN row with a non-negative count; volatile because
    * updateOwn with reset swaps in a whole new set.
    */
   private volatile Set<Anchor3> entries = Collections.newSetFromMap(new ConcurrentHashMap());
   /**
    * Own buy orders keyed by short id, replaced wholesale or merged by updateOwnBuy.
    */
   private volatile Map<Integer, Anchor3> ownEntries = new ConcurrentHashMap();
   /**
    * Sum of positive holding counts per short id, kept in step with entries by updateOwn.
    */
   private Map<Integer, Integer> counts = new ConcurrentHashMap(10, 0.75F, 2);
   private ToolbarModule client;
   /**
    * Timestamp of the newest applied update; older updates are dropped, and this value is sent
    * with REQUEST_TB_UPDATE.
    */
   private volatile long lastTimestamp;
   public volatile String sessionKey;
   public volatile int revision;
   public volatile long totalValue;
   public volatile int entryCount;
   private volatile boolean active;
   /**
    * Whether a page or secondary window was open at the previous onStateChanged call; also gates
    * fetching unknown ids in processQueue.
    */
   private volatile boolean wasReady;
   private volatile boolean initialized;
   private volatile boolean requested;
   /**
    * Time of the last full request, used to throttle requestAllData to one send per 10 seconds.
    */
   private volatile long lastRequest;
   private volatile long lastSync;
   /**
    * Ids touched since the last debounced run; the delayed task swaps in a fresh set and works on
    * the old one.
    */
   private volatile Set<Integer> pendingIds = new HashSet();
   /**
    * At most one item waiting for its data so its secondary window can be opened; a newer request
    * replaces an older one.
    */
   private volatile TradeBoard.PendingRequest pendingRequest;
   /**
    * Incremental update nodes, held here until the cache is initialized.
    */
   private final Queue<ConfigNode> queue = new ConcurrentLinkedQueue();
   public volatile int pendingCount;
   public volatile byte flags;
   public volatile String statusText;
   public static final int SEED_A = 24894;
   public static final int SEED_B = 31757;
   public static final int SEED_C = 12383;
   public static final int SEED_D = 17452;
   public static final int SEED_E = 4758;
   public final Set<Integer> ignoredIds = Collections.newSetFromMap(new ConcurrentHashMap());
   public final Set<Integer> highlightIds = Collections.newSetFromMap(new ConcurrentHashMap());

   public TradeBoard(ToolbarModule client) {
      this.client = client;
   }

   /**
    * Negative ids count as ignored as well as those listed in ignoredIds.
    */
   public boolean isIgnored(int shortId) {
      return shortId < 0 || this.ignoredIds.contains(shortId);
   }

   public void requestAllData() {
      long since = System.currentTimeMillis();
      // With lastRequest at 0 the first call always sends; a second call 4000 ms later is skipped
      // because lastRequest is not older than now minus 10000 ms.
      if (this.lastRequest < since - 10000L) {
         this.lastRequest = since;
         this.log("Sending REQUEST_TB_DATA (request all)");
         ConfigNode node = this.client.client.getCurrentScreen().createNode("REQUEST_TB_DATA");
         this.client.client.showScreen(node);
         this.setActive(true);
      }
   }

   public void requestChanges(boolean force) {
      // The requested flag makes this send only once until reset clears it, unless force is set.
      if (force || !this.requested) {
         this.requested = true;
         this.log("Sending REQUEST_TB_CHANGES");
         ConfigNode node = this.client.client.getCurrentScreen().createNode("REQUEST_TB_CHANGES");
         this.client.client.showScreen(node);
      }
   }

   public void log(String message) {
      try {
         if (AppletUtils.debugMode) {
            System.out.println(message);
         } else {
            AppContext2.log(message);
         }
      } catch (LoadException e) {
      }
   }

   /**
    * Unlike clearCaches this also drops items and the initialized flag, so the next requestUpdates
    * falls back to a full request.
    */
   public synchronized void reset() {
      this.clearCaches();
      this.items.clear();
      this.initialized = false;
      this.requested = false;
      this.lastSync = 0L;
      this.lastRequest = 0L;
   }

   /**
    * Keeps items and the initialized flag; setSession uses this when the session key changes.
    */
   public synchronized void clearCaches() {
      this.entries.clear();
      this.ownEntries.clear();
      this.counts.clear();
      this.highlightIds.clear();
      this.queue.clear();
      this.revision = 0;
      this.lastTimestamp = 0L;
      this.statusText = null;
      this.flags = 0;
      this.pendingCount = 0;
      this.ignoredIds.clear();
   }

   /**
    * Adds one SHORT_ID value per id; an empty list yields a node with no ids, the same shape as
    * the one requestAllData sends.
    */
   public void requestTradeData(ArrayList<Short> ids) {
      this.log("Sending REQUEST_TB_DATA for " + ids);
      ConfigNode node = this.client.client.getCurrentScreen().createNode("REQUEST_TB_DATA");

      for(Short id : ids) {
         node.addShort("SHORT_ID", id);
      }

      this.client.client.showScreen(node);
      this.setActive(true);
   }

   public Collection<Smiley> getItems() {
      try {
         return this.items.values();
      } catch (LoadException e) {
         return null;
      }
   }

   public Smiley getItem(int shortId) {
      try {
         return this.items.get(new Integer(shortId));
      } catch (LoadException e) {
         return null;
      }
   }

   /**
    * Returns the live set, not a copy; updateOwn with reset replaces the field, so a caller
    * holding an old reference keeps the old set.
    */
   public Set<Anchor3> getEntries() {
      return this.entries;
   }

   public Map<Integer, Anchor3> getOwnEntries() {
      return this.ownEntries;
   }

   /**
    * Before initialization the node just accumulates in the queue, because processQueue only
    * drains it once initialized.
    */
   public synchronized void enqueue(ConfigNode node) {
      try {
         this.queue.add(node);
         this.processQueue();
      } catch (LoadException e) {
      }
   }

   /**
    * When not yet initialized, every 60th buffered node (at 60, 120, and so on) triggers a
    * throttled full request so the cache can resynchronize.
    */
   private final synchronized void processQueue() {
      if (this.isInitialized()) {
         AppletUtils.executeSingle(new Runnable() {
            public void run() {
               TradeBoard.this.log("Processing UPDATES: " + TradeBoard.this.queue.size());
               ArrayList<Short> missing = new ArrayList();
               // Set as soon as any node is polled, even one later dropped as too old, so totals
               // and resumeUpdates still run.
               boolean found = false;

               ConfigNode updateData;
               // Polls until empty, so nodes enqueued while this task runs are picked up in the
               // same pass.
               while((updateData = TradeBoard.this.queue.poll()) != null) {
                  found = true;
                  long timestamp = updateData.getLong("TIMESTAMP");
                  Vector<ConfigNode> items = updateData.getVector("TB_UPDATE_ENTRY");
                  // a timestamp of -1 is not checked against the last one and only updates ranks
                  boolean ranksOnly = false;
                  if (timestamp == -1L) {
                     ranksOnly = true;
                  } else {
                     // Example: with lastTimestamp 1000, a node stamped 900 is dropped with age
                     // 100 ms, while one stamped 1000 is applied since the test is strictly less
                     // than.
                     if (timestamp < TradeBoard.this.lastTimestamp) {
                        TradeBoard.this.log("Update too old: " + timestamp + ": " + items.size() + ", age: " + (TradeBoard.this.lastTimestamp - timestamp) + "ms");
                        TradeBoard.this.client.dataLog.increment("cache.update.too_old");
                        continue;
                     }

                     TradeBoard.this.lastTimestamp = timestamp;
                  }

                  TradeBoard.this.log("Received TB_UPDATE: " + timestamp + ": " + items.size());

                  for(ConfigNode it : items) {
                     short shortId = it.getShort("SHORT_ID");
                     int kPrice = it.getInt("KPRICE");
                     int cPrice = it.getInt("CPRICE");
                     int oPrice = it.getInt("OPRICE");
                     byte trend = it.getByte("TREND");
                     // Stays -1 when the row carries no AVGPRICE.
                     int avgPrice = -1;
                     if (it.has("AVGPRICE")) {
                        avgPrice = it.getInt("AVGPRICE");
                     }

                     int count = it.getInt("COUNT");
                     // a KPRICE of -6 removes the item
                     if (kPrice == -6) {
                        // Removal clears the item, every holding entry with that id and its buy
                        // order; counts is left as it is here.
                        TradeBoard.this.items.remove(new Integer(shortId));
                        Iterator<Anchor3> iterator = TradeBoard.this.entries.iterator();

                        while(iterator.hasNext()) {
                           Anchor3 entry = iterator.next();
                           if (entry.shortId == shortId) {
                              iterator.remove();
                           }
                        }

                        TradeBoard.this.ownEntries.remove(new Integer(shortId));
                     } else {
                        Smiley s = TradeBoard.this.items.get(new Integer(shortId));
                        if (s != null) {
                           if (ranksOnly) {
                              s.setPreviousRanks(kPrice, cPrice);
                           } else {
                              s.update(kPrice, cPrice, avgPrice, oPrice, trend, count);
                           }
                        } else {
                           // Unknown ids are gathered and fetched after the loop, but only if a
                           // window was open at the last state check.
                           missing.add(new Short(shortId));
                        }
                     }

                     // Marked for every row, removals included, so open detail panels for these
                     // ids get refreshed.
                     TradeBoard.this.markUpdated(shortId);
                  }
               }

               if (found) {
                  if (TradeBoard.this.wasReady && !missing.isEmpty()) {
                     TradeBoard.this.requestTradeData(missing);
                  }

                  TradeBoard.this.recalculateTotals();
                  TradeBoard.this.client.resumeUpdates();
               }

            }
         });
      } else {
         int size = this.queue.size();
         this.log("Received UPDATEs before INIT: " + size);
         if (size > 0 && size % 60 == 0) {
            this.client.dataLog.increment("cache.resynch." + size);
            this.requestAllData();
         }
      }

   }

   /**
    * Rows with a negative count add their id to affected without a new entry, so a merge deletes
    * that id's old entries and its count.
    */
   public synchronized void updateOwn(Vector<ConfigNode> items, boolean reset) {
      this.log((new StringBuilder()).append("Received TB_OWN: ").append(items.size()).toString());
      ConcurrentHashMap<Anchor3, Boolean> buffer = new ConcurrentHashMap();
      Set<Anchor3> newItems = Collections.newSetFromMap(buffer);
      ArrayList<Short> missing = new ArrayList();
      Set<Short> affected = new HashSet();

      for(ConfigNode it : items) {
         short shortId = it.getShort("SHORT_ID");
         this.markUpdated(shortId);
         int count = it.getInt("COUNT");
         affected.add(shortId);
         if (count < 0) {
            // Per-row logging only happens for batches of at most 10 rows.
            if (items.size() <= 10) {
               this.log("Received TB_OWN: " + shortId + " removed");
            }
         } else {
            int kPrice = it.getInt("KPRICE");
            boolean active = it.getBoolean("ACTIVE");
            Anchor3 a = new Anchor3(shortId, count, kPrice, active);
            newItems.add(a);
            if (this.getItem(shortId) == null) {
               missing.add(new Short(shortId));
            }

            if (items.size() <= 10) {
               this.log("Received TB_OWN: " + a);
            }
         }
      }

      if (!missing.isEmpty()) {
         this.requestTradeData(missing);
      }

      Map<Integer, Integer> totalCounts = new HashMap();

      // Example: two entries for id 7 with counts 2 and 3 give totalCounts[7] = 5; entries with
      // count 0 stay in the set but add nothing here.
      for(Anchor3 a : newItems) {
         if (a.count > 0) {
            Integer current = totalCounts.get(new Integer(a.shortId));
            int sum = current == null ? 0 : current;
            totalCounts.put(new Integer(a.shortId), new Integer(sum + a.count));
         }
      }

      // A reset swaps in the new set and rebuilds counts from scratch.
      if (reset) {
         this.entries = newItems;
         this.counts.clear();
         this.counts.putAll(totalCounts);
      } else {
         // A merge removes every old entry of an affected id, adds the new ones, then drops counts
         // for affected ids that now have no positive total; e.g. id 7 with an old count of 4 and
         // a new row of -1 loses both its entries and its counts key.
         synchronized(this.entries) {
            Iterator<Anchor3> iterator = this.entries.iterator();

            while(iterator.hasNext()) {
               Anchor3 a = iterator.next();
               // affected holds Short values, so the id is narrowed and boxed as Short; a boxed
               // Integer would never match.
               if (affected.contains(new Short((short)a.shortId))) {
                  iterator.remove();
               }
            }

            this.entries.addAll(newItems);
            this.counts.putAll(totalCounts);

            for(Short k : affected) {
               if (!totalCounts.containsKey(new Integer(k))) {
                  this.counts.remove(new Integer(k));
               }
            }
         }
      }

      this.recalculateTotals();
   }

   /**
    * Each buy row counts as 1 and is keyed by id, so duplicate ids in one batch keep the last row;
    * a negative KPRICE marks a removal.
    */
   public synchronized void updateOwnBuy(Vector<ConfigNode> items, boolean reset) {
      this.log((new StringBuilder()).append("Received TB_OWN_BUY: ").append(items.size()).toString());
      Map<Integer, Anchor3> buffer = new ConcurrentHashMap();
      Map<Integer, Anchor3> newItems = buffer;
      ArrayList<Short> missing = new ArrayList();
      Set<Integer> affected = new HashSet();

      for(ConfigNode it : items) {
         short shortId = it.getShort("SHORT_ID");
         int count = 1;
         this.markUpdated(shortId);
         affected.add(new Integer(shortId));
         int kPrice = it.getInt("KPRICE");
         if (kPrice < 0) {
            if (items.size() <= 10) {
               this.log("Received TB_OWN_BUY: " + shortId + " removed");
            }
         } else {
            boolean active = it.getBoolean("ACTIVE");
            // Reads reasons from TB_REASON when the row has it, otherwise from REASON.
            String reasonKey = it.has("TB_REASON") ? "TB_REASON" : "REASON";
            EnumSet<Anchor3.Reason> reasons = it.getEnumSet(reasonKey, Anchor3.Reason.class);
            Anchor3 a = new Anchor3(shortId, count, kPrice, active, reasons);
            newItems.put(new Integer(a.shortId), a);
            if (this.getItem(shortId) == null) {
               missing.add(new Short(shortId));
            }

            if (items.size() <= 10) {
               this.log("Received TB_OWN_BUY: " + a);
            }
         }
      }

      if (!missing.isEmpty()) {
         this.requestTradeData(missing);
      }

      if (reset) {
         this.ownEntries = newItems;
      } else {
         // The merge drops every affected id first, so removal rows vanish and updated rows are
         // replaced by putAll.
         synchronized(this.ownEntries) {
            this.ownEntries.keySet().removeAll(affected);
            this.ownEntries.putAll(newItems);
         }
      }

   }

   /**
    * Counts every holding, but adds value only for cached items with a non-negative level; e.g. an
    * entry with count 3 for an item at level 50 adds 150, while an entry for an uncached item adds
    * 3 to entryCount and nothing to totalValue.
    */
   public void recalculateTotals() {
      long total = 0L;
      int count = 0;

      for(Anchor3 e : this.entries) {
         count += e.count;
         Smiley s = this.getItem(e.shortId);
         if (s != null) {
            Integer price = s.getLevel();
            if (price.intValue() >= 0) {
               total += (long)(e.count * price.intValue());
            }
         }
      }

      this.totalValue = total;
      this.entryCount = count;
      // The page window, if open, is refreshed to show the new totals.
      ListUtils window = this.client.pageWindow;
      if (window != null) {
         window.refresh();
      }

   }

   /**
    * Tags are applied only to cached items; rows for unknown ids are skipped.
    */
   public synchronized void updateTags(Vector<ConfigNode> items) {
      this.log((new StringBuilder()).append("Received TB_TAG_DATA: ").append(items.size()).toString());
      Iterator iterator = items.iterator();

      while(iterator.hasNext()) {
         ConfigNode it = (ConfigNode)iterator.next();
         short shortId = it.getShort("SHORT_ID");
         String tags = it.getString("TAGS");
         Smiley s = this.items.get(new Integer(shortId));
         if (s != null) {
            s.setExtra(tags);
         }
      }

      this.client.resumeUpdates();
   }

   public synchronized void updateData(long responseTimestamp, Vector<ConfigNode> items) {
      this.log((new StringBuilder()).append("Received TB_DATA: ").append(items.size()).toString());
      Set<Integer> removed = null;
      // A positive response timestamp marks a full snapshot: every cached id it does not mention
      // is removed after the loop, while other responses only add or update.
      if (responseTimestamp > 0L) {
         removed = new HashSet(this.items.keySet());
      }

      for(ConfigNode it : items) {
         short shortId = it.getShort("SHORT_ID");
         String name = it.getString("NAME");
         String featureName = it.getString("FEATURE_NAME");
         String series = it.getString("SERIES");
         String tags = it.getString("TAGS");
         String imageUrl = it.getString("IMAGE");
         int kPrice = it.getInt("KPRICE");
         int cPrice = it.getInt("CPRICE");
         byte rareness = it.getByte("RARENESS");
         short rankId = it.getShort("INDEX_SHORT");
         byte trend = it.getByte("TREND");
         int avgPrice = -1;
         if (it.has("AVGPRICE")) {
            avgPrice = it.getInt("AVGPRICE");
         }

         int count = it.getInt("COUNT");
         int oPrice = it.getInt("OPRICE");
         Smiley s = this.items.get(new Integer(shortId));

         if(s == null) {
            // Rareness arrives as a byte scaled by 100, so 25 becomes 0.25.
            s = new Smiley(shortId, name, featureName, series, rankId, imageUrl, cPrice, kPrice, (float)rareness / 100.0F, tags, trend, avgPrice, oPrice, count);
            this.items.put(new Integer(shortId), s);
         } else {
            s.update(kPrice, cPrice, avgPrice, oPrice, trend, count);
         }

         if (removed != null) {
            removed.remove(new Integer(shortId));
         }

         this.markUpdated(shortId);
         TradeBoard.PendingRequest request = this.pendingRequest;
         // A pending requestItem call is completed as soon as its id arrives, then cleared.
         if (request != null && request.shortId == shortId) {
            this.client.openSecondaryWindow(request.timestamp, request.force, s);
            this.pendingRequest = null;
         }
      }

      if (removed != null) {
         Iterator iterator = removed.iterator();

         while(iterator.hasNext()) {
            int shortId = (Integer)iterator.next();
            this.items.remove(new Integer(shortId));
            this.markUpdated(shortId);
         }
      }

      // Only a full snapshot sets the timestamps, marks the cache initialized and drains updates
      // queued before it.
      if (responseTimestamp > 0L) {
         this.lastTimestamp = responseTimestamp;
         this.initialized = true;
         this.lastSync = responseTimestamp;
         this.processQueue();
      }

   }

   /**
    * Debounces: each call cancels the pending "updateTB" task and schedules a new one 500 ms out,
    * so a burst of updates sends one request after 500 ms without further calls.
    */
   private final void markUpdated(int shortId) {
      this.pendingIds.add(shortId);
      this.client.client.cancelTask("updateTB");
      this.client.client.registerHandler(new DelayedTask(500L, "updateTB", new Runnable() {
         public void run() {
            Set<Integer> ids = TradeBoard.this.pendingIds;
            // The set is swapped before iterating, so ids marked while this runs land in the new
            // set for the next run.
            TradeBoard.this.pendingIds = new HashSet();
            Iterator<Integer> iterator = ids.iterator();

            // only ids whose detail panel is still open are requested
            while(iterator.hasNext()) {
               Integer shortId = iterator.next();
               // Detail panels are named "TB_SD" followed by the id; ids without an open panel are
               // dropped from the request.
               String id = "TB_SD" + shortId.intValue();
               List panels = ControlPanel.findByName(id, TradeBoard.this.client.client);
               if (panels.isEmpty()) {
                  iterator.remove();
               }
            }

            if (!ids.isEmpty()) {
               TradeBoard.this.log("Sending REQUEST_DETAIL_UPDATE for " + ids);
               ConfigNode node = TradeBoard.this.client.client.getCurrentScreen().createNode("REQUEST_DETAIL_UPDATE");

               for(Integer id : ids) {
                  node.addShort("SHORT_ID", id.shortValue());
               }

               TradeBoard.this.client.client.showScreen(node);
            }
         }
      }));
   }

   /**
    * Falls back to a full request until initialized; after that it asks only for changes since
    * lastTimestamp.
    */
   public void requestUpdates() {
      if (!this.initialized) {
         this.requestAllData();
      } else {
         this.log("Sending REQUEST_TB_UPDATE (update all)");
         ConfigNode node = this.client.client.getCurrentScreen().createNode("REQUEST_TB_UPDATE");
         node.putLong("TIMESTAMP", this.lastTimestamp);
         this.client.client.showScreen(node);
         this.setActive(true);
      }
   }

   private final void sendStop() {
      this.log("Sending FRAMESTRING_CLOSED (stop updates)");
      ConfigNode node = this.client.client.getCurrentScreen().createNode("FRAMESTRING_CLOSED");
      node.putString("OPENED_FS_ID", "Auction");
      this.client.client.showScreen(node);
      if (this.client.logUpdates) {
         this.client.dataLog.increment("TB_STOP:" + this.client.updateCounter.incrementAndGet());
      }

   }

   public void setRevision(String sessionKey, int revision) {
      try {
         this.setSession(sessionKey);
         this.revision = revision;
      } catch (LoadException e) {
      }
   }

   /**
    * The first key is stored as is; a later key that differs, including null, replaces it, clears
    * the caches and closes windows, while an equal key does nothing.
    */
   public void setSession(String key) {
      try {
         if (this.sessionKey == null) {
            this.sessionKey = key;
         }

         if (this.sessionKey != null && !this.sessionKey.equals(key)) {
            this.sessionKey = key;
            this.clearCaches();
            this.client.closeWindows();
         }
      } catch (LoadException e) {
      }
   }

   /**
    * Returns 0 for ids with no positive holdings.
    */
   public int getCount(int shortId) {
      try {
         Integer count = this.counts.get(new Integer(shortId));
         return count != null ? count : 0;
      } catch (LoadException e) {
         return 0;
      }
   }

   /**
    * For each open detail panel, reads the id from the frame id after its five-character "TB_SD"
    * prefix and shows the active image if that id is highlighted, else the inactive one; an
    * exception in one panel is printed and the loop moves on.
    */
   public void updateSmileys() {
      ImageBox activeImage = ImageBox.of("favs_active...loadimages_16.path_auction.repeat.my_3");
      ImageBox inactiveImage = ImageBox.of("favs_inactive...loadimages_16.path_auction.repeat.my_3");
      ImageBox hoverImage = ImageBox.of("favs_hover...loadimages_16.path_auction.repeat.my_3");
      String pattern = "TB_SD[0-9]+";
      List<ControlPanel> panels = ControlPanel.findByPattern(pattern, this.client.client);

      for(ControlPanel panel : panels) {
         try {
            TextLabel2 component = (TextLabel2)panel.findComponent("smileyAddon");
            if (component != null) {
               TextButton rawButton = component.getButton(77);
               if (rawButton != null) {
                  String frameId = panel.getFrameId();
                  String number = frameId.substring(5);
                  int n = Integer.parseInt(number);
                  ImageBox image = this.highlightIds.contains(new Integer(n)) ? activeImage : inactiveImage;
                  rawButton.setStyles(image, hoverImage, image);
                  component.repaint();
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * A changed track with any window or panel open requests updates; a window opening since the
    * last call requests only if inactive or uninitialized; nothing open stops active updates;
    * otherwise updates are just marked active.
    */
   public synchronized void onStateChanged(boolean tracksChanged) {
      boolean onaTrackChanged = false;
      onaTrackChanged |= this.client.pageWindow != null;
      onaTrackChanged |= this.client.secondaryWindow != null;
      String pattern = "TB_SD[0-9]+";
      List<ControlPanel> panels = ControlPanel.findByPattern(pattern, this.client.client);
      boolean panelsOpen = !panels.isEmpty();
      if (tracksChanged && (onaTrackChanged || panelsOpen)) {
         this.requestUpdates();
      } else if (!this.wasReady && onaTrackChanged) {
         if (!this.active || !this.initialized) {
            this.requestUpdates();
         }
      } else if (!panelsOpen && !onaTrackChanged) {
         if (this.active) {
            this.setActive(false);
            this.sendStop();
         }
      } else if (!this.active) {
         this.setActive(true);
      }

      // Stored for the next call's opening test and for the unknown-id fetch in processQueue.
      this.wasReady = onaTrackChanged;
   }

   /**
    * Logs and counts only real transitions, so repeated calls with the same value do nothing.
    */
   private final void setActive(boolean active) {
      if (this.active != active) {
         this.active = active;
         this.log((new StringBuilder()).append("AUCTION UPDATES: ").append(active).toString());
         if (this.client.logUpdates) {
            this.client.dataLog.increment("TB_ACTIVE:" + this.client.updateCounter.incrementAndGet() + ":" + active);
         }
      }

   }

   public boolean isActive() {
      return this.active;
   }

   public boolean isInitialized() {
      return this.initialized;
   }

   public long getLastSync() {
      return this.lastSync;
   }

   /**
    * Opens the secondary window at once when the item is cached; otherwise remembers the request
    * and fetches the item, and updateData opens the window when its row arrives.
    */
   public void requestItem(long responseTimestamp, boolean force, short shortId) {
      Smiley s = this.getItem(shortId);
      if (s != null) {
         this.pendingRequest = null;
         this.client.openSecondaryWindow(responseTimestamp, force, s);
      } else {
         this.pendingRequest = new TradeBoard.PendingRequest(responseTimestamp, force, shortId);
         ArrayList<Short> missing = new ArrayList();
         missing.add(new Short(shortId));
         this.requestTradeData(missing);
      }

   }

   private static class PendingRequest {
      public long timestamp;
      public boolean force;
      public short shortId;

      public PendingRequest(long timestamp, boolean force, short shortId) {
         this.timestamp = timestamp;
         this.force = force;
         this.shortId = shortId;
      }
   }
}

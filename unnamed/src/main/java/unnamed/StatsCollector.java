/*
 * Accumulates integer counters per module and sends them to the client as STAT_REPORT nodes on a
 * schedule. The constructor registers a ScheduledTask that runs this object every
 * flushIntervalMillis. Each run swaps the live map for an empty one under the object lock, then
 * reports the old snapshot: one node per module, one STAT child per label. Writers take the same
 * lock, so counts added after the swap go into the fresh map.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StatsCollector implements Runnable {

    private final ClientContext client;
    private final String moduleId;
    public volatile Map<String, LinkedHashMap<String, Integer>> counters = new HashMap<String, LinkedHashMap<String, Integer>>();
    /**
     * 10 seconds if AppletUtils.ready is true when this class is initialised, otherwise 60; it
     * never changes afterwards.
     */
    public static final long flushIntervalMillis = TimeUnit.SECONDS.toMillis(AppletUtils.ready ? 10 : 60);

    public StatsCollector(ClientContext client, String moduleId) {
        this.client = client;
        this.moduleId = moduleId;
        client.registerHandler(new ScheduledTask(flushIntervalMillis, this));
    }

    public void run() {
        Map<String, LinkedHashMap<String, Integer>> snapshot = this.counters;
        // An empty map, a disconnected client or a latency of zero or less skips this round; the
        // counters keep growing until a later run can send them.
        if ((snapshot.isEmpty()) || (!this.client.isConnected()) || (this.client.getLatency() <= 0)) {
            return;
        }

        synchronized (this) {
            this.counters = new HashMap<String, LinkedHashMap<String, Integer>>();
        }
        synchronized (snapshot) {
            for (Map.Entry entry : snapshot.entrySet()) {
                ConfigNode screenNode = this.client.getCurrentScreen();
                ConfigNode reportNode = screenNode.createNode("STAT_REPORT");
                reportNode.setString("MODULE_ID", (String) entry.getKey());

                LinkedHashMap counts = (LinkedHashMap) entry.getValue();
                // Labels go out in insertion order, because each module's map is a LinkedHashMap.
                for (Object object : counts.entrySet()) {
                    Map.Entry countEntry = (Map.Entry) object;
                    ConfigNode statNode = reportNode.createNode("STAT");
                    statNode.setString("LABEL", (String) countEntry.getKey());
                    statNode.setInt("COUNT", ((Integer) countEntry.getValue()).intValue());
                    reportNode.add("STAT", statNode);
                }

                reportNode.setBoolean("SHOULD_LOG", false);
                this.client.showScreen(reportNode);
            }

        }
    }

    private LinkedHashMap<String, Integer> counterMapFor(String moduleId) {
        // Both callers hold the object lock. The first use of a module id creates and stores an
        // empty map.
        LinkedHashMap map = (LinkedHashMap) this.counters.get(moduleId);
        if (map == null) {
            map = new LinkedHashMap<String, Integer>();
            this.counters.put(moduleId, map);
        }

        return map;
    }

    public void increment(String counterId) {
        try {
            this.incrementBy(counterId, 1);
        } catch (StatsError ex) {
            // Suppressed
        }
    }

    public void incrementBy(String counterId, int value) {
        try {
            this.addCount(this.moduleId, counterId, value);
        } catch (StatsError ex) {
            // Suppressed
        }
    }

    public void addCount(String moduleId, String counterId, int value) {
        // Locks the collector, so the map cannot be swapped while a count is being added.
        synchronized (this) {
            LinkedHashMap map = this.counterMapFor(moduleId);
            Integer counter = (Integer) map.get(counterId);
            // The first add stores the value itself: incrementBy("x", 3) on an empty map stores 3,
            // and a later increment makes it 4.
            map.put(counterId, counter == null ? value : (counter.intValue() + value));
        }
    }

    public void setModuleValue(String key, int value) {
        try {
            this.setValue(this.moduleId, key, value);
        } catch (StatsError ex) {
            // Suppressed
        }
    }

    public void setValue(String moduleId, String key, int value) {
        synchronized (this) {
            // Overwrites instead of adding: setting 5 after a count of 4 leaves 5.
            this.counterMapFor(moduleId).put(key, value);
        }
    }
}

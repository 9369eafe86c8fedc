/*
 * Collects key-value statistics in a static list and sends them to the host as one APPSTATS node.
 * A record call schedules a FlushTask on the host's scheduler after a 20-second delay unless one
 * is already pending. Later records only append. The task, holding the list's lock, sends the
 * whole batch and clears it on success; otherwise it schedules itself again after the same delay.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StatsRegistry {

    private static final List pendingStats = new ArrayList();
    private static AppContext2 host = null;
    private static long flushDelayMillis = TimeUnit.SECONDS.toMillis(20);
    public static boolean flushScheduled = false;

    public static void setHost(AppContext2 clientContext) {
        host = clientContext;
    }

    public static void record(String key, String value) {
        List stats = pendingStats;
        synchronized (stats) {
            // Stats recorded before setHost are kept, but no flush is scheduled until a record
            // arrives after a host is set; the flag stops a second timer while one is pending.
            if ((!flushScheduled) && (host != null)) {
                flushScheduled = true;
                host.scheduler.schedule(new DelayedTask(flushDelayMillis, new FlushTask()));
            }

            pendingStats.add(new StatEntry(key, value));
        }
    }

    private static boolean sendStats(List stats) {
        // An empty list sends nothing and reports failure, so FlushTask reschedules instead of
        // clearing.
        if (!stats.isEmpty()) {
            ConfigNode node = host.config.createNode("APPSTATS");
            ConfigNode mapNode = node.createNode("STRING_MAP");
            node.setChild("STRING_MAP", mapNode);

            Iterator it = stats.iterator();
            while (it.hasNext()) {
                StatEntry nextStat = (StatEntry) it.next();

                // Each stat becomes its own entry, so a key recorded twice is sent twice, in
                // recording order.
                ConfigNode config = mapNode.createNode("STRING_MAP_ENTRY");
                config.setString("STRING_KEY", nextStat.key);
                config.setString("STRING_VALUE", nextStat.value);
                mapNode.add("STRING_MAP_ENTRY", config);// use multiple entries.
            }

            return host.showScreen(node);
        }

        return false;
    }

    /**
     * StatistikEintrag
     */
    private static class StatEntry {
        public final String key;
        public final String value;

        public StatEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    private static class FlushTask implements Runnable {

        public void run() {
            List stats = StatsRegistry.getPendingStats();
            // The same lock as record, so no stat can slip in between sending the batch and
            // clearing it.
            synchronized (stats) {
                if ((StatsRegistry.getHost() == null) || (!StatsRegistry.getHost().isConnected())
                        || (StatsRegistry.getHost().getLatency() <= 0) || (!submit(StatsRegistry.getPendingStats()))) {
                    StatsRegistry.getHost().scheduler.schedule(new DelayedTask(StatsRegistry.getFlushDelayMillis(), new FlushTask()));
                } else {
                    // Resetting the flag lets the next record schedule a new flush.
                    StatsRegistry.getPendingStats().clear();
                    StatsRegistry.flushScheduled = false;
                }
            }
        }
    }

    public static List getPendingStats() {
        return pendingStats;
    }

    public static AppContext2 getHost() {
        return host;
    }

    public static boolean submit(List stats) {
        return sendStats(stats);
    }

    public static long getFlushDelayMillis() {
        return flushDelayMillis;
    }
}

/*
 * Decides whether a titled request may go ahead from a bounded history of recent titles. allow
 * normalises the title, then checkAndRecord picks a 30- or 15-second window and refuses a
 * non-forced title already seen at least twice within it. The unthrottled setting or
 * AppletUtils.ready makes allow return true, though the check and recording still run.
 */
package unnamed;

import java.util.Vector;

public class RequestThrottle {
    private Vector<NamedTimestamp> records = new Vector<>();
    private long lastRequestTime = -1;
    private final AppContext2 settings;

    // static config:
    private static int maxRecords;
    private static long longWindowMillis;
    private static long shortWindowMillis;
    private static int minIntervalMillis;

    static {
        try {
            maxRecords = 10;
            longWindowMillis = 30 * 1000;
            shortWindowMillis = 15 * 1000;
            minIntervalMillis = 1 * 1000;
        } catch (ResourceException4 e) {
        }
    }

    public RequestThrottle(AppContext2 settings) {
        this.settings = settings;
    }

    public boolean allow(String title, boolean forceUpdate, boolean needsSync) {
        try {
            boolean kd = settings.unthrottled;
            if (AppletUtils.ready) {
                kd = true;
            }
            // Titles differing only in case or outer whitespace count as one; an empty title is
            // refused without being recorded.
            title = title.trim().toLowerCase();
            title = TextLabel2.replaceAll(title, "  ", " ");
            if (title.length() == 0)
                return false;
            boolean allow = checkAndRecord(title, forceUpdate, needsSync);
            return kd || allow;
        } catch (ResourceException4 e) {
            return false;
        }
    }

    // a repeated title is checked against the longer window
    private final boolean checkAndRecord(String title, boolean forceUpdate, boolean needsSync) {
        // Example: "news" at now-20s and now-5s, newest record "news": the 30-second window counts
        // two, so a non-forced repeat is refused; with another title newest, the 15-second window
        // counts one and it passes.
        long window = isLastRequest(title) ? longWindowMillis : shortWindowMillis;
        boolean recent = countRecent(title, 2, window);
        // Same as forceUpdate || !recent.
        boolean allow = !(!forceUpdate && recent);
        if (allow) {
            recordRequest(title, forceUpdate, needsSync);
            return true;
        }
        return false;
    }

    private final boolean countRecent(String title, int recentRequests, long window) {
        long now = System.currentTimeMillis();
        int count = 0;
        long lastRequest = 0;
        for (NamedTimestamp ns : records) {
            if (!ns.getName().equalsIgnoreCase(title))
                continue;
            if (now - ns.getTime() < window) {
                count++;
                lastRequest = Math.max(lastRequest, ns.getTime());
            }
        }
        return count >= recentRequests && now - lastRequest < window;
    }

    private final boolean isLastRequest(String title) {
        if (records.size() > 0) {
            NamedTimestamp nse = records.get(records.size() - 1);
            if (nse.getName().equalsIgnoreCase(title))
                return true;
        }
        return false;
    }

    public void recordRequest(String title, boolean forceUpdate, boolean needsSync) {
        // Forced requests leave no record, so they never count toward later throttling.
        if (forceUpdate)
            return;

        // At most ten records are kept; the oldest goes first.
        if (records.size() >= maxRecords)
            records.removeElementAt(0);
        records.add(new NamedTimestamp(settings.normalize(title)));
        lastRequestTime = System.currentTimeMillis();
    }

    public void reset() {
        try {
            lastRequestTime = -1;
            records.clear();
        } catch (ResourceException4 e) {
        }
    }

    /**
     * Example: expirationTime = now - 1500 gives true; zero or negative never expires.
     */
    public static boolean isExpired(long expirationTime) {
        long now = System.currentTimeMillis();
        return expirationTime > 0 && now - expirationTime > minIntervalMillis;
    }
}

/*
 * Caches sidebar data that arrives from a ClientContext: the tab list, an entry array and a title
 * per tab, and one shared TimedLabel per "category:label" key. getTabs and getSectionEntries
 * return cached data, or send a REQUEST_SB_TABS or REQUEST_SB_TAB node through
 * connection.showScreen. Those requests are limited to one per key per second. applySettings and
 * registerEntries fill the caches and tell every TipListener. setCurrentSection wipes the tab
 * caches and flags and then asks for tabs again.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

public class SidebarManager {

    /**
     * Returned by getEntry for unknown keys. It is set in the static block, and it stays null if
     * building it throws RenderErrorB.
     */
    public static final TimedLabel DEFAULT_ENTRY;
    /**
     * Keys for which isFree answers true; the constructor adds one.
     */
    private final Set<String> freeKeys;
    private Map<String, String> labelOverrides;
    public static final String FAVS_KEY = "Favs";
    public static final String PRES_KEY = "Pres";
    public static final String FEATURES_KEY = "Features";
    public static final String SEC_KEY = "sec";
    @Deprecated
    public static final String SECTION_KEY = "section";
    private static final long THROTTLE_MS = 1000L;
    /**
     * Last allowed send time per request key, read and written only by allowRequest; the tab-list
     * request uses the null key.
     */
    private Map<String, AtomicLong> lastRequestTimes;
    private List<String> tabs;
    /**
     * Holds the exact array passed to registerEntries for each tab key, and getSectionEntries
     * hands out that same array.
     */
    private final Map<String, TimedLabel[]> tabEntries;
    private final Map<String, String> sectionTitles;
    /**
     * Keyed by "category:label"; registerEntries reuses these objects, so an entry found in
     * several tabs is one shared instance.
     */
    private final Map<String, TimedLabel> entries;
    private final Set<TipListener> listeners;
    private ClientContext connection;
    private String currentSection;
    private boolean loaded;
    private boolean compact;
    private boolean expanded;
    private boolean dirty;
    private boolean visible;
    private boolean ready;
    private byte mode;
    private boolean pending;
    private StatsCollector smileyBox;

    /**
     * Runs only when the section really changes. resetFlags must null tabs before getTabs runs, or
     * getTabs would return the old list instead of sending a new tabs request.
     */
    public void setCurrentSection(String s) {
        if (currentSection == null || !currentSection.equals(s)) {
            currentSection = s;
            clearAll();
            resetFlags();
            notifyRefresh();
            getTabs();
        }
    }

    /**
     * Leaves dirty, currentSection and the entries map untouched.
     */
    private final void resetFlags() {
        loaded = false;
        compact = false;
        expanded = false;
        visible = true;
        ready = true;
        mode = 0;
        pending = false;
        tabs = null;
    }

    /**
     * The key must be the full "category:label" form used by registerEntries.
     */
    public TimedLabel getEntry(String key) {
        try {
            TimedLabel entry = entries.get(key);
            return entry != null ? entry : DEFAULT_ENTRY;
        } catch (RenderErrorB ignored) {
            return null;
        }
    }

    public void addListener(TipListener l) {
        try {
            listeners.add(l);
        } catch (RenderErrorB ignored) {
        }
    }

    public void removeListener(TipListener l) {
        try {
            listeners.remove(l);
        } catch (RenderErrorB ignored) {
        }
    }

    public void notifyValueChanged(String key, String value) {
        Iterator<TipListener> iter = listeners.iterator();
        while (iter.hasNext()) {
            iter.next().notifyPair(key, value);
        }
    }

    /**
     * Matches on the bare label, so entries with that label in every category change together.
     * Listeners are told even when no entry matched.
     */
    public void setEntryFlag(String key, boolean flag) {
        Iterator<TimedLabel> iter = entries.values().iterator();
        while (iter.hasNext()) {
            TimedLabel entry = iter.next();
            if (key.equals(entry.label)) {
                entry.enabled = flag;
            }
        }
        Iterator<TipListener> listenerIter = listeners.iterator();
        while (listenerIter.hasNext()) {
            listenerIter.next().notifyFlag(key, flag);
        }
    }

    /**
     * Stores the caller's list itself; loaded stays true until resetFlags clears it.
     */
    public void applySettings(List<String> tabs, boolean compact, boolean expanded, byte mode, boolean visible, boolean ready) {
        this.tabs = tabs;
        this.compact = compact;
        this.expanded = expanded;
        this.mode = mode;
        this.visible = visible;
        this.ready = ready;
        loaded = true;
        notifyRefresh();
    }

    private final void notifyRefresh() {
        try {
            Iterator<TipListener> iter = listeners.iterator();
            while (iter.hasNext())
                iter.next().notifyClosed();
        } catch (RenderErrorB ignored) {
        }
    }

    /**
     * Example: entries [sec(category "A"), x, y] stores x and y under "A:x" and "A:y" with
     * sourceText "A". Entries before any marker use "?". Marker entries stay in the array kept for
     * the tab.
     */
    public void registerEntries(final String key, TimedLabel entries[], String title) {
        String currentCategory = "?";
        for (int i = 0; i < entries.length; i++) {
            TimedLabel entry = entries[i];
            // section markers only switch the category of the following entries
            if ("sec".equals(entry.label) || "section".equals(entry.label)) {
                currentCategory = entry.category;
                continue;
            }
            // Only the first captioned entry triggers a refresh; pending then stays true until
            // resetFlags.
            if (!pending && entry.caption != null) {
                pending = true;
                notifyRefresh();
            }
            entry.sourceText = currentCategory;
            String fullKey = (new StringBuilder(String.valueOf(currentCategory))).append(":").append(entry.label).toString();
            TimedLabel existing = this.entries.get(fullKey);
            // Updates the shared instance in place and puts it into the array slot, so tab arrays
            // never hold a second copy.
            if (existing != null) {
                existing.copyFrom(entry);
                entries[i] = existing;
            } else {
                this.entries.put(fullKey, entry);
            }
        }

        tabEntries.put(key, entries);
        sectionTitles.put(key, title);
        // Listeners hear about the new tab through AppletUtils.runOnEdt, after both maps are
        // updated.
        AppletUtils.runOnEdt(new Runnable() {

            public void run() {
                try {
                    Iterator<TipListener> iter = listeners.iterator();
                    while (iter.hasNext())
                        iter.next().notifyText(key);
                } catch (RenderErrorB ignored) {
                }
            }

        });
    }

    /**
     * Not throttled, so each call sends a node.
     */
    public void requestDetail(String replacement) {
        StringBuilder requestBuilder = new StringBuilder();
        requestBuilder.append("Sending REQUEST_SB_DETAIL for ").append(replacement);
        AppContext2.log(requestBuilder.toString());

        ConfigNode requestNode = connection.getCurrentScreen().createNode("REQUEST_SB_DETAIL");
        requestNode.put("REPLACEMENT", replacement);
        connection.showScreen(requestNode);
    }

    /**
     * While tabs is null, the first call sends the request and returns an empty list, and calls
     * within the next second return an empty list without sending. After applySettings, the stored
     * list is returned.
     */
    public List<String> getTabs() {
        if (tabs == null && allowRequest(null)) {
            StringBuilder requestBuilder = new StringBuilder();
            requestBuilder.append("Sending REQUEST_SB_TABS");
            AppContext2.log(requestBuilder.toString());

            ConfigNode requestNode = connection.getCurrentScreen().createNode("REQUEST_SB_TABS");
            requestNode.put("TAB_NAME", (String) null);
            connection.showScreen(requestNode);
            return new ArrayList<>();
        }
        return tabs != null ? tabs : new ArrayList<>();
    }

    /**
     * Combines entries like List.hashCode, folding each 64-bit hash by XOR of its halves: for
     * hashes h1 and h2 the result is 31*(31+f(h1))+f(h2). A null array gives 0 and an empty one
     * gives 1.
     */
    public long hashOf(TimedLabel entries[], boolean flag) {
        if (entries == null) {
            return 0L;
        }
        long c = 1L;
        for (TimedLabel entry : entries) {
            long hashBig = entry.computeHash(flag);
            c = 31L * c + (int) (hashBig ^ (hashBig >>> 32));
        }
        return c;
    }

    /**
     * Gives null until registerEntries has stored an array for this key; meanwhile a request goes
     * out at most once per second per key.
     */
    public TimedLabel[] getSectionEntries(String key) {
        TimedLabel entries[] = tabEntries.get(key);
        if (entries == null && allowRequest(key)) {
            StringBuilder requestBuilder = new StringBuilder();
            requestBuilder.append("Sending REQUEST_SB_TAB ").append(key);
            AppContext2.log(requestBuilder.toString());

            ConfigNode requestNode = connection.getCurrentScreen().createNode("REQUEST_SB_TAB");
            requestNode.put("TAB_NAME", key);
            connection.showScreen(requestNode);
        }
        return entries;
    }

    public String getTitle(String key) {
        try {
            return sectionTitles.get(key);
        } catch (RenderErrorB ignored) {
            return null;
        }
    }

    /**
     * Allowed when there is no earlier time or more than 1000 ms have passed. With last=5000, a
     * call at 6000 is refused and one at 6001 is allowed. Only allowed calls record a time, so
     * refused calls don't push the window out.
     */
    private final boolean allowRequest(String replacement) {
        try {
            AtomicLong last = lastRequestTimes.get(replacement);
            boolean allowed = last == null || last.longValue() + THROTTLE_MS < System.currentTimeMillis();
            if (allowed) {
                lastRequestTimes.put(replacement, new AtomicLong(System.currentTimeMillis()));
            }
            return allowed;
        } catch (RenderErrorB ignored) {
            return false;
        }
    }

    public void clearAll() {
        try {
            clearSection(null);
        } catch (RenderErrorB ignored) {
        }
    }

    /**
     * A null key clears every tab and sends listeners notifyText(null). The entries map and the
     * tab list are kept.
     */
    public void clearSection(String key) {
        try {
            if (key == null) {
                sectionTitles.clear();
                tabEntries.clear();
            } else {
                sectionTitles.remove(key);
                tabEntries.remove(key);
            }
            Iterator<TipListener> iter = listeners.iterator();
            do {
                if (!iter.hasNext()) {
                    break;
                }
                TipListener l = iter.next();
                l.notifyText(key);
            } while (true);
        } catch (RenderErrorB ignored) {
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isCompact() {
        return compact;
    }

    public byte getMode() {
        return mode;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void reorderFavorites(List<TimedLabel> session, String replacement) {
        StringBuilder requestBuilder = new StringBuilder();
        requestBuilder.append("Sending REORDER_FAVORITES ").append(session).append("  to  ").append(replacement);
        AppContext2.log(requestBuilder.toString());

        ConfigNode requestNode = connection.getCurrentScreen().createNode("REORDER_FAVORITES");
        // The loop's update clause adds one REPLACEMENT value per label, in list order, before the
        // target is set.
        for (Iterator<TimedLabel> iter = session.iterator(); iter.hasNext(); requestNode.add("REPLACEMENT", iter.next().label)) ;
        requestNode.put("TARGET_REPLACEMENT", replacement);
        connection.showScreen(requestNode);
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isFree(String key) {
        try {
            return freeKeys.contains(key);
        } catch (RenderErrorB ignored) {
            return false;
        }
    }

    /**
     * Does nothing when no StatsCollector exists.
     */
    public void refreshSmileys(String replacement) {
        if (smileyBox != null) {
            smileyBox.increment(replacement);
        }
    }

    public void refreshAll() {
        notifyRefresh();
    }

    public void setLabelOverride(String key, String label) {
        try {
            labelOverrides.put(key, label);
        } catch (RenderErrorB ignored) {
        }
    }

    /**
     * Falls back to the key itself when no override is set.
     */
    public String getLabel(String key) {
        String label = labelOverrides.get(key);
        return label == null ? key : label;
    }

    /**
     * Access to listeners registry for inner-class delegation contexts.
     */
    public static Set listenersOf(SidebarManager mgr) {
        // This is the manager's own CopyOnWriteArraySet, so changes made through it reach every
        // notify loop here.
        return mgr.listeners;
    }

    static {
        TimedLabel defaultEntry = null;
        try {
            // Any RenderErrorB leaves DEFAULT_ENTRY null.
            defaultEntry = new TimedLabel("FEHLER", "", "trans_1x1...label_FEHLER.gif", (byte) 0, false);
        } catch (RenderErrorB ignored) {
        }
        DEFAULT_ENTRY = defaultEntry;
    }

    /**
     * currentSection starts as the session token, so setCurrentSection with that same value does
     * nothing. tabs starts null, so the first getTabs sends a request.
     */
    public SidebarManager(ClientContext connection) {
        freeKeys = new HashSet<>();
        freeKeys.add("Gratis");
        labelOverrides = new CopyOnWriteMap<>();
        lastRequestTimes = new HashMap<>();
        tabs = null;
        tabEntries = Collections.synchronizedMap(new HashMap<>());
        sectionTitles = Collections.synchronizedMap(new HashMap<>());
        entries = Collections.synchronizedMap(new HashMap<>());
        listeners = new CopyOnWriteArraySet<>();
        // defaults
        loaded = false;
        compact = false;
        expanded = false;
        dirty = false;
        visible = true;
        ready = true;
        mode = 0;
        pending = false;
        // init
        this.connection = connection;
        currentSection = connection.getSessionToken();
        smileyBox = new StatsCollector(connection, "smileyBox");
    }
}

/*
 * Holds display data for a chat entry that stands for either one nick or a group of nicks: a
 * lowercase sorted key, a label, profile fields, two counters, titles and an online flag. The
 * constructors fix the nick set, key and label once. Single-nick entries ask the AppContext
 * preferences to format image references, while groups use a fixed group image path. Counters,
 * titles and status flags are volatile so writes from other threads are seen, and maxCount and
 * toString read the two counters together, toString labelling the result unread.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class PanelMeta
{
    private static final String GROUP_IMAGE_PATH = "p-cockpit/p-cockpit_group.png";
    public final String nick;
    public final Set<String> nicks;
    public final String key;
    public String label;
    public int age;
    public String gender;
    public boolean flagged;
    public boolean hidden;
    public short rank;
    private volatile int primaryCount;
    private volatile int secondaryCount;
    public volatile boolean dirty;
    private volatile String title;
    private volatile String subtitle;
    public volatile Boolean online;
    public volatile boolean loaded;
    public volatile boolean pending;
    public volatile long timestamp;
    private AppContext context;
    public boolean selected = false;
    public Object userData = null;

    public PanelMeta(String nick, AppContext context)
    {
        this(new HashSet<String>(Arrays.asList(nick)), context);
    }

    public PanelMeta(Set<String> nicks, AppContext context)
    {
        this.context = context;
        // Copying through a TreeSet drops duplicates and sorts by natural String order; the
        // LinkedHashSet then keeps that sorted order for iteration.
        this.nicks = new LinkedHashSet<String>(new TreeSet<String>(nicks));
        // The key is built from the caller's set: {"Bob","alice"} sorts to Bob,alice (capitals
        // sort first) and lowercases to "bob,alice", so the key does not depend on input order or
        // case.
        key = joinSorted(nicks);
        String args = "border_2.bordercol_0,0,0.hbordercol_128,128,128.quadcut_50.h_50";
        // Exactly one nick gives a personal entry; zero or several nicks take the group branch and
        // leave nick null.
        if (nicks.size() == 1) {
            nick = nicks.iterator().next();
            label = "°>" + context.getPreferences().formatKey(ImageKind.UNKNOWN, ImageShape.MEDIUM, args) + "<°";
        }
        else {
            nick = null;
            label = "°>" + GROUP_IMAGE_PATH + "#..." + args + ".img<°";
        }
    }

    public boolean hasMultipleNicks()
    {
        return nicks.size() > 1;
    }

    public void incrementPrimary()
    {
        try {
            primaryCount += 1;
        }
        catch (SafeCallException2 e) {
        }
    }

    public void incrementSecondary()
    {
        try {
            secondaryCount += 1;
        }
        catch (SafeCallException2 e) {
        }
    }

    /**
     * Returns the larger of the two counters, with ties giving primaryCount; counts of 3 and 5
     * give 5.
     */
    public int maxCount()
    {
        try {
            if (secondaryCount > primaryCount)
                return secondaryCount;
            return primaryCount;
        }
        catch (SafeCallException2 e) {
            return 0;
        }
    }

    public void resetCounts()
    {
        try {
            primaryCount = 0;
            secondaryCount = 0;
        }
        catch (SafeCallException2 e) {
        }
    }

    public static String joinNicks(String ...args)
    {
        try {
            return joinSorted(Arrays.asList(args));
        }
        catch (SafeCallException2 e) {
        }
        return null;
    }

    /**
     * Each call sorts a fresh copy, so the same nicks give the same key in any order; lowercasing
     * follows German locale rules.
     */
    public static String joinSorted(Collection<String> nicks)
    {
        try {
            return TextUtils.join(",", new TreeSet<String>(nicks)).toLowerCase(Locale.GERMAN);
        }
        catch (SafeCallException2 e) {
        }
        return null;
    }

    public void setTitles(String title, String subtitle)
    {
        try {
            this.title = title;
            this.subtitle = subtitle;
        }
        catch (SafeCallException2 e) {
        }
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public boolean isOnline()
    {
        // Groups always count as online; a single nick is online only when online is TRUE, with
        // null read as false.
        return hasMultipleNicks() ? true : online != null ? online : false;
    }

    @Override
    public String toString()
    {
        return String.format("PPanelMeta [nicks=%s, age=%s, gender=%s, online=%s, unread=%s]", new Object[] {nicks, age, gender, online, maxCount()});
    }

    public String getDefaultImageUrl(String args)
    {
        try {
            return getImageUrl(ImageShape.MEDIUM, args);
        }
        catch (SafeCallException2 e) {
        }
        return null;
    }

    /**
     * For groups the shape is ignored and the result is the group path, plus "#..." args ".img"
     * when args is non-null; single nicks get whatever the preferences format from nick, shape and
     * args.
     */
    public String getImageUrl(ImageShape shape, String args)
    {
        String page = GROUP_IMAGE_PATH;
        if (hasMultipleNicks()) {
            if (args != null)
                page = new StringBuilder().append(page).append("#...").append(args).append(".img").toString();
            return page;
        }
        AppContext appContext = context;
        TextResolver tr = appContext.getPreferences();
        page = tr.format(nick, shape, args);
        return page;
    }

    /**
     * Returns null for groups, since nick is null there, and also when encoding throws.
     */
    public String getUrlEncodedNick()
    {
        try {
            return nick == null ? null : URLEncoder.encode(nick, "utf8");
        }
        catch (Exception e) {
            return null;
        }
    }
}

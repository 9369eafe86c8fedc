/*
 * Holds the client-side state of one panel, identified by key, and refreshes it from ConfigNode
 * trees passed to update. Each section (tabs, header, left column, one center column per tab,
 * right column) carries a hash. update rereads a section only when its received hash differs from
 * the stored one, and returns whether anything tracked for redraw changed. The background image,
 * alpha, animation, headline and theme, the rotation flag and the send permission are reapplied on
 * every valid call. update and the hash and section getters are synchronized on the instance; the
 * remaining accessors are not.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ConfigPanel
{
    /**
     * All section hashes start at 0, so the first update loads every section whose received hash
     * is nonzero. A section whose hash arrives as 0 stays null until its hash changes.
     */
    public ConfigPanel(String key)
    {
        this.key = key;
        tabsHash = 0;
        headerHash = 0;
        leftColumnHash = 0;
        centerHashes = new Hashtable();
        rightColumnHash = 0;
        centerColumns = new Hashtable();
        tabIds = new ArrayList();
        intValues = new Hashtable();
        parentTabs = new Hashtable();
        editCommands = new Hashtable();
        header = null;
        leftColumn = null;
        rightColumn = null;
    }

    // Applies the received panel configuration; returns true if anything shown has changed.
    public synchronized boolean update(ConfigNode configNode)
    {
        boolean changed = false;
        ConfigNode hashcodes = configNode.getChild("W2_HASHCODES");
        // When VALID is false, nothing is applied at all, including the send and rotation flags,
        // and the call reports no change.
        if (!hashcodes.getBoolean("VALID"))
            return false;
        ConfigNode w2Content = configNode.getChild("W2_CONTENT");
        int newTabsHash = hashcodes.getInt("HASH_W2_TABS");
        int newHeaderHash = hashcodes.getInt("HASH_W2_HEADER");
        int newLeftColumnHash = hashcodes.getInt("HASH_W2_LEFTCOLUMN");
        int newCenterHash = hashcodes.getInt("HASH_W2_CENTERCOLUMN");
        int newRightColumnHash = hashcodes.getInt("HASH_W2_RIGHTCOLUMN");
        ConfigNode w2SelectedCenterTab = w2Content.getChild("W2_SELECTED_CENTER_TAB");
        String selectedCenterTabId = w2SelectedCenterTab.getString("STRING_ID");
        // A missing flag counts as true. The field itself starts false, so the first valid update
        // with the default already reports a change.
        boolean newCanSendMessage = w2Content.getBooleanOrDefault("W2_CAN_SEND_MESSAGE", true);
        if (canSendMessage != newCanSendMessage)
            changed = true;
        canSendMessage = newCanSendMessage;

        boolean thisRotated = w2Content.getBooleanOrDefault("W2_ROTATED", false);
        changed = changed || rotated != thisRotated;
        rotated = thisRotated;
        Vector bgImageNodes = null;
        // Any exception while reading the background nodes is handled as if no background had been
        // sent.
        try {
            bgImageNodes = w2Content.getChildren("W2_SELECTED_BG");
        } catch (Exception _ex) {
            bgImageNodes = null;
        }
        // Exactly one background node is required. With zero or several, the image, animation and
        // headline are cleared, while alpha and theme keep their previous values.
        if (bgImageNodes != null && bgImageNodes.size() == 1) {
            ConfigNode bgImage = (ConfigNode) bgImageNodes.elementAt(0);
            setAlpha(parseShowMode(bgImage));
            setImage(bgImage.getString("IMAGE"));
            Vector mapEntries = bgImage.getChildren("STRING_MAP_ENTRY");
            String bgTheme = null;
            // These are reset before the scan so that a key absent from this message clears the
            // value from an earlier one.
            animation = null;
            headline = null;
            if (!mapEntries.isEmpty()) {
                Enumeration entries = mapEntries.elements();
                // Entries with a null key or value are skipped and unknown keys are ignored. If a
                // key repeats, the last occurrence wins.
                do {
                    if (!entries.hasMoreElements())
                        break;
                    ConfigNode entry = (ConfigNode) entries.nextElement();
                    String paramKey = entry.getString("STRING_KEY");
                    String paramValue = entry.getString("STRING_VALUE");
                    if (paramKey != null && paramValue != null)
                        if (paramKey.equals("animation"))
                            animation = paramValue;
                        else if (paramKey.equals("theme"))
                            bgTheme = paramValue;
                        else if (paramKey.equals("headline"))
                            headline = paramValue;
                } while (true);
            }
            // Of the background values, only a theme change feeds into the result. A background
            // without a theme entry passes null, which clears any stored theme and reports a
            // change.
            changed |= updateTheme(bgTheme);
        } else {
            setImage(null);
            animation = null;
            headline = null;
        }
        // tabIds and editCommands are rebuilt from scratch. parentTabs is not cleared, so it is
        // only overwritten or removed for tab ids present in the new list.
        if (tabsHash != newTabsHash) {
            tabIds.clear();
            editCommands.clear();
            Vector tabs = w2Content.getChild("W2_TABS").getChildren("W2_TAB");
            for (Enumeration enumeration = tabs.elements(); enumeration.hasMoreElements();) {
                ConfigNode w2Tab = (ConfigNode) enumeration.nextElement();
                String tabId = w2Tab.getString("STRING_ID");
                tabIds.add(tabId);
                ConfigNode parentTabIdNode = w2Tab.getChild("W2_PARENTTAB_ID");
                String parentTabId = parentTabIdNode.getString("STRING_ID");
                String tabEditCommand = w2Tab.getString("W2_EDIT_COMMAND");
                if (parentTabId == null)
                    parentTabs.remove(tabId);
                else
                    parentTabs.put(tabId, parentTabId);
                // A blank or whitespace-only command removes any stored command for the tab.
                if (tabEditCommand == null || tabEditCommand.trim().length() < 1)
                    editCommands.remove(tabId);
                else
                    editCommands.put(tabId, tabEditCommand);
            }
            tabsHash = newTabsHash;
            changed = true;
        }
        // The first TEXTPANELTEXT is used. If the list is empty, the old hash is kept, so a later
        // update with the same new hash tries again.
        if (headerHash != newHeaderHash && w2Content.getChild("W2_HEADER").getChildren("TEXTPANELTEXT").size() > 0) {
            Vector headerTexts = w2Content.getChild("W2_HEADER").getChildren("TEXTPANELTEXT");
            ConfigNode headerText = (ConfigNode) headerTexts.get(0);
            header = TextStyle.fromConfig(headerText);
            headerHash = newHeaderHash;
            changed = true;
        }
        if (leftColumnHash != newLeftColumnHash && w2Content.getChild("W2_LEFT_COLUMN").getChildren("TEXTPANELTEXT").size() > 0) {
            Vector leftColumnTexts = w2Content.getChild("W2_LEFT_COLUMN").getChildren("TEXTPANELTEXT");
            ConfigNode leftColumnText = (ConfigNode) leftColumnTexts.get(0);
            leftColumn = TextStyle.fromConfig(leftColumnText);
            leftColumnHash = newLeftColumnHash;
            changed = true;
        }
        // The hash is compared per selected tab. For example, if tab a has stored 7 and 9 arrives,
        // only a's column is reloaded; other tabs keep their cached columns. A tab never loaded
        // reads as 0.
        if (selectedCenterTabId != null && getCenterHash(selectedCenterTabId) != newCenterHash && w2Content.getChild("W2_CENTER_COLUMN").getChildren("TEXTPANELTEXT").size() > 0) {
            Vector centerColumnTexts = w2Content.getChild("W2_CENTER_COLUMN").getChildren("TEXTPANELTEXT");
            ConfigNode centerColumnText = (ConfigNode) centerColumnTexts.get(0);
            centerColumns.put(selectedCenterTabId, TextStyle.fromConfig(centerColumnText));
            centerHashes.put(selectedCenterTabId, new Integer(newCenterHash));
            changed = true;
        }
        // Same rule as the header: reloads only on a hash change with at least one text present,
        // otherwise keeps the old hash.
        if (rightColumnHash != newRightColumnHash && w2Content.getChild("W2_RIGHT_COLUMN").getChildren("TEXTPANELTEXT").size() > 0) {
            Vector rightColumnTexts = w2Content.getChild("W2_RIGHT_COLUMN").getChildren("TEXTPANELTEXT");
            ConfigNode rightColumnText = (ConfigNode) rightColumnTexts.get(0);
            rightColumn = TextStyle.fromConfig(rightColumnText);
            rightColumnHash = newRightColumnHash;
            changed = true;
        }
        return changed;
    }

    // Maps the SHOW_PARAMETER of a background image to its display mode.
    private final int parseShowMode(ConfigNode image)
    {
        // The checks run in order FULL, STRETCHED, TILED. FULL gives 4 and TILED gives 1;
        // STRETCHED, any other value or a ConfigException gives 0. update stores the result as
        // alpha.
        int showMode = 0;
        try {
            byte mode = image.getByte("SHOW_PARAMETER");
            if (ConfigMatcher.matchesConfig(mode, image, "SHOW_PARAMETER", "FULL"))
                return 4;
            if (ConfigMatcher.matchesConfig(mode, image, "SHOW_PARAMETER", "STRETCHED"))
                return 0;
            if (ConfigMatcher.matchesConfig(mode, image, "SHOW_PARAMETER", "TILED"))
                return 1;
        } catch (ConfigException ex) {
            return showMode;
        }
        return showMode;
    }

    public void putInt(String key, int value)
    {
        // A null key is ignored rather than passed to the Hashtable, which does not accept null
        // keys.
        if (key != null)
            intValues.put(key, value);
    }

    public synchronized int getTabsHash()
    {
        return tabsHash;
    }

    public synchronized int getHeaderHash()
    {
        return headerHash;
    }

    public synchronized int getLeftColumnHash()
    {
        return leftColumnHash;
    }

    public synchronized int getCenterHash(String tabId)
    {
        // A null or unknown tab yields 0, which update treats the same as a stored hash of 0.
        if (tabId == null)
            return 0;
        Integer h = (Integer) centerHashes.get(tabId);
        if (h == null)
            return 0;
        else
            return h.intValue();
    }

    public synchronized int getRightColumnHash()
    {
        return rightColumnHash;
    }

    /**
     * Returns the internal list itself, so callers see update clearing and refilling it.
     */
    public synchronized List getTabIds()
    {
        return tabIds;
    }

    public synchronized String getEditCommand(String id)
    {
        try {
            // Returns null for a tab that has no command, including one whose command arrived
            // blank.
            Object o = editCommands.get(id);
            return o != null ? o.toString() : null;
        } catch (ConfigException _ex) {
            return null;
        }
    }

    public synchronized TextStyle getHeader()
    {
        return header;
    }

    public synchronized TextStyle getLeftColumn()
    {
        return leftColumn;
    }

    public synchronized TextStyle getCenterColumn(String tabId)
    {
        try {
            return (TextStyle) centerColumns.get(tabId);
        } catch (ConfigException _ex) {
            return null;
        }
    }

    public synchronized TextStyle getRightColumn()
    {
        return rightColumn;
    }

    public boolean hasParentTab(String tabId)
    {
        try {
            return getParentTab(tabId) != null;
        } catch (ConfigException _ex) {
            return false;
        }
    }

    public String getParentTab(String tabId)
    {
        // Holds the parent id from the most recent tab list that named this tab, or null.
        Object o = parentTabs.get(tabId);
        return o != null ? o.toString() : null;
    }

    public int getInt(String key)
    {
        try {
            // A missing key yields 0, the same result as a stored 0.
            Integer i = (Integer) intValues.get(key);
            if (i != null)
                return i.intValue();
        } catch (ConfigException _ex) {
            return 0;
        }
        return 0;
    }

    public void setImage(String image)
    {
        try {
            this.image = image;
            return;
        } catch (ConfigException _ex) {
            return;
        }
    }

    public String getImage()
    {
        return image;
    }

    public void setAlpha(int alpha)
    {
        try {
            this.alpha = alpha;
            return;
        } catch (ConfigException _ex) {
            return;
        }
    }

    public int getAlpha()
    {
        return alpha;
    }

    public String getAnimation()
    {
        return animation;
    }

    public String getHeadline()
    {
        return headline;
    }

    public boolean getCanSendMessage()
    {
        return canSendMessage;
    }

    public boolean getRotated()
    {
        return rotated;
    }

    private final boolean updateTheme(String theme)
    {
        try {
            // Null is compared as a value. For example, null to x returns true, x to x returns
            // false, and x to null returns true.
            if (this.theme == null) {
                if (theme == null)
                    return false;
            } else if (this.theme.equals(theme))
                return false;
            this.theme = theme;
            return true;
        } catch (ConfigException _ex) {
            return false;
        }
    }

    public String getTheme()
    {
        return theme;
    }

    public void setValues(String values[])
    {
        try {
            // Stores the caller's array reference; update neither reads nor changes it.
            this.values = values;
            return;
        } catch (ConfigException _ex) {
            return;
        }
    }

    public String[] getValues()
    {
        return values;
    }

    public final String key;
    private int tabsHash;
    private int headerHash;
    private int leftColumnHash;
    /**
     * Maps each tab id to an Integer hash of that tab's center column, filled only for tabs that
     * have been selected.
     */
    private final Hashtable centerHashes;
    private final Hashtable editCommands;
    private int rightColumnHash;
    private final List tabIds;
    /**
     * Maps a tab id to its parent tab id as a string.
     */
    private final Hashtable parentTabs;
    private TextStyle header;
    private TextStyle leftColumn;
    /**
     * Maps a tab id to its cached center column TextStyle.
     */
    private final Hashtable centerColumns;
    private TextStyle rightColumn;
    private final Hashtable intValues;
    private String image = null;
    /**
     * Stays at 20 until the first update with a single background replaces it with a show mode of
     * 0, 1 or 4.
     */
    private int alpha = 20;
    private String animation = null;
    private String values[] = null;
    private String headline;
    private boolean canSendMessage;
    private boolean rotated;
    private String theme;
}

/*
 * Keeps quests in a map keyed by short id and tracks the visible list, scroll position, the top
 * suggestion entry and page entries. Setters report changes to one ItemChangeListener and, for
 * quests that reach completion, to one ItemSelectionListener; either listener may be null, in
 * which case no callback is made. putItem, setScrollPosition and updateTopEntry are synchronized,
 * while the other setters and the getters are not. Each listener is called on the caller's thread
 * while that method's lock is held.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ItemStore {
   
    /**
     * TreeMap keeps ids in ascending order. The int id is cast to short, so ids outside
     * -32768..32767 wrap; for example, 70000 is stored under 4464.
     */
    private final Map<Short, Quest> items = new TreeMap<>();
    private TreeMap<Short, SuggestionItem> pageEntries;
    private int scrollPosition;
    private SuggestionItem topEntry;
    /**
     * Starts as an empty immutable set, so getCategories never returns null before setCategories
     * is called.
     */
    private Set<String> categories = Collections.emptySet();
    private boolean ready;
    private int revision;
    private ItemChangeListener changeListener;
    private ItemSelectionListener selectionListener;
    private List<Quest> visibleItems;

    public synchronized void putItem(final int id, final Quest newStored) {
        // The old value is read before the put so that it can be handed to the listeners and
        // compared below.
        final Quest oldStored = items.get(new Short((short)id));
        items.put(new Short((short)id), newStored);
        if (changeListener != null) {
            // The branch depends only on whether an entry existed under the id, so replacing an
            // entry with null also goes through onItemUpdated.
            if (oldStored != null) {
                changeListener.onItemUpdated(id, oldStored, newStored);
                // Here oldStored is non-null, so the revision callback fires when newStored is
                // null or when the seen flag differs between the two.
                if ((oldStored == null && newStored != null) ||
                        (oldStored != null && newStored == null) ||
                        (oldStored != null && newStored != null && 
                                (oldStored.isSeen() != newStored.isSeen()))) {
                    changeListener.onRevisionChanged();
                }
            } else {
                changeListener.onItemRemoved(id, newStored);
            }
        }
        // Same title crossing the threshold, e.g. old "A" at 90 and new "A" at 100, counts as an
        // update. Old "A" at 100 replaced by "A" at 100 counts as neither this nor isNew.
        final boolean isUpdate = (oldStored != null &&
                            newStored != null &&
                            oldStored.getTitle().equals(newStored.getTitle()) &&
                            oldStored.getCompleteness() < 100 &&
                            newStored.getCompleteness() >= 100);
        // A non-null old entry with a different title, or no old entry, counts as new once
        // completeness is at least 100.
        final boolean isNew = (newStored != null &&
                newStored.getCompleteness() >= 100 &&
                (oldStored == null || !oldStored.getTitle().equals(newStored.getTitle())));
        if (selectionListener != null && (isUpdate || isNew)) {
            // Both flags require newStored to be non-null, so this call is reached only with a
            // quest, and only unseen, not-yet-completed quests are selected.
            if (!newStored.isCompleted() && !newStored.isSeen()) {
                selectionListener.onItemSelected(id, newStored);
            }
        }
    }

    /**
     * Returns the backing map itself, so changes made through it skip both listeners and the
     * synchronization used by putItem.
     */
    public Map<Short, Quest> getItems() {
        return items;
    }

    public void setVisibleItems(final List<Quest> visibleItems) {
        // This local reads the field before it is replaced, so the listener receives the previous
        // list as the old value.
        final List<Quest> oldVisibleItems = this.visibleItems;
        this.visibleItems = visibleItems;
        if (changeListener != null) {
            changeListener.onVisibleItemsChanged(oldVisibleItems, visibleItems);
        }
    }

    public List<Quest> getVisibleItems() {
        return visibleItems;
    }

    public synchronized void setScrollPosition(final int scrollPosition) {
        // The delta is signed, so moving from 40 to 25 reports -15; the first call measures from
        // the initial 0.
        final int delta = scrollPosition - this.scrollPosition;
        this.scrollPosition = scrollPosition;
        if (changeListener != null) {
            changeListener.onScrollChanged(this.scrollPosition, delta);
        }
    }

    public synchronized void updateTopEntry(final SuggestionItem newTopEntry) {
        try {
            // With a current entry, a higher kind fires onTopEntryChanged(new, old), a lower kind
            // fires onTopEntrySet, and an equal kind replaces the entry without any callback.
            if (topEntry != null) {
                if (newTopEntry.getKind() > topEntry.getKind()) {
                    final SuggestionItem oldTopEntry = topEntry;
                    this.topEntry = newTopEntry;
                    if (changeListener != null) {
                        changeListener.onTopEntryChanged(topEntry, oldTopEntry);
                    }
                } else {
                    final SuggestionItem oldTopEntry = topEntry;
                    this.topEntry = newTopEntry;
                    // The previous entry's kind is compared, so onTopEntrySet is called when the
                    // kind is lower.
                    if (oldTopEntry.getKind() != newTopEntry.getKind()) {
                        if (changeListener != null) {
                            changeListener.onTopEntrySet(newTopEntry);
                        }
                    }
                }
            } else {
                this.topEntry = newTopEntry;
                if (changeListener != null) {
                    changeListener.onTopEntrySet(newTopEntry);
                }
            }
        } catch (final StoreException e) {
        }
    }

    public void setPageEntries(final TreeMap<Short, SuggestionItem> pageEntries) {
        try {
            this.pageEntries = pageEntries;
        } catch (final StoreException e) {
        }
    }

    public void setChangeListener(final ItemChangeListener changeListener) {
        try {
            this.changeListener = changeListener;
        } catch (final StoreException e) {
        }
    }

    public void setSelectionListener(final ItemSelectionListener selectionListener) {
        try {
            this.selectionListener = selectionListener;
        } catch (final StoreException e) {
        }
    }

    public TreeMap<Short, SuggestionItem> getPageEntries() {
        return pageEntries;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public SuggestionItem getTopEntry() {
        return topEntry;
    }

    public void setReady(final boolean ready) {
        try {
            this.ready = ready;
        } catch (final StoreException e) {
        }
    }

    public boolean isReady() {
        return ready;
    }

    public Set<String> getCategories() {
        return categories;
    }

    public void setCategories(final Set<String> categories) {
        try {
            this.categories = categories;
        } catch (final StoreException e) {
        }
    }

    public void setRevision(final int revision) {
        try {
            this.revision = revision;
        } catch (final StoreException e) {
        }
    }

    public int getRevision() {
        return revision;
    }

    /**
     * Receives item, visible-list, revision, scroll and top-entry events from the store's setters.
     */
    public interface ItemChangeListener {
        void onItemUpdated(final int id, final Quest item, final Quest newItem);
        void onItemRemoved(final int id, final Quest item);
        void onVisibleItemsChanged(final List<Quest> oldItems, final List<Quest> newItems);
        void onRevisionChanged();
        void onScrollChanged(final int newPosition, final int delta);
        void onTopEntryChanged(final SuggestionItem newEntry, final SuggestionItem oldEntry);
        void onTopEntrySet(final SuggestionItem newEntry);
        
    }
    
    /**
     * Notified by putItem when a quest reaches completeness 100 or more while still unseen and not
     * completed.
     */
    public interface ItemSelectionListener {
        void onItemSelected(final int id, final Quest item);
        void onSelectionCleared();
    }
    
}

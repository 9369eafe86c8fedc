/*
 * Holds an ordered list of ItemPart entries keyed by sprite. add and insertAt skip any sprite
 * already listed, then move the entry for the optional own key to the end.
 */
package unnamed;


import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

@NonnullByDefault
public class EntryList {
    @Nullable
    private AnimatedImage key;
    /**
     * This is a copy-on-write list, so the streams in containsKey and the removeIf in removeKey
     * work on a snapshot even while other threads change it.
     */
    private List<ItemPart> items = new CopyOnWriteArrayList<>();

    @Override
    public EntryList clone() {
        // The copy gets its own list but holds the same ItemPart objects.
        EntryList d = new EntryList(key);
        d.items.addAll(items);
        return d;
    }

    public EntryList(@Nullable AnimatedImage key) {
        this.key = key;
    }

    public List<ItemPart> getItems() {
        return items;
    }

    /**
     * If the sprite is already listed, nothing is added, but the own key is still moved to the
     * end.
     */
    public synchronized void add(ItemPart item) {
        addIfAbsent(item);
        this.addOwnKey();
    }

    // Moves the entry for the own key (if present) to the end with Integer.MIN_VALUE
    private final void addOwnKey() {
        AnimatedImage ownKey = this.key;
        // After the removal, containsKey is false, so addIfAbsent always re-adds the own key,
        // replacing its old entry.
        if(ownKey != null && this.containsKey(ownKey) ) {
            this.removeKey(ownKey);
            addIfAbsent(new ItemPart(ownKey, Integer.MIN_VALUE));
        }
    }

    private final void addIfAbsent(ItemPart item) {
        if(!containsKey(item.sprite)) {
            items.add(item);
        }
    }

    public synchronized void insertAt(int index, ItemPart item) {
        if(!containsKey(item.sprite)) {
            // The index is clamped to the size: with 3 items, index 10 appends at position 3.
            items.add(Math.min(index,items.size()), item);
            addOwnKey();
        }
    }

    public void removeKey(AnimatedImage imageKey) {
        items.removeIf(e -> imageKey.equals(e.sprite));
    }

    public boolean containsKey(AnimatedImage imageKey) {
        return items.stream().anyMatch(e -> imageKey.equals(e.sprite));
    }
    
    public synchronized void clear(){
        items.clear();
    }
    
    @Nullable
    public ItemPart itemAt(int index){
        return items.get(index);
    }
}

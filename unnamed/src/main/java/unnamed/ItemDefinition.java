/*
 * Holds the fixed attributes of one item plus a set of tags. Tags compare and hash by key alone,
 * so the HashSet keeps at most one tag per key, and adding a second tag with the same key but a
 * different value leaves the first one in place.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class ItemDefinition {

    public final String name;
    public final int id;
    public final byte category;
    public final byte tier;
    public final byte slot;
    public final byte rarity;
    public final boolean stackable;
    public final boolean tradeable;
    /**
     * Not final, so callers can replace or change the set after construction; it starts empty.
     */
    public Set<Tag> tags;
    public final boolean members;
    public final String description;
    public final boolean enabled;

    public ItemDefinition(String name, int id, byte category, byte tier, byte slot, byte rarity, boolean stackable,
                          boolean tradeable, boolean members, String description, boolean enabled) {
        this.name = name;
        this.id = id;
        this.category = category;
        this.tier = tier;
        this.slot = slot;
        this.rarity = rarity;
        this.stackable = stackable;
        this.tradeable = tradeable;
        this.tags = new HashSet<Tag>();
        this.members = members;
        this.description = description;
        this.enabled = enabled;
    }

    public static class Tag {
        public final String key;
        public final byte value;

        public Tag(String key, byte value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public int hashCode() {
            try {
                return key.hashCode();
            } catch(InvalidStateException2 e) {
                return 0;
            }
        }

        @Override
        public boolean equals(Object o) {
            // The value is ignored, matching hashCode.
            return o instanceof Tag && ((Tag) o).key.equals(key);
        }
    }
}

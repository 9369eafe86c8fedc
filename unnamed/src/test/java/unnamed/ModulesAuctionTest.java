package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The orders of the "which smiley do you give" window (tb-sort2 / tb-sort2k). */
class ModulesAuctionTest {
    /**
     * Only id, name, series, price and the owned count vary between keys. Every other field is
     * fixed, so these alone decide each order.
     */
    private static TypedKey key(int id, String name, String series, int price, int owned) {
        Smiley smiley = new Smiley((short) id, name, null, series, (short) 0, "x.png", 0, price, 0f, "", (byte) 0, 0, 0, 0);
        return new TypedKey(smiley, new Anchor3(id, owned, price, true));
    }

    /**
     * Sorts a copy, because the List.of input cannot be changed and sort on it would throw.
     * Returns the ids in sorted order.
     */
    private static List<Integer> order(List<TypedKey> keys, String sortKey, String search) {
        List<TypedKey> sorted = new ArrayList<>(keys);
        sorted.sort(AuctionEntryPanel.comparatorFor(sortKey, search));
        return sorted.stream().map(k -> k.code.getId()).collect(Collectors.toList());
    }

    @Test
    void sortKeysOrderTheOwnSmileys() {
        // Ids 1 and 2 share price 10, so the price order falls back to id order: 1 before 2.
        List<TypedKey> keys = List.of(key(3, "Rose", "Blumen", 50, 2), key(1, "Tulpe", "Blumen", 10, 7),
                key(2, "Stern", "Advent", 10, 1), key(4, "Rosine", "Advent", 80, 2));
        // series, then name
        assertEquals(List.of(4, 2, 3, 1), order(keys, "series", ""));
        // price, ties by id
        assertEquals(List.of(1, 2, 3, 4), order(keys, "price", ""));
        // owned amount, ties by id
        assertEquals(List.of(2, 3, 4, 1), order(keys, "count", ""));
        // names starting with the search first, each group by name
        assertEquals(List.of(3, 4, 2, 1), order(keys, "match", "ros"));
        // an unknown key keeps the id order
        assertEquals(List.of(1, 2, 3, 4), order(keys, "whatever", ""));
    }
}

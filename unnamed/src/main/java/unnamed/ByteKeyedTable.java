/*
 * Holds a fixed byte tag alongside a mutable map from strings to integers, which starts empty.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ByteKeyedTable {
    public final byte tag;
    public Map<String, Integer> values;

    public ByteKeyedTable(byte tag) {
        this.tag = tag;
        values = new HashMap<String, Integer>();
    }
}

/*
 * Named string-to-string store contract with defaults, removal, lookup and counting.
 */
package unnamed;

public interface KeyValueStore {

    void put(String key, String value);

    int count();

    boolean has(String name);

    void setDefault(String key, String value);

    void remove(String key);

    String getName();

}

/*
 * Reads the id and delay settings from a Hashtable through AppContext2, passing "-" and 0 as
 * defaults. fromKey builds a reader from the settings parsed under the prefix x.<key>. Every
 * ParseException is swallowed, so the caller gets null or 0 instead.
 */
package unnamed;

import java.util.Hashtable;

public class ConfigReader {

    private final Hashtable properties;

    public ConfigReader(Hashtable properties) {
        this.properties = properties;
    }

    public static ConfigReader fromKey(String key) {
        try {
            // For key "a" the prefix passed to parseSettings is "x.a."; if parsing throws
            // ParseException, fromKey returns null rather than a reader.
            return new ConfigReader(AppletUtils.parseSettings(String.format("x.%s.", key)));
        } catch (ParseException ex) {
        }
        return null;
    }

    public String getId() {
        try {
            return AppContext2.readString(properties, "id", "-");
        } catch (ParseException ex) {
        }
        return null;
    }

    public int getDelay() {
        try {
            return AppContext2.readInt(properties, "delay", 0);
        } catch (ParseException ex) {
        }
        return 0;
    }
}

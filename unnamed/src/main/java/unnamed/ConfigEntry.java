/*
 * Holds one "key:value" pair, either parsed from text or built from its parts.
 */
package unnamed;

public class ConfigEntry{

    private static final String SEPARATOR = ":";
    private final String text;
    private final String key;
    private final String value;

    public ConfigEntry(String text) {
        // The limit of 2 splits only at the first colon, so "a:b:c" gives key "a" and value "b:c";
        // text without a colon gives a null value.
        final String[] args = text.split(SEPARATOR, 2);
        this.text = text;
        this.key = args[0];
        this.value = args.length > 1 ? args[1] : null;
    }

    public ConfigEntry(String key, String value){
        // A null value produces the text "key:null".
        this.text = key + SEPARATOR + value;
        this.key = key;
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public String getKey(){
        return  key;
    }

    public String getPair(){
        return text;
    }

    /**
     * Returns -1 when the value is null or not an integer, which cannot be told apart from a
     * stored -1.
     */
    public int getIntValue() {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ex){
            return -1;
        }
    }

    
    
}

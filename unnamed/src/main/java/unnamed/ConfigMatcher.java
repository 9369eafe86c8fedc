/*
 * Reads integer and string applet config parameters from a node and passes each key and value to
 * the holders below, each of which decides whether the key is its own. All integer entries are
 * handled before any string entry, and each integer key is first checked against the currentSeason
 * constant. The static helpers resolve a named constant to its byte key and compare, giving false
 * when the constant is missing or ValueException9 is thrown.
 */
package unnamed;

import java.util.Vector;

/**
 * Every applet config parameter goes to all seven config holders. Each holder gets every key,
 * whatever the key is.
 */
public class ConfigMatcher {

    public InstantWhoisConfig gameConfig = new InstantWhoisConfig();
    public HiBoxConfig sessionConfig = new HiBoxConfig();
    public W2ConfigOptions roomConfig = new W2ConfigOptions();
    public PreferenceFlags userConfig = new PreferenceFlags();
    public ImageProxyConfig serverConfig = new ImageProxyConfig();
    public LogoutConfig chatConfig = new LogoutConfig();
    public SoundSettings soundSettings = new SoundSettings();

    public void loadConfig(ConfigNode node) {

        Vector<ConfigNode> intConfigs = node.getNodes("APPLET_INT_CONFIG_PARAM");
        Vector<ConfigNode> stringConfigs = node.getNodes("APPLET_STRING_CONFIG_PARAM");

        // Entries are applied in node order, so when a key repeats, the holders see its later
        // value last.
        for (int i = 0; i < intConfigs.size(); i++) {
            loadIntConfig(intConfigs.elementAt(i));
        }
        for (int i = 0; i < stringConfigs.size(); i++) {
            loadStringConfig(stringConfigs.elementAt(i));
        }
    }

    /**
     * String pairs go to six holders; soundSettings receives only integer pairs.
     */
    private final void loadStringConfig(ConfigNode n) {

        byte key;
        String value;
        key = n.getByte("APPLET_STRING_CONFIG_KEY");
        value = n.getString("STRING_VALUE");

        gameConfig.applyStringConfig(n, key, value);
        sessionConfig.applyStringConfig(n, key, value);
        roomConfig.setDefaultTab(n, key, value);
        userConfig.onStringMessage(n, key, value);
        serverConfig.applyProperty(n, key, value);
        chatConfig.readUrl(n, key, value);
    }

    private final void loadIntConfig(ConfigNode n) {
        byte key;
        int value;
        key = n.getByte("APPLET_INT_CONFIG_KEY");
        value = n.getInt("INT_VALUE");

        // Runs before the holders are called, so AppContext2.season already holds the new value
        // when they see it.
        storeSeason(n, key, value);

        gameConfig.applyIntConfig(n, key, value);
        sessionConfig.applyIntConfig(n, key, value);
        roomConfig.setMapWToW2Enabled(n, key, value);
        userConfig.applyFlag(n, key, value);
        serverConfig.applyIntProperty(n, key, value);
        chatConfig.readActive(n, key, value);
        soundSettings.applyIntConfig(n, key, value);
    }

    private final void storeSeason(ConfigNode n, byte key, int value) {

        if (matchesIntConfig(key, n, "currentSeason")) {
            AppContext2.season = value;
        }
    }

    public static boolean matchesIntConfig(byte key, ConfigNode n,
                                           String type) {
        try {
            return matchesConfig(key, n, "APPLET_INT_CONFIG_KEY", type);
        } catch (ValueException9 e) {
            return false;
        }
    }

    public static boolean matchesStringConfig(byte key, ConfigNode n,
                                              String type) {
        try {

            return matchesConfig(key, n, "APPLET_STRING_CONFIG_KEY", type);
        } catch (ValueException9 e) {
            return false;
        }
    }

    /**
     * getConstant looks up valName among the constants of the keyName field; a null result means
     * there is no such constant and gives false.
     */
    public static boolean matchesConfig(byte key, ConfigNode n, String keyName,
                                        String valName) {
        
        Byte valueKey = n.getConstant(keyName, valName);
        return valueKey != null && key == valueKey.byteValue();
    }


}

package unnamed;

import java.util.Random;

/**
 * The image proxies the server names in the applet configuration: a comma separated list of proxy
 * base addresses ("imageProxyURLs") and the id of this server under which the proxies keep its
 * images ("imageProxyServerId").
 */
public class ImageProxyConfig {
    private static final Random random = new Random();

    public String[] proxies = new String[0];
    public int serverId;

    public void applyProperty(ConfigNode config, byte key, String value) {
        if (ConfigMatcher.matchesConfig(key, config, "APPLET_STRING_CONFIG_KEY", "imageProxyURLs") && value != null) {
            // A blank value clears the list. Spaces around commas are dropped, so " a , b " gives
            // "a" and "b"; a null value leaves the list as it was.
            this.proxies = value.trim().isEmpty() ? new String[0] : value.trim().split("\\s*,\\s*");
        }
    }

    public void applyIntProperty(ConfigNode config, byte key, int value) {
        if (ConfigMatcher.matchesIntConfig(key, config, "imageProxyServerId")) {
            this.serverId = value;
        }
    }

    public boolean hasProxies() {
        return proxies.length > 0;
    }

    public String pickRandomProxy() {
        // Call only when hasProxies is true; with no proxies, nextInt(0) throws
        // IllegalArgumentException.
        return proxies[random.nextInt(proxies.length)];
    }
}

/*
 * Holds the timing and popup-shape settings, filled in by applyIntConfig, which tests the incoming
 * source and node against each integer key in turn and stores the value for the first match. The
 * fields that start at -1 stay at -1 until a matching key arrives. applyStringConfig ignores every
 * string setting.
 */
package unnamed;

import java.awt.Dimension;

public class InstantWhoisConfig {
    public long millisToRequest = -1L;
    public long millisToShow = -1L;
    public long millisToHide = -1L;
    /**
     * Default popup size is 300 wide by 114 high.
     */
    public Dimension popupSize = new Dimension(300, 114);
    public int cornerRadius = 0;
    public long millisToRequestNickList = -1L;
    public long millisToRequestDelay = -1L;
    public long millisToRequestW2 = -1L;
    /**
     * This is the only timing field with a default that is not -1: 30000 ms.
     */
    public long millisToUpdateVisibleRequest = 30000L;

    public void applyStringConfig(ConfigNode node, byte source, String value) {
    }

    public void applyIntConfig(ConfigNode node, byte source, int value) {
        // A PlacementErrorB thrown during matching is swallowed, so no field is assigned for that
        // call.
        try {
            if (ConfigMatcher.matchesConfig(source, node, "APPLET_INT_CONFIG_KEY", "instantWhoisMillisToRequest")) {
                this.millisToRequest = (long)value;
                // One key sets both the request time and the request delay to the same value.
                this.millisToRequestDelay = (long)value;
            } else if (ConfigMatcher.matchesConfig(source, node, "APPLET_INT_CONFIG_KEY", "instantWhoisMillisToRequestNickList")) {
                this.millisToRequestNickList = (long)value;
            } else if (ConfigMatcher.matchesConfig(source, node, "APPLET_INT_CONFIG_KEY", "instantWhoisMillisToRequestW2")) {
                this.millisToRequestW2 = (long)value;
            } else if (ConfigMatcher.matchesConfig(source, node, "APPLET_INT_CONFIG_KEY", "instantWhoisMillisToShow")) {
                this.millisToShow = (long)value;
            } else if (ConfigMatcher.matchesConfig(source, node, "APPLET_INT_CONFIG_KEY", "instantWhoisMillisToHide")) {
                this.millisToHide = (long)value;
            } else if (ConfigMatcher.matchesConfig(source, node, "APPLET_INT_CONFIG_KEY", "instantWhoisCornerRadius")) {
                this.cornerRadius = value;
            } else if (ConfigMatcher.matchesConfig(source, node, "APPLET_INT_CONFIG_KEY", "instantWhoisMillisToUpdateVisibleRequest")) {
                this.millisToUpdateVisibleRequest = (long)value;
            }

        } catch (PlacementErrorB e) {
        }
    }
}

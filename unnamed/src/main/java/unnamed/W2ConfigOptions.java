package unnamed;

/**
 * Applet options for the W2 default tab and for mapping W to W2.
 */
public class W2ConfigOptions {
	public String defaultTab = "Start";
	public boolean mapWToW2Enabled = false;

	public void setDefaultTab(ConfigNode context, byte category, String value) {
		// The value is applied only when the node and category match the w2DefaultTab option.
		if (ConfigMatcher.matchesConfig(category, context, "APPLET_STRING_CONFIG_KEY", "w2DefaultTab")) {
			defaultTab = value;
		}
	}

	public void setMapWToW2Enabled(ConfigNode context, byte category, int value) {
		if (ConfigMatcher.matchesIntConfig(category, context, "w2MapWToW2")) {
			// Only 1 enables it; any other value disables it.
			mapWToW2Enabled = value == 1;
		}
	}
}

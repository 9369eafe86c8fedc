/*
 * Reads one overlay's settings from a Hashtable through typed AppContext2 lookups, with each
 * getter naming its key and passing a fallback value. load builds that table for an index via
 * AppletUtils.parseSettings and returns null if SettingsException is thrown. Getters that catch
 * SettingsException return null, 0 or false, which can differ from the fallback they pass.
 */
package unnamed;

import java.awt.Color;
import java.util.Hashtable;

public class OverlayConfig {

    /**
     * The constructor keeps the caller's table by reference, so later changes to that table show
     * up in every getter.
     */
    private final Hashtable settings;

    public OverlayConfig(Hashtable params) {
        this.settings = params;
    }

    public static OverlayConfig load(String index) {
    	try {
	        // For index "3" the prefix is "x.3.", and that prefix is what parseSettings receives.
	        String prefix = String.format("x.%s.", index);
	        Hashtable params = AppletUtils.parseSettings(prefix);
	        return new OverlayConfig(params);
    	} catch (SettingsException ex) { }
    	return null;
    }

    /**
     * The fallback passed is "-", but a SettingsException makes the result null.
     */
    public String getId() {
		try {
			return AppContext2.getString(settings, "id", "-");
		} catch (SettingsException ex) { }
		return null;
	}

	/**
	 * The caller's defaultContent is passed through as the fallback. If the lookup throws, null is
	 * returned instead.
	 */
	public String getContent(String defaultContent) {
		try {
			return AppContext2.getString(settings, "content", defaultContent);
		} catch (SettingsException ex) { }
		return null;
	}

	public boolean isHoverClose() {
		try {
			return AppContext2.getBoolean(settings, "hoverclose", false);
		} catch (SettingsException ex) { }
		return false;
	}

	/**
	 * This getter has no catch, so any exception from getInt reaches the caller. Any non-zero
	 * value, such as 1 or -1, counts as true.
	 */
	public boolean hasScrollbar() {
		return AppContext2.getInt(settings, "scrollbar", 0) != 0;
	}

	public int getMouseX() {
		try {
			return AppContext2.getInt(settings, "mx", 0);
		} catch (SettingsException ex) { }
		return 0;
	}

	public int getMouseY() {
		try {
			return AppContext2.getInt(settings, "my", 0);
		} catch (SettingsException ex) { }
		return 0;
	}

	/**
	 * The fallback is 100, but a SettingsException yields 0, not 100. getHeight behaves the same
	 * way.
	 */
	public int getWidth() {
		try {
			return AppContext2.getInt(settings, "w", 100);
		} catch (SettingsException ex) { }
		return 0;
	}

	public int getHeight() {
		try {
			return AppContext2.getInt(settings, "h", 100);
		} catch (SettingsException ex) { }
		return 0;
	}

	public int getRadialOffset() {
		try {
			return AppContext2.getInt(settings, "radialoffset", 0);
		} catch (SettingsException ex) { }
		return 0;
	}

	public int getShadowRadius() {
		try {
			return AppContext2.getInt(settings, "shadowradius", 0);
		} catch (SettingsException ex) { }
		return 0;
	}

	public int getShadowVerticalOffset() {
		try {
			return AppContext2.getInt(settings, "shadowverticaloffset", 0);
		} catch (SettingsException ex) { }
		return 0;
	}

	public int getShadowHorizontalOffset() {
		try {
			return AppContext2.getInt(settings, "shadowhorizontaloffset", 0);
		} catch (SettingsException ex) { }
		return 0;
	}

	public int getShadowColorRed() {
		try {
			return AppContext2.getInt(settings, "shadowcolorred", 0);
		} catch (SettingsException ex) { }
		return 0;
	}

	public int getShadowColorGreen() {
		try {
			return AppContext2.getInt(settings, "shadowcolorgreen", 0);
		} catch (SettingsException ex) { }
		return 0;
	}

	public int getShadowColorBlue() {
		try {
			return AppContext2.getInt(settings, "shadowcolorblue", 0);
		} catch (SettingsException ex) { }
		return 0;
	}

	/**
	 * The fallback here is 255, yet a SettingsException yields 0, a fully transparent alpha.
	 */
	public int getShadowColorAlpha() {
		try {
			return AppContext2.getInt(settings, "shadowcoloralpha", 255);
		} catch (SettingsException ex) { }
		return 0;
	}

	/**
	 * java.awt.Color throws IllegalArgumentException for any component outside 0 to 255, and that
	 * is not caught here. With the passed fallbacks (0, 0, 0, 255), the result is opaque black.
	 */
	public Color getShadowColor() {
		try {
			int rValue = getShadowColorRed();
			int gValue = getShadowColorGreen();
			int bValue = getShadowColorBlue();
			int aValue = getShadowColorAlpha();
			return new Color(rValue, gValue, bValue, aValue);
		} catch (SettingsException ex) { }
		return null;
	}

	public String getLocation() {
		try {
			return AppContext2.getString(settings, "location", "0123");
		} catch (SettingsException ex) { }
		return null;
	}

	public String getLoader() {
		try {
			return AppContext2.getString(settings, "loader", "");
		} catch (SettingsException ex) { }
		return null;
	}

	public String getAppUrl() {
		try {
			return AppContext2.getString(settings, "appurl", "");
		} catch (SettingsException ex) { }
		return null;
	}
	   
	public String getAppId() {
		try {
			return AppContext2.getString(settings, "appid", "");
	    } catch (SettingsException ex) { }
		return null;
	}
	   
	/**
	 * The fallback is true, but the catch returns false.
	 */
	public boolean isKeepOld() {
		try {
			return AppContext2.getBoolean(settings, "keepold", true);
		} catch (SettingsException ex) { }
		return false;
	}
	
}

package unnamed;

public class LogoutConfig
{

    public LogoutConfig()
    {
        logoutUrl = null;
        fotologoutUrl = null;
        logoutButtonActive = false;
    }

    /**
     * Data for any other string key is ignored, leaving both URLs as they were.
     */
    public void readUrl(ConfigNode config, byte parameter, String data)
    {
        if (ConfigMatcher.matchesConfig(parameter, config, "APPLET_STRING_CONFIG_KEY", "logoutButtonLogoutURL"))
            logoutUrl = data;
        else
        if (ConfigMatcher.matchesConfig(parameter, config, "APPLET_STRING_CONFIG_KEY", "logoutButtonFotologoutURL"))
            fotologoutUrl = data;
    }

    /**
     * Only the value 1 enables the button; any other number disables it. A change is announced on
     * the event bus as APPLETCONFIG_CHANGE_LOGOUT (LogoutWindowHandler shows or hides the panels).
     */
    public void readActive(ConfigNode config, byte parameter, int data)
    {
        if (ConfigMatcher.matchesIntConfig(parameter, config, "logoutButtonActive")) {
            boolean old = logoutButtonActive;
            logoutButtonActive = data == 1;
            ImageLoader.eventBus.firePropertyChange("APPLETCONFIG_CHANGE_LOGOUT", old, logoutButtonActive);
        }
    }

    public String logoutUrl;
    public String fotologoutUrl;
    public boolean logoutButtonActive;
}

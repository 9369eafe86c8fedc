package unnamed;

/**
 * Kinds of chat windows a channel button is shown in (the SHOW_IN set of a button definition).
 */
public enum ChannelType {
    /**
     * Each button's SHOW_IN set may hold any combination of these seven kinds.
     */
    NORMAL_CHANNEL, GAME_CHANNEL, NEW_GUI_CHANNEL, NEW_GUI_NAVIGATION, FILTERED, PP_WINDOW, PP_GROUP_WINDOW
}

package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.simple.JSONObject;

/**
 * Opens messenger conversations and sends the /messenger overview command
 * for the channels when the messenger is enabled.
 */
public class MessengerManager implements FramePrompt, PropertyChangeListener {
    private static final String DIMENSION_KEY = "messengerPopupDimension";
    private static final String GROUP_PREFIX = "K3StAppMessenger";
    private static final String ACTIVE_KEY = "MeldeRenMessengerActive";
    private static final String MESSENGER_TYPE = "messenger";
    private static final String OVERVIEW_PREFIX = "/messenger overview:";
    private final AppContext2 client;
    private boolean configLoaded = false;
    private String groupId;

    /**
     * The size that a created messenger popup should have.
     * Null means that none has been set up yet.
     */
    private @Nullable Dimension popupDimension;

    /**
     * Creates and registers this prompt with the client.
     */
    public MessengerManager(AppContext2 client) {
        this.client = client;
        // Remembered so a later ENTER_GROUP event can tell whether the group actually changed.
        groupId = client.getCurrentGroup();
        client.registerPrompt(MESSENGER_TYPE, this);
        AppContext2.eventBus.addPropertyChangeListener("UPDATE_CLIENT_CONFIG", this);
        AppContext2.eventBus.addPropertyChangeListener("ENTER_GROUP", this);
        AppContext2.eventBus.addPropertyChangeListener("CLOSE_ALL_WINDOWS", this);
    }

    /**
     * Checks if the given component holder holds a messenger component.
     *
     * @param cholder The holder to check.
     * @return True if and only if the holder holds a messenger popup.
     */
    public static boolean isMessengerWindow(@Nullable ComponentHolder cholder) {
        try {
            return cholder != null && isMessengerKey(cholder.getName());
        } catch (ConfigReadException ex) {
            return false;
        }
    }

    /**
     * Checks if a key corresponds to a messenger window.
     * A given key opens a messenger window iff it starts with the GROUP_PREFIX.
     *
     * @param value The value to check against.
     * @return True if the key corresponds to a messanger.
     */
    public static boolean isMessengerKey(@Nonnull String value) {
        return value.startsWith(GROUP_PREFIX);
    }

    /**
     * Checks if a key corresponds to a messenger *conversation*,
     * that is, it starts with GROUP_PREFIX and is longer than it.
     *
     * @param value The value to check against.
     * @return True if the value corresponds to a messenger conversation.
     */
    public static boolean isMessengerConversationKey(@Nonnull String value) {
        // The bare prefix names the overview popup; a longer key names a single conversation.
        return value.startsWith(GROUP_PREFIX) && value.length() > GROUP_PREFIX.length();
    }

    /**
     * Opens a messenger conversation for a given key.
     *
     * @param channelName The key of the conversation to open.
     * @return The created holder, or null if the channel does not exist.
     */
    public ComponentHolder openConversation(String channelName) {
        ConfigEntry entry = new ConfigEntry(channelName);
        int channelId = entry.getIntValue();
        // Non-positive ids are treated as no channel, giving null.
        if (channelId > 0) {
            ChatFrame frame = client.getChannel(channelId);
            if (frame != null) {
                // The holder is given a zero size and placed in the sidebar.
                ComponentHolder holder = new ComponentHolder(entry.getPair(), null, client, ViewType.SIDEBAR, new Dimension(0, 0), true, false, BrowserKind.JX);
                holder.setChannel(frame);
                frame.attachChatArea(holder);
                return holder;
            }
        }

        return null;
    }


    /**
     * Requests the /messenger overview trigger for a given channel.
     *
     * @param channelId The channel id of the conversation.
     */
    public void sendOverviewCommand(int channelId) {
        ConfigEntry entry = new ConfigEntry(GROUP_PREFIX, Integer.toString(channelId));
        WebviewManager webviewManager = client.getWebviewManager();
        ComponentHolder cholder = webviewManager.findComponentHolder(entry.getPair(), null);
        // The overview is requested only when no holder for this channel is open yet, so an open
        // conversation is not re-requested.
        if (isMessengerEnabled() && cholder == null) {
            client.sendCommand(null, OVERVIEW_PREFIX + channelId);
        }
    }

    /**
     * Checks if the messenger is enabled in the client settings.
     *
     * @return True iff the messenger is active.
     */
    public boolean isMessengerEnabled() {
        return checkActiveSetting();
    }

    private boolean checkActiveSetting() {
        try {
            return client.getClientConfig().getBoolean(ACTIVE_KEY);
        } catch (ConfigReadException ex) {
            return false;
        }
    }

    // switches an open messenger popup to the conversation given as "id:<conversationId>"
    @Override
    public boolean promptUser(String typeId, String title, String prompt, java.awt.Frame frameRef, String defaultReply) {
        // Only a title of exactly "id:<value>" is handled; any other form returns false so other
        // prompts can handle it.
        String[] parts = title.split(":");
        if (parts.length == 2 && parts[0].equalsIgnoreCase("id")) {
            // The lookup uses the bare prefix, so it targets the overview popup, not a
            // conversation holder.
            ComponentHolder cholder = client.getWebviewManager().findComponentHolder(GROUP_PREFIX, null);
            if (cholder != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("conversationId", parts[1]);

                cholder.sendCommand("switchToConversation", jsonObject.toJSONString());
                cholder.getFrame().toFront();
                return true;
            }
        }

        return false;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Config updates from other sources are ignored.
        if ("UPDATE_CLIENT_CONFIG".equals(evt.getPropertyName()) && evt.getSource() == client) {
            boolean enabled = checkActiveSetting();
            // Overview commands go out only when the setting turns on, not on every config update
            // while it stays on.
            if (!configLoaded && enabled) {
                java.util.Collections.list(client.getChannels()).forEach(frame -> {
                    try {
                        sendOverviewCommand(((ChatFrame) frame).getNumber());
                    } catch (ConfigReadException ex) {
                    }
                });
            }
            // Storing the current state lets a later off-then-on change send the overviews again.
            configLoaded = enabled;
        } else if ("ENTER_GROUP".equals(evt.getPropertyName())) {
            String newGroup = client.getCurrentGroup();
            // A null groupId means no group was known yet, so the first entry does not close
            // anything.
            if (groupId != null && !groupId.equals(newGroup)) {
                closeMessengerWindow();
            }

            groupId = newGroup;
        } else if ("CLOSE_ALL_WINDOWS".equals(evt.getPropertyName())) {
            closeMessengerWindow();
        }
    }

    private void closeMessengerWindow() {
        ComponentHolder cholder = client.getWebviewManager().findComponentHolder(GROUP_PREFIX, null);
        if (cholder != null) {
            cholder.close();
        }
    }

    /**
     * Sets the messenger popup dimension and writes it to the user config.
     *
     * @param d The desired dimension.
     *          Does nothing if the width or height is less than or equal zero.
     */
    public void setPopupDimension(Dimension d) {
        if (d.width > 0 && d.height > 0) {
            popupDimension = d;
            UserContextManager ucm = client.getUserContextManager();
            // Stored as "width,height", e.g. 400x300 becomes "400,300", the form
            // parseStoredDimension reads back.
            ucm.putEntry(DIMENSION_KEY, d.width+","+d.height);
        }
    }

    /**
     * Returns the popup size.
     * If the size has not been set before, retrieves it from the user config.
     *
     * @return the popup size, or null if no valid size is stored.
     */
    public Dimension getPopupDimension() {
        // Loaded lazily once; if no valid value is stored, null stays and the store is read again
        // on the next call.
        if (popupDimension == null) {
            popupDimension = parseStoredDimension();
        }

        return popupDimension;
    }

    private Dimension parseStoredDimension() {
        UserContextManager ucm = client.getUserContextManager();
        Object o = ucm.getEntry(DIMENSION_KEY);
        try {
            String[] split = o.toString().split(",");
            // Stored sizes are raised to at least 100x100; a missing entry or bad format gives
            // null through the catch.
            int width = Math.max(100, Integer.parseInt(split[0]));
            int height = Math.max(100, Integer.parseInt(split[1]));
            return new Dimension(width, height);
        } catch (Exception ex) {
            return null;
        }

    }
}

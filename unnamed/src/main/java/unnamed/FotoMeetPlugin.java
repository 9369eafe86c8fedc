/*
 * Tracks one FotoMeet state per client context in a static map shared by every plugin instance,
 * and keeps a single FotoMeetButton view built from that state. handleMessage records the client,
 * registers the plugin with it, copies the theme's text into the state, and attaches the view to a
 * compatible window and its input dispatcher. onMessage2 then rewrites the state from FOTOMEET
 * nodes and refreshes or repaints the client's frames. handle strips FotoMeet buttons from
 * incompatible windows. dispose detaches the plugin and the view, and needs handleMessage to have
 * run first.
 */
package unnamed;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Keeps the FotoMeet state of each client and the button shown for it.
 */
public class FotoMeetPlugin implements MessageHandler2, EventHandler2 {
    /**
     * Replaced on every handleMessage call; onMessage2 and dispose use the most recent one.
     */
    private AppContext2 client;
    public final String pluginName = "FotoMeet";
    /**
     * Static, so all plugin instances share one state object per client context; nothing in this
     * class removes entries.
     */
    private static Map<ClientContext, FotoMeetButton.FotoMeetState> stateCache =
            new HashMap<ClientContext, FotoMeetButton.FotoMeetState>();

    @Override
    public String getModuleName() {
        return pluginName;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void setActive(boolean setTo) {
    }

    /**
     * Synchronized so two calls cannot build or attach the view at the same time. The theme must
     * map displayedText to a non-null value, or toString throws. A null target still updates the
     * state and may build a view without a label, but attaches nothing.
     */
    @Override
    public synchronized boolean handleMessage(String name,
                                              ClientContext ctx,
                                              MainWindow target,
                                              ConfigNode node,
                                              Hashtable theme) {
        client = (AppContext2) ctx;
        client.addPlayer(this);

        // Returns false before touching the state when the window is a chat room panel or already
        // hosts SmileyWars.
        if (target != null && !isCompatible(target))
            return false;

        FotoMeetButton.FotoMeetState state = getState(ctx);
        state.text = theme.get("displayedText").toString();

        // The view is built once and reused for later targets until dispose clears it; a view
        // built without a target is rebuilt once a target arrives.
        if (view == null || (target != null && viewWithoutLabel)) {
            TextLabel2 component = target == null
                    ? null
                    : target.getTheme();
            view = new FotoMeetButton(ctx, theme, state, component);
            viewWithoutLabel = component == null;
        }

        if (target != null) {
            target.getTheme().addWidget(view);
            // Kept so dispose can later remove the view from this same dispatcher.
            renderer = target.getTheme().getInputDispatcher();
            renderer.addTarget(view);
        }

        if (target instanceof ChatRoomPanel)
            ((ChatRoomPanel) target).refreshAuction();

        return true;
    }

    /**
     * Rejects chat room panels and any window whose buttons include a handler named SmileyWars;
     * any other window passes, including one with no buttons.
     */
    private final boolean isCompatible(MainWindow target) {
        if (target instanceof ChatRoomPanel)
            return false;

        for (MessageHandler2 handler : target.getButtons()) {
            if ("SmileyWars".equals(handler.getModuleName()))
                return false;
        }

        return true;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void handle(MainWindow target, MessageHandler2 source) {
        // Acts only on incompatible windows, disposing every FotoMeetButton among their theme's
        // widgets; null or compatible windows are left untouched.
        if (target == null || (isCompatible(target)))
            return;

        for (Widget widget : target.getTheme().getWidgets()) {
            if (widget instanceof FotoMeetButton)
                widget.dispose();
        }
    }

    public FotoMeetButton view;
    /**
     * True when the current view was built with a null label, so the next handleMessage with a
     * target rebuilds it.
     */
    private boolean viewWithoutLabel;
    private InputDispatcher renderer;

    /**
     * Expects handleMessage to have set client and built the view first. Clearing view lets the
     * next handleMessage build a fresh one.
     */
    @Override
    public void dispose() {
        client.removePlayer(this);
        view.dispose();
        if (renderer != null)
            renderer.removeTarget(view);
        view = null;
    }

    @Override
    public void onMessage2(ConfigNode node) {
        // Only FOTOMEET nodes are handled, and they change the state of the client last passed to
        // handleMessage.
        if (node.isType("FOTOMEET")) {
            FotoMeetButton.FotoMeetState state = getState(client);

            // Old values are saved so chat room panels are refreshed only when something they show
            // has changed.
            boolean wasExpanded = state.expanded;
            String oldText = state.text;
            String oldCommand = state.command;

            state.expanded = node.getBoolean("ENABLED");
            state.highlighted = node.getBoolean("ACTIVE");
            state.text = node.getString("TEXT");

            // A missing or null CMD keeps the previous command instead of clearing it.
            if (node.has("CMD") && node.getString("CMD") != null)
                state.command = node.getString("CMD");

            // SHOW_ARROW defaults to true when the node lacks it.
            state.enabled = node.getBooleanOrDefault("SHOW_ARROW", true);

            // refresh chat room panels whose state changed, repaint other frames
            if (client != null) {
                for (Enumeration e = client.listEntries();
                     e.hasMoreElements(); ) {
                    try {
                        ChatFrame frame = (ChatFrame) e.nextElement();
                        if (frame instanceof ChatRoomPanel) {
                            // Skips the refresh only when expanded, text and command all match
                            // their old values and the old text and command were non-null; for
                            // example, a message that arrives while no command has been stored
                            // always refreshes.
                            if ((wasExpanded == state.expanded &&
                                    oldText != null &&
                                    oldText.equals(state.text) &&
                                    oldCommand != null) &&
                                    oldCommand.equals(state.command))
                                continue;
                            else
                                ((ChatRoomPanel) frame).refreshAuction();
                        } else
                            frame.getTheme().repaint();
                    } catch (Exception ex) {
                        // Errors are logged per frame, so one failing frame does not stop the rest
                        // of the loop.
                        client.logError("fmup", ex, "");
                    }
                }
            }
        }
    }

    /**
     * Checks the map without a lock, then checks again under the map's lock before inserting, so
     * concurrent first calls for one context leave a single state in the map.
     */
    public FotoMeetButton.FotoMeetState getState(ClientContext ctx) {
        FotoMeetButton.FotoMeetState state = stateCache.get(ctx);
        if (state == null) {
            synchronized (stateCache) {
                state = stateCache.get(ctx);
                if (state == null) {
                    state = new FotoMeetButton.FotoMeetState();
                    stateCache.put(ctx, state);
                }
            }
        }

        return state;
    }

}

/*
 * Toggles the north panel of every channel frame when the logout setting changes, and chooses
 * between logging out at once and asking the server first. The constructor subscribes to
 * "APPLETCONFIG_CHANGE_LOGOUT", and propertyChange reads logoutButtonActive to pick between adding
 * and removing the panels. onAppletConfigChange uses hasBlockingWindows to choose: if other
 * windows are open it sends "/h logoutmultiframe", otherwise it logs out directly.
 * disposeAllWindows closes channel frames, private channel frames, private chat frames and control
 * panels, then fires "CLOSE_ALL_WINDOWS" on the shared event bus.
 */
package unnamed;

import java.awt.TextArea;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Shows or hides the chat frames' north panels when the logout setting
 * of the applet config changes, and handles logging out.
 */
public class LogoutWindowHandler implements PropertyChangeListener {
    /**
     * Shared context used to enumerate channels, read the applet config and log out.
     */
    public final AppContext2 client;

    public LogoutWindowHandler(AppContext2 client) {
        this.client = client;
        // Registering in the constructor means every instance built is notified of each
        // logout-setting change for as long as the bus holds it.
        AppContext2.eventBus.addPropertyChangeListener("APPLETCONFIG_CHANGE_LOGOUT", this);
    }

    /**
     * Invalidates each frame's button right away, but defers the container change so it runs later
     * through AppletUtils.invokeLater rather than inside the event handler.
     */
    public void addWindowPanels() {
        Enumeration enumeration = client.channelEnumeration();
        while (enumeration.hasMoreElements()) {
            ChatFrame frame = (ChatFrame) enumeration.nextElement();
            TextButton button = frame.button;
            AppletUtils.invalidateComponent(button);

            // Each loop pass declares a new frame variable, so each deferred task acts on its own
            // frame, not on the last one enumerated.
            AppletUtils.invokeLater(() -> {
                // Add the north panel
                frame.container.add("North",frame.northPanel);

                // Invalidating and then validating after the add makes the frame lay out again so
                // the new panel takes space.
                AppletUtils.invalidateComponent(frame);
                AppletUtils.validateComponent(frame);

            });
        }
    }

    /**
     * Mirrors addWindowPanels; a ClientStateException from the enumeration ends the loop quietly,
     * leaving later frames untouched.
     */
    public void removeWindowPanels() {
        try {
            Enumeration enumeration = client.channelEnumeration();
            while (enumeration.hasMoreElements()) {
                ChatFrame frame = (ChatFrame) enumeration.nextElement();
                TextButton button = frame.button;
                AppletUtils.invalidateComponent(button);

                AppletUtils.invokeLater(() -> {
                    // Remove the north panel
                    frame.container.remove(frame.northPanel);

                    AppletUtils.invalidateComponent(frame);
                    AppletUtils.validateComponent(frame);

                });
            }
        } catch (ClientStateException ex) {
        }
    }

    //method that handles PropertyChange
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        try {
            // The current flag, not the event's values, decides the action, so the panels follow
            // the config even if the event carries no data.
            if (client.appletConfig.chatConfig.logoutButtonActive) {
                addWindowPanels();
            } else {
                removeWindowPanels();
            }
        } catch (ClientStateException ex) {
        }
    }

    // logs out directly, or sends /h logoutmultiframe first when other windows are open
    public void onAppletConfigChange() {
        try {
            // With no blocking windows the client logs out at once; otherwise the command is sent
            // and no local logout happens here.
            if (hasBlockingWindows(client)) {
                sendLogoutMultiframe();
            } else {
                performLogout();
            }
        } catch (ClientStateException ex) {
        }
    }

    /**
     * Returns true when frames plus private frames exceed one, a whois window or frame prompt
     * exists, or any control panel holds a TextArea or JTextArea.
     */
    public static boolean hasBlockingWindows(AppContext2 client) {
        boolean returnValue = false;
        try {
            int openFrames = client.countOpenFrames();
            Vector privateFrames = PrivateChatFrame.getInstances();
            // A null whoisHolder counts the same as having no whois window.
            Object whoisWindow = client.whoisHolder == null ? null :
                    client.whoisHolder.getWindow();
            Vector closeables = ControlPanel.instances;
            // Example: one open frame and no private frames gives 1, which is not above 1, so the
            // control panels are checked; one of each gives 2 and returns true.
            if ((openFrames + privateFrames.size()
                    > 1)
                    || whoisWindow != null ||
                    client.framePrompt != null) {
                returnValue = true;
            } else {
                //Goes through the instances of the ControlPanel (if there are any) and
                // checks if one of them contains a text area, if so true is returned
                if (closeables != null) {
                    Vector items;
                    for (Iterator i = closeables.iterator(); i.hasNext();) {
                        ControlPanel panel = (ControlPanel) i.next();
                        if ((items = panel.getItems()) != null)
                            for (Iterator j = items.iterator(); j.hasNext();) {
                                Object item = j.next();
                                if (item instanceof TextArea || item instanceof JTextArea) {
                                    returnValue = true;
                                    // The break leaves only the inner loop; the outer loop keeps
                                    // scanning panels, but the result stays true.
                                    break;
                                }
                            }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception is printed and the value found so far is returned, which is false
            // unless a check already set it.
            ex.printStackTrace();
        }

        return returnValue;
    }

    /**
     * The command goes through the first channel frame only; with no channels nothing is sent.
     */
    private void sendLogoutMultiframe() {
        Enumeration enumeration = client.channelEnumeration();
        if (enumeration.hasMoreElements()) {
            ((ChatFrame) enumeration.nextElement()).submitCommand("/h logoutmultiframe", false, false);
        }
    }

    /**
     * A ClientStateException from logout is swallowed, so callers get no sign of failure.
     */
    public void performLogout() {
        try {
            client.logout();
        } catch (ClientStateException ex) {
        }
    }

    /**
     * Each window is disposed inside its own try, so one failing dispose does not stop the others
     * or the final "CLOSE_ALL_WINDOWS" event.
     */
    public static void disposeAllWindows(AppContext2 client) {
        //Disposes all the loaded channels
        try {
            Enumeration channels = client.channelEnumeration();
            ChatFrame currChatFrame;
            while (channels.hasMoreElements()) {
                currChatFrame = (ChatFrame) channels.nextElement();
                try {
                    currChatFrame.dispose();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //Disposes all private channel frames, if there are any
        try {
            Enumeration privChannels = client.privateChannelEnumeration();
            ChatFrame currChatFrame;
            while (privChannels.hasMoreElements()) {
                currChatFrame = (ChatFrame) privChannels.nextElement();
                try {
                    currChatFrame.dispose();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // PrivateChatFrame keeps its own instance list, apart from the client's private
            // channel enumeration, so it is disposed separately.
            Enumeration pchannels = PrivateChatFrame.getInstances().elements();
            while (pchannels.hasMoreElements()) {
                PrivateChatFrame pcf = (PrivateChatFrame) pchannels.nextElement();
                try {
                    pcf.dispose();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //Disposes all control panels, if there are any, iterating over
        //a copy of the instances to avoid ConcurrentModificationExceptions
        try {
            // Disposing a panel may change ControlPanel.instances, so the loop walks a copy to
            // avoid a ConcurrentModificationException.
            for (Iterator i = new Vector(ControlPanel.instances).iterator();
                 i.hasNext();) {
                ControlPanel panel = (ControlPanel) i.next();
                try {
                    panel.dispose();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //Lets everyone know that all windows have been closed.
        AppContext2.eventBus.firePropertyChange("CLOSE_ALL_WINDOWS", false, true);
    }
}

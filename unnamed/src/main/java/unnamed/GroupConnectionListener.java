/*
 * Reacts to connection, group and browser focus property changes from the context. Join and leave
 * events are debounced through one timer: scheduleApply cancels any queued ActiveStateTask and
 * schedules a new one 100 ms later, so only the last of a quick burst runs. A true CONNECTED event
 * runs connect, login, joinChannels and sync in that order before resetting the connection, while
 * leaving or disconnecting without a socket sets state 0 and resets it.
 */
package unnamed;

import java.awt.Component;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Timer;
import java.util.TimerTask;

public class GroupConnectionListener implements PropertyChangeListener {
    private boolean applied;
    private Timer timer;
    private TimerTask pendingTask;
    public final AppContext2 context;

    public GroupConnectionListener(AppContext2 context) {
        this.context = context;
        timer = TimerRegistry.newTimer();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Object value = evt.getNewValue();
        String prop = evt.getPropertyName();
        if ("JOIN_GROUP".equals(prop)) {
            scheduleApply(true);
        }
        else {
            // Teardown happens only when no socket exists; CONNECTED events must carry a non-null
            // Boolean, since the cast unboxes it.
            if (("LEAVE_GROUP".equals(prop)
                    || ("CONNECTED".equals(prop) && !(Boolean) value))
                    && context.getSocket() == null) {
                scheduleApply(false);
                AppContext2.setState(context, (byte) 0);
                AppContext2.resetConnection(context);
            }
        }
        if ("CONNECTED".equals(prop) && (Boolean) value) {
            context.connect();
            context.login();
            context.joinChannels();
            context.sync();
            AppContext2.resetConnection(context);
        }
        if ("BROWSER_GOT_NO_FOCUS".equals(prop)) {
            // The event's old value supplies the payload appended to the command sent to the
            // browser.
            Object o = evt.getOldValue();
            context.sendMessage(AppContext2.getBrowserName(context), "/foto showBrowserPopup:" + o);
        }
        if ("BROWSER_FOCUSED".equals(prop) && (Boolean) value) {
            Frame[] fr = ControlPanel.getFrames();
            for (int i = 0; i < fr.length; i++) {
                // Only control panel frames holding a browserOverlayPopup text label are disposed.
                if (fr[i] instanceof ControlPanel) {
                    ControlPanel p = (ControlPanel) fr[i];
                    Component c = p.findComponent("browserOverlayPopup");
                    if (c instanceof TextLabel2) {
                        p.dispose();
                    }
                }
            }
        }
    }

    /**
     * Synchronized so concurrent events cannot both replace pendingTask and leave an earlier task
     * uncancelled.
     */
    private final synchronized void scheduleApply(boolean active) {
        if (pendingTask != null) {
            pendingTask.cancel();
        }
        pendingTask = new ActiveStateTask(this, active);
        timer.schedule(pendingTask, 100L);
    }

    public static boolean isApplied(GroupConnectionListener listener) {
        return listener.applied;
    }

    public static boolean setApplied(GroupConnectionListener listener, boolean applied) {
        try {
            listener.applied = applied;
            return applied;
        } catch (HideException hideException) {
            return false;
        }
    }
}

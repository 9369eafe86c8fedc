/*
 * Timer task that moves the client into the wanted active state: it updates the listener's applied
 * flag, passes the state to every module that is a MessageHandler2, then to the settings handler.
 */
package unnamed;

import java.util.TimerTask;

public class ActiveStateTask extends TimerTask {
    public final boolean active;
    public final GroupConnectionListener listener;

    public ActiveStateTask(GroupConnectionListener listener, boolean active) {
        this.listener = listener;
        this.active = active;
    }

    @Override
    public void run() {
        try {
            // When the state is already applied nothing runs, so repeated tasks with the same
            // state do nothing.
            if (GroupConnectionListener.isApplied(listener) != active) {
                GroupConnectionListener.setApplied(listener, active);
                MessageHandler2[] handlers =
                    (MessageHandler2[]) AppContext2.pendingTasks(listener.context).values().toArray(new MessageHandler2[0]);
                for (int i = 0; i < handlers.length; i++) {
                    MessageHandler2 mh = handlers[i];
                    mh.setActive(active);
                }
                listener.context.getSettingsHandler().apply(active);
            }
        }
        catch (Throwable t) {
            // Errors are logged, not rethrown, so the timer thread keeps running.
            AppContext2.getLogger().error(t);
        }
    }
}

package unnamed;

import java.util.TimerTask;

/**
 * Delayed task that applies the active state only if it differs from the last applied one.
 */
public class AppContext2$2$1 extends TimerTask {
    public final boolean val$active;
    public final AppContext2$2 this$1;

    public AppContext2$2$1(AppContext2$2 listener, boolean active) {
        this$1 = listener;
        val$active = active;
    }

    @Override
    public void run() {
        try {
            if (AppContext2$2.isApplied(this$1) != val$active) {
                AppContext2$2.setApplied(this$1, val$active);
                // Copied to an array first so the loop works on a snapshot of the pending
                // handlers.
                MessageHandler2[] handlers =
                    (MessageHandler2[]) AppContext2.pendingTasks(this$1.this$0).values().toArray(new MessageHandler2[0]);
                for (int i = 0; i < handlers.length; i++) {
                    MessageHandler2 mh = handlers[i];
                    mh.setActive(val$active);
                }
                this$1.this$0.getSettingsHandler().apply(val$active);
            }
        }
        catch (Throwable t) {
            AppContext2.getLogger().error(t);
        }
    }
}

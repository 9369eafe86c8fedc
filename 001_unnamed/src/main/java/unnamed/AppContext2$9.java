package unnamed;

/**
 * Sets pingPending; schedules a retry if the last ping is more than 1 s old, otherwise clears the
 * queue.
 */
public class AppContext2$9 implements Runnable {
    public final AppContext2 this$0;

    public AppContext2$9(AppContext2 context) {
        this$0 = context;
    }

    @Override
    public void run() {
        this$0.pingPending = true;
        if (AppContext2.lastPing(this$0) < System.currentTimeMillis() - 1000L) {
            this$0.scheduleRetry(this$0.retryCount);
            if (this$0.callback != null) {
                this$0.callback.onRetry();
            }
        } else {
            this$0.queue.clear();
        }
    }
}
